/*
 * Lists point-expiry entries for the current card from shared PointExpireInstance state, which
 * CardInformation fills with page 1 before opening this screen. initView builds a vertical
 * RecyclerView with a CreditExpireAdapter, hides the summary, and hides the time marker when there
 * are no entries. Scrolling to the bottom asks for the next page of 20 while PageNo is below
 * TotalPage and gives the entries to the adapter through updateData. isLoading keeps to one page
 * request at a time. Back returns to CardInformation.
 */
package com.t2p.developer.citymart.views.main.cards;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.adaptor.timeline.CreditExpireAdapter;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.CreditExpireModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointExpiry extends AppCompatActivity {
    Button back_btn;
    TextView title_text;
    View time_marker;
    /**
     * Set when a page request starts; cleared after a successful update or by the rollback for any
     * code other than 1.
     */
    boolean isLoading = false;
    RecyclerView history_listview;
    LinearLayout summary_view;
    CreditExpireAdapter creditExpireAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history_of_month);
        AppInstance.setActivity(this);
        initView();
        setEvent();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CardInformation.class));
        finish();
    }

    private void initView(){
        back_btn = (Button) findViewById(R.id.back_btn);
        title_text = (TextView) findViewById(R.id.title_text);
        time_marker = findViewById(R.id.time_marker);
        summary_view = (LinearLayout) findViewById(R.id.summary_view);
        summary_view.setVisibility(View.GONE);
        history_listview = (RecyclerView) findViewById(R.id.history_listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        history_listview.setLayoutManager(linearLayoutManager);
        history_listview.setHasFixedSize(true);
        title_text.setText(getString(R.string.point_expiry_title));
        // The time marker is hidden for a null or empty list, but the adapter is still built with
        // that same list.
        if (AppInstance.PointExpireInstance.creditExpireModels == null || AppInstance.PointExpireInstance.creditExpireModels.size() == 0){
            time_marker.setVisibility(View.GONE);
        }

        creditExpireAdapter = new CreditExpireAdapter(AppInstance.PointExpireInstance.creditExpireModels, true);
        history_listview.setAdapter(creditExpireAdapter);
    }
    private void setEvent(){
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        history_listview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The top check comes first. A list that cannot scroll up counts as at the top
                // even if it also cannot scroll down, for example when all rows fit on screen, so
                // no further page is loaded then.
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

    private void onScrolledToBottom() {
            // PageNo is raised before the request so it names the next page. With PageNo 1 and
            // TotalPage 3, page "2" is requested; once PageNo reaches 3, scrolling loads nothing
            // more.
            if (!isLoading && AppInstance.PointExpireInstance.PageNo < AppInstance.PointExpireInstance.TotalPage) {
                isLoading = true;
                AppInstance.PointExpireInstance.PageNo++;
                APIConnection.hideAlertOnce();
                APIConnection.GetPointExpiryList(AppInstance.CardFragmentInstance.currentCard.getToken(), "CITYPOINT", String.valueOf(AppInstance.PointExpireInstance.PageNo), "20", new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String name, int code, String msg, JSONObject result) {
                        switch (code) {
                            case -50100:
                                break;
                            case 1:
                                Gson gson = new Gson();
                                try {
                                    // The server's paging values replace the local ones, so the
                                    // next bottom scroll continues from the page it returned.
                                    AppInstance.PointExpireInstance.PageNo = result.getInt("PageNo");
                                    AppInstance.PointExpireInstance.PageSize = result.getInt("PageSize");
                                    AppInstance.PointExpireInstance.TotalPage = result.getInt("TotalPage");
                                    JSONArray creditExpireArr = result.getJSONArray("CreditExpire");
                                    List<CreditExpireModel> creditExpireModels = new ArrayList<>();
                                    for (int i = 0; i < creditExpireArr.length(); i++) {
                                        CreditExpireModel creditExpireModel = gson.fromJson(creditExpireArr.getJSONObject(i).toString(), CreditExpireModel.class);
                                        creditExpireModels.add(creditExpireModel);
                                    }

                                    creditExpireAdapter.updateData(creditExpireModels);
                                    isLoading = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            default:
                                AppInstance.AlertDialog().showAlert(msg);
                                break;
                        }
                        // A failed page is asked for again at the next scroll to the end.
                        if (code != 1) {
                            // This undoes the increment made before the request, including for
                            // code -50100. A failed page 2 sets PageNo back to 1, so the next
                            // scroll asks for page 2 again.
                            AppInstance.PointExpireInstance.PageNo--;
                            isLoading = false;
                        }
                    }
                });
            }

    }
}
