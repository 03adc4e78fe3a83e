/*
 * Maps one credit history log entry from JSON, with each field bound to its key by a Gson
 * SerializedName. It adds display helpers for the amounts, the creation timestamp and the log
 * text. Amounts stay strings and go to Util.setToNumberFormat only when a display form is
 * requested. getCreateDateForDisplay joins the separate date and time fields before reformatting,
 * and getCreditLogDisplayReplaced rewrites the raw amount inside CreditLogDisplay. The int fields
 * stay 0 when their key is absent, since the implicit default constructor leaves them unset.
 */
package com.t2p.developer.citymart.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.t2p.developer.citymart.controller.utils.Util;

public class CreditHistoriesModel {

    @SerializedName("CreditLogID")
    private int CreditLogID;

    @SerializedName("CreditLogTypeID")
    private int CreditLogTypeID;

    @SerializedName("CreditLogTypeName")
    private String CreditLogTypeName;

    @SerializedName("CreditLogTypeDescription")
    private String CreditLogTypeDescription;

    @SerializedName("MerchantName")
    private String MerchantName;

    /**
     * Holds only the date part; CreateTime holds the time part. getCreateDateForDisplay needs
     * both, in that order.
     */
    @SerializedName("CreateDate")
    private String CreateDate;

    @SerializedName("CreateTime")
    private String CreateTime;

    /**
     * Amounts arrive as strings and are stored without parsing. Each ForDisplay getter formats its
     * own amount on request.
     */
    @SerializedName("CreditAmount")
    private String CreditAmount;

    @SerializedName("CreditAmountBefore")
    private String CreditAmountBefore;

    @SerializedName("CreditAmountAfter")
    private String CreditAmountAfter;

    @SerializedName("CreditExpireDate")
    private String CreditExpireDate;

    @SerializedName("CurrencyCode")
    private String CurrencyCode;

    @SerializedName("PaymentType")
    private String PaymentType;

    @SerializedName("PaymentChannel")
    private String PaymentChannel;

    @SerializedName("PaymentRef")
    private String PaymentRef;

    @SerializedName("CreditLogIDReference")
    private int CreditLogIDReference;

    @SerializedName("CreditImage")
    private String CreditImage;

    @SerializedName("CreditCode")
    private String CreditCode;

    @SerializedName("CreditName")
    private String CreditName;

    @SerializedName("CreditLogTypeBilling")
    private String CreditLogTypeBilling;

    @SerializedName("CreditType")
    private String CreditType;

    @SerializedName("CreditLogDisplay")
    private String CreditLogDisplay;

    @SerializedName("NameWebAPI")
    private String NameWebAPI;

    public int getCreditLogID() {
        return CreditLogID;
    }

    public void setCreditLogID(int CreditLogID) {
        this.CreditLogID = CreditLogID;
    }

    public int getCreditLogTypeID() {
        return CreditLogTypeID;
    }

    public void setCreditLogTypeID(int CreditLogTypeID) {
        this.CreditLogTypeID = CreditLogTypeID;
    }

    public String getCreditLogTypeName() {
        return CreditLogTypeName;
    }

    public void setCreditLogTypeName(String CreditLogTypeName) {
        this.CreditLogTypeName = CreditLogTypeName;
    }

    public String getCreditLogTypeDescription() {
        return CreditLogTypeDescription;
    }

    public void setCreditLogTypeDescription(String CreditLogTypeDescription) {
        this.CreditLogTypeDescription = CreditLogTypeDescription;
    }

    public String getMerchantName() {
        return MerchantName;
    }

    public void setMerchantName(String MerchantName) {
        this.MerchantName = MerchantName;
    }

