/*
 * Holds one special card offer as plain fields, each with a getter and setter and no validation or
 * conversion. Besides the offer ID and condition key, it carries the attend and success messages
 * and two validate keys, each with a display text. The card graphic code, number position and
 * number colour share names with CardModel fields, but nothing here copies values between the two
 * classes.
 */
package com.t2p.developer.citymart.model;

public class CardSpecialModel {
    /**
     * An int, so it reads 0 until it is set.
     */
    private int CardSpecialOfferID;
    /**
     * Every String field starts null, and the setters store whatever they are given, including
     * null.
     */
    private String ConditionKey;
    private String AttendMessage;
    private String SuccessMessage;
    private String CardGraphicCode;
    private String CardNumberPosition;
    private String CardNumberColor;
    /**
     * ValidateKey and ValidateKeyDisplay are separate fields: setting one never changes the other.
     */
    private String ValidateKey;
    private String ValidateKeyDisplay;
    /**
     * The second validate key and its display text are independent of the first pair and of each
     * other.
     */
    private String ValidateKey2;
    private String ValidateKeyDisplay2;

    public int getCardSpecialOfferID() {
        return CardSpecialOfferID;
    }

    public void setCardSpecialOfferID(int cardSpecialOfferID) {
        CardSpecialOfferID = cardSpecialOfferID;
    }

    public String getConditionKey() {
        return ConditionKey;
    }

    public void setConditionKey(String conditionKey) {
        ConditionKey = conditionKey;
    }

    public String getAttendMessage() {
        return AttendMessage;
    }

    public void setAttendMessage(String attendMessage) {
        AttendMessage = attendMessage;
    }

    public String getSuccessMessage() {
        return SuccessMessage;
    }

    public void setSuccessMessage(String successMessage) {
        SuccessMessage = successMessage;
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

    public String getValidateKey() {
        return ValidateKey;
    }

    public void setValidateKey(String validateKey) {
        ValidateKey = validateKey;
    }

    public String getValidateKeyDisplay() {
        return ValidateKeyDisplay;
    }

    public void setValidateKeyDisplay(String validateKeyDisplay) {
        ValidateKeyDisplay = validateKeyDisplay;
    }

    public String getValidateKey2() {
        return ValidateKey2;
    }

    public void setValidateKey2(String validateKey2) {
        ValidateKey2 = validateKey2;
    }

    public String getValidateKeyDisplay2() {
        return ValidateKeyDisplay2;
    }

    public void setValidateKeyDisplay2(String validateKeyDisplay2) {
        ValidateKeyDisplay2 = validateKeyDisplay2;
    }
}
