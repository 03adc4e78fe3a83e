/*
 * Shows HistoryModel entries as plain history_item rows, putting each entry's date and message
 * into a HistoryViewHolder. There is a single view type and no paging placeholder. The list is
 * kept as passed and read on every count and bind.
 */
package com.t2p.developer.citymart.controller.utils.adaptor.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.model.HistoryModel;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
    private List<HistoryModel> HistoryModels;
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    public HistoryAdapter(List<HistoryModel> historyModels) {
        HistoryModels = historyModels;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        //set data
        HistoryModel historyModel = HistoryModels.get(position);
        // Unlike the credit adapters, nothing here touches the row's action icon, so it keeps the
        // layout's own visibility.
        holder.Date.setText(historyModel.getDate());
        holder.Message.setText(historyModel.getMessage());
    }

    @Override
    public int getItemCount() {
        return HistoryModels.size();
    }
}
