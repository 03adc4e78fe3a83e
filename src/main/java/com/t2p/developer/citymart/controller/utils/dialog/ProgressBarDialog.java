/*
 * Wraps one Dialog built at construction and reused by showProgress and hideProgress. Both check
 * isShowing first, so repeated calls to either do nothing extra.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;

/**
 * Non-cancelable dialog with a progress spinner, over the current activity or the given context.
 */
public class ProgressBarDialog {
    private Dialog dialog;

    /**
     * Uses the activity held by AppInstance, so it must be constructed after that activity has
     * been set.
     */
    public ProgressBarDialog() {
        this(AppInstance.getActivity());
    }

    public ProgressBarDialog(Context context) {
        dialog = new Dialog(context);
        // The transparent window background leaves only the layout's spinner visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Android requires window features to be requested before content is added, so this stays
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progress_bar_dialog);
    }

    public void showProgress() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideProgress() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
