/*
 * Shows a cancelable white-text tooltip styled with R.style.Tooltip next to a view.
 */
package com.t2p.developer.citymart.controller.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.t2p.developer.citymart.R;
import com.tooltip.Tooltip;

public class CustomTooltip {

    Context mContext;

    public CustomTooltip(Context context){
        mContext=context;
    }

    /**
     * The gravity decides on which side of anchorView the tooltip appears; the text is shown
     * unchanged.
     */
    public void show(View anchorView,String text,int gravity){
        new Tooltip.Builder(anchorView, R.style.Tooltip).setGravity(gravity).setText(text).setTextColor(Color.WHITE).setCancelable(true).show();
    }
}
