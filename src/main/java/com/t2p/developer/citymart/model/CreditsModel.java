/*
 * Holds one credit balance with its unit name, expired flag, expiry date and expiring amount, and
 * can be passed between Android components as a Parcelable. writeToParcel and the protected Parcel
 * constructor write and read all eight fields in one fixed order, and CREATOR invokes that
 * constructor. A change to one sequence must be made in the other as well. The display getters
 * hand the raw amount and date strings to Util for formatting.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.t2p.developer.citymart.controller.utils.Util;

public class CreditsModel implements Parcelable {

    private String CreditCode;
    private String CreditType;
    private String CreditName;
    private String CreditAmount;
    private String CreditNameofUnit;
    private boolean IsCreditExpired;
    private String CreditExpireDate;
    private String CreditExpireAmount;

    public String getCreditCode() {
        return CreditCode;
    }

    public void setCreditCode(String CreditCode) {
        this.CreditCode = CreditCode;
    }

    public String getCreditType() {
        return CreditType;
    }

    public void setCreditType(String CreditType) {
        this.CreditType = CreditType;
    }

    public String getCreditName() {
        return CreditName;
    }

    public void setCreditName(String CreditName) {
        this.CreditName = CreditName;
    }

    public String getCreditAmountForDisplay() {
        return Util.setToNumberFormat(CreditAmount);
    }

    public String getCreditAmount() {
        return CreditAmount;
    }

    public void setCreditAmount(String CreditAmount) {
        this.CreditAmount = CreditAmount;
    }

    public boolean isCreditExpired() {
        return IsCreditExpired;
    }

    public void setCreditExpired(boolean CreditExpired) {
        IsCreditExpired = CreditExpired;
    }

    public String getCreditNameofUnit() {
        return CreditNameofUnit;
    }

    public void setCreditNameofUnit(String CreditNameofUnit) {
        this.CreditNameofUnit = CreditNameofUnit;
    }

    public String getCreditExpireDateForDisplay() {
        // Uses the same input and output patterns as CreditExpireModel. The stored string, even
        // null, is passed to Util as is.
        return Util.setDateFormat(CreditExpireDate, "yyyy-MM-dd HH:mm:ss", "MMM dd yyyy");
    }

    public String getCreditExpireDate() {
        return CreditExpireDate;
    }

    public void setCreditExpireDate(String CreditExpireDate) {
        this.CreditExpireDate = CreditExpireDate;
    }

    public String getCreditExpireAmount() {
        return CreditExpireAmount;
    }

    public void setCreditExpireAmount(String CreditExpireAmount) {
        this.CreditExpireAmount = CreditExpireAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CreditCode);
        dest.writeString(this.CreditType);
        dest.writeString(this.CreditName);
        dest.writeString(this.CreditAmount);
        dest.writeString(this.CreditNameofUnit);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte. Its
        // position, between CreditNameofUnit and CreditExpireDate, must match on both sides.
        dest.writeByte(this.IsCreditExpired ? (byte) 1 : (byte) 0);
        dest.writeString(this.CreditExpireDate);
        dest.writeString(this.CreditExpireAmount);
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit default one, which
     * leaves no other way to build an empty instance.
     */
    public CreditsModel() {
    }

    /**
     * Reads the strings and the flag byte in exactly the order writeToParcel emits them, so every
     * field lands in its own member.
     */
    protected CreditsModel(Parcel in) {
        this.CreditCode = in.readString();
        this.CreditType = in.readString();
        this.CreditName = in.readString();
        this.CreditAmount = in.readString();
        this.CreditNameofUnit = in.readString();
        this.IsCreditExpired = in.readByte() != 0;
        this.CreditExpireDate = in.readString();
        this.CreditExpireAmount = in.readString();
    }

    /**
     * The framework finds this field by the name CREATOR, and newArray returns an array of nulls
     * for it to fill.
     */
    public static final Creator<CreditsModel> CREATOR = new Creator<CreditsModel>() {
        @Override
        public CreditsModel createFromParcel(Parcel source) {
            return new CreditsModel(source);
        }

        @Override
        public CreditsModel[] newArray(int size) {
            return new CreditsModel[size];
        }
    };
}