    public String getCreateDateForDisplay() {
        // Concatenates the two fields with no separator, so the input pattern has none between dd
        // and HH. It asks Util for day, month number, year and time, separated by spaces.
        String datetime = Util.setDateFormat(CreateDate + CreateTime, "yyyy-MM-ddHH:mm:ss", "dd MM yyyy HH:mm:ss");
        Log.i("Test DATE", datetime);
        // Splits the formatted text on spaces into day, month number, year and time. Only the
        // first three pieces are rebuilt, with the month piece replaced by Util.getMonth's result,
        // so the time is dropped. With fewer than three pieces, Util's text is returned as is.
        String[] data = datetime.split(" ");
        if (data.length >= 3) {
            datetime = data[0] + " " + Util.getMonth(data[1], false) + " " + data[2];
        }
        Log.i("Test DATE 2", datetime);

        return datetime;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCreditAmount() {
        return CreditAmount;
    }

    public String getCreditAmountForDisplay() {
        return Util.setToNumberFormat(CreditAmount);
    }

    public void setCreditAmount(String CreditAmount) {
        this.CreditAmount = CreditAmount;
    }

    public String getCreditAmountBefore() {
        return CreditAmountBefore;
    }

    public String getCreditAmountBeforeForDisplay() {
        return Util.setToNumberFormat(CreditAmountBefore);
    }

    public void setCreditAmountBefore(String CreditAmountBefore) {
        this.CreditAmountBefore = CreditAmountBefore;
    }

    public String getCreditAmountAfter() {
        return CreditAmountAfter;
    }

    public String getCreditAmountAfterForDisplay() {
        return Util.setToNumberFormat(CreditAmountAfter);
    }

    public void setCreditAmountAfter(String CreditAmountAfter) {
        this.CreditAmountAfter = CreditAmountAfter;
    }

    public String getCreditExpireDate() {
        return CreditExpireDate;
    }

    public void setCreditExpireDate(String CreditExpireDate) {
        this.CreditExpireDate = CreditExpireDate;
    }

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String CurrencyCode) {
        this.CurrencyCode = CurrencyCode;
    }

    public String getPaymentType() {
        return PaymentType;
    }

    public void setPaymentType(String PaymentType) {
        this.PaymentType = PaymentType;
    }

    public String getPaymentChannel() {
        return PaymentChannel;
    }

    public void setPaymentChannel(String PaymentChannel) {
        this.PaymentChannel = PaymentChannel;
    }

    public String getPaymentRef() {
        return PaymentRef;
    }

    public void setPaymentRef(String PaymentRef) {
        this.PaymentRef = PaymentRef;
    }

    public int getCreditLogIDReference() {
        return CreditLogIDReference;
    }

    public void setCreditLogIDReference(int CreditLogIDReference) {
        this.CreditLogIDReference = CreditLogIDReference;
    }

    public String getCreditImage() {
        return CreditImage;
    }

    public void setCreditImage(String CreditImage) {
        this.CreditImage = CreditImage;
    }

    public String getCreditCode() {
        return CreditCode;
    }

    public void setCreditCode(String CreditCode) {
        this.CreditCode = CreditCode;
    }

    public String getCreditName() {
        return CreditName;
    }

    public void setCreditName(String CreditName) {
        this.CreditName = CreditName;
    }

    public String getCreditLogTypeBilling() {
        return CreditLogTypeBilling;
    }

    public void setCreditLogTypeBilling(String CreditLogTypeBilling) {
        this.CreditLogTypeBilling = CreditLogTypeBilling;
    }

    public String getCreditType() {
        return CreditType;
    }

    public void setCreditType(String CreditType) {
        this.CreditType = CreditType;
    }

    public String getCreditLogDisplayReplaced() {
        String formated = Util.setToNumberFormat(getCreditAmount());
        // String.replace swaps every literal occurrence of the raw amount text, including one
        // embedded in a longer number. For example, if CreditAmount is 1500 and Util returns
        // 1,500, then every 1500 inside CreditLogDisplay becomes 1,500.
        return CreditLogDisplay.replace(getCreditAmount(), formated);
    }

    public String getCreditLogDisplay() {
        return CreditLogDisplay;
    }

    public void setCreditLogDisplay(String CreditLogDisplay) {
        this.CreditLogDisplay = CreditLogDisplay;
    }

    public String getNameWebAPI() {
        return NameWebAPI;
    }

    public void setNameWebAPI(String NameWebAPI) {
        this.NameWebAPI = NameWebAPI;
    }
}
