/*
 * Builds a non-cancelable alert with a title, a message, positive and negative buttons and a
 * checkbox. The setters only store text and listeners in fields. onCreateDialog reads those fields
 * when the framework creates the dialog, so every setter must run before the fragment is shown.
 * The resource-id overloads turn an id into text right away through the activity held by
 * AppInstance. The checkbox view exists only after onCreateDialog, and getCheckBoxStatus reads it
 * from there.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;

public class InternalPermissionDialog extends DialogFragment {
    String title = "";
    String message = "";
    String positive_title = "";
    String negative_title = "";
    String checkbx_title = "";

    /**
     * Starting state for the checkbox, used once in onCreateDialog; changing it after the dialog
     * is built does not change the box on screen.
     */
    Boolean pre_checked = false;

    /**
     * Any of these listeners may stay null. Each handler checks for null first, so a button with
     * no listener only closes the dialog.
     */
    OnClickListener onPositiveClickListener;
    OnClickListener onNegativeClickListener;
    OnCheckChangeListener onCheckChangeListener;

    /**
     * Assigned only in onCreateDialog, so it is null until the dialog has been created.
     */
    CheckBox checkBox;

    public void setCheckBox(@NonNull String title, boolean pre_checked, OnCheckChangeListener onCheckBxCheckedChangeListener){
        this.checkbx_title = title;
        this.pre_checked = pre_checked;
        this.onCheckChangeListener = onCheckBxCheckedChangeListener;
    }

    /**
     * The string is looked up once, at call time, from the activity held by AppInstance. That
     * activity must exist when this is called.
     */
    public void setCheckBox(@NonNull int resId, boolean pre_checked, OnCheckChangeListener onCheckBxCheckedChangeListener){
        this.checkbx_title = AppInstance.getActivity().getResources().getString(resId);
        Log.i("IPD","dialog precheck = " + pre_checked );
        this.pre_checked = pre_checked;
        this.onCheckChangeListener = onCheckBxCheckedChangeListener;
    }

    public void setPositiveButton(@NonNull String title,OnClickListener onPositiveClickListener){
        this.positive_title = title;
        this.onPositiveClickListener = onPositiveClickListener;
    }

    public void setPositiveButton(@NonNull int resId,OnClickListener onPositiveClickListener){
        this.positive_title = AppInstance.getActivity().getResources().getString(resId);
        this.onPositiveClickListener = onPositiveClickListener;
    }

    public void setNegativeButton(@NonNull String title,OnClickListener onNegativeClickListener){
        this.negative_title = title;
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public void setNegativeButton(@NonNull int resId,OnClickListener onNegativeClickListener){
        this.negative_title = AppInstance.getActivity().getResources().getString(resId);
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setMessage(String message ){
        this.message = message;
    }

    /**
     * Reads the live view. Called before onCreateDialog has run, it throws NullPointerException
     * because checkBox is still null.
     */
    public Boolean getCheckBoxStatus() {
        return checkBox.isChecked();
    }

    public interface OnClickListener{
        void onClick();
    }

    public interface OnCheckChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder;
        // The custom theme is applied only on API 21 and above. Older devices get the default
        // AlertDialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getContext(), R.style.InternalPermissionDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getContext());
        }

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive_title, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      if(onPositiveClickListener != null){
                          onPositiveClickListener.onClick();
                      }
                  }
                })
                .setNegativeButton(negative_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(onNegativeClickListener != null){
                            onNegativeClickListener.onClick();
                        }                    }
                });
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_checkbox,null);
        checkBox = view.findViewById(R.id.dialog_checkbox);
        // The starting state is set before the change listener is attached, so applying
        // pre_checked does not fire onCheckChangeListener.
        checkBox.setChecked(pre_checked);
        checkBox.setText(checkbx_title);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(onCheckChangeListener != null){
                    // Passes the box's current state, which matches the b argument, to the
                    // caller's listener.
                    onCheckChangeListener.onCheckedChanged(checkBox.isChecked());
                }
            }
        });
        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        // setCancelable(false) stops Back from closing the fragment's dialog, and the next line
        // stops outside taps, so only the two buttons can close it.
        setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
}
