/*
 * Turns bottom-navigation taps into tab changes. onNavigationItemSelected ignores a tap on the tab
 * already recorded in MainViewInstance.CurrentTap; otherwise it calls setItem and then the
 * registered CompleteListener. setItem records the tab index in GotoTab and swaps the main
 * container to a new cards, offers, social or stores fragment. The fourth item opens QR pay and
 * top-up instead, first asking for a PIN when the security setting is LOW_SECURITY and QR access
 * has timed out. setOnNavigationItemSelected must run before setTapColor or any tap, since it
 * supplies the view and the listener.
 */
package com.t2p.developer.citymart.controller.utils.navigation;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Configuration;
import com.t2p.developer.citymart.controller.utils.animation.Animations;
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.cards.FragmentCardMain;
import com.t2p.developer.citymart.views.main.offers.FragmentOffersMain;
import com.t2p.developer.citymart.views.main.social.FragmentSocialMain;
import com.t2p.developer.citymart.views.main.stores.FragmentStoresMain;

public class NavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    BottomNavigationView bottomNavigationView;
    CompleteListener completeListener;
    /**
     * Holds the fragment created by the last setItem for tab 1, 2, 3 or 5. Tab 4 leaves it
     * unchanged, and it is null before any of those tabs has been chosen.
     */
    Fragment fragment;

    public Fragment getCurrentFragment() {
        return fragment;
    }

    public interface CompleteListener{
        void onCompleteListener(MenuItem menuItem);
        boolean onTouch(View view, MotionEvent motionEvent);
    }

    /**
     * This registers this object as the view's item listener and stores both arguments for later
     * use by setTapColor and onNavigationItemSelected.
     */
    public void setOnNavigationItemSelected(BottomNavigationView navigationView, CompleteListener completeListener)
    {
        bottomNavigationView =navigationView;
        navigationView.setOnNavigationItemSelectedListener(this);
        this.completeListener=completeListener;
    }

    /**
     * setSelectedItemId calls the registered listener, so this method recolors the tab and also
     * switches to it, unless that tab is already current.
     */
    public void setTapColor(int itemId){
        Animations.setColor();
        bottomNavigationView.setSelectedItemId(itemId);
    }

    public void setItem(int tapID){
        switch (tapID){
            case R.id.item_tab_1:{
                // GotoTab is set to 0, 1, 2 or 4 here. The QR item sets no index because it opens
                // no fragment.
                AppInstance.MainViewInstance.GotoTab=0;
                this.fragment= FragmentCardMain.getNewInstance();
                switchToFragment(fragment);
                break;
            }
            case R.id.item_tab_2:{
                AppInstance.MainViewInstance.GotoTab=1;
                this.fragment= FragmentOffersMain.getNewInstance();
                switchToFragment(fragment);
                break;
            }
            case R.id.item_tab_3:{
                AppInstance.MainViewInstance.GotoTab=2;
                this.fragment=FragmentSocialMain.getNewInstance();
                switchToFragment(fragment);
                break;
            }
            case R.id.item_tab_4:{
                // Only a MainView can open QR. From any other activity this item does nothing
                // except the slide animation.
                if(AppInstance.getActivity() instanceof MainView){
                    final MainView mainView = (MainView)AppInstance.getActivity();
                    // PIN security enabled (1900), disabled by default (1901)
                    if (AppInstance.getConfiguration().getInt(Configuration.SECURITY_SETTING,Configuration.MID_SECURITY)==Configuration.LOW_SECURITY) {
                        //Check whether QR access has timed out
                        if (AppInstance.getConfiguration().isQRAccessTimeOut()) {
                            // On a correct PIN, the access time is recorded before QR opens.
                            // Nothing here opens QR if the PIN is not verified.
                            final PINAccessDialog dialog = PINAccessDialog.newInstanceForQRAccess();
                            dialog.show(AppInstance.getActivity().getSupportFragmentManager(), "");
                            //On successful verification record access time and open QR
                            dialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
                                @Override
                                public void onVerifyPINSuccess(String SecurityCode) {
                                    //set qr access time
                                    AppInstance.getConfiguration().setQRAccessDateTime();
                                    //enter fragement qr code
                                    mainView.callQRCodePayTopup();
                                }
                            });
                        } else {
                            // Access has not timed out, so QR opens without asking for a PIN.
                            mainView.callQRCodePayTopup();
                        }
                    } else {
                        // Any other setting, including the MID_SECURITY default used when none is
                        // stored, opens QR without a PIN check here.
                        mainView.callQRCodePayTopup();
                    }
                }
                break;
            }
            case R.id.item_tab_5:{
                AppInstance.MainViewInstance.GotoTab=4;
                this.fragment=FragmentStoresMain.getNewInstance();
                switchToFragment(fragment);
                break;
            }
        }
        // The slide animation runs for every ID passed in, including the QR item and IDs that
        // match no case.
        Animations.SlideAnimation();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // ignore reselection of the current tab
        if(!(AppInstance.MainViewInstance.CurrentTap==0&&item.getItemId()==R.id.item_tab_1)&&
        !(AppInstance.MainViewInstance.CurrentTap==1&&item.getItemId()==R.id.item_tab_2)&&
                !(AppInstance.MainViewInstance.CurrentTap==2&&item.getItemId()==R.id.item_tab_3)&&
                !(AppInstance.MainViewInstance.CurrentTap==3&&item.getItemId()==R.id.item_tab_4)&&
                !(AppInstance.MainViewInstance.CurrentTap==4&&item.getItemId()==R.id.item_tab_5)) {
            setItem(item.getItemId());
            // Called only after an actual tab change. There is no null check, so a listener must
            // have been set.
            completeListener.onCompleteListener(item);
        }
        // Returning true keeps the tapped item shown as selected, even when a reselection was
        // ignored.
        return true;
    }

    private void switchToFragment(Fragment fr){
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, though the change can then be lost on restore. The container ID is read from
        // MainViewInstance.FragmentContainer.
        AppInstance.getActivity().getSupportFragmentManager().beginTransaction().replace(AppInstance.MainViewInstance.FragmentContainer.getId(),fr).commitAllowingStateLoss();
        AppInstance.getLogger().write("Move to --> "+fr.getClass().getSimpleName());
    }
}
