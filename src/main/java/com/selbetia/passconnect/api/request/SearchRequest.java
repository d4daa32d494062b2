/*
 * Holds the filters of one search (a keyword, a point with radius, a bounding box, account and
 * agency ids, four feature flags and paging) as fields behind chainable setters, and carries them
 * between components as a Parcelable. The private Parcel constructor and writeToParcel must stay
 * in lockstep. Each field is read back at the same position it was written, so any added field
 * needs a matching write and read at the same place in both.
 */
package com.selbetia.passconnect.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search query for accounts and pass templates; PassMarketConsumerAPI turns it into a search path.
 * Unset numbers are null and left out of the search. Setters return this for chaining.
 */
public final class SearchRequest implements Parcelable {
    /**
     * Free-text search term; null when no keyword is given.
     */
    private String mKeyword;
    /**
     * Centre of a point search, used with mLongitude and mRadius; Double rather than double so an
     * unset value can stay null.
     */
    private Double mLatitude;
    private Double mLongitude;
    /**
     * Corners of the search box, always assigned together by setBounds.
     */
    private Double mTopLeftLatitude;
    private Double mTopLeftLongitude;
    private Double mBottomRightLatitude;
    private Double mBottomRightLongitude;
    private Double mRadius;
    private String mAccountId;
    private String mAgencyId;
    /**
     * Plain booleans, so these four default to false and can never be unset; they travel through
     * the Parcel as one four-element array.
     */
    private boolean mOrderingEnabled;
    private boolean mHasLoyaltyTemplate;
    private boolean mHasCouponTemplate;
    private boolean mHasGiftTemplate;
    /**
     * Paging values; null leaves them unset.
     */
    private Integer mPage;
    private Integer mPageSize;

    /**
     * Starts with every number and string null and every flag false.
     */
    public SearchRequest() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private SearchRequest(Parcel in) {
        mKeyword = in.readString();
        // readValue with a null class loader reads back the type tag that writeValue stored, so a
        // null Double returns as null instead of failing a cast.
        mLatitude = (Double) in.readValue(null);
        mLongitude = (Double) in.readValue(null);
        mTopLeftLatitude = (Double) in.readValue(null);
        mTopLeftLongitude = (Double) in.readValue(null);
        mBottomRightLatitude = (Double) in.readValue(null);
        mBottomRightLongitude = (Double) in.readValue(null);
        mRadius = (Double) in.readValue(null);
        mAccountId = in.readString();
        mAgencyId = in.readString();
        // The array holds the four flags in the order writeToParcel packed them: ordering,
        // loyalty, coupon, gift.
        boolean[] flags = in.createBooleanArray();
        mOrderingEnabled = flags[0];
        mHasLoyaltyTemplate = flags[1];
        mHasCouponTemplate = flags[2];
        mHasGiftTemplate = flags[3];
        mPage = (Integer) in.readValue(null);
        mPageSize = (Integer) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKeyword);
        dest.writeValue(mLatitude);
        dest.writeValue(mLongitude);
        dest.writeValue(mTopLeftLatitude);
        dest.writeValue(mTopLeftLongitude);
        dest.writeValue(mBottomRightLatitude);
        dest.writeValue(mBottomRightLongitude);
        dest.writeValue(mRadius);
        dest.writeString(mAccountId);
        dest.writeString(mAgencyId);
        // Packs the flags in the index order the constructor unpacks; swapping two entries here
        // would swap those flags after every round trip.
        dest.writeBooleanArray(new boolean[] {mOrderingEnabled, mHasLoyaltyTemplate, mHasCouponTemplate, mHasGiftTemplate});
        dest.writeValue(mPage);
        dest.writeValue(mPageSize);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android's Parcel code looks up this static field by name to rebuild instances, so it must
     * stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<SearchRequest> CREATOR = new Parcelable.Creator<SearchRequest>() {
        @Override public SearchRequest createFromParcel(Parcel source) {return new SearchRequest(source);}
        @Override public SearchRequest[] newArray(int size) {return new SearchRequest[size];}
    };

    public String getKeyword() {
        return mKeyword;
    }

    public SearchRequest setKeyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public SearchRequest setLatitude(Double latitude) {
        mLatitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public SearchRequest setLongitude(Double longitude) {
        mLongitude = longitude;
        return this;
    }

    public Double getTopLeftLatitude() {
        return mTopLeftLatitude;
    }

    public Double getTopLeftLongitude() {
        return mTopLeftLongitude;
    }

    public Double getBottomRightLatitude() {
        return mBottomRightLatitude;
    }

    public Double getBottomRightLongitude() {
        return mBottomRightLongitude;
    }

    /**
     * The search box, from its top-left to its bottom-right corner.
     */
    public SearchRequest setBounds(Double topLeftLatitude, Double topLeftLongitude, Double bottomRightLatitude, Double bottomRightLongitude) {
        // Any argument may be null; passing four nulls clears the box.
        mTopLeftLatitude = topLeftLatitude;
        mTopLeftLongitude = topLeftLongitude;
        mBottomRightLatitude = bottomRightLatitude;
        mBottomRightLongitude = bottomRightLongitude;
        return this;
    }

    public Double getRadius() {
        return mRadius;
    }

    public SearchRequest setRadius(Double radius) {
        mRadius = radius;
        return this;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public SearchRequest setAccountId(String accountId) {
        mAccountId = accountId;
        return this;
    }

    public String getAgencyId() {
        return mAgencyId;
    }

    public SearchRequest setAgencyId(String agencyId) {
        mAgencyId = agencyId;
        return this;
    }

    public boolean isOrderingEnabled() {
        return mOrderingEnabled;
    }

    public SearchRequest setOrderingEnabled(boolean orderingEnabled) {
        mOrderingEnabled = orderingEnabled;
        return this;
    }

    public boolean hasLoyaltyTemplate() {
        return mHasLoyaltyTemplate;
    }

    public SearchRequest setHasLoyaltyTemplate(boolean hasLoyaltyTemplate) {
        mHasLoyaltyTemplate = hasLoyaltyTemplate;
        return this;
    }

    public boolean hasCouponTemplate() {
        return mHasCouponTemplate;
    }

    public SearchRequest setHasCouponTemplate(boolean hasCouponTemplate) {
        mHasCouponTemplate = hasCouponTemplate;
        return this;
    }

    public boolean hasGiftTemplate() {
        return mHasGiftTemplate;
    }

    public SearchRequest setHasGiftTemplate(boolean hasGiftTemplate) {
        mHasGiftTemplate = hasGiftTemplate;
        return this;
    }

    public Integer getPage() {
        return mPage;
    }

    /**
     * No range check is made here; any Integer, or null, is stored as given.
     */
    public SearchRequest setPage(Integer page) {
        mPage = page;
        return this;
    }

    public Integer getPageSize() {
        return mPageSize;
    }

    public SearchRequest setPageSize(Integer pageSize) {
        mPageSize = pageSize;
        return this;
    }
}
