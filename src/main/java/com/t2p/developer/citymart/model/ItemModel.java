/*
 * Mutable holder for nine String fields describing one line item, from code and title to unit,
 * prices and a promotion reference, each with a plain getter and setter.
 */
package com.t2p.developer.citymart.model;

public class ItemModel {
    private String ItemCode;
    private String ItemTitle;
    /**
     * Every price and quantity field is text, so nothing here relates UnitPrice, Unit, TotalPrice,
     * TotalPriceDiscount and TotalAmount; any arithmetic or check between them needs parsing by
     * the caller.
     */
    private String UnitPrice;
    /**
     * Unit and UnitName are separate values; nothing ties one to the other.
     */
    private String Unit;
    private String UnitName;
    private String TotalPrice;
    private String TotalPriceDiscount;
    private String TotalAmount;
    /**
     * Stays null when no setter runs; the getter returns it as is.
     */
    private String PromotionCodeRef;

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String value) {
        this.ItemCode = value;
    }

    public String getItemTitle() {
        return ItemTitle;
    }

    public void setItemTitle(String value) {
        this.ItemTitle = value;
    }

    public String getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(String value) {
        this.UnitPrice = value;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String value) {
        this.Unit = value;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String value) {
        this.UnitName = value;
    }

    public String getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(String value) {
        this.TotalPrice = value;
    }

    public String getTotalPriceDiscount() {
        return TotalPriceDiscount;
    }

    public void setTotalPriceDiscount(String value) {
        this.TotalPriceDiscount = value;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String value) {
        this.TotalAmount = value;
    }

    public String getPromotionCodeRef() {
        return PromotionCodeRef;
    }

    public void setPromotionCodeRef(String value) {
        this.PromotionCodeRef = value;
    }
}
