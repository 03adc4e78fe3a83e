/*
 * Adapts a list of monthly history summaries for a list view, one row per month. Each row shows
 * the month, the year, a cash amount line and an earned points line. getView inflates
 * history_month_item only when no recycled row is passed in, and caches the four TextViews in a
 * ViewHolder stored as the row's tag. It then fills them from the model at the same index. Both
 * amount lines come from string resource templates whose {{amount}} and {{currencycode}}
 * placeholders are replaced with the model's display values.
 */
package com.t2p.developer.citymart.controller.utils.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.HistoryMonthModel;

import java.util.List;

public class AllHistoryAdaptor extends BaseAdapter {


    /**
     * The list is kept as passed, and getCount and getView read it on every call.
     */
    List<HistoryMonthModel> historyMonthModels;

    public AllHistoryAdaptor(List<HistoryMonthModel> historyMonthModels) {
        this.historyMonthModels = historyMonthModels;
    }

    @Override
    public int getCount() {
        return historyMonthModels.size();
    }

    @Override
    public Object getItem(int i) {
        return historyMonthModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means nothing can be recycled, so the layout is inflated and its views are
        // looked up once. A recycled row reuses the holder in its tag.
        if (view == null) {
            view = LayoutInflater.from(AppInstance.getActivity()).inflate(R.layout.history_month_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.month_text.setText(historyMonthModels.get(i).getMonthForDisplay());
        holder.year_text.setText(historyMonthModels.get(i).getYear());

        // String.replace swaps every occurrence of the placeholder and leaves the template
        // unchanged if the placeholder is absent; a null replacement value throws.
        String amount_text = AppInstance.getActivity().getString(R.string.history_month_item_text);

        amount_text = amount_text.replace("{{amount}}", historyMonthModels.get(i).getCITYCASHAmountForDisplay());
        amount_text = amount_text.replace("{{currencycode}}", historyMonthModels.get(i).getCITYCASHCurrencyCode());

        holder.amount_of_month_text.setText(amount_text);


        String point_text = AppInstance.getActivity().getString(R.string.history_month_earned_item_text);

        point_text = point_text.replace("{{amount}}", historyMonthModels.get(i).getCITYPOINTAmountForDisplay());
        point_text = point_text.replace("{{currencycode}}", historyMonthModels.get(i).getCITYPOINTCurrencyCode());

        holder.point_of_month_text.setText(point_text);


        return view;
    }
    /**
     * Holds the row's TextViews so rebinding a recycled row skips findViewById.
     */
    public class ViewHolder {
        TextView month_text;
        TextView year_text;

        TextView amount_of_month_text;
        TextView point_of_month_text;





        public ViewHolder(View view) {
            month_text = view.findViewById(R.id.month_text);
            year_text = view.findViewById(R.id.year_text);
            amount_of_month_text = view.findViewById(R.id.amount_of_month_text);
            point_of_month_text = view.findViewById(R.id.point_of_month_text);


        }
    }
}
