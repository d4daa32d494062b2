/*
 * Builds a login request that adds a manager code to the inherited email address and password. The
 * inherited setters return LoginRequest, so createInitialized sets all three values through
 * separate calls rather than one chain ending in setManagerCode.
 */
package com.selbetia.passconnect.api.request;

public final class MerchantLoginRequest extends LoginRequest {
    private String mManagerCode;

    public String getManagerCode() {
        return mManagerCode;
    }

    public MerchantLoginRequest setManagerCode(String managerCode) {
        mManagerCode = managerCode;
        return this;
    }

    public static MerchantLoginRequest createInitialized(String email, String password, String managerCode) {
        MerchantLoginRequest request = new MerchantLoginRequest();
        request.setEmailAddress(email);
        request.setPassword(password);
        request.setManagerCode(managerCode);
        return request;
    }
}
