/*
 * Pages through the card list shared in AppInstance.CardFragmentInstance, one Card fragment per
 * CardModel. FragmentStatePagerAdapter calls getItem to build a fragment whenever a page is
 * needed, and may destroy and rebuild pages as the user swipes.
 */
package com.t2p.developer.citymart.controller.utils.adaptor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.views.main.cards.Card;

import java.util.List;

public class CardPagerAdaptor extends FragmentStatePagerAdapter {

    /**
     * Read once when the adapter is built, so this keeps whatever list object Cards referred to at
     * that moment.
     */
    List<CardModel> CardModels = AppInstance.CardFragmentInstance.Cards;

    public CardPagerAdaptor(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return CardModels.size();
    }

    @Override
    public Fragment getItem(int position) {

        return Card.newInstance(CardModels.get(position));
    }

}
