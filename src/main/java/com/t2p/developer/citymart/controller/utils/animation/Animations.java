/*
 * Slides a tab indicator bar across a bottom navigation view, choosing one of eight preloaded
 * slide animations from the signed distance between the current and the target tab. SlideAnimation
 * loads the animations once and attaches a single shared listener to all of them. At the start of
 * a slide that listener hides the old bar and moves CurrentTap to GotoTab; at the end it shows the
 * new bar. The five tab menu items are disabled while a slide runs. A callback registered through
 * setOnAnimationEndListenner fires once, after the next slide ends, and all state is static and
 * read from AppInstance.MainViewInstance.
 */
package com.t2p.developer.citymart.controller.utils.animation;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;

public class Animations {
    static Animation slide_right_100;
    static Animation slide_right_200;
    static Animation slide_right_300;
    static Animation slide_right_400;
    static Animation slide_left_100;
    static Animation slide_left_200;
    static Animation slide_left_300;
    static Animation slide_left_400;
    static AnimationsListener listener;
    /**
     * One-shot callback: onAnimationEnd clears it after calling it, so it must be registered again
     * before each slide that needs it.
     */
    static onAction ActionListener;

    public static void setOnAnimationEndListenner(onAction action){
        ActionListener = action;
    }

    public static void SlideAnimation(){
        // No slide runs when the target equals the current tab, and a registered ActionListener
        // then stays pending until some later slide ends.
        if (AppInstance.MainViewInstance.CurrentTap == AppInstance.MainViewInstance.GotoTab ){
            return;
        }
        // If any of the eight is missing, all are reloaded and the shared listener is attached
        // again, so each animation always carries the listener.
        if (slide_right_100 == null ||
                slide_right_200 == null ||
                slide_right_300 == null ||
                slide_right_400 == null ||
                slide_left_100 == null ||
                slide_left_200 == null ||
                slide_left_300 == null ||
                slide_left_400 == null){
            slide_right_100 = AnimationUtils.loadAnimation(AppInstance.getApplicationContext(), R.anim.slide_right_100per);
            slide_right_200 = AnimationUtils.loadAnimation(AppInstance.getApplicationContext(), R.anim.slide_right_200per);
            slide_right_300 = AnimationUtils.loadAnimation(AppInstance.getApplicationContext(), R.anim.slide_right_300per);
            slide_right_400 = AnimationUtils.loadAnimation(AppInstance.getApplicationContext(), R.anim.slide_right_400per);
            slide_left_100 = AnimationUtils.loadAnimation(AppInstance.getApplicationContext(), R.anim.slide_left_100per);
            slide_left_200 = AnimationUtils.loadAnimation(AppInstance.getApplicationContext(), R.anim.slide_left_200per);
            slide_left_300 = AnimationUtils.loadAnimation(AppInstance.getApplicationContext(), R.anim.slide_left_300per);
            slide_left_400 = AnimationUtils.loadAnimation(AppInstance.getApplicationContext(), R.anim.slide_left_400per);
            setSlideListener();
        }

        // The animation plays on the current tab's bar, not the target's; for example CurrentTap 1
        // and GotoTab 3 give 2, so bar 1 runs slide_right_200. A distance of 0 or beyond ±4
        // matches no case and starts nothing.
        switch (AppInstance.MainViewInstance.GotoTab - AppInstance.MainViewInstance.CurrentTap){
            case -4:
                AppInstance.MainViewInstance.bar_colors.get(AppInstance.MainViewInstance.CurrentTap).startAnimation(slide_left_400);
                break;
            case -3:
                AppInstance.MainViewInstance.bar_colors.get(AppInstance.MainViewInstance.CurrentTap).startAnimation(slide_left_300);
                break;
            case -2:
                AppInstance.MainViewInstance.bar_colors.get(AppInstance.MainViewInstance.CurrentTap).startAnimation(slide_left_200);
                break;
            case -1:
                AppInstance.MainViewInstance.bar_colors.get(AppInstance.MainViewInstance.CurrentTap).startAnimation(slide_left_100);
                break;
            case 1:
                AppInstance.MainViewInstance.bar_colors.get(AppInstance.MainViewInstance.CurrentTap).startAnimation(slide_right_100);
                break;
            case 2:
                AppInstance.MainViewInstance.bar_colors.get(AppInstance.MainViewInstance.CurrentTap).startAnimation(slide_right_200);
                break;
            case 3:
                AppInstance.MainViewInstance.bar_colors.get(AppInstance.MainViewInstance.CurrentTap).startAnimation(slide_right_300);
                break;
            case 4:
                AppInstance.MainViewInstance.bar_colors.get(AppInstance.MainViewInstance.CurrentTap).startAnimation(slide_right_400);
                break;
        }
    }

