/*
 * Mutable holder for ten String fields grouped as staff, shop and terminal details; each has a
 * getter and setter that store and return the value unchanged, with no validation.
 */
package com.t2p.developer.citymart.model;

public class HistoryLocationModel {
    /**
     * StaffID and TerminalID are kept as text, so leading zeros or non-digit characters survive,
     * and comparing them as numbers needs parsing by the caller.
     */
    private String StaffID;
    private String StaffName;
    private String BrandName;
    private String ShopName;
    private String ShopArea;
    private String TerminalID;
    private String TerminalName;
    /**
     * TerminalGroup, TerminalLocation and TerminalRegion are independent strings; nothing here
     * keeps them consistent with TerminalID.
     */
    private String TerminalGroup;
    private String TerminalLocation;
    private String TerminalRegion;

    /**
     * None of the getters substitutes a default, so each returns null until its setter has been
     * called.
     */
    public String getStaffID() {
        return StaffID;
    }

    public void setStaffID(String value) {
        this.StaffID = value;
    }

    public String getStaffName() {
        return StaffName;
    }

    public void setStaffName(String value) {
        this.StaffName = value;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String value) {
        this.BrandName = value;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String value) {
        this.ShopName = value;
    }

    public String getShopArea() {
        return ShopArea;
    }

    public void setShopArea(String value) {
        this.ShopArea = value;
    }

    public String getTerminalID() {
        return TerminalID;
    }

    public void setTerminalID(String value) {
        this.TerminalID = value;
    }

    public String getTerminalName() {
        return TerminalName;
    }

    public void setTerminalName(String value) {
        this.TerminalName = value;
    }

    public String getTerminalGroup() {
        return TerminalGroup;
    }

    public void setTerminalGroup(String value) {
        this.TerminalGroup = value;
    }

    public String getTerminalLocation() {
        return TerminalLocation;
    }

    public void setTerminalLocation(String value) {
        this.TerminalLocation = value;
    }

    public String getTerminalRegion() {
        return TerminalRegion;
    }

    public void setTerminalRegion(String value) {
        this.TerminalRegion = value;
    }
}
