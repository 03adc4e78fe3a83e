/*
 * Shows the card holder's gift-money history as a paged social notification list. It loads the
 * history through APIConnection.GiftHistoryList and caches it in AppInstance.SocialInstance, so it
 * outlives this fragment. When the tab is both visible and resumed, setUserVisibleHint either
 * fetches page 1 or rebuilds the list from that cache, and swipe-to-refresh clears the cache and
 * fetches page 1 again. Scrolling to the bottom calls updateNotificationList, which requests the
 * next page and appends it through the adapter's updateData. The shared PageNo, PageSize and
 * TotalPage fields drive paging, and isLoading keeps at most one next-page request pending.
 */
package com.t2p.developer.citymart.views.main.social;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.SocialNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSocialTabSocial extends Fragment {

    public final String TAG = this.getClass().getSimpleName();

    RecyclerView social_notification_list;
    TextView social_notification_empty, social_notification_no_more;
    ProgressBar social_notification_list_progress;
    NestedScrollView social_notification_scrollview;
    SwipeRefreshLayout social_notification_scrollview_refresh;

    /**
     * Set when a next-page request is sent and cleared by its callback's code-1, other-code or
     * JSON-error branches; while it is set, further bottom-of-scroll events send no request and do
     * not show the "no more" label.
     */
    boolean isLoading = false;

    /**
     * After a first-page load or a page append, this is the same list object the adapter holds, so
     * its size tells the scroll listener whether anything has loaded yet.
     */
    private List<SocialNotification> socialNotificationList;
    SocialNotificationListAdapter notificationListAdapter;

    /**
     * Only onRequestPermissionsResult checks this code, and a matching grant reloads page 1.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_social_tab_social, container, false);
        social_notification_list = rootView.findViewById(R.id.social_notification_list);
        social_notification_empty = rootView.findViewById(R.id.social_notification_empty);
        social_notification_list_progress = rootView.findViewById(R.id.social_notification_list_progress);
        social_notification_scrollview = rootView.findViewById(R.id.social_notification_scrollview);
        social_notification_no_more = rootView.findViewById(R.id.social_notification_no_more);
        social_notification_scrollview_refresh = rootView.findViewById(R.id.social_notification_scrollview_refresh);
        // Starts empty, so the scroll listener starts no paging until a first page has been put
        // into it.
        socialNotificationList = new ArrayList<>();

        social_notification_scrollview_refresh.setColorSchemeResources(R.color.colorPrimary_soft, R.color.colorPrimary_60_per, R.color.colorPrimary_20_per);

        social_notification_scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Load the next page once scrolled to the bottom
                if (scrollY >= (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {
                    // Before any page has loaded the list is empty, so bottom events on a short or
                    // empty screen start no paging.
                    if (socialNotificationList.size() > 0) {
                        updateNotificationList();
                    }
                }
            }
        });

        social_notification_scrollview_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                social_notification_no_more.setVisibility(View.INVISIBLE);

                // Clearing the shared cache makes a later setUserVisibleHint see it as empty and
                // fetch again instead of reusing old rows; getNotificationsList then refills it
                // from page 1.
                AppInstance.SocialInstance.socialNotificationList.clear();

                APIConnection.hideAlertOnce();
                getNotificationsList();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getNotificationsList() {

        // Always asks for page "1" with size "10", whatever PageSize is stored, so paging starts
        // over; the callback writes the server's paging values into AppInstance.SocialInstance for
        // updateNotificationList to continue from.
        APIConnection.GiftHistoryList(
                AppInstance.CardFragmentInstance.currentCard.getToken(),
                "all-ShopCode=GIFTMONEY",
                "1",
                "10",
                new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String method, int ResultCode, String Message, JSONObject objJson) {

                        // A result code of -50100 skips all handling here, leaving the refresh
                        // spinner and the empty label as they were.
                        if (ResultCode != -50100) {
                            try {
                                if (ResultCode == 1) {
                                    JSONArray jsonArray = objJson.getJSONArray("AllGift");
                                    if (jsonArray != null) {
                                        if (jsonArray.length() > 0) {
                                            social_notification_empty.setVisibility(View.GONE);

                                            // The server's PageNo, not the requested "1", becomes
                                            // the base that the next-page call increments.
                                            AppInstance.SocialInstance.PageSize = objJson.getInt("PageSize");
                                            AppInstance.SocialInstance.PageNo = objJson.getInt("PageNo");
                                            AppInstance.SocialInstance.TotalPage = objJson.getInt("TotalPage");

                                            // The local list is cleared before refilling, but the
                                            // shared cache is only appended to; the refresh
                                            // listener clears it first, and setUserVisibleHint
                                            // replaces it with a new list.
                                            socialNotificationList.clear();

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject notificationJSON = jsonArray.getJSONObject(i);
                                                Log.i("FSTS", jsonArray.getJSONObject(i).getString("SendOrReceive"));
                                                SocialNotification notification = new SocialNotification(notificationJSON);

                                                AppInstance.SocialInstance.socialNotificationList.add(notification);
                                                socialNotificationList.add(notification);

                                            }

                                            social_notification_scrollview_refresh.setRefreshing(false);

                                            // A new adapter is built on every successful
                                            // first-page load, so its voucher flag starts over and
                                            // its backing list is this fragment's list.
                                            notificationListAdapter = new SocialNotificationListAdapter(getContext(), socialNotificationList);
                                            social_notification_list.setLayoutManager(new LinearLayoutManager(getContext()));
                                            social_notification_list.setAdapter(notificationListAdapter);

                                        } else {
                                            // An empty AllGift array shows the empty label and
                                            // leaves the list and its current adapter as they
                                            // were.
                                            social_notification_scrollview_refresh.setRefreshing(false);
                                            social_notification_empty.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        social_notification_scrollview_refresh.setRefreshing(false);
                                        social_notification_empty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    social_notification_scrollview_refresh.setRefreshing(false);
                                    social_notification_empty.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Loads the next page. The spinner is shown on every call, and the final branch hides it again
     * when no request is made or in flight.
     */
    private void updateNotificationList() {
        social_notification_list_progress.setVisibility(View.VISIBLE);
        // A request goes out only when none is pending and the stored page is below TotalPage. For
        // example, PageNo 2 of TotalPage 3 requests page 3, while PageNo 3 of 3 falls to the final
        // branch.
        if (!isLoading && AppInstance.SocialInstance.PageNo < AppInstance.SocialInstance.TotalPage) {
            // Swipe refresh is off while a page loads, so a refresh cannot clear the shared cache
            // while this callback appends to it; the callback turns it back on as its first step.
            social_notification_scrollview_refresh.setEnabled(false);
            isLoading = true;

            // PageNo is advanced before the call and sent as the page to fetch; a successful
            // response then overwrites it with the server's value.
            AppInstance.SocialInstance.PageNo = AppInstance.SocialInstance.PageNo + 1;

            APIConnection.hideAlertOnce();
            APIConnection.GiftHistoryList(
                    AppInstance.CardFragmentInstance.currentCard.getToken(),
                    "all-ShopCode=GIFTMONEY",
                    String.valueOf(AppInstance.SocialInstance.PageNo),
                    String.valueOf(AppInstance.SocialInstance.PageSize),
                    new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String method, int ResultCode, String Message, JSONObject objJson) {
                            social_notification_scrollview_refresh.setEnabled(true);
                            if (ResultCode != -50100) {

                                try {
                                    if (ResultCode == 1) {
                                        Log.i("FSTS", "Update");

                                        JSONArray jsonArray = objJson.getJSONArray("AllGift");
                                        if (jsonArray != null) {
                                            if (jsonArray.length() > 0) {

                                                AppInstance.SocialInstance.PageSize = objJson.getInt("PageSize");
                                                AppInstance.SocialInstance.PageNo = objJson.getInt("PageNo");
                                                AppInstance.SocialInstance.TotalPage = objJson.getInt("TotalPage");

                                                // New rows are collected on their own and handed to
                                                // updateData, which appends them to the adapter's
                                                // list and rebinds all rows.
                                                List<SocialNotification> newNotificationList = new ArrayList<>();

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject notificationJSON = jsonArray.getJSONObject(i);
                                                    Log.i("FSTS", jsonArray.getJSONObject(i).getString("SendOrReceive"));
                                                    SocialNotification notification = new SocialNotification(notificationJSON);

                                                    AppInstance.SocialInstance.socialNotificationList.add(notification);
                                                    newNotificationList.add(notification);
                                                }
                                                social_notification_list_progress.setVisibility(View.INVISIBLE);

                                                notificationListAdapter.updateData(newNotificationList);
                                                // Points the local reference at the adapter's list,
                                                // which now includes the appended rows. If
                                                // setUserVisibleHint kept an existing adapter, the
                                                // local copy and the adapter's list can differ until
                                                // this point.
                                                socialNotificationList = notificationListAdapter.getData();
                                                isLoading = false;
                                            } else {
                                                // empty

                                                social_notification_no_more.setVisibility(View.VISIBLE);

                                                social_notification_list_progress.setVisibility(View.INVISIBLE);

                                                isLoading = false;
                                            }
                                        }
                                    } else {
                                        // No More

                                        social_notification_no_more.setVisibility(View.VISIBLE);

                                        social_notification_list_progress.setVisibility(View.INVISIBLE);

                                        isLoading = false;
                                    }
                                } catch (JSONException e) {
                                    isLoading = false;

                                    social_notification_list_progress.setVisibility(View.INVISIBLE);

                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else if (!isLoading) {
            social_notification_no_more.setVisibility(View.VISIBLE);

            social_notification_list_progress.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the one request code is handled; any other code is ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getNotificationsList();
                }
                return;
            }

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The fragment must be resumed as well as visible, because this hint can arrive before
        // onCreateView has set the view fields.
        if (isVisibleToUser && isResumed()) {
            // A missing or empty cache triggers a fresh page-1 fetch, and a new empty list is put
            // in place first so the callback's add calls have a list to fill.
            if (AppInstance.SocialInstance.socialNotificationList == null || AppInstance.SocialInstance.socialNotificationList.size() == 0) {
                social_notification_no_more.setVisibility(View.INVISIBLE);
                AppInstance.SocialInstance.socialNotificationList = new ArrayList<>();
                getNotificationsList();
            } else {
                social_notification_empty.setVisibility(View.GONE);

                // Reuse the cached notification list
                socialNotificationList = new ArrayList<>(AppInstance.SocialInstance.socialNotificationList);

                if (notificationListAdapter == null) {
                    notificationListAdapter = new SocialNotificationListAdapter(getContext(), socialNotificationList);
                    social_notification_list.setLayoutManager(new LinearLayoutManager(getContext()));
                    social_notification_list.setAdapter(notificationListAdapter);
                }
            }
        }
    }
}
