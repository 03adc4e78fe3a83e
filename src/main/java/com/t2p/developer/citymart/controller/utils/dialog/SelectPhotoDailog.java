/*
 * Wraps a plain title-less Dialog that offers two choices, the gallery or the camera. Callers
 * attach a click listener to each button and then call show and dismiss themselves.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;

public class SelectPhotoDailog {

    Dialog selectPhotoDailog;

    RelativeLayout gallory_btn;
    RelativeLayout take_photo_btn;

    /**
     * Request codes made public for callers; nothing in this class reads them.
     */
    public static final int REQUEST_CAMERA = 25200;
    public static final int REQUEST_GALLERY = 25210;

    /**
     * Builds the dialog on the activity held by AppInstance, so that activity must exist when the
     * constructor runs. Buttons are looked up at once, so the event setters work even before show.
     */
    public SelectPhotoDailog() {
        selectPhotoDailog = new Dialog(AppInstance.getActivity());
        selectPhotoDailog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        selectPhotoDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps can close this dialog, unlike the permission and PIN dialogs.
        selectPhotoDailog.setCancelable(true);
        selectPhotoDailog.setContentView(R.layout.select_photo_dialog);

        gallory_btn = selectPhotoDailog.findViewById(R.id.gallory_btn);
        take_photo_btn = selectPhotoDailog.findViewById(R.id.take_photo_btn);

    }

    public void setGalloryBtnEvent(View.OnClickListener onClickListener){
        gallory_btn.setOnClickListener(onClickListener);
    }

    public void setTakePhotoBtnEvent(View.OnClickListener onClickListener){
        take_photo_btn.setOnClickListener(onClickListener);
    }

    public void show(){
        selectPhotoDailog.show();
    }

    public void dismiss(){selectPhotoDailog.dismiss();}
}
