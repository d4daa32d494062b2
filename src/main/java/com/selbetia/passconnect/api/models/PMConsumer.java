/*
 * Represents a consumer that extends BaseRequest and can be parcelled between components. Id,
 * email and primary phone are plain fields. Name, phones, address and birthday are stored as typed
 * entries in the mInfo list and reached through PMConsumerInfo.Mapper, keyed by
 * PMTypes.ConsumerInfoType. Setters return this, so a consumer can be built as one chained
 * expression. The birthday accessors convert between PMBirthday and its "year/month/day" text on
 * each call.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public final class PMConsumer
    extends BaseRequest
    implements Parcelable {

    public static final Creator<PMConsumer> CREATOR = new Creator<PMConsumer>() {

        @Override
        public PMConsumer createFromParcel(Parcel in) {

            return new PMConsumer(in);
        }

        @Override
        public PMConsumer[] newArray(int size) {

            return new PMConsumer[size];
        }
    };

    /**
     * Has a getter but no setter; in the shown code it is set only from a parcel.
     */
    private String mConsumerId;
    private String mEmailAddress;
    private String mPrimaryPhone;
    /**
     * Backing store for every name, phone, address and birthday accessor; the no-argument
     * constructor creates it empty.
     */
    private List<PMConsumerInfo> mInfo;

    public PMConsumer() {

        // Starts non-null, so a newly built consumer hands Mapper a list rather than null.
        mInfo = new ArrayList<>();
    }

    public PMConsumer(Parcel in) {

        mConsumerId = in.readString();
        mEmailAddress = in.readString();
        mPrimaryPhone = in.readString();

        // A null list written by writeTypedList comes back as null, so mInfo can be null after
        // unparcelling.
        mInfo = in.createTypedArrayList(PMConsumerInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mConsumerId);
        dest.writeString(mEmailAddress);
        dest.writeString(mPrimaryPhone);

        // The write order, three strings then the info list, must match the parcel constructor.
        dest.writeTypedList(mInfo);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public String getConsumerId() {

        return mConsumerId;
    }

    public String getEmailAddress() {

        return mEmailAddress;
    }

    public PMConsumer setEmailAddress(String strEmailAddress) {

        mEmailAddress = strEmailAddress;
        return this;
    }

    public String getPrimaryPhone() {

        return mPrimaryPhone;
    }

    public PMConsumer setPrimaryPhone(String strPrimaryPhone) {

        mPrimaryPhone = strPrimaryPhone;
        return this;
    }

    /**
     * *** The following are fetch wrapper methods for PMConsumer attributes *** *
     */
    // region Consumer Information
    public String getFirstName() {

        // Each getter looks up the entry for its ConsumerInfoType in mInfo, and each setter puts
        // its value under that same type. The list is therefore the only store for these
        // attributes, and it is what gets parcelled.
        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.FIRST_NAME);
    }

    public PMConsumer setFirstName(String strFirstName) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.FIRST_NAME, strFirstName);
        return this;
    }

    public String getLastName() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.LAST_NAME);
    }

    public PMConsumer setLastName(String strLastName) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.LAST_NAME, strLastName);
        return this;
    }

    public String getHomePhone() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.HOME_PHONE);
    }

    public PMConsumer setHomePhone(String strHomePhone) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.HOME_PHONE, strHomePhone);
        return this;
    }

    public String getCellPhone() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.CELL_PHONE);
    }

    public PMConsumer setCellPhone(String strCellPhone) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.CELL_PHONE, strCellPhone);
        return this;
    }

    public String getWorkPhone() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.WORK_PHONE);
    }

    public PMConsumer setWorkPhone(String strWorkPhone) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.WORK_PHONE, strWorkPhone);
        return this;
    }

    public String getAddressLine1() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.ADDRESS_LINE_1);
    }

    public PMConsumer setAddressLine1(String strLine1) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.ADDRESS_LINE_1, strLine1);
        return this;
    }

    public String getAddressLine2() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.ADDRESS_LINE_2);
    }

    public PMConsumer setAddressLine2(String strLine2) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.ADDRESS_LINE_2, strLine2);
        return this;
    }

    public String getCity() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.CITY);
    }

    public PMConsumer setCity(String strCity) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.CITY, strCity);
        return this;
    }

    public String getState() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.STATE);
    }

    public PMConsumer setState(String strState) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.STATE, strState);
        return this;
    }

    public String getPostalCode() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.POSTAL_CODE);
    }

    public PMConsumer setPostalCode(String strPostalCode) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.POSTAL_CODE, strPostalCode);
        return this;
    }

    public String getCountry() {

        return PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.COUNTRY);
    }

    public PMConsumer setCountry(String strCountry) {

        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.COUNTRY, strCountry);
        return this;
    }

    public PMBirthday getBirthday() {

        // Returns null when the entry is absent or empty, or when its text is not in
        // year/month/day form. For example, "1990/7/4" yields a PMBirthday, while "7-4-1990"
        // throws inside the constructor, is swallowed, and null is returned.
        final String strBirthday = PMConsumerInfo.Mapper.get(mInfo, PMTypes.ConsumerInfoType.BIRTHDAY);
        if (!TextUtils.isEmpty(strBirthday)) {
            try {
                return new PMBirthday(strBirthday);

            } catch (IllegalArgumentException ignored) {
            }
        }

        return null;
    }

    public PMConsumer setBirthday(PMBirthday dtBirthday) {

        // Stores PMBirthday.toString, the same year/month/day form getBirthday parses back;
        // passing null throws NullPointerException.
        PMConsumerInfo.Mapper.put(mInfo, PMTypes.ConsumerInfoType.BIRTHDAY, dtBirthday.toString());
        return this;
    }

}
