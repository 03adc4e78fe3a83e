/*
 * Groups three nested models, a location, a shop cart and a credit history, behind getter and
 * setter pairs, plus an item list and a credit total that have no accessors.
 */
package com.t2p.developer.citymart.model;

import java.util.List;

public class HistoryDetailsModel {
    private HistoryLocationModel Location;
    public HistoryLocationModel getLocation() {
        return Location;
    }
    public void setLocation(HistoryLocationModel value) {
        this.Location = value;
    }

    private ShopCartModel ShopCart;

    public ShopCartModel getShopCart() {
        return ShopCart;
    }

    public void setShopCart(ShopCartModel shopCart) {
        this.ShopCart = shopCart;
    }

    private CreditHistoriesModel history;

    public CreditHistoriesModel getHistory() {
        return history;
    }

    public void setHistory(CreditHistoriesModel history) {
        this.history = history;
    }

    /**
     * Package-private with no getter or setter, so only code in this package can read or write
     * Item and TotalCredit directly.
     */
    List<ItemModel> Item;
    TotalCreditForOrderModel TotalCredit;
}
