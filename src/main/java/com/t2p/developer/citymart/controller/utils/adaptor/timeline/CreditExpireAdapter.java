/*
 * Shows credit expiry entries in a RecyclerView that loads page by page. While
 * AppInstance.PointExpireInstance has PageNo below TotalPage, a placeholder model with credit type
 * "Loader" sits at the end of the list. With hasFooter set, that last position is drawn with the
 * history_footer layout. updateData removes the placeholder, appends the next page and re-adds the
 * placeholder if pages remain, so PageNo and TotalPage must be updated before it is called. Item
 * rows show an expiry date line and an amount with its currency code.
 */
package com.t2p.developer.citymart.controller.utils.adaptor.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CreditExpireModel;

import java.util.List;

public class CreditExpireAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is the one changed, because placeholders are added to and removed from it
     * directly.
     */
    private List<CreditExpireModel> creditExpireModels;

    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADER = 2;

    private boolean hasFooter;

    public CreditExpireAdapter(List<CreditExpireModel> _creditExpireModels) {
        creditExpireModels = _creditExpireModels;
        hasFooter = false;
    }

    /**
     * With PageNo 1 of TotalPage 3 a placeholder is appended and hasFooter takes the passed value.
     * With PageNo 3 of 3 nothing is appended and hasFooter stays false whatever is passed.
     */
    public CreditExpireAdapter(List<CreditExpireModel> _creditExpireModels, boolean _hasFooter) {
        creditExpireModels = _creditExpireModels;
        if (AppInstance.PointExpireInstance.PageNo < AppInstance.PointExpireInstance.TotalPage) {
            CreditExpireModel creditExpireModel = new CreditExpireModel();
            creditExpireModel.setCreditType("Loader");
            creditExpireModels.add(creditExpireModel);
            hasFooter = _hasFooter;
        } else {
            hasFooter = false;
        }
    }

    /**
     * Nothing is notified here, so the change shows only when rows are next bound.
     */
    public void setHasFooter(boolean _hasFooter) {
        hasFooter = _hasFooter;
    }

    @Override
    public int getItemViewType(int position) {
        int result = TYPE_ITEM;
        // Only the last position gets the footer type, and only while hasFooter is set; otherwise
        // the "Loader" row is drawn as an item.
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
     * Tests the position only, not whether the entry there is the placeholder.
     */
    private boolean isPositionFooter(int position) {
        return position == creditExpireModels.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_footer, parent, false);
            return new FooterHistoryHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);

            return new CreditHistoryViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The model is fetched for footer rows too, but only item holders are filled below.
        CreditExpireModel creditExpireModel = creditExpireModels.get(position);
        try {

            if (holder instanceof CreditHistoryViewHolder) {
                CreditHistoryViewHolder creditHistoryViewHolder = (CreditHistoryViewHolder) holder;

                String date_pre_text = AppInstance.getActivity().getString(R.string.expire_on_date_text);
                date_pre_text = date_pre_text.replace("{{date}}", creditExpireModel.getCreditExpireDateForDisplay());

                String amount_credit = AppInstance.getActivity().getString(R.string.amount_and_currencycode);
                amount_credit = amount_credit.replace("{{amount}}", creditExpireModel.getCreditAmountForDisplay());
                amount_credit = amount_credit.replace("{{currencycode}}", creditExpireModel.getCurrencyCode());


                creditHistoryViewHolder.Date.setText(date_pre_text);

                creditHistoryViewHolder.Message.setText(amount_credit);

                // Expiry rows never use the history_item action icon, so it is hidden on every
                // bind.
                creditHistoryViewHolder.action_icon.setVisibility(View.GONE);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return creditExpireModels.size();
    }

    public void updateData(List<CreditExpireModel> _creditExpireModels) {
        // The list must not be empty, because get(size() - 1) throws on an empty list. For
        // example, 20 entries plus the placeholder make 21; removing it gives 20, adding a page of
        // 20 gives 40, and if more pages remain the placeholder brings it back to 41.
        if (creditExpireModels.get(creditExpireModels.size() - 1).getCreditType().equals("Loader")) {
            creditExpireModels.remove(creditExpireModels.size() - 1);
        }
        creditExpireModels.addAll(_creditExpireModels);
        // hasFooter is only cleared here, never set, so a new placeholder gets the footer layout
        // only if hasFooter was already true.
        if (AppInstance.PointExpireInstance.PageNo < AppInstance.PointExpireInstance.TotalPage) {
            CreditExpireModel creditExpireModel = new CreditExpireModel();
            creditExpireModel.setCreditType("Loader");
            creditExpireModels.add(creditExpireModel);
        } else {
            hasFooter = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including a trailing "Loader" placeholder if one is present.
     */
    public List<CreditExpireModel> getData() {
        return creditExpireModels;
    }


}
