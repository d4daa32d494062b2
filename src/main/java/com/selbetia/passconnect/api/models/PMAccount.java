/*
 * Holds one account's details and moves them between Android components as a Parcelable, or builds
 * them from JSON. The details are address and contact strings, coordinates, category ids, three
 * feature flags, pass templates and relevant locations. A Parcel carries no field names, so the
 * parcel constructor and writeToParcel must read and write the fields in exactly the same order,
 * using matching reader and writer pairs. fromJson parses with the Gson built by getGson and falls
 * back to an empty instance, so it never returns null. The shown code has no setters.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.PMFieldNamingStrategy;
import com.selbetia.passconnect.api.PMTypeAdapterFactory;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

public class PMAccount
    implements Parcelable {

    /**
     * Rebuilds instances from parcels through the protected constructor; newArray only allocates
     * an array of nulls of the given size.
     */
    public static final Creator<PMAccount> CREATOR = new Creator<PMAccount>() {

        @Override
        public PMAccount createFromParcel(Parcel in) {

            return new PMAccount(in);
        }

        @Override
        public PMAccount[] newArray(int size) {

            return new PMAccount[size];
        }
    };

    private String mAccountId;
    private String mAccountName;
    private String mAddressLine1;
    private String mAddressLine2;
    private String mCity;
    private String mState;
    private String mPostalCode;
    private String mCountry;
    private String mPhone;
    private String mWebsite;
    private String mBrandImageUrl;
    private String mDefaultBeaconMessage;
    /**
     * Coordinates are floats, which keep about seven significant digits, so a longitude like
     * -122.419418 survives only to about five decimals.
     */
    private float mLatitude;
    private float mLongitude;
    private int[] mCategories;
    private boolean mOrderingEnabled;
    private boolean mMenuEnabled;
    private boolean mOpenHoursEnabled;
    private PMSearchPassTemplate[] mTemplates;
    private PMSearchPassTemplateRelevantLocation[] mRelevantLocations;

    public PMAccount() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one method without the other
     * shifts every later value into the wrong field.
     */
    protected PMAccount(Parcel in) {

        mAccountId = in.readString();
        mAccountName = in.readString();
        mAddressLine1 = in.readString();
        mAddressLine2 = in.readString();
        mCity = in.readString();
        mState = in.readString();
        mPostalCode = in.readString();
        mCountry = in.readString();
        mPhone = in.readString();
        mWebsite = in.readString();
        mBrandImageUrl = in.readString();
        mDefaultBeaconMessage = in.readString();
        mLatitude = in.readFloat();
        mLongitude = in.readFloat();
        // A null array written by writeIntArray comes back as null here, so mCategories may be
        // null after unparcelling.
        mCategories = in.createIntArray();
        // These three booleans go through iM3ParcelHelper, so they must stay paired with its
        // writeBoolean calls in the same order.
        mOrderingEnabled = iM3ParcelHelper.readBoolean(in);
        mMenuEnabled = iM3ParcelHelper.readBoolean(in);
        mOpenHoursEnabled = iM3ParcelHelper.readBoolean(in);
        // Typed arrays need each element type's CREATOR to rebuild elements; a null array comes
        // back as null.
        mTemplates = in.createTypedArray(PMSearchPassTemplate.CREATOR);
        mRelevantLocations = in.createTypedArray(PMSearchPassTemplateRelevantLocation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mAccountId);
        dest.writeString(mAccountName);
        dest.writeString(mAddressLine1);
        dest.writeString(mAddressLine2);
        dest.writeString(mCity);
        dest.writeString(mState);
        dest.writeString(mPostalCode);
        dest.writeString(mCountry);
        dest.writeString(mPhone);
        dest.writeString(mWebsite);
        dest.writeString(mBrandImageUrl);
        dest.writeString(mDefaultBeaconMessage);
        dest.writeFloat(mLatitude);
        dest.writeFloat(mLongitude);
        dest.writeIntArray(mCategories);
        iM3ParcelHelper.writeBoolean(dest, mOrderingEnabled);
        iM3ParcelHelper.writeBoolean(dest, mMenuEnabled);
        iM3ParcelHelper.writeBoolean(dest, mOpenHoursEnabled);
        // Passes 0 to each element's writeToParcel instead of the flags this method received.
        dest.writeTypedArray(mTemplates, 0);
        dest.writeTypedArray(mRelevantLocations, 0);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Returns the parsed account, or a default-filled one when the text is malformed or Gson
     * returns null. For example, a null or empty string makes Gson return null, which takes the
     * fallback. Only JsonSyntaxException is caught; other Gson exceptions reach the caller.
     */
    public static PMAccount fromJson(String json) {

        try {
            final PMAccount result = getGson().fromJson(json, PMAccount.class);

            if (result != null) {
                return result;
            }
        } catch (JsonSyntaxException ignored) {}

        return new PMAccount();
    }

    /**
     * Builds a fresh Gson on every call, registered with the package's type adapter factory and
     * field naming strategy. It is protected, so subclasses and same-package classes can parse
     * with the same setup.
     */
    protected static Gson getGson() {

        return (new GsonBuilder())
            .registerTypeAdapterFactory(new PMTypeAdapterFactory())
            .setFieldNamingStrategy(new PMFieldNamingStrategy())
            .create();
    }

    public String getAccountId() {

        return mAccountId;
    }

    public String getAccountName() {

        return mAccountName;
    }

    public String getAddressLine1() {

        return mAddressLine1;
    }

    public String getAddressLine2() {

        return mAddressLine2;
    }

    public String getCity() {

        return mCity;
    }

    public String getState() {

        return mState;
    }

    public String getPostalCode() {

        return mPostalCode;
    }

    public String getCountry() {

        return mCountry;
    }

    public String getPhone() {

        return mPhone;
    }

    public String getWebsite() {

        return mWebsite;
    }

    public String getBrandImageUrl() {

        return mBrandImageUrl;
    }

    public String getDefaultBeaconMessage() {

        return mDefaultBeaconMessage;
    }

    public float getLatitude() {

        return mLatitude;
    }

    public float getLongitude() {

        return mLongitude;
    }

    /**
     * Returns the internal array itself, so a caller's changes alter this account; it is null when
     * never set.
     */
    public int[] getCategories() {

        return mCategories;
    }

    public boolean isOrderingEnabled() {

        return mOrderingEnabled;
    }

    public boolean isMenuEnabled() {

        return mMenuEnabled;
    }

    public boolean isOpenHoursEnabled() {

        return mOpenHoursEnabled;
    }

    public PMSearchPassTemplate[] getTemplates() {

        return mTemplates;
    }

    public PMSearchPassTemplateRelevantLocation[] getRelevantLocations() {

        return mRelevantLocations;
    }
}
