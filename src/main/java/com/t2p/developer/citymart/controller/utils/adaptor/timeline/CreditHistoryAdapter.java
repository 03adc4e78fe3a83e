/*
 * Shows credit history entries in a RecyclerView that loads page by page against
 * AppInstance.HistoryInstance. A placeholder whose credit log type name is "Loader" marks that
 * more pages remain. With hasFooter set, the last position is drawn with the history_footer
 * layout. updateData swaps that placeholder for the next page and re-adds it while PageNo is below
 * TotalPage. Item rows show the creation date and the replaced log message, and pass taps to an
 * optional click listener.
 */
package com.t2p.developer.citymart.controller.utils.adaptor.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CreditHistoriesModel;

import java.util.List;

public class CreditHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, changed in place as placeholders and pages are added and removed.
     */
    private List<CreditHistoriesModel> creditHistoriesModels;

    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADER = 2;

    private boolean hasFooter;
    /**
     * May be null, and then taps on item rows do nothing.
     */
    View.OnClickListener mClickListener;

    public CreditHistoryAdapter(List<CreditHistoriesModel> _creditHistoriesModels) {
        creditHistoriesModels = _creditHistoriesModels;
        hasFooter = false;
    }

    /**
     * Appends the "Loader" row to the caller's own list, e.g. on page 2 of 5; otherwise hasFooter
     * stays false whatever is passed.
     */
    public CreditHistoryAdapter(List<CreditHistoriesModel> _creditHistoriesModels, boolean _hasFooter) {
        creditHistoriesModels = _creditHistoriesModels;
        if (AppInstance.HistoryInstance.PageNo < AppInstance.HistoryInstance.TotalPage) {
            CreditHistoriesModel creditHistoriesModel = new CreditHistoriesModel();
            creditHistoriesModel.setCreditLogTypeName("Loader");
            creditHistoriesModels.add(creditHistoriesModel);
            hasFooter = _hasFooter;
        } else {
            hasFooter = false;
        }
    }

    /**
     * Holders created earlier also use the new listener, because they read this field when the tap
     * happens.
     */
    public void setClickListener(View.OnClickListener _mClickListener) {
        mClickListener = _mClickListener;
    }

    public void setHasFooter(boolean _hasFooter) {
        hasFooter = _hasFooter;
    }

    @Override
    public int getItemViewType(int position) {
        int result = TYPE_ITEM;
        // The footer type goes only to the last position, and only while hasFooter is true.
        if (hasFooter) {
            if (isPositionFooter(position)) {
                result = TYPE_LOADER;
            }
            return result;
        } else {
            return TYPE_ITEM;
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Compares the position only, not the entry's type name.
     */
    private boolean isPositionFooter(int position) {
        return position == creditHistoriesModels.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_footer, parent, false);
            return new FooterHistoryHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            final CreditHistoryViewHolder creditHistoryViewHolder = new CreditHistoryViewHolder(itemView);
            // Attached once when the holder is created rather than on each bind. The receiver gets
            // only the row view, not its position, and footer rows get no listener.
            creditHistoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onClick(v);
                    }
                }
            });
            return creditHistoryViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Fetched for every position, although only item holders use it.
        CreditHistoriesModel creditHistoriesModel = creditHistoriesModels.get(position);
        try {

            if (holder instanceof CreditHistoryViewHolder) {
                CreditHistoryViewHolder creditHistoryViewHolder = (CreditHistoryViewHolder) holder;

                creditHistoryViewHolder.Date.setText(creditHistoriesModel.getCreateDateForDisplay());

                creditHistoryViewHolder.Message.setText(creditHistoriesModel.getCreditLogDisplayReplaced());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return creditHistoriesModels.size();
    }


    public void updateData(List<CreditHistoriesModel> _creditHistoriesModels) {
        // The list must hold at least one entry, or get(size() - 1) throws. With 30 rows plus the
        // placeholder, a new page of 30 gives 60 rows, plus the placeholder if PageNo is still
        // below TotalPage.
        if (creditHistoriesModels.get(creditHistoriesModels.size() - 1).getCreditLogTypeName().equals("Loader")) {
            creditHistoriesModels.remove(creditHistoriesModels.size() - 1);
        }
        creditHistoriesModels.addAll(_creditHistoriesModels);
        if (AppInstance.HistoryInstance.PageNo < AppInstance.HistoryInstance.TotalPage) {
            CreditHistoriesModel creditHistoriesModel = new CreditHistoriesModel();
            creditHistoriesModel.setCreditLogTypeName("Loader");
            creditHistoriesModels.add(creditHistoriesModel);
        } else {
            // This only ever clears the footer flag; turning it back on requires setHasFooter.
            hasFooter = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, with any trailing placeholder included.
     */
    public List<CreditHistoriesModel> getData() {
        return creditHistoriesModels;
    }
}
