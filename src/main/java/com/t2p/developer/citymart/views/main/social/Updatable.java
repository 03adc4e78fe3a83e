package com.t2p.developer.citymart.views.main.social;

/**
 * Lets the pager adapter push a new amount into its pages.
 */
interface Updatable {
    /**
     * Implementations both store the new sum and redraw it.
     */
    void updateAmount(int sum);
}
