/*
 * Takes the photo Intent stored in the sign-up state and decodes it at a reduced scale. It then
 * crops a centred square no larger than 400 pixels a side and shows it. Done stores the square as
 * a bitmap and as a Base64 string, clears the stored Intent and goes back. If nothing decodes,
 * done is disabled and the alert's action goes back. Subclasses override photoData, done and
 * goBack to reuse the load-and-crop path for another target.
 */
package com.t2p.developer.citymart.views.signup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.BitmapToByte;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo picked on the details screen cut to a centred square. Done keeps it as the
 * sign-up profile picture, back drops it. The profile's resize screen extends it with its own
 * photo, done and back.
 */
public class FragmentSignupResizeImage extends Fragment implements View.OnClickListener {

    /**
     * Side of the saved square in pixels. It is also the floor for the decode downsampling in
     * loadPhoto.
     */
    static final int IMAGE_SIZE = 400;

    Button back_btn, done_btn;
    ImageView resize_img;
    /**
     * Set only when a photo decoded. Through the button, done can run only after that, because the
     * button is disabled otherwise.
     */
    protected Bitmap image;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resize_image, container, false);

        back_btn = view.findViewById(R.id.back_btn);
        done_btn = view.findViewById(R.id.done_btn);
        resize_img = view.findViewById(R.id.resize_img);
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);

        // photoData is called during onCreateView, so a subclass's override must already have its
        // data at that point.
        Bitmap photo = loadPhoto(getActivity(), photoData());
        if (photo != null) {
            image = cropSquare(photo);
            resize_img.setImageBitmap(image);
        } else {
            // Disabling done keeps done() from encoding a null image.
            done_btn.setEnabled(false);
            AppInstance.AlertDialog().showAlert(getString(R.string.error_comeback_later), new AlertDialog.SetEventAction() {
                @Override
                public void action(View view) {
                    goBack();
                }
            });
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                goBack();
                break;
            case R.id.done_btn:
                done();
                break;
        }
    }

    protected Intent photoData() {
        return AppInstance.SignupInstance.PhotoData;
    }

    protected void done() {
        AppInstance.SignupInstance.ProfileImageBitmap = image;
        // The string is built from the same cropped bitmap, so it holds at most 400 by 400 pixels.
        AppInstance.SignupInstance.ProfileImageString = Base64.encodeToString(BitmapToByte.getByte(image), Base64.DEFAULT);
        // Clearing the Intent stops a later visit from loading the same pick again.
        AppInstance.SignupInstance.PhotoData = null;
        goBack();
    }

    protected void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * A gallery pick comes as a content address, a camera shot as the "data" thumbnail. Large
     * pictures are read at a reduced scale, no smaller than IMAGE_SIZE.
     */
    private static Bitmap loadPhoto(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // The first pass reads only the width and height and allocates no pixels.
                bounds.inJustDecodeBounds = true;
                InputStream in = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(in, null, bounds);
                in.close();

                // A second stream is opened below because the bounds pass has used up the first
                // one.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Doubles the sample size while the shorter side would still be at least 400 after
                // the next halving. Example: for 3000x4000, 3000/2=1500 and 3000/4=750 pass, but
                // 3000/8=375 fails, so inSampleSize ends at 4 and the decode is about 750x1000.
                while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= IMAGE_SIZE) {
                    options.inSampleSize *= 2;
                }
                in = resolver.openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                return bitmap;
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The instanceof check makes a non-Bitmap value under the key give null instead of a
        // ClassCastException.
        if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) data.getExtras().get("data");
        }
        return null;
    }

    private static Bitmap cropSquare(Bitmap source) {
        // Example: a 1000x750 bitmap gives size 750, an x offset of (1000-750)/2=125 and a y
        // offset of 0, and the crop is then scaled to 400x400. A 300x200 bitmap gives a 200x200
        // crop at x offset 50.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // Smaller crops are not scaled up, so the result can be under 400 pixels a side.
        if (size > IMAGE_SIZE) {
            return Bitmap.createScaledBitmap(square, IMAGE_SIZE, IMAGE_SIZE, true);
        }
        return square;
    }
}
