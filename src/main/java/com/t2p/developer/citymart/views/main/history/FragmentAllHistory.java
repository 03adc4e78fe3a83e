/*
 * Shows the list of months with credit history. When a month is tapped, it fetches that month's
 * first page and then opens the month screen. The adapter is built from
 * AppInstance.HistoryInstance.HistoryMonthModels, so those months must be in that shared state
 * before this fragment is created. A tap stores the chosen month in CurrenthistoryMonthModel and
 * requests 20 entries of page 1. On success it writes the paging fields and the parsed entries
 * into the same shared state, which FramentHistoryOfMonth reads when HistoryMain.setView builds
 * it.
 */
package com.t2p.developer.citymart.views.main.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.adaptor.AllHistoryAdaptor;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.CreditHistoriesModel;
import com.t2p.developer.citymart.model.HistoryMonthModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAllHistory extends Fragment {

    Button back_btn;
    ListView history_listview;

    HistoryMain historyMain;

    AllHistoryAdaptor allHistoryAdaptor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_history, container, false);
        // The hosting activity must be HistoryMain, or this cast throws a ClassCastException; the
        // reference is kept so a successful fetch can swap in the month screen.
        historyMain = (HistoryMain) getActivity();
        initView(view);
        setEvent();
        return view;
    }

    private void initView(View view) {
        back_btn = view.findViewById(R.id.back_btn);
        history_listview = view.findViewById(R.id.history_listview);

        // The rows come from the shared month list held in AppInstance, so that list decides what
        // the screen offers.
        allHistoryAdaptor = new AllHistoryAdaptor(AppInstance.HistoryInstance.HistoryMonthModels);
        history_listview.setAdapter(allHistoryAdaptor);
    }

    private void setEvent() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                HistoryMonthModel historyMonthModel = (HistoryMonthModel) allHistoryAdaptor.getItem(position);
                // Stored before the request, because the request below takes its month from this
                // field and the month screen later reads the same field for its title, totals and
                // further pages.
                AppInstance.HistoryInstance.CurrenthistoryMonthModel = historyMonthModel;

                // Asks for page 1 at 20 entries per page; the page loads in FramentHistoryOfMonth
                // send the same type, size and month values and change only the page number.
                APIConnection.GetCreditsHistory(
                        AppInstance.CardFragmentInstance.currentCard.getToken(),
                        "CITYCASH,CITYPOINT",
                        "1",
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

                                            // These three values seed the paging state; the month
                                            // screen loads another page only while PageNo is below
                                            // TotalPage.
                                            AppInstance.HistoryInstance.TotalPage = response.getInt("TotalPage");
                                            AppInstance.HistoryInstance.PageSize = response.getInt("PageSize");
                                            AppInstance.HistoryInstance.PageNo = response.getInt("PageNo");


                                            Gson gson = new Gson();
                                            List<CreditHistoriesModel> temp = new ArrayList<>();

                                            JSONArray array = response.getJSONArray("CreditHistories");
                                            for ( int i = 0; i < array.length(); i++) {
                                                temp.add(gson.fromJson(array.getJSONObject(i).toString(), CreditHistoriesModel.class));
                                            }
                                            // Replaces the entries of any month opened before; the
                                            // month screen builds its adapter from this list.
                                            AppInstance.HistoryInstance.creditHistoriesModels = temp;

                                            // Reached only when every field parses; on a
                                            // JSONException the trace is printed and the screen
                                            // stays on the month list, while any paging fields set
                                            // before the failure keep their new values.
                                            historyMain.setView(new FramentHistoryOfMonth());

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    // Result -18000 uses the two-argument showAlert with true,
                                    // -50100 shows nothing, and any other result that is not 1
                                    // shows the plain message.
                                    case -18000:
                                        AppInstance.AlertDialog().showAlert(message, true);
                                        break;
                                    case -50100:
                                        break;
                                    default:
                                        AppInstance.AlertDialog().showAlert(message);
                                        break;
                                }

                            }

                        }
                );

            }
        });
    }
}
