/*
 * Shows one month's credit entries with that month's cash and point totals, and loads more pages
 * as the list is scrolled to its end. It takes its starting state from
 * AppInstance.HistoryInstance, which FragmentAllHistory fills before opening it: the month in
 * CurrenthistoryMonthModel, the first page in creditHistoriesModels, and the paging fields PageNo,
 * TotalPage and PageSize. Each further page uses the same credits history request. Its entries go
 * to the adapter, and the adapter's list is written back to the shared state. isLoading and the
 * paging fields together decide when a new request may start.
 */
package com.t2p.developer.citymart.views.main.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.adaptor.timeline.CreditHistoryAdapter;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.CreditHistoriesModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramentHistoryOfMonth extends Fragment {

    Button back_btn;

    TextView title_text;
    TextView amount_of_month_text;
    TextView point_of_month_text;
    View time_marker;
    RecyclerView history_listview;
    LinearLayoutManager linearLayoutManager;

    CreditHistoryAdapter creditHistoryAdapter;


    HistoryMain historyMain;

    /**
     * Blocks a second page request while one is pending. It is set before each request and cleared
     * when the request answers.
     */
    boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_of_month, container, false);
        // The host must be HistoryMain, or the cast throws.
        historyMain = (HistoryMain) getActivity();
        initView(view);
        setEvent();
        return view;
    }

    private void initView(View view) {
        back_btn = view.findViewById(R.id.back_btn);

        title_text = view.findViewById(R.id.title_text);
        amount_of_month_text = view.findViewById(R.id.amount_of_month_text);
        point_of_month_text = view.findViewById(R.id.point_of_month_text);
        time_marker = view.findViewById(R.id.time_marker);
        history_listview = view.findViewById(R.id.history_listview);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        history_listview.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that the list view's own size does not depend on its contents, so
        // adding a page does not force it to re-measure.
        history_listview.setHasFixedSize(true);

        // Replaces the word ALL in the layout's title with the month's full name; a title without
        // ALL is left as it is.
        title_text.setText(title_text.getText().toString().replace("ALL", AppInstance.HistoryInstance.CurrenthistoryMonthModel.getMonthFullName()));
        // The time marker is hidden when the month has no entries, whether the shared list is null
        // or empty.
        if ((AppInstance.HistoryInstance.creditHistoriesModels == null) || (AppInstance.HistoryInstance.creditHistoriesModels != null && AppInstance.HistoryInstance.creditHistoriesModels.size() == 0)) {
            time_marker.setVisibility(View.GONE);
        }

        // String templates are read through the activity stored in AppInstance, which HistoryMain
        // sets in onCreate before creating any fragment.
        String temp = AppInstance.getActivity().getString(R.string.history_month_item_text);
        // The cash line fills history_month_item_text with the month's cash display amount and
        // code; the point line below uses a separate template with the point amount and code.
        String temp1 = temp.replace("{{amount}}", AppInstance.HistoryInstance.CurrenthistoryMonthModel.getCITYCASHAmountForDisplay()).replace("{{currencycode}}", AppInstance.HistoryInstance.CurrenthistoryMonthModel.getCITYCASHCurrencyCode());
        amount_of_month_text.setText(temp1);

        temp = AppInstance.getActivity().getString(R.string.history_month_earned_item_text);
        temp1 = temp.replace("{{amount}}", AppInstance.HistoryInstance.CurrenthistoryMonthModel.getCITYPOINTAmountForDisplay()).replace("{{currencycode}}", AppInstance.HistoryInstance.CurrenthistoryMonthModel.getCITYPOINTCurrencyCode());
        point_of_month_text.setText(temp1);

        // The adapter starts from the shared first page; later pages reach it through updateData.
        creditHistoryAdapter = new CreditHistoryAdapter(AppInstance.HistoryInstance.creditHistoriesModels, true);
        creditHistoryAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        history_listview.setAdapter(creditHistoryAdapter);
    }

    private void setEvent() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        history_listview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The top check runs first. A list short enough to fit on screen can scroll
                // neither way, so it counts as at the top and never reaches the bottom branch.
                if (!recyclerView.canScrollVertically(-1)) {
                    onScrolledToTop();
                } else if (!recyclerView.canScrollVertically(1)) {
                    onScrolledToBottom();
                }
            }
        });

    }

    private void onScrolledToTop() {
    }

    // Loads the next page of the month's history when the list reaches its end
    private void onScrolledToBottom() {
        // For example, with PageNo 1 and TotalPage 3 this sends page 2. Once a response reports
        // PageNo 3, further scrolls stop because 3 is not below 3.
        if (!isLoading && AppInstance.HistoryInstance.PageNo < AppInstance.HistoryInstance.TotalPage) {

            isLoading = true;

            // PageNo is advanced before the request so the request asks for the next page. On
            // success it is overwritten with the PageNo the response reports; on failure it is
            // stepped back, so the next scroll to the end asks for the same page again.
            AppInstance.HistoryInstance.PageNo++;


            APIConnection.hideAlertOnce();
            // The same request FragmentAllHistory makes for page 1, with the page number now taken
            // from the advanced PageNo.
            APIConnection.GetCreditsHistory(
                    AppInstance.CardFragmentInstance.currentCard.getToken(),
                    "CITYCASH,CITYPOINT",
                    String.valueOf(AppInstance.HistoryInstance.PageNo),
                    "20",
                    "all",
                    "RequestID",
                    AppInstance.HistoryInstance.CurrenthistoryMonthModel.getMonth(),
                    new APIConnection.CallbackAPI() {

                        @Override
                        public void callbackAPI(String source, int result, String message, JSONObject response) {
                            switch (result) {
                                case 1:

                                    try {


                                        // PageNo is taken from the response rather than kept from
                                        // the local increment, so the server's page count drives
                                        // the next check.
                                        AppInstance.HistoryInstance.TotalPage = response.getInt("TotalPage");
                                        AppInstance.HistoryInstance.PageSize = response.getInt("PageSize");
                                        AppInstance.HistoryInstance.PageNo = response.getInt("PageNo");


                                        Gson gson = new Gson();
                                        List<CreditHistoriesModel> temp = new ArrayList<>();

                                        JSONArray array = response.getJSONArray("CreditHistories");
                                        for (int i = 0; i < array.length(); i++) {
                                            temp.add(gson.fromJson(array.getJSONObject(i).toString(), CreditHistoriesModel.class));
                                        }

                                        // The parsed page goes to the adapter's updateData, and
                                        // the list the adapter then returns becomes the shared
                                        // list that other screens read.
                                        creditHistoryAdapter.updateData(temp);

                                        AppInstance.HistoryInstance.creditHistoriesModels = creditHistoryAdapter.getData();


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Cleared even when parsing throws, so later scrolls can
                                    // request again. In that case PageNo keeps its advanced value,
                                    // because the step-back below runs only for results other than
                                    // 1.
                                    isLoading = false;

                                    break;
                                // Result -18000 shows the alert with the true flag, -50100 shows
                                // nothing, and other failures show the plain message; each then
                                // falls to the step-back below.
                                case -18000:
                                    AppInstance.AlertDialog().showAlert(message, true);
                                    break;
                                case -50100:
                                    break;
                                default:
                                    AppInstance.AlertDialog().showAlert(message);

                                    break;
                            }
                            // Any result other than 1, including the silent -50100, undoes the
                            // advance (for example PageNo 2 back to 1) and frees the flag, so the
                            // same page is asked for on the next scroll to the end.
                            if (result != 1) {
                                AppInstance.HistoryInstance.PageNo--;
                                isLoading = false;
                            }

                        }

                    }


            );
        }
    }
}
