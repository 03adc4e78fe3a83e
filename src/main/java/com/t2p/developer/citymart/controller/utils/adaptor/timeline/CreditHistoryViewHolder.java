/*
 * Caches the date, message and action icon views of a history_item row. Both credit adapters in
 * this package fill them on bind without repeating the lookups; the fields are package-private so
 * those adapters can reach them directly.
 */
package com.t2p.developer.citymart.controller.utils.adaptor.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.t2p.developer.citymart.R;

public class CreditHistoryViewHolder extends RecyclerView.ViewHolder {
    TextView Date;
    TextView Message;
    View action_icon;

    public CreditHistoryViewHolder(View itemView) {
        super(itemView);
        Date = itemView.findViewById(R.id.date);
        Message = itemView.findViewById(R.id.message);
        action_icon = itemView.findViewById(R.id.action_icon);
    }
}
