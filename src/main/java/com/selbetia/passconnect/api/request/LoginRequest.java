/*
 * Base for login requests that hold an email address and a password, with setters that return this
 * for chaining. Its constructor is package-private, so only classes in this package can extend it.
 */
package com.selbetia.passconnect.api.request;

public abstract class LoginRequest extends BaseRequest {
    protected String mEmailAddress;
    protected String mPassword;

    LoginRequest() {
        super();
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public LoginRequest setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public LoginRequest setPassword(String password) {
        mPassword = password;
        return this;
    }
}
