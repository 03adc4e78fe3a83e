/*
 * Holds one credit entry as plain strings plus an expired flag, and adds display forms of the
 * amount and expiry date through Util formatting helpers. The plain getters return the stored text
 * unchanged, so each caller chooses between the raw value and the display value.
 */
package com.t2p.developer.citymart.model;

import com.t2p.developer.citymart.controller.utils.Util;

public class CreditExpireModel {

    private String CreditCode;
    private String CreditType;
    private String CreditName;
    private String CreditAmount;
    private String CurrencyCode;
    private boolean IsCreditExpired;
    private String CreditExpireDate;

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
        // Passes the raw string to Util unchanged. This class does no numeric parsing of the
        // amount.
        return Util.setToNumberFormat(CreditAmount);
    }

    public String getCreditAmount() {
        return CreditAmount;
    }

    public void setCreditAmount(String CreditAmount) {
        this.CreditAmount = CreditAmount;
    }

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String CurrencyCode) {
        this.CurrencyCode = CurrencyCode;
    }

    public boolean isCreditExpired() {
        return IsCreditExpired;
    }

    public void setCreditExpired(boolean CreditExpired) {
        IsCreditExpired = CreditExpired;
    }

    public String getCreditExpireDateForDisplay() {
        // Expects 24-hour yyyy-MM-dd HH:mm:ss text and asks Util for month abbreviation, day and
        // year. Unlike the coupon expiry form, the output has no comma.
        return Util.setDateFormat(CreditExpireDate, "yyyy-MM-dd HH:mm:ss", "MMM dd yyyy");
    }

    public String getCreditExpireDate() {
        return CreditExpireDate;
    }

    public void setCreditExpireDate(String CreditExpireDate) {
        this.CreditExpireDate = CreditExpireDate;
    }
}
