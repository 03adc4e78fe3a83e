/*
 * Shows one credit history entry taken from AppInstance.HistoryInstance.HistoryDetailsModel, which
 * must be set before this fragment's view is created. initView fills the labels through one of two
 * paths. An entry with a location shows the shop name and its own transaction type and hides the
 * receiver row. An entry with a shop cart shows the merchant name, a fixed gift title and the
 * receiver. Both paths format the before, after and change amounts with one template and color the
 * change by whether the balance rose.
 */
package com.t2p.developer.citymart.views.main.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CreditHistoriesModel;
import com.t2p.developer.citymart.model.HistoryLocationModel;
import com.t2p.developer.citymart.model.ShopCartModel;

public class FragmentHistoryDetails extends Fragment {

    Button back_btn;
    TextView date_text;
    TextView branch_text;
    TextView transaction_type_text;
    TextView previous_text;
    TextView after_text;
    TextView amount_text;
    View receiver_view;
    TextView receiver_text;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_detail, container, false);

        initView(view);
        setEvent();

        return view;

    }

    private void initView(View view) {

        back_btn = view.findViewById(R.id.back_btn);
        date_text = view.findViewById( R.id.date_text);
        branch_text = view.findViewById( R.id.branch_text);
        transaction_type_text = view.findViewById( R.id.transaction_type_text);
        previous_text = view.findViewById(R.id.previous_text);
        after_text = view.findViewById(R.id.after_text);
        amount_text = view.findViewById(R.id.amount_text);
        receiver_view = view.findViewById(R.id.receiver_view);
        receiver_text =  view.findViewById(R.id.receiver_text);

        // Both checks run in turn, so a model with history, location and shop cart fills the
        // labels twice and the shop cart values win. A model with history but neither of the
        // others leaves the layout's own text.
        if ( (AppInstance.HistoryInstance.HistoryDetailsModel.getHistory() != null) &&
                (AppInstance.HistoryInstance.HistoryDetailsModel.getLocation() != null)) {

            setDataForHistoryAndLocationkey();
        }

        if ( (AppInstance.HistoryInstance.HistoryDetailsModel.getHistory() != null) && (
                AppInstance.HistoryInstance.HistoryDetailsModel.getShopCart() != null)) {

            setDataForHistoryAndShopCart();
        }
    }

    /**
     * Hides the receiver row, since this path has no shop cart to take a receiver from.
     */
    public void setDataForHistoryAndLocationkey() {

        receiver_view.setVisibility(View.GONE);

        CreditHistoriesModel historiesModel = AppInstance.HistoryInstance.HistoryDetailsModel.getHistory();
        HistoryLocationModel historyLocationModel = AppInstance.HistoryInstance.HistoryDetailsModel.getLocation();

        // The template holds {{amount}} and {{currencycode}} placeholders; each amount label gets
        // a fresh copy with both replaced by the model's display amount and currency code.
        String temp = getString(R.string.amount_and_currencycode);

        date_text.setText(historiesModel.getCreateDateForDisplay());
        branch_text.setText(historyLocationModel.getShopName());
        transaction_type_text.setText(historiesModel.getCreditLogTypeName());
        previous_text.setText(temp.replace("{{amount}}", historiesModel.getCreditAmountBeforeForDisplay()).replace("{{currencycode}}", historiesModel.getCurrencyCode()));
        after_text.setText(temp.replace("{{amount}}", historiesModel.getCreditAmountAfterForDisplay()).replace("{{currencycode}}", historiesModel.getCurrencyCode()));
        amount_text.setText(temp.replace("{{amount}}", historiesModel.getCreditAmountForDisplay()).replace("{{currencycode}}", historiesModel.getCurrencyCode()));


        // The color is decided from the before and after amounts rather than from the display
        // strings used above.
        Double before = Double.valueOf(historiesModel.getCreditAmountBefore());
        Double after = Double.valueOf(historiesModel.getCreditAmountAfter());
        // A rise, for example before 100 and after 150 (difference 50), gets the gift voucher
        // color; a fall or no change, such as 150 to 100 or 100 to 100, gets the highlight color.
        if ( after - before > 0) {
            amount_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.gift_voucher_bg) );
        } else {
            amount_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.important_highlights_color_for_white_bg) );
        }


    }

    /**
     * Shows the receiver row that the location path hides, because shop cart entries carry a
     * receiver.
     */
    public void setDataForHistoryAndShopCart() {

        receiver_view.setVisibility(View.VISIBLE);

        CreditHistoriesModel model = AppInstance.HistoryInstance.HistoryDetailsModel.getHistory();
        ShopCartModel shopCartModel = AppInstance.HistoryInstance.HistoryDetailsModel.getShopCart();

        String temp = getString(R.string.amount_and_currencycode);

        date_text.setText(model.getCreateDateForDisplay());
        branch_text.setText(model.getMerchantName());
        // The type label here is a fixed string resource instead of the entry's own log type name.
        transaction_type_text.setText(R.string.send_gift_transaction_title);
        receiver_text.setText(shopCartModel.getDisplayReceiver());
        previous_text.setText(temp.replace("{{amount}}", model.getCreditAmountBeforeForDisplay()).replace("{{currencycode}}", model.getCurrencyCode()));
        after_text.setText(temp.replace("{{amount}}", model.getCreditAmountAfterForDisplay()).replace("{{currencycode}}", model.getCurrencyCode()));
        amount_text.setText(temp.replace("{{amount}}", model.getCreditAmountForDisplay()).replace("{{currencycode}}", model.getCurrencyCode()));
        Double before = Double.valueOf(model.getCreditAmountBefore());
        Double after = Double.valueOf(model.getCreditAmountAfter());
        // Same color rule as the location path: only a positive after-minus-before difference gets
        // the gift voucher color.
        if ( after - before > 0) {
            amount_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.gift_voucher_bg) );
        } else {
            amount_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.important_highlights_color_for_white_bg) );
        }
    }

    private void setEvent() {

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to the activity, which pops its fragment stack and leaves for MainView
                // once nothing is left.
                getActivity().onBackPressed();
            }
        });
    }
}
