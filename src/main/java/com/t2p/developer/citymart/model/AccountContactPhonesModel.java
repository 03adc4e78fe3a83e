/*
 * Holds one contact phone entry: its ID, type, number, and primary and verified flags, each with a
 * plain accessor pair and no validation.
 */
package com.t2p.developer.citymart.model;

public class AccountContactPhonesModel {

    private int ContactPhoneID;
    private String PhoneType;
    /**
     * IsPrimary and IsPhoneNumberVerify are boxed and start null, so a caller that unboxes the
     * result of IsPrimary() or IsPhoneNumberVerify() to boolean before they are set gets a
     * NullPointerException.
     */
    private Boolean IsPrimary;
    private String PhoneNumber;
    private Boolean IsPhoneNumberVerify;


    public AccountContactPhonesModel() {
    }

    public int getContactPhoneID() {
        return ContactPhoneID;
    }

    public void setContactPhoneID(int contactPhoneID) {
        ContactPhoneID = contactPhoneID;
    }

    public String getPhoneType() {
        return PhoneType;
    }

    public void setPhoneType(String phoneType) {
        PhoneType = phoneType;
    }

    public Boolean IsPrimary() {
        return IsPrimary;
    }

    public void setIsPrimary(Boolean isPrimary) {
        IsPrimary = isPrimary;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public Boolean IsPhoneNumberVerify() {
        return IsPhoneNumberVerify;
    }

    public void setIsPhoneNumberVerify(Boolean isPhoneNumberVerify) {
        IsPhoneNumberVerify = isPhoneNumberVerify;
    }
}
