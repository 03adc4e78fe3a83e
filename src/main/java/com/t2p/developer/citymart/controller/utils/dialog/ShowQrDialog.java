/*
 * Shows a QR bitmap in a dialog along with a timer text and a scan button. The bitmap is passed in
 * the constructor. onCreate sets the layout, finds the views, loads the bitmap into the image view
 * and makes a tap on the background act like Back.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.utils.BitmapToByte;

public class ShowQrDialog extends Dialog {
    Bitmap bitmap;
    TextView timerShow;
    RelativeLayout scan_giftcard_btn,bg,card;
    ImageView img;

    /**
     * Keeps the bitmap for onCreate, which draws it.
     */
    public ShowQrDialog(@NonNull Context context, int themeResId, Bitmap bitmap) {
        super(context, themeResId);
        this.bitmap    = bitmap;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_show_qr_dialog);

        // The order matters: views must be found before the image is loaded and listeners are
        // attached.
        initView();
        initQr();
        setEventAction();
    }

    /**
     * Both setters use views found in onCreate, so they need the dialog to be created first, for
     * example after show.
     */
    public void setOnScanGiftCardClick(View.OnClickListener onClickListener){scan_giftcard_btn.setOnClickListener(onClickListener);}

    public void setTimerShow(CharSequence sequence){timerShow.setText(sequence);}

    /**
     * Glide loads the bitmap as bytes, decodes them back to a bitmap, scales it to fit 500 by 500
     * px and shows it in img.
     */
    private void initQr() {
        Glide.with(getContext())
                .load(BitmapToByte.getByte(bitmap))
                .asBitmap()
                .override(500, 500)
                .fitCenter()
                .into(img);
        Glide.with(getContext())
                .load(BitmapToByte.getByte(bitmap))
                .asBitmap()
                .override(500, 500)
                .fitCenter()
                .into(img);

    }

    private void initView(){
        timerShow      = findViewById(R.id.timerShow);
        bg             = findViewById(R.id.bg);
        card           = findViewById(R.id.card_view);
        img            = findViewById(R.id.card_img);
        scan_giftcard_btn = findViewById(R.id.scan_giftcard_btn);
    }
    private void setEventAction() {
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A background tap goes through the Back path, so it closes the dialog the same
                // way the Back key does.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
