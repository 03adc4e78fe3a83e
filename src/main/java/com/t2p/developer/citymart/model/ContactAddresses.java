/*
 * Holds one contact address as a mutable bean: an integer ID and nineteen strings covering a
 * person's name, the parts of a postal address, and the CreateDate and ModifyDate text. It can be
 * passed between Android components as a Parcelable. writeToParcel writes the ID as an int and
 * then every string in declaration order. The protected Parcel constructor reads them back in that
 * same order, and CREATOR calls that constructor, so the two sequences form one wire format that
 * must always change together. The public no-argument constructor leaves the ID at 0 and every
 * string null until setters fill them.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactAddresses implements Parcelable {

    /**
     * Written and read first, as an int. It is 0 on an object that was never set, while every
     * other field is a String that may be null.
     */
    private int ContactAddID;
    private String AddressType;
    private String TitleName;
    private String FirstName;
    private String LastName;
    private String HouseNumber;
    private String Building;
    private String RoomNumber;
    private String FloorNumber;
    private String VillageNumber;
    private String Village;
    private String Alley;
    private String Road;
    private String SubDistrict;
    private String District;
    private String Province;
    private String Zipcode;
    private String Country;
    /**
     * Stored as raw text. Nothing in this class parses or checks the date format of CreateDate or
     * ModifyDate.
     */
    private String CreateDate;
    private String ModifyDate;

    public int getContactAddID() {
        return ContactAddID;
    }

    public void setContactAddID(int ContactAddID) {
        this.ContactAddID = ContactAddID;
    }

    public String getAddressType() {
        return AddressType;
    }

    public void setAddressType(String AddressType) {
        this.AddressType = AddressType;
    }

    public String getTitleName() {
        return TitleName;
    }

    public void setTitleName(String TitleName) {
        this.TitleName = TitleName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String LastName) {
        this.LastName = LastName;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public void setHouseNumber(String HouseNumber) {
        this.HouseNumber = HouseNumber;
    }

    public String getBuilding() {
        return Building;
    }

    public void setBuilding(String Building) {
        this.Building = Building;
    }

    public String getRoomNumber() {
        return RoomNumber;
    }

    public void setRoomNumber(String RoomNumber) {
        this.RoomNumber = RoomNumber;
    }

    public String getFloorNumber() {
        return FloorNumber;
    }

    public void setFloorNumber(String FloorNumber) {
        this.FloorNumber = FloorNumber;
    }

    public String getVillageNumber() {
        return VillageNumber;
    }

    public void setVillageNumber(String VillageNumber) {
        this.VillageNumber = VillageNumber;
    }

    public String getVillage() {
        return Village;
    }

    public void setVillage(String Village) {
        this.Village = Village;
    }

    public String getAlley() {
        return Alley;
    }

    public void setAlley(String Alley) {
        this.Alley = Alley;
    }

    public String getRoad() {
        return Road;
    }

    public void setRoad(String Road) {
        this.Road = Road;
    }

    public String getSubDistrict() {
        return SubDistrict;
    }

    public void setSubDistrict(String SubDistrict) {
        this.SubDistrict = SubDistrict;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String District) {
        this.District = District;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getZipcode() {
        return Zipcode;
    }

    public void setZipcode(String Zipcode) {
        this.Zipcode = Zipcode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no special-content flag applies.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel stores no field names, so position alone tells which value is which.
        // Reordering, adding or removing a line here without the same change in the Parcel
        // constructor shifts every later field into the wrong member.
        dest.writeInt(this.ContactAddID);
        // writeString accepts null and readString returns it as null, so unset string fields come
        // through the round trip still null.
        dest.writeString(this.AddressType);
        dest.writeString(this.TitleName);
        dest.writeString(this.FirstName);
        dest.writeString(this.LastName);
        dest.writeString(this.HouseNumber);
        dest.writeString(this.Building);
        dest.writeString(this.RoomNumber);
        dest.writeString(this.FloorNumber);
        dest.writeString(this.VillageNumber);
        dest.writeString(this.Village);
        dest.writeString(this.Alley);
        dest.writeString(this.Road);
        dest.writeString(this.SubDistrict);
        dest.writeString(this.District);
        dest.writeString(this.Province);
        dest.writeString(this.Zipcode);
        dest.writeString(this.Country);
        dest.writeString(this.CreateDate);
        dest.writeString(this.ModifyDate);
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit default one. It lets an
     * instance be built empty and filled through the setters.
     */
    public ContactAddresses() {
    }

    /**
     * Must read exactly the sequence writeToParcel wrote: the int first, then the strings from
     * AddressType to ModifyDate. It expects a Parcel positioned at the start of this object's
     * data, which is how CREATOR supplies it.
     */
    protected ContactAddresses(Parcel in) {
        this.ContactAddID = in.readInt();
        this.AddressType = in.readString();
        this.TitleName = in.readString();
        this.FirstName = in.readString();
        this.LastName = in.readString();
        this.HouseNumber = in.readString();
        this.Building = in.readString();
        this.RoomNumber = in.readString();
        this.FloorNumber = in.readString();
        this.VillageNumber = in.readString();
        this.Village = in.readString();
        this.Alley = in.readString();
        this.Road = in.readString();
        this.SubDistrict = in.readString();
        this.District = in.readString();
        this.Province = in.readString();
        this.Zipcode = in.readString();
        this.Country = in.readString();
        this.CreateDate = in.readString();
        this.ModifyDate = in.readString();
    }

    /**
     * The Android framework looks up this static field by the name CREATOR when unparceling, so it
     * must stay public, static and named this way.
     */
    public static final Creator<ContactAddresses> CREATOR = new Creator<ContactAddresses>() {
        @Override
        public ContactAddresses createFromParcel(Parcel source) {
            return new ContactAddresses(source);
        }

        @Override
        public ContactAddresses[] newArray(int size) {
            // Returns an array of nulls, sized as requested, for the framework to fill.
            return new ContactAddresses[size];
        }
    };
}
