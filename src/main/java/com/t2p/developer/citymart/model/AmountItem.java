/*
 * Pairs a gift identifier with its price. Both public fields may be null and can be set through
 * the constructor or the setters.
 */
package com.t2p.developer.citymart.model;

public class AmountItem {

    public String gift_id = null;
    public Integer gift_price = null;

    public AmountItem(String gift_id, Integer gift_price) {
        this.gift_id = gift_id;
        this.gift_price = gift_price;
    }

    public void setGiftID(String gift_id) {
        this.gift_id = gift_id;
    }

    public void setGiftPrice(Integer gift_price) {
        this.gift_price = gift_price;
    }

}
