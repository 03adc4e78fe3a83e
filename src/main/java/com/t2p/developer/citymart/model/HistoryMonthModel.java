/*
 * Holds one month's amounts for an account as raw strings and derives display values from them:
 * the ForDisplay getters pass the amounts to Util.setToNumberFormat, and the month helpers split
 * the Month string on '-'.
 */
package com.t2p.developer.citymart.model;

import com.t2p.developer.citymart.controller.utils.Util;

public class HistoryMonthModel {
    private int AccountID;
    private String CITYCASHAmount;
    private String CITYCASHCurrencyCode;
    private String CITYPOINTAmount;
    private String CITYPOINTCurrencyCode;

    /**
     * Expected with the year before the first '-' and the month after it; a null value makes
     * getYear and both month helpers throw, and a value with no '-' makes the month helpers throw
     * because index 1 does not exist.
     */
    private String Month;
    public int getAccountID() {
        return AccountID;
    }

    public void setAccountID(int value) {
        this.AccountID = value;
    }

    public String getCITYCASHAmountForDisplay() {
        return Util.setToNumberFormat(CITYCASHAmount);
    }

    public String getCITYCASHAmount() {
        return CITYCASHAmount;
    }

    public void setCITYCASHAmount(String value) {
        this.CITYCASHAmount = value;
    }

    public String getCITYPOINTAmountForDisplay() {
        return Util.setToNumberFormat(CITYPOINTAmount);
    }

    public String getCITYPOINTAmount() {
        return CITYPOINTAmount;
    }

    public void setCITYPOINTAmount(String value) {
        this.CITYPOINTAmount = value;
    }

    /**
     * Takes the second '-' separated piece, so for "A-B-C" it passes "B"; the only difference from
     * getMonthForDisplay is the boolean handed to Util.getMonth.
     */
    public String getMonthFullName() {
        return Util.getMonth(Month.split("-")[1], true);
    }

    public String getMonthForDisplay() {
        return Util.getMonth(Month.split("-")[1], false);
    }

    public String getYear() {
        return Month.split("-")[0];
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String value) {
        this.Month = value;
    }

    public String getCITYCASHCurrencyCode() {
        return CITYCASHCurrencyCode;
    }

    public void setCITYCASHCurrencyCode(String value) {
        this.CITYCASHCurrencyCode = value;
    }

    public String getCITYPOINTCurrencyCode() {
        return CITYPOINTCurrencyCode;
    }

    public void setCITYPOINTCurrencyCode(String value) {
        this.CITYPOINTCurrencyCode = value;
    }
}
