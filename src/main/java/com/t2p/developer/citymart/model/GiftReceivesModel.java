/*
 * Mutable data holder with eleven String fields and one int, each exposed through a getter and
 * setter pair that stores and returns the value unchanged. No field is validated, parsed or
 * defaulted here, so every String stays null until a setter or an outside mapper fills it.
 */
package com.t2p.developer.citymart.model;

public class GiftReceivesModel {
    private String SenderAvatar;
    private String SenderMessage;
    private String CreateDate;
    private String CreateTime;

    /**
     * Kept as text, not a date type; nothing here parses or compares it, so any expiry check has
     * to parse it elsewhere.
     */
    private String DateShopCartRefExpire;
    /**
     * Stored as text, so any arithmetic or number formatting needs a conversion by the caller.
     */
    private String TotalAmount;

    private String ApproveCode;

    private String DisplaySendMessage;
    /**
     * As a primitive int it starts at 0 rather than null, so an unset ID cannot be told apart from
     * a real 0.
     */
    private int ShopCartID;
    private String ShopCartNotiStatus;
    public String getDisplaySendMessage() {
        return DisplaySendMessage;
    }

    public void setDisplaySendMessage(String value) {
        this.DisplaySendMessage = value;
    }

    public int getShopCartID() {
        return ShopCartID;
    }

    public void setShopCartID(int value) {
        this.ShopCartID = value;
    }

    public String getShopCartNotiStatus() {
        return ShopCartNotiStatus;
    }

    public void setShopCartNotiStatus(String value) {
        this.ShopCartNotiStatus = value;
    }

    /**
     * Declared after the accessors above but handled the same way; their getters and setters
     * follow below.
     */
    private String ShopCartRef;
    private String GiftSenderName;

    public String getSenderAvatar() {
        return SenderAvatar;
    }

    public void setSenderAvatar(String value) {
        this.SenderAvatar = value;
    }

    public String getSenderMessage() {
        return SenderMessage;
    }

    public void setSenderMessage(String value) {
        this.SenderMessage = value;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String value) {
        this.CreateDate = value;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String value) {
        this.CreateTime = value;
    }

    public String getDateShopCartRefExpire() {
        return DateShopCartRefExpire;
    }

    public void setDateShopCartRefExpire(String value) {
        this.DateShopCartRefExpire = value;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String value) {
        this.TotalAmount = value;
    }

    public String getApproveCode() {
        return ApproveCode;
    }

    public void setApproveCode(String value) {
        this.ApproveCode = value;
    }

    public String getShopCartRef() {
        return ShopCartRef;
    }

    public void setShopCartRef(String value) {
        this.ShopCartRef = value;
    }

    public String getGiftSenderName() {
        return GiftSenderName;
    }

    public void setGiftSenderName(String value) {
        this.GiftSenderName = value;
    }
}
