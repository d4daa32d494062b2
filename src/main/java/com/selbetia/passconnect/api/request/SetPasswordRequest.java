/*
 * Holds a code and a new password. Both setters return the same instance so calls can chain, as in
 * new SetPasswordRequest().setCode(c).setPassword(p).
 */
package com.selbetia.passconnect.api.request;

public final class SetPasswordRequest extends BaseRequest {
    protected String mCode;
    protected String mPassword;

    public String getCode() {
        return mCode;
    }

    public SetPasswordRequest setCode(String mCode) {
        this.mCode = mCode;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public SetPasswordRequest setPassword(String mPassword) {
        this.mPassword = mPassword;
        return this;
    }
}
