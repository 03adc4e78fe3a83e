/*
 * Shows one reusable custom dialog with a message, an OK button, an optional cancel button and an
 * optional loading, success or fail icon. Some showAlert and showAlertWithIcon overloads call
 * resetAction first, which restores the default labels and listeners; the others install their own
 * one-click listener on the OK button. setDialogIconMode toggles the icon and the buttons' enabled
 * state, and hideAlert is the shared close path that also resets. Button labels, listeners and
 * backToFirst carry over between shows on the same instance until resetAction runs.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.views.signup.SignUpMain;

/**
 * Wraps one reusable Dialog. When backToFirst is set, closing through hideAlert clears the session and
 * cached offers, then returns to the login screen.
 */
public class AlertDialog {
    /**
     * Accepted by setDialogIconMode; any other mode string matches no case and changes nothing.
     */
    public static final String LOADING = "LOADING";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";
    private Dialog alert_dialog;
    private TextView dialog_text;
    private TextView dialog_btn;
    private TextView dialog_cancel_btn;
    private View icon_view;
    private ImageView icon_img;
    private ProgressBar loading_bar;
    /**
     * Set only by the two overloads that take isBackToFirst, and cleared by hideAlert and by both
     * cancel listeners.
     */
    private boolean backToFirst = false;

    /**
     * Builds the dialog on AppInstance's current activity.
     */
    public AlertDialog() {
        alert_dialog = new Dialog(AppInstance.getActivity());
        init(alert_dialog);
    }

    public AlertDialog(Context context){
        alert_dialog = new Dialog(context);
        init(alert_dialog);
    }

    /**
     * requestWindowFeature must come before setContentView, and the views can only be looked up
     * after it. resetAction at the end installs the default listeners, so the buttons work before
     * any show call.
     */
    private void init(Dialog alert_dialog) {
        alert_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setCancelable(false);
        alert_dialog.setContentView(R.layout.custom_alert_dialog);

        dialog_text = alert_dialog.findViewById(R.id.dialog_text);
        dialog_btn = alert_dialog.findViewById(R.id.dialog_btn);
        dialog_cancel_btn = alert_dialog.findViewById(R.id.dialog_cancel_btn);
        icon_view = alert_dialog.findViewById(R.id.icon_view);
        icon_img = alert_dialog.findViewById(R.id.icon_img);
        loading_bar = alert_dialog.findViewById(R.id.loading_bar);

        icon_view.setVisibility(View.GONE);
        dialog_cancel_btn.setVisibility(View.GONE);

        resetAction();
    }

    /**
     * Changes visibility only; the current cancel listener stays attached.
     */
    public void setCancelButtonVisible(int visible) {
        dialog_cancel_btn.setVisibility(visible);
    }

    public void setCancelButtonText(CharSequence text) {
        dialog_cancel_btn.setText(text);
    }

