/*
 * Builds a non-cancelable dialog from the content highlight layout and shows or dismisses it. The
 * view pager, close button and indicator are looked up here but given no adapter or listener,
 * leaving them for code with package access to configure. Back presses do not close it, and within
 * this class only hideProgress dismisses it.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.Button;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;

import me.relex.circleindicator.CircleIndicator;

public class ContentDialog {
    Dialog dialog;
    ViewPager content_viewpager;
    Button close_btn;
    CircleIndicator indicator;

    public ContentDialog() {
        dialog = new Dialog(AppInstance.getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.content_hilight_dialog);

        content_viewpager = dialog.findViewById(R.id.viewpager);
        close_btn = dialog.findViewById(R.id.close_btn);
        indicator = dialog.findViewById(R.id.indicator);

    }

    public void showProgress(){
        dialog.show();
    }

    public void hideProgress(){
        dialog.dismiss();
    }
}
