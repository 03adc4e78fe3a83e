/*
 * Looks up the date and message TextViews of a history_item row once, for HistoryAdapter to fill
 * on each bind.
 */
package com.t2p.developer.citymart.controller.utils.adaptor.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.t2p.developer.citymart.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    TextView Date;
    TextView Message;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        Date = itemView.findViewById(R.id.date);
        Message= itemView.findViewById(R.id.message);
    }
}
