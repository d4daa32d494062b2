/*
 * Builds a registration request that holds an email address or a primary phone number. Each
 * factory method sets exactly one of the two and leaves the other null. The setters return this,
 * so callers can also set both in a chain, and the object becomes JSON through the inherited
 * toJson.
 */
package com.selbetia.passconnect.api.request;

public final class ConsumerRegisterRequest extends BaseRequest {
    private String mEmailAddress;
    private String mPrimaryPhone;

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public ConsumerRegisterRequest setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
        return this;
    }

    public String getPrimaryPhone() {
        return mPrimaryPhone;
    }

    public ConsumerRegisterRequest setPrimaryPhone(String primaryPhone) {
        mPrimaryPhone = primaryPhone;
        return this;
    }

    public static ConsumerRegisterRequest createWithEmail(String email) {
        ConsumerRegisterRequest request = new ConsumerRegisterRequest();
        request.setEmailAddress(email);
        return request;
    }

    public static ConsumerRegisterRequest createWithPrimaryPhone(String phone) {
        ConsumerRegisterRequest request = new ConsumerRegisterRequest();
        request.setPrimaryPhone(phone);
        return request;
    }
}
