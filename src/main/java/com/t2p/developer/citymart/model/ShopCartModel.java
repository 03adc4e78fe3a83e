/*
 * A plain holder for one shop-cart or gift record. It has a private field for each value and a
 * getter and setter for each field. No method reads another field or checks a value, so each
 * getter returns exactly what was last set. The ID is an int and defaults to 0; every other value,
 * including amounts and dates, is kept as an unparsed String and stays null until set.
 */
package com.t2p.developer.citymart.model;

public class ShopCartModel {
    /**
     * Primitive int, so a record whose ID was never set reads as 0 rather than null.
     */
    private int ShopCartID;
    private String GiftSenderName;
    /**
     * A date kept as raw text; no format is applied or checked here.
     */
    private String DateShopCartRefExpire;
    private String SenderMessage;
    private String SenderAvatar;
    private String DisplaySendMessage;
    private String DisplayReceiver;
    private String DisplaySender;
    private String ShopCartNotiStatus;
    private String ShopProductTitle;
    /**
     * The amount is kept as text; callers must parse it themselves before doing arithmetic.
     */
    private String TotalAmount;
    private String DatePayment;
    /**
     * Creation time and date are kept as two separate strings and are never combined here.
     */
    private String CreateTime;
    private String CreateDate;

    public String getDatePayment() {
        return DatePayment;
    }

    public void setDatePayment(String datePayment) {
        DatePayment = datePayment;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getShopProductTitle() {
        return ShopProductTitle;
    }

    public void setShopProductTitle(String shopProductTitle) {
        ShopProductTitle = shopProductTitle;
    }

    public String getShopCartNotiStatus() {
        return ShopCartNotiStatus;
    }

    public void setShopCartNotiStatus(String shopCartNotiStatus) {
        ShopCartNotiStatus = shopCartNotiStatus;
    }

    public String getDisplaySender() {
        return DisplaySender;
    }

    public void setDisplaySender(String displaySender) {
        DisplaySender = displaySender;
    }

    public String getDisplayReceiver() {
        return DisplayReceiver;
    }

    public void setDisplayReceiver(String displayReceiver) {
        DisplayReceiver = displayReceiver;
    }

    public String getDisplaySendMessage() {
        return DisplaySendMessage;
    }

    public void setDisplaySendMessage(String displaySendMessage) {
        DisplaySendMessage = displaySendMessage;
    }

    public String getSenderAvatar() {
        return SenderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        SenderAvatar = senderAvatar;
    }

    public String getSenderMessage() {
        return SenderMessage;
    }

    public void setSenderMessage(String senderMessage) {
        SenderMessage = senderMessage;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getDateShopCartRefExpire() {
        return DateShopCartRefExpire;
    }

    public void setDateShopCartRefExpire(String dateShopCartRefExpire) {
        DateShopCartRefExpire = dateShopCartRefExpire;
    }

    public int getShopCartID() {
        return ShopCartID;
    }

    public void setShopCartID(int shopCartID) {
        ShopCartID = shopCartID;
    }

    public String getGiftSenderName() {
        return GiftSenderName;
    }

    public void setGiftSenderName(String giftSenderName) {
        GiftSenderName = giftSenderName;
    }
}
