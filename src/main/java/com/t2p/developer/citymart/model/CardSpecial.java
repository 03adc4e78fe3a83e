/*
 * Declares five private fields of a special card offer, with no constructors or accessors.
 */
package com.t2p.developer.citymart.model;

public class CardSpecial {
    private int CardSpecialOfferID;
    private int SystemBrandID;
    private String ConditionKey;
    private String ConditionKeyDisplay;
    private int CardTypeID;
}
