package com.t2p.developer.citymart.controller.utils;

/**
 * Result codes the offer detail screen returns to the offers list (see
 * FragmentOffersMain.onActivityResult).
 */
public enum DeepLinkResultCode {
    ADD_CARD(101),
    SHOP(102),
    TOP_UP(103);

    private final int value;

    DeepLinkResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
