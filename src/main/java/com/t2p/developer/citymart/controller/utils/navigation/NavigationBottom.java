/*
 * A BottomNavigationView that keeps every item's label visible and turns off shifting mode in each
 * constructor. disableShiftMode sets the labelled visibility mode and takes the first child as the
 * menu view. It clears that view's private mShiftingMode flag by reflection, then re-checks each
 * item so the items refresh in the new mode. If the field cannot be found or accessed, the
 * exception is swallowed and only the label setting takes effect.
 */
package com.t2p.developer.citymart.controller.utils.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class NavigationBottom extends BottomNavigationView {
    public NavigationBottom(Context context) {
        super(context);
        disableShiftMode(this);
    }

    public NavigationBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableShiftMode(this);
    }

    public NavigationBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableShiftMode(this);
    }


    /**
     * RestrictedApi is suppressed because the menu view and item view classes belong to the design
     * library's internal package.
     */
    @SuppressLint("RestrictedApi")
    private void disableShiftMode(BottomNavigationView view) {
        setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // This cast sits outside the try, so only failures in finding and accessing the field are
        // caught.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is switched back off once the flag is written, so the field stays
            // inaccessible through this Field object afterwards.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView)  menuView.getChildAt(i);
                // Each item's checked state is set to its current value, which makes the item
                // update its display now that shifting is off.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // field not available; keep the default shifting behaviour
        }
    }
}