    /**
     * The loop starts at 1, so bar 0 is hidden only when a later index matches CurrentTap and is
     * left unchanged when CurrentTap is 0; with CurrentTap 2, bars 0, 1 and 3 onward end hidden
     * and bar 2 visible.
     */
    public static void setColor(){
        for (int i=1; i<AppInstance.MainViewInstance.bar_colors.size(); i++) {
            AppInstance.MainViewInstance.bar_colors.get(i).setVisibility(View.INVISIBLE);
            if (i == AppInstance.MainViewInstance.CurrentTap){
                if (i!=0){
                    AppInstance.MainViewInstance.bar_colors.get(0).setVisibility(View.INVISIBLE);
                }
                AppInstance.MainViewInstance.bar_colors.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One listener instance is shared by all eight animations.
     */
    private static void setSlideListener(){
        if (listener == null){
            listener = new AnimationsListener();
        }
        slide_right_100.setAnimationListener(listener);
        slide_right_200.setAnimationListener(listener);
        slide_right_300.setAnimationListener(listener);
        slide_right_400.setAnimationListener(listener);
        slide_left_100.setAnimationListener(listener);
        slide_left_200.setAnimationListener(listener);
        slide_left_300.setAnimationListener(listener);
        slide_left_400.setAnimationListener(listener);
    }

    /**
     * gotoTab is copied at start so that onAnimationEnd shows the right bar, because CurrentTap
     * has already changed by then.
     */
    private static class AnimationsListener implements Animation.AnimationListener{
        int gotoTab;
        int currentTap;

        @Override
        public void onAnimationStart(Animation animation) {
            setTabsEnable(false);
            gotoTab = AppInstance.MainViewInstance.GotoTab;
            currentTap = AppInstance.MainViewInstance.CurrentTap;
            AppInstance.MainViewInstance.bar_colors.get(currentTap).setVisibility(View.INVISIBLE);
            // CurrentTap is updated when the slide starts, so a repeat SlideAnimation call for the
            // same target during the slide returns early.
            AppInstance.MainViewInstance.CurrentTap = gotoTab;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AppInstance.MainViewInstance.bar_colors.get(gotoTab).setVisibility(View.VISIBLE);
            setTabsEnable(true);
            if (ActionListener != null){
                ActionListener.onSlideEnd(animation);
                // Cleared after the call so the callback runs for one slide only.
                ActionListener = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        /**
         * Looks up the five items by id on every call and toggles them together, which blocks tab
         * taps for the length of a slide.
         */
        private void setTabsEnable(boolean enable){
            Menu menu = AppInstance.MainViewInstance.bottom_nav_view.getMenu();
            MenuItem tab_1 = menu.findItem(R.id.item_tab_1);
            MenuItem tab_2 = menu.findItem(R.id.item_tab_2);
            MenuItem tab_3 = menu.findItem(R.id.item_tab_3);
            MenuItem tab_4 = menu.findItem(R.id.item_tab_4);
            MenuItem tab_5 = menu.findItem(R.id.item_tab_5);
            tab_1.setEnabled(enable);
            tab_2.setEnabled(enable);
            tab_3.setEnabled(enable);
            tab_4.setEnabled(enable);
            tab_5.setEnabled(enable);
        }
    }

    public interface onAction{
        void onSlideEnd(Animation animation);
    }
}
