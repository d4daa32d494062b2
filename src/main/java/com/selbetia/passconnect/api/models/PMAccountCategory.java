/*
 * Models a node in a tree of account categories: an id, an optional parent id, a name and child
 * categories of the same type. Parcelling recurses through the children. Because writeInt cannot
 * carry null, a missing parent id is encoded as a sentinel int. compareTo orders categories by
 * name.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class PMAccountCategory
    implements Parcelable, Comparable<PMAccountCategory> {

    /**
     * Sentinel for a missing parent; a real parent id of -1 is also read back as null.
     */
    private final static int PARENT_CATEGORY_INVALID = -1;
    public static final Creator<PMAccountCategory> CREATOR = new Creator<PMAccountCategory>() {

        @Override
        public PMAccountCategory createFromParcel(Parcel in) {

            return new PMAccountCategory(in);
        }

        @Override
        public PMAccountCategory[] newArray(int size) {

            return new PMAccountCategory[size];
        }
    };

    private int mAccountCategoryTypeId;
    private Integer mParentAccountCategoryTypeId;
    private String mName;
    private PMAccountCategory[] mSubcategories;

    public PMAccountCategory() {
    }

    public PMAccountCategory(Parcel source) {

        this.readFromParcel(source);
    }

    public PMAccountCategory(int iAccountCategoryTypeId, Integer iParentAccountCategoryTypeId, String strName, PMAccountCategory[] arrSubcategories) {

        mAccountCategoryTypeId = iAccountCategoryTypeId;
        mParentAccountCategoryTypeId = iParentAccountCategoryTypeId;
        mName = strName;
        mSubcategories = arrSubcategories;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mAccountCategoryTypeId);
        // A null parent writes -1; otherwise the Integer is unboxed, so 42 writes 42.
        dest.writeInt((mParentAccountCategoryTypeId == null ? PARENT_CATEGORY_INVALID : mParentAccountCategoryTypeId));
        dest.writeString(mName);
        // Each child is written with the same flags, recursing down the tree.
        dest.writeTypedArray(mSubcategories, flags);
    }

    private void readFromParcel(Parcel source) {

        mAccountCategoryTypeId = source.readInt();

        final int parentId = source.readInt();
        if (parentId == PARENT_CATEGORY_INVALID) {
            mParentAccountCategoryTypeId = null;

        } else {
            mParentAccountCategoryTypeId = parentId;
        }

        mName = source.readString();
        // Uses this class's own CREATOR, so children and all their descendants are rebuilt
        // recursively; a null array stays null.
        mSubcategories = source.createTypedArray(CREATOR);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public int getId() {

        return mAccountCategoryTypeId;
    }

    public Integer getParentId() {

        return mParentAccountCategoryTypeId;
    }

    public String getName() {

        return mName;
    }

    public PMAccountCategory[] getSubcategories() {

        return mSubcategories;
    }

    public void setSubcategories(PMAccountCategory[] arrSubcategories) {

        mSubcategories = arrSubcategories;
    }

    @Override
    public int compareTo(PMAccountCategory rhs) {

        return this.getName().compareTo(rhs.getName());
    }
}