    /**
     * The listener clears backToFirst first, so this cancel never navigates to login. hideAlert
     * then runs resetAction, which swaps in the default cancel listener, so the custom action
     * fires once per call of this method.
     */
    public void setCancelButtonVisible(int visible, SetCancelAction action) {
        dialog_cancel_btn.setVisibility(visible);
        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToFirst = false;
                hideAlert();
                dialog_cancel_btn.setVisibility(View.GONE);
                action.action(dialog_cancel_btn);
            }
        });
    }

    /**
     * Calling resetAction first drops any listener or label left over from an earlier show.
     */
    public void showAlert(CharSequence text) {
        resetAction();
        dialog_text.setText(text);
        icon_view.setVisibility(View.GONE);
        alert_dialog.show();
    }

    public void showAlert(CharSequence text, boolean isBackToFirst) {
        resetAction();
        dialog_text.setText(text);
        alert_dialog.show();
        icon_view.setVisibility(View.GONE);
        // Set after show, so it governs the next hideAlert, which the default OK listener calls.
        backToFirst = isBackToFirst;
    }

    /**
     * Unlike the reset-based overloads, this keeps earlier button labels and does not clear a
     * pending backToFirst. Cancelability lasts until the OK click sets it back to false.
     */
    public void showAlert(CharSequence text, SetEventAction action, boolean isCancelable) {

        alert_dialog.setCancelable(isCancelable);
        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_dialog.dismiss();
                alert_dialog.setCancelable(false);
                action.action(dialog_btn);
            }
        });
        dialog_text.setText(text);
        icon_view.setVisibility(View.GONE);
        enableButtons();
        alert_dialog.show();
    }

    public void showAlert(CharSequence text, SetEventAction action) {
        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls dismiss rather than hideAlert, so neither backToFirst nor resetAction runs on this
                // click.
                alert_dialog.dismiss();
                action.action(dialog_btn);
            }
        });
        dialog_text.setText(text);
        icon_view.setVisibility(View.GONE);
        enableButtons();
        alert_dialog.show();
    }

    /**
     * With keepDialog true, the dialog stays open and the same listener stays attached, so each
     * further click runs the action again.
     */
    public void showAlert(CharSequence text, boolean keepDialog, SetEventAction action) {
        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!keepDialog)
                    alert_dialog.dismiss();
                action.action(dialog_btn);
            }
        });
        dialog_text.setText(text);
        icon_view.setVisibility(View.GONE);
        enableButtons();
        alert_dialog.show();
    }

    /**
     * The icon mode is applied after resetAction, so LOADING here leaves the buttons disabled even
     * though resetAction has just enabled them.
     */
    public void showAlertWithIcon(CharSequence text, String mode) {
        resetAction();
        dialog_text.setText(text);
        setDialogIconMode(mode);
        icon_view.setVisibility(View.VISIBLE);
        alert_dialog.show();
    }

    public void showAlertWithIcon(CharSequence text, String mode, boolean isBackToFirst) {
        resetAction();
        dialog_text.setText(text);
        setDialogIconMode(mode);
        icon_view.setVisibility(View.VISIBLE);
        alert_dialog.show();
        backToFirst = isBackToFirst;
    }

    /**
     * With mode LOADING the OK button is disabled, so the action cannot fire until a later
     * setDialogIconMode with SUCCESS or FAIL re-enables it.
     */
    public void showAlertWithIcon(CharSequence text, String mode, SetEventAction action) {
        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_dialog.dismiss();
                action.action(dialog_btn);
            }
        });
        dialog_text.setText(text);
        setDialogIconMode(mode);
        icon_view.setVisibility(View.VISIBLE);
        alert_dialog.show();
    }

    public void setButtonText(String text){
        dialog_btn.setText(text);
    }

    /**
     * A null mode throws when the switch reads it.
     */
    public void setDialogIconMode(@NonNull String mode) {
        switch (mode) {
            case AlertDialog.LOADING:
                // INVISIBLE keeps the image's layout space while the spinner shows.
                icon_img.setVisibility(View.INVISIBLE);
                loading_bar.setVisibility(View.VISIBLE);
                icon_view.setVisibility(View.VISIBLE);
                dialog_btn.setAlpha(0.5f);
                dialog_cancel_btn.setAlpha(0.5f);
                dialog_btn.setEnabled(false);
                dialog_cancel_btn.setEnabled(false);
                break;
            case AlertDialog.FAIL:
                // The drawables come from the current app activity, not from the dialog's own
                // context.
                icon_img.setBackground(AppInstance.getActivity().getDrawable(R.drawable.fail_icon));
                loading_bar.setVisibility(View.GONE);
                icon_img.setVisibility(View.VISIBLE);
                icon_view.setVisibility(View.VISIBLE);
                enableButtons();
                break;
            case AlertDialog.SUCCESS:
                icon_img.setBackground(AppInstance.getActivity().getDrawable(R.drawable.success_icon));
                loading_bar.setVisibility(View.GONE);
                icon_img.setVisibility(View.VISIBLE);
                icon_view.setVisibility(View.VISIBLE);
                enableButtons();
                break;
        }
    }

    public void hideAlert() {
        alert_dialog.dismiss();
        // Runs before the backToFirst check, so the dialog is back at its defaults even when navigation
        // follows.
        resetAction();
        // Back to first: clear the session and cached offers, then return to login
        if (backToFirst) {
            // Cleared before navigating, so a second hideAlert on this instance does not repeat
            // the logout.
            backToFirst = false;
            AppInstance.getSession().clear();
            AppInstance.CardFragmentInstance.creditHistoriesModels = null;
            AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "");
            AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
            AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");
            // The goto extra set to login is passed to SignUpMain, and finishing the current
            // activity removes it from the back stack.
            Intent login = new Intent(AppInstance.getActivity().getApplicationContext(), SignUpMain.class);
            login.putExtra("goto", "login");
            AppInstance.getActivity().startActivity(login);
            AppInstance.getActivity().finish();
        }
    }

    public void setText(String text) {
        dialog_text.setText(text);
    }

    /**
     * One-shot: hideAlert calls resetAction, which replaces this listener after the first click.
     * backToFirst is honoured before the action runs.
     */
    public void setNewAction(SetEventAction action) {
        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAlert();
                action.action(dialog_btn);
            }
        });
    }

    /**
     * The default cancel listener clears backToFirst before hiding, so only the OK path can
     * trigger the logout. enableButtons at the end undoes any LOADING state.
     */
    public void resetAction() {
        dialog_btn.setText(R.string.okey_button_text);
        dialog_cancel_btn.setText(R.string.cancel_button_text);
        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAlert();
            }
        });
        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToFirst = false;
                hideAlert();
                dialog_cancel_btn.setVisibility(View.GONE);
            }
        });
        enableButtons();
    }

    /**
     * Undoes the dimmed, disabled buttons of LOADING mode.
     */
    private void enableButtons() {
        dialog_btn.setAlpha(1f);
        dialog_cancel_btn.setAlpha(1f);
        dialog_btn.setEnabled(true);
        dialog_cancel_btn.setEnabled(true);
    }


    public interface SetEventAction {
        void action(View btn_inst);
    }

    /**
     * Same shape as SetEventAction; used only by the two-argument setCancelButtonVisible.
     */
    public interface SetCancelAction {
        void action(View btn_inst);
    }
}
