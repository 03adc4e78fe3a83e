package com.t2p.developer.citymart.views.main.topup;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.t2p.developer.citymart.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import host.Host;

/** What the screens of these tests show: the app's alert, the PIN dialog, a QR image. */
public final class Shown {
    private Shown() {
    }

    /** The text of the app's alert (controller/utils/dialog/AlertDialog) if one is showing, else null. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_text);
        return text == null ? null : text.getText().toString();
    }

    /** Presses the alert's button, then lets the app go on. */
    public static void confirmAlert() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Host.settle(0);
    }

    /** Types the PIN into the PIN dialog showing, then lets the server answer. */
    public static void pin(String pin) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_enter_pin_edt)).setText(pin);
        Host.settle(0);
    }

    /** Waits for the image to be loaded into the view, then reads the QR code in it. */
    public static String qr(ImageView view) throws Exception {
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            Host.settle(0);
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // a code scaled up by a fraction of a pixel a module (400 to 500) now and then defeats
            // the finder-pattern search; the image holds the code alone, so its modules are read off
            return new QRCodeReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        }
    }
}
