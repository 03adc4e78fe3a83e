/*
 * Shows a dialog that cannot be cancelled, has no title and has a transparent background. Its view
 * pager pages through content from ContantAdaptor, with a circle indicator and a title that
 * follows the selected page. The constructor inflates the layout and wires the close button.
 * showProgress displays the dialog and attaches a fresh adapter. hideProgress, which the close
 * button also calls, notifies the optional dismiss listener and then dismisses.
 */
package com.t2p.developer.citymart.controller.utils.dialog.content;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.utils.adaptor.ContantAdaptor;

import me.relex.circleindicator.CircleIndicator;

public class ContentDialog {

    ViewPager viewpager;
    ContantAdaptor pager;
    Button close_btn;
    ProgressBar progress_bar;
    TextView contant_title;
    CircleIndicator indicator;

    public ContentDialog(Context context){
        this.context=context;
        dialog = new Dialog(context);
        // The window background is made transparent so that only what the inflated layout draws is
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it, so the close button and hideProgress are
        // the ways out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.content_hilight_dialog);
        viewpager = dialog.findViewById(R.id.viewpager);
        close_btn = dialog.findViewById(R.id.close_btn);
        indicator = dialog.findViewById(R.id.indicator);
        progress_bar = dialog.findViewById(R.id.progress_bar);
        contant_title = dialog.findViewById(R.id.contant_title);
        progress_bar.setVisibility(View.INVISIBLE);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
            }
        });

    }

    private Context context;
    Dialog dialog;

    public void showProgress(){
        dialog.show();
        // A new adapter is built on every call, so the pages are recreated each time the dialog is
        // shown.
        pager= new ContantAdaptor();
        viewpager.setAdapter(pager);
        indicator.setViewPager(viewpager);
        // Page 0 is titled up front because onPageSelected fires only when the page changes, not
        // for the first page shown.
        contant_title.setText(pager.getPageTitle(0));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                contant_title.setText(pager.getPageTitle(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    OnDialogDismiss action;

    /**
     * Returns this so that it can be chained straight after the constructor.
     */
    public ContentDialog setOnDialogDismiss(OnDialogDismiss action){
        this.action=action;
        return this;
    }
    /**
     * The listener runs before dismiss, so it sees the dialog still open. With no listener set,
     * the dialog is only dismissed.
     */
    public void hideProgress(){
        if(action!=null)
            action.onDialogDismiss();
        dialog.dismiss();
    }

    public interface OnDialogDismiss{
        void onDialogDismiss();
    }
}
