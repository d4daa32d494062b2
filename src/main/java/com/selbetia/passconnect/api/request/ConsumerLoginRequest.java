/*
 * Builds a consumer login from a password plus either an email address or a primary phone number.
 * Each factory method sets only one identifier and leaves the other null. The inherited setters
 * return LoginRequest, so the factories call them as separate statements rather than chaining them
 * with setPrimaryPhone, which would need a cast.
 */
package com.selbetia.passconnect.api.request;

public final class ConsumerLoginRequest extends LoginRequest {
    private String mPrimaryPhone;

    public String getPrimaryPhone() {
        return mPrimaryPhone;
    }

    public ConsumerLoginRequest setPrimaryPhone(String primaryPhone) {
        mPrimaryPhone = primaryPhone;
        return this;
    }

    public static ConsumerLoginRequest createWithEmail(String email, String password) {
        ConsumerLoginRequest request = new ConsumerLoginRequest();
        request.setEmailAddress(email);
        request.setPassword(password);
        return request;
    }

    public static ConsumerLoginRequest createWithPrimaryPhone(String phone, String password) {
        ConsumerLoginRequest request = new ConsumerLoginRequest();
        request.setPrimaryPhone(phone);
        request.setPassword(password);
        return request;
    }
}
