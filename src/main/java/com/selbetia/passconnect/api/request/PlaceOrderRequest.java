/*
 * Collects everything needed to place an order: account and pass ids, amounts, payment card or
 * token, billing details, line items, pickup time, comments, device location, recurrence flags and
 * gift cards. Most values sit in their own fields behind plain getters and setters. Billing name
 * and address have no fields of their own: each is stored in and read back from the shared
 * mConsumerInfo list through PMConsumerInfo.Mapper, keyed by a PMTypes.ConsumerInfoType. The class
 * does no validation or arithmetic, so callers must fill in consistent values before the request
 * is used.
 */
package com.selbetia.passconnect.api.request;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerInfo;
import com.selbetia.passconnect.api.models.PMGiftCard;
import com.selbetia.passconnect.api.models.PMLineItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class PlaceOrderRequest extends BaseRequest {
    private String mAccountId;
    private String mPassId;
    private String mName;

    /**
     * Amount, tax and subtotal start null and are set independently. Nothing here checks that they
     * agree, so the caller must keep them consistent with each other.
     */
    private BigDecimal mAmount;
    private BigDecimal mTax;
    private BigDecimal mSubtotal;

    /**
     * The token and the raw card fields (number, expiry, CVV) are kept side by side. The class
     * neither requires one of them nor clears the other when both are set.
     */
    private String mToken;
    private String mCardNumber;
    private Date mExpDate;
    private String mCVV;

    /**
     * Starts as an empty list, so the billing getters and setters can hand it to
     * PMConsumerInfo.Mapper without a null check. The list itself has no getter or setter and is
     * reached only through those billing methods.
     */
    private List<PMConsumerInfo> mConsumerInfo = new ArrayList<>();

    /**
     * Unlike mConsumerInfo, this list and the gift card list start null and stay null until their
     * setters are called.
     */
    private List<PMLineItem> mLineItems;
    private Date mPickupDateTime;

    private String mComments;
    /**
     * The location fields are primitives that default to 0, so an unset location cannot be told
     * apart from one at latitude 0, longitude 0 and altitude 0.
     */
    private double mLatitude;
    private double mLongitude;
    private int mAltitude;

    /**
     * Both flags are primitives and read false until set.
     */
    private boolean mIsRecurring;
    private boolean mOverrideStoredPaymentMethod;

    //Gift Card
    private List<PMGiftCard> mGiftCards;

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    public String getPassId() {
        return mPassId;
    }

    public void setPassId(String passId) {
        this.mPassId = passId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    public BigDecimal getTax() {
        return mTax;
    }

    public void setTax(BigDecimal tax) {
        this.mTax = tax;
    }

    public BigDecimal getSubtotal() {
        return mSubtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.mSubtotal = subtotal;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    /**
     * The parameter shares the field's name, so the this. qualifier is what makes the assignment
     * reach the field instead of the parameter.
     */
    public void setCardNumber(String mCardNumber) {
        this.mCardNumber = mCardNumber;
    }

    public Date getExpDate() {
        return mExpDate;
    }

    public void setExpDate(Date expirationDate) {
        this.mExpDate = expirationDate;
    }

    public String getCvv() {
        return mCVV;
    }

    public void setCvv(String cvv) {
        this.mCVV = cvv;
    }

    public List<PMLineItem> getLineItems() {
        return mLineItems;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * this request.
     */
    public void setLineItems(List<PMLineItem> lineItems) {
        this.mLineItems = lineItems;
    }

    public Date getPickupDateTime() {
        return mPickupDateTime;
    }

    public void setPickupDateTime(Date pickupDateTime) {
        this.mPickupDateTime = pickupDateTime;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        this.mComments = comments;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public int getAltitude() {
        return mAltitude;
    }

    public void setAltitude(int altitude) {
        this.mAltitude = altitude;
    }

    /**
     * Reads the FIRST_NAME entry from mConsumerInfo through the mapper. Every billing getter below
     * follows the same pattern with its own type key.
     */
    public String getBillingFirstName() {
        return PMConsumerInfo.Mapper.get(mConsumerInfo, PMTypes.ConsumerInfoType.FIRST_NAME);
    }

    /**
     * Writes through the mapper into mConsumerInfo instead of into a field, so the value travels
     * with the consumer info list.
     */
    public void setBillingFirstName(String firstName) {
        PMConsumerInfo.Mapper.put(mConsumerInfo, PMTypes.ConsumerInfoType.FIRST_NAME, firstName);
    }

    public String getBillingLastName() {
        return PMConsumerInfo.Mapper.get(mConsumerInfo, PMTypes.ConsumerInfoType.LAST_NAME);
    }

    public void setBillingLastName(String lastName) {
        PMConsumerInfo.Mapper.put(mConsumerInfo, PMTypes.ConsumerInfoType.LAST_NAME, lastName);
    }

    public String getBillingAddress1() {
        return PMConsumerInfo.Mapper.get(mConsumerInfo, PMTypes.ConsumerInfoType.ADDRESS_LINE_1);
    }

    public void setBillingAddress1(String address1) {
        PMConsumerInfo.Mapper.put(mConsumerInfo, PMTypes.ConsumerInfoType.ADDRESS_LINE_1, address1);
    }

    public String getBillingAddress2() {
        return PMConsumerInfo.Mapper.get(mConsumerInfo, PMTypes.ConsumerInfoType.ADDRESS_LINE_2);
    }

    public void setBillingAddress2(String address2) {
        PMConsumerInfo.Mapper.put(mConsumerInfo, PMTypes.ConsumerInfoType.ADDRESS_LINE_2, address2);
    }

    public String getBillingCity() {
        return PMConsumerInfo.Mapper.get(mConsumerInfo, PMTypes.ConsumerInfoType.CITY);
    }

    public void setBillingCity(String city) {
        PMConsumerInfo.Mapper.put(mConsumerInfo, PMTypes.ConsumerInfoType.CITY, city);
    }

    public String getBillingState() {
        return PMConsumerInfo.Mapper.get(mConsumerInfo, PMTypes.ConsumerInfoType.STATE);
    }

    public void setBillingState(String state) {
        PMConsumerInfo.Mapper.put(mConsumerInfo, PMTypes.ConsumerInfoType.STATE, state);
    }

    public String getBillingPostalCode() {
        return PMConsumerInfo.Mapper.get(mConsumerInfo, PMTypes.ConsumerInfoType.POSTAL_CODE);
    }

    public void setBillingPostalCode(String postalCode) {
        PMConsumerInfo.Mapper.put(mConsumerInfo, PMTypes.ConsumerInfoType.POSTAL_CODE, postalCode);
    }

    public String getBillingCountry() {
        return PMConsumerInfo.Mapper.get(mConsumerInfo, PMTypes.ConsumerInfoType.COUNTRY);
    }

    public void setBillingCountry(String country) {
        PMConsumerInfo.Mapper.put(mConsumerInfo, PMTypes.ConsumerInfoType.COUNTRY, country);
    }

    public boolean isRecurring() {
        return mIsRecurring;
    }

    public void setRecurring(boolean recurring) {
        this.mIsRecurring = recurring;
    }

    public boolean isOverrideStoredPaymentMethod() {
        return mOverrideStoredPaymentMethod;
    }

    public void setOverrideStoredPaymentMethod(boolean overrideStoredPaymentMethod) {
        this.mOverrideStoredPaymentMethod = overrideStoredPaymentMethod;
    }

    public List<PMGiftCard> getGiftCards() {
        return mGiftCards;
    }

    public void setGiftCards(List<PMGiftCard> giftCards) {
        this.mGiftCards = giftCards;
    }
}
