/*
 * Holds a card: its number, type, status, display attributes, expiry, owning account, credit list,
 * unread-notification model and contact addresses. The expiry is kept as year-month-day text: the
 * setter converts slash input to that form, and the display getter turns it back into
 * day/month/year. Parcelable support writes scalars first and nested objects and lists after them,
 * and the Parcel constructor reads them back in exactly that order.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.t2p.developer.citymart.controller.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class CardModel implements Parcelable {
    private int CardSpecialOfferID;
    private String Token;
    private String CardNumber;
    private int CardTypeID;
    private String CardType;
    private String CardSystemCategory;
    private boolean CardIsAllowHidden;
    private int CardStatusID;
    private String CardStatus;
    private String CardGraphicCode;
    private String CardNumberPosition;
    private String CardNumberColor;
    private String DateExpire;
    private boolean IsExpired;
    /**
     * Set through both setAccountModel and setAccount, which write this same field.
     */
    private AccountModel Account;
    private List<CreditsModel> Credits;
    private NotiUnreadModel NotiUnread;
    private List<ContactAddresses> ContactAddresses;


    public int getCardSpecialOfferID() {
        return CardSpecialOfferID;
    }

    public void setCardSpecialOfferID(int cardSpecialOfferID) {
        CardSpecialOfferID = cardSpecialOfferID;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getCardNumberForDisplay() {
        // Formatting is delegated to Util.setCardNumberformat with the raw number.
        return Util.setCardNumberformat(CardNumber);
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public int getCardTypeID() {
        return CardTypeID;
    }

    public void setCardTypeID(int cardTypeID) {
        CardTypeID = cardTypeID;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public String getCardSystemCategory() {
        return CardSystemCategory;
    }

    public void setCardSystemCategory(String cardSystemCategory) {
        CardSystemCategory = cardSystemCategory;
    }

    public boolean isCardIsAllowHidden() {
        return CardIsAllowHidden;
    }

    public void setCardIsAllowHidden(boolean cardIsAllowHidden) {
        CardIsAllowHidden = cardIsAllowHidden;
    }

    public int getCardStatusID() {
        return CardStatusID;
    }

    public void setCardStatusID(int cardStatusID) {
        CardStatusID = cardStatusID;
    }

    public String getCardStatus() {
        return CardStatus;
    }

    public void setCardStatus(String cardStatus) {
        CardStatus = cardStatus;
    }

    public String getCardGraphicCode() {
        return CardGraphicCode;
    }

    public void setCardGraphicCode(String cardGraphicCode) {
        CardGraphicCode = cardGraphicCode;
    }

    public String getCardNumberPosition() {
        return CardNumberPosition;
    }

    public void setCardNumberPosition(String cardNumberPosition) {
        CardNumberPosition = cardNumberPosition;
    }

    public String getCardNumberColor() {
        return CardNumberColor;
    }

    public void setCardNumberColor(String cardNumberColor) {
        CardNumberColor = cardNumberColor;
    }

    public String getDateExpireForDisplay() {
        // Expects the stored year-month-day form. For example, "yyyy-mm-dd" becomes "dd/mm/yyyy".
        // A value with fewer than three dash-separated parts throws
        // ArrayIndexOutOfBoundsException, and a null value throws NullPointerException.
        String[] dateTokens = DateExpire.split("-");
        return dateTokens[2] + "/" + dateTokens[1] + "/" + dateTokens[0];
    }

    public String getDateExpire() {
        return DateExpire;
    }

    public void setDateExpire(String dateExpire) {
        // Only slash input is converted: the parts are taken as day/month/year, and a one-digit
        // day or month gets a leading zero. For example, "7/3/yyyy" is stored as "yyyy-03-07".
        // Input without a slash is stored unchanged, and null throws at contains.
        if (dateExpire.contains("/")) {
            String[] dateTokens = dateExpire.split("/");
            String d = dateTokens[0];
            String m = dateTokens[1];
            String y = dateTokens[2];
            if (d.length() == 1) {
                d = "0" + d;
            }
            if (m.length() == 1) {
                m = "0" + m;
            }
            dateExpire = y + "-" + m + "-" + d;
        }
        DateExpire = dateExpire;
    }

    public boolean isExpired() {
        return IsExpired;
    }

    public void setExpired(boolean expired) {
        IsExpired = expired;
    }

    public AccountModel getAccountModel() {
        return Account;
    }

    public void setAccountModel(AccountModel accountModel) {
        Account = accountModel;
    }

    public List<CreditsModel> getCredits() {
        return Credits;
    }

    public void setCredits(List<CreditsModel> credits) {
        Credits = credits;
    }

    public NotiUnreadModel getNotiUnread() {
        return NotiUnread;
    }

    public void setNotiUnread(NotiUnreadModel notiUnread) {
        NotiUnread = notiUnread;
    }

    /**
     * Has the same effect as setAccountModel.
     */
    public void setAccount(AccountModel account) {
        Account = account;
    }

    public List<ContactAddresses> getContactAddresses() {
        return ContactAddresses;
    }

    public void setContactAddresses(List<ContactAddresses> contactAddresses) {
        ContactAddresses = contactAddresses;
    }

    /**
     * All references, including the lists, stay null until they are set or read from a Parcel.
     */
    public CardModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.CardSpecialOfferID);
        dest.writeString(this.Token);
        dest.writeString(this.CardNumber);
        dest.writeInt(this.CardTypeID);
        dest.writeString(this.CardType);
        dest.writeString(this.CardSystemCategory);
        dest.writeByte(this.CardIsAllowHidden ? (byte) 1 : (byte) 0);
        dest.writeInt(this.CardStatusID);
        dest.writeString(this.CardStatus);
        dest.writeString(this.CardGraphicCode);
        dest.writeString(this.CardNumberPosition);
        dest.writeString(this.CardNumberColor);
        dest.writeString(this.DateExpire);
        dest.writeByte(this.IsExpired ? (byte) 1 : (byte) 0);
        // Nested objects go through writeParcelable, credits through writeTypedList, and addresses
        // through the generic writeList, whose elements must be types Parcel can write.
        dest.writeParcelable(this.Account, flags);
        dest.writeTypedList(this.Credits);
        dest.writeParcelable(this.NotiUnread, flags);
        dest.writeList(this.ContactAddresses);
    }

    protected CardModel(Parcel in) {
        this.CardSpecialOfferID = in.readInt();
        this.Token = in.readString();
        this.CardNumber = in.readString();
        this.CardTypeID = in.readInt();
        this.CardType = in.readString();
        this.CardSystemCategory = in.readString();
        this.CardIsAllowHidden = in.readByte() != 0;
        this.CardStatusID = in.readInt();
        this.CardStatus = in.readString();
        this.CardGraphicCode = in.readString();
        this.CardNumberPosition = in.readString();
        this.CardNumberColor = in.readString();
        this.DateExpire = in.readString();
        this.IsExpired = in.readByte() != 0;
        this.Account = in.readParcelable(AccountModel.class.getClassLoader());
        // CreditsModel.CREATOR rebuilds each credit entry in the order writeTypedList wrote them.
        this.Credits = in.createTypedArrayList(CreditsModel.CREATOR);
        this.NotiUnread = in.readParcelable(NotiUnreadModel.class.getClassLoader());
        // readList fills an existing list, so the list is created first. After reading, it is an
        // empty list rather than null.
        this.ContactAddresses = new ArrayList<>();
        in.readList(this.ContactAddresses, ContactAddresses.class.getClassLoader());
    }

    public static final Parcelable.Creator<CardModel> CREATOR = new Parcelable.Creator<CardModel>() {
        @Override
        public CardModel createFromParcel(Parcel source) {
            return new CardModel(source);
        }

        @Override
        public CardModel[] newArray(int size) {
            return new CardModel[size];
        }
    };
}
