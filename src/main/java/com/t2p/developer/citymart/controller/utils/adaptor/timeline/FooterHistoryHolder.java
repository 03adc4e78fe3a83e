/*
 * Wraps a history_footer row; it holds no child views because nothing is bound into it.
 */
package com.t2p.developer.citymart.controller.utils.adaptor.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterHistoryHolder extends RecyclerView.ViewHolder {

    public FooterHistoryHolder(View itemView) {
        super(itemView);
    }
}
