/*
 * Holds a customer account profile. Several getters and setters turn null into "", gender and
 * birth date are converted between display and stored forms, and display strings plus a SHA-256
 * signature are derived from the stored fields. Parcelable support writes the profile fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. The default
 * constructor creates one AccountAppSettings and an AccountApp wrapping it. Neither is written to
 * the parcel, so a model rebuilt from a Parcel has both as null.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Hash;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.Encryption;

public class AccountModel implements Parcelable {
    //--------- normal
    private String AccountNumber;
    private String AccountType;
    private int AccountLevel;
    private String AccountStatus;
    private String TitleName;
    private String FirstName;
    private String LastName;
    private String BirthDate;
    private String Gender;
    private String IdentityNumber;
    private boolean IsIdentityNumberVerify;

    //--------- Passport
    private String PassportNumber;
    private boolean IsPassportNumberVerify;

    //--------- Phone Number
    private String PrimaryPhoneNumber;
    private String PrimaryPhoneType;
    private boolean IsPrimaryPhoneNumberVerified;

    //--------- Email
    private String EmailAddress;
    private boolean IsEmailAddressVerified;

    //--------- App Settings
    private AccountAppSettings accountAppSettings;
    private AccountApp accountApp;

    /**
     * The same settings instance is held both directly and inside accountApp, so a change made
     * through either is seen by both.
     */
    public AccountModel() {
        accountAppSettings = new AccountAppSettings();
        accountApp = new AccountApp(accountAppSettings);
    }

    public AccountApp getAccountApp() {
        return accountApp;
    }

    public void setAccountApp(AccountApp accountApp) {
        this.accountApp = accountApp;
    }

    public String getIdentityNumber() {
        return checkNull(IdentityNumber);
    }

    /**
     * Null is stored as "", so getIdentityNumber never returns null.
     */
    public void setIdentityNumber(String identity) {
        IdentityNumber = checkNull(identity);
    }

    /**
     * Reads the same field as getPassportNumber, but returns "" instead of null when it is unset.
     */
    public String getPassport() {
        return checkNull(PassportNumber);
    }

    public void setPassport(String passport) {
        PassportNumber = checkNull(passport);
    }

    public String getFirstName() {
        return checkNull(FirstName);
    }

    public void setFirstName(String firstName) {
        FirstName = checkNull(firstName);
    }

    public String getLastName() {
        return checkNull(LastName);
    }

    public void setLastName(String lastName) {
        LastName = checkNull(lastName);
    }

    public String getPrimaryPhoneNumber() {
        return checkNull(PrimaryPhoneNumber);
    }

    public void setPrimaryPhoneNumber(String primaryPhoneNumber) {
        PrimaryPhoneNumber = checkNull(primaryPhoneNumber);
    }

    /**
     * The stored codes "M" and "F" become the localized labels of the current activity. Any other
     * value, including "", is returned as stored.
     */
    public String getGenderForDisplay() {
        String gender = checkNull(Gender);

        if (gender.equals("M"))
            return AppInstance.getActivity().getString(R.string.gender_male_text);
        else if (gender.equals("F"))
            return AppInstance.getActivity().getString(R.string.gender_female_text);
        else
            return gender;
    }

    public String getGender() {
        return checkNull(Gender);
    }

    /**
     * Accepts the English words "Male" and "Female" or the localized labels and stores "M" or "F".
     * Any other value is stored as given, and null becomes "". This needs
     * AppInstance.getActivity() to return an activity.
     */
    public void setGender(String gender) {
        gender = checkNull(gender);

        if (gender.equals("Male") || gender.equals(AppInstance.getActivity().getString(R.string.gender_male_text)))
            gender = "M";

        if (gender.equals("Female") || gender.equals(AppInstance.getActivity().getString(R.string.gender_female_text)))
            gender = "F";

        Gender = gender;
    }

    /**
     * @return the birth date as "dd MMM ****", or "" when not set
     */
    public String getBirthdayForDisplayWithLocateAndMarking() {
        // An unset birth date returns "" without calling Util. Otherwise the stored yyyy-MM-dd
        // text is reformatted with the output pattern "dd MMM ****".
        String birthDate = checkNull(BirthDate);
        if (birthDate.equals(""))
            return birthDate;
        else
            return Util.setDateFormat(birthDate, "yyyy-MM-dd", "dd MMM ****");
    }

    /**
     * @return the birth date as "dd MMM yyyy", or "" when not set
     */
    public String getBirthdayForDisplayWithLocate() {
        // Same as the masked form, but the output pattern keeps the four-digit year.
        String birthDate = checkNull(BirthDate);
        if (birthDate.equals(""))
            return birthDate;
        else
            return Util.setDateFormat(birthDate, "yyyy-MM-dd", "dd MMM yyyy");
    }

    public String getBirthDate() {
        return checkNull(BirthDate);
    }

    public void setBirthDate(String birthDate) {

        // Expects input in "dd MMM yyyy" and stores it as yyyy-MM-dd, the form both birthday
        // display getters parse. Unlike the other setters, it does no null check before calling
        // Util.
        BirthDate = Util.setDateFormat(birthDate, "dd MMM yyyy", "yyyy-MM-dd");
    }

    /**
     * Example: "1234567812345678" becomes "1234 5678 1234 5678". Any other length is returned
     * unchanged. AccountNumber must be set, since length() is called on it directly.
     */
    public String getAccountNumberForDisplay() {
        String account = AccountNumber;
        if (account.length() == 16) {
            return account.substring(0, 4) + " " + account.substring(4, 8) + " " + account.substring(8, 12) + " " + account.substring(12, 16);
        } else
            return account;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public String getAccountType() {
        return AccountType;
    }

    public void setAccountType(String accountType) {
        AccountType = accountType;
    }

    public int getAccountLevel() {
        return AccountLevel;
    }

    public void setAccountLevel(int accountLevel) {
        AccountLevel = accountLevel;
    }

    public String getAccountStatus() {
        return AccountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        AccountStatus = accountStatus;
    }

    public String getTitleName() {
        return TitleName;
    }

    public void setTitleName(String titleName) {
        TitleName = titleName;
    }

    public boolean isIdentityNumberVerify() {
        return IsIdentityNumberVerify;
    }

    public void setIdentityNumberVerify(boolean identityNumberVerify) {
        IsIdentityNumberVerify = identityNumberVerify;
    }

    /**
     * Returns the raw field, which may be null, unlike getPassport.
     */
    public String getPassportNumber() {
        return PassportNumber;
    }

    /**
     * Stores the value as given, without the null-to-"" step that setPassport applies to the same
     * field.
     */
    public void setPassportNumber(String passportNumber) {
        PassportNumber = passportNumber;
    }


    public boolean isPassportNumberVerify() {
        return IsPassportNumberVerify;
    }

    public void setPassportNumberVerify(boolean passportNumberVerify) {
        IsPassportNumberVerify = passportNumberVerify;
    }

    public String getPrimaryPhoneType() {
        return PrimaryPhoneType;
    }

    public void setPrimaryPhoneType(String primaryPhoneType) {
        PrimaryPhoneType = primaryPhoneType;
    }

    public boolean isPrimaryPhoneNumberVerified() {
        return IsPrimaryPhoneNumberVerified;
    }

    public void setPrimaryPhoneNumberVerified(boolean primaryPhoneNumberVerified) {
        IsPrimaryPhoneNumberVerified = primaryPhoneNumberVerified;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public boolean isEmailAddressVerified() {
        return IsEmailAddressVerified;
    }

    public void setEmailAddressVerified(boolean emailAddressVerified) {
        IsEmailAddressVerified = emailAddressVerified;
    }

    /**
     * The hash covers Encryption.getUser() followed by the account number, so the signature
     * changes if either one changes.
     */
    public String getAccountSignature() {
        return Hash.sha(Encryption.getUser() + AccountNumber, "SHA-256");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.AccountNumber);
        dest.writeString(this.AccountType);
        dest.writeInt(this.AccountLevel);
        dest.writeString(this.AccountStatus);
        dest.writeString(this.TitleName);
        dest.writeString(this.FirstName);
        dest.writeString(this.LastName);
        dest.writeString(this.BirthDate);
        dest.writeString(this.Gender);
        dest.writeString(this.IdentityNumber);
        dest.writeByte(this.IsIdentityNumberVerify ? (byte) 1 : (byte) 0);
        dest.writeString(this.PassportNumber);
        dest.writeByte(this.IsPassportNumberVerify ? (byte) 1 : (byte) 0);
        dest.writeString(this.PrimaryPhoneNumber);
        dest.writeString(this.PrimaryPhoneType);
        dest.writeByte(this.IsPrimaryPhoneNumberVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.EmailAddress);
        dest.writeByte(this.IsEmailAddressVerified ? (byte) 1 : (byte) 0);
    }

    /**
     * Any non-zero byte reads as true. The app settings fields are left unset here.
     */
    protected AccountModel(Parcel in) {
        this.AccountNumber = in.readString();
        this.AccountType = in.readString();
        this.AccountLevel = in.readInt();
        this.AccountStatus = in.readString();
        this.TitleName = in.readString();
        this.FirstName = in.readString();
        this.LastName = in.readString();
        this.BirthDate = in.readString();
        this.Gender = in.readString();
        this.IdentityNumber = in.readString();
        this.IsIdentityNumberVerify = in.readByte() != 0;
        this.PassportNumber = in.readString();
        this.IsPassportNumberVerify = in.readByte() != 0;
        this.PrimaryPhoneNumber = in.readString();
        this.PrimaryPhoneType = in.readString();
        this.IsPrimaryPhoneNumberVerified = in.readByte() != 0;
        this.EmailAddress = in.readString();
        this.IsEmailAddressVerified = in.readByte() != 0;
    }

    public static final Creator<AccountModel> CREATOR = new Creator<AccountModel>() {
        @Override
        public AccountModel createFromParcel(Parcel source) {
            return new AccountModel(source);
        }

        @Override
        public AccountModel[] newArray(int size) {
            return new AccountModel[size];
        }
    };

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    private String checkNull(String string) {
        return string == null ? "" : string;
    }
}
