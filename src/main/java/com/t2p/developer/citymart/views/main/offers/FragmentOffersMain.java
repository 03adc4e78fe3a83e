/*
 * Shows the offers tab: a pager of highlight offers and a paged list of offers inside a scroll
 * view. Each is filled first from JSON cached in the app configuration, then from the news-list
 * API using the current card's token. When the view is built, or on swipe-to-refresh, two requests
 * run side by side, one of type "highlight" and one for the list. Each callback sets its own
 * finished flag and stops the refresh spinner only if the other flag is already set. Scrolling to
 * the bottom loads further pages through updateOfferPromotions, and tapping an item opens the
 * detail activity, whose result codes may switch the main tabs.
 */
package com.t2p.developer.citymart.views.main.offers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.apiv2.ApiConnection;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.news.NewsListReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteHelper;
import com.t2p.developer.citymart.controller.utils.dialog.ProgressBarDialog;
import com.t2p.developer.citymart.model.OffersItem;
import com.t2p.developer.citymart.views.main.offers.details.OffersDetailActivity;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.parceler.Parcels;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Replacing this fragment with the privileges screen destroys its view but keeps the instance, so
 * every view reference, list and paging counter below is reset in initView when the view is
 * rebuilt.
 */
public class FragmentOffersMain extends Fragment {

    ImageView offers_privilege_btn;
    ImageView offers_highlight_default;
    ImageView offers_highlight_new_img;
    NestedScrollView offers_scroll_view;
    RecyclerView offers_items_list;
    ViewPager offers_highlight_pager;
    CircleIndicator offers_highlight_pager_indicator;
    TextView offers_status;
    TextView offers_items_no_more;
    SwipeRefreshLayout offers_refresh;
    ProgressBar offers_items_list_progress;

    /**
     * Takes no arguments; all state is set up later in initView.
     */
    public static Fragment getNewInstance() {
        return new FragmentOffersMain();
    }

    /**
     * Every loaded offer, which item taps index into; null while the cache gave no list and no
     * page has arrived yet.
     */
    List<OffersItem> offersList;
    /**
     * Highlight offers, which pager taps index into; replaced by each cache read and each
     * successful highlight response.
     */
    List<OffersItem> highlightList;
    ProgressBarDialog progressBarDialog;

    OfferItemsListAdapter offerItemsListAdapter;
    OfferHighlightPagerAdapter offerHighlightPagerAdapter;
    /**
     * Set by every highlight callback whatever the outcome, and cleared only on refresh; the offer
     * callbacks read it to decide whether the spinner may stop.
     */
    boolean isHighlightOfferInitialFinished;

    /**
     * pageSize is the item count sent with every request. pageNo is the next local page: 1 before
     * anything loads, 2 after the first page, one more after each further non-empty page. While
     * totalPageSize is 0, updateOfferPromotions treats every page as past the end.
     */
    int pageSize = 10;
    int pageNo = 1;
    int totalPageSize = 0;

    /**
     * Request code for the detail activity, matched again in onActivityResult.
     */
    private static final int REQUEST_DEEP_LINK = 1000;


    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_offers_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before setActionEvent, because the listeners are attached to the views
        // it looks up.
        initView(view);
        setActionEvent();
    }

    /**
     * Looks up every view, resets the lists, adapters and page, then starts both loads only when a
     * current card with a token exists; without one no request runs and the screen stays empty.
     */
    private void initView(View v) {

        offers_highlight_new_img = (ImageView) v.findViewById(R.id.offers_highlight_new_img);
        offers_highlight_default = (ImageView) v.findViewById(R.id.offers_highlight_default);
        offers_items_list = (RecyclerView) v.findViewById(R.id.offers_items_list);
        offers_status = (TextView) v.findViewById(R.id.offers_status);
        offers_refresh = (SwipeRefreshLayout) v.findViewById(R.id.offers_refresh);
        offers_highlight_pager = (ViewPager) v.findViewById(R.id.offers_highlight_pager);
        offers_highlight_pager_indicator = (CircleIndicator) v.findViewById(R.id.offers_highlight_pager_indicator);
        offers_privilege_btn = (ImageView) v.findViewById(R.id.offers_privilege_btn);
        offers_scroll_view = (NestedScrollView) v.findViewById(R.id.offers_scroll_view);
        offers_items_list_progress = (ProgressBar) v.findViewById(R.id.offers_items_list_progress);
        offers_items_no_more = (TextView) v.findViewById(R.id.offers_items_no_more);

        offersList = new ArrayList<>();
        highlightList = new ArrayList<>();
        // A rebuilt view (back from the privileges) has a new pager and list to fill from page 1.
        offerHighlightPagerAdapter = null;
        offerItemsListAdapter = null;
        pageNo = 1;

        offers_refresh.setColorSchemeResources(R.color.colorPrimary_soft, R.color.colorPrimary_60_per, R.color.colorPrimary_20_per);

        progressBarDialog = new ProgressBarDialog();

        if ((AppInstance.CardFragmentInstance.currentCard != null)
                && (AppInstance.CardFragmentInstance.currentCard.getToken() != null)) {
            setHighlightOfferPromotions();
            setOfferPromotions();
        }

    }

    /**
     * Counterpart of isHighlightOfferInitialFinished for the list request; the two are cleared
     * together on refresh.
     */
    boolean isOfferInitialFinished = false;

    private void setActionEvent() {

        // offersList is null until a cache or first page fills it, and an empty list has nothing
        // to page after, so both are checked before the height test.
        offers_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // load the next page once scrolled to the bottom
                if ((offersList != null)
                        && (scrollY >= (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()))
                        && offersList.size() > 0) {
                    // Example: content 2000 px tall in an 800 px viewport reaches the bottom once
                    // scrollY is 1200 or more. The listener keeps firing there, so
                    // updateOfferPromotions ignores repeats while a page loads.
                    updateOfferPromotions();
                }

                // Pull-to-refresh works only at the very top, so a downward drag partway through
                // the content scrolls instead of refreshing.
                if (scrollY != 0) {
                    offers_refresh.setEnabled(false);
                } else {
                    offers_refresh.setEnabled(true);
                }

            }
        });

        offers_refresh.setOnRefreshListener(() -> {

            // clear cached data, reset paging and reload
            AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "");
            AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
            AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");

            // With totalPageSize back at 0 and both flags false, no further page can be asked for
            // and the spinner waits for both new responses.
            pageNo = 1;
            totalPageSize = 0;
            isHighlightOfferInitialFinished = false;
            isOfferInitialFinished = false;

            if ((AppInstance.CardFragmentInstance.currentCard != null)
                    && (AppInstance.CardFragmentInstance.currentCard.getToken() != null)) {
                setHighlightOfferPromotions();
                setOfferPromotions();
            } else {
                // Without a card token no request runs, so nothing else would stop the spinner the
                // swipe started.
                offers_refresh.setRefreshing(false);
            }
        });

        // Replaces this fragment with the privileges screen and records the step on the back
        // stack, so back restores this fragment with a newly built view.
        offers_privilege_btn.setOnClickListener(view -> {

            Fragment newFragment = new FragmentOffersPrivilege();

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // From Lollipop on, the button is shared between the two screens and moves while this
            // screen slides out. Older versions get four slide animations: enter, exit, and their
            // back-stack reversals.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.setSharedElementReturnTransition(TransitionInflater.from(
                        getActivity()).inflateTransition(android.R.transition.move));
                this.setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.slide_left));

                newFragment.setSharedElementEnterTransition(TransitionInflater.from(
                        getActivity()).inflateTransition(android.R.transition.move));
                newFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.slide_right));

                transaction.addSharedElement(offers_privilege_btn, ViewCompat.getTransitionName(offers_privilege_btn));

            } else {
                transaction.setCustomAnimations(R.anim.slide_right_in_400ms, R.anim.slide_left_out_400ms, R.anim.slide_left_in_400ms, R.anim.slide_right_out_400ms);
            }


            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });
    }


    /**
     * Loads highlights cache-first. The cached list shows at once, then page 1 of type "highlight"
     * is requested; on return code 1 it replaces the list, the cache and the stored image URL.
     */
    private void setHighlightOfferPromotions() {

        //initialize
        if ((offersList != null) && (highlightList != null)) {
            // Clearing in place also empties any adapter that was built on the same list object.
            highlightList.clear();
            offersList.clear();
        }

        //check any local data
        highlightList = new Gson().fromJson(AppInstance.getConfiguration().getString("OFFERS_HIGHLIGHT_CACHE", ""), new TypeToken<List<OffersItem>>() {
        }.getType());

        // A null result means the cache held no list, so the spinner shows until both requests
        // finish.
        if (highlightList == null)
            offers_refresh.setRefreshing(true);

        // A null list is ignored there, so with nothing cached the pager keeps what it showed.
        initHighlightOfferPromotionList(highlightList);

        ApiConnection.getNewsList(AppInstance.CardFragmentInstance.currentCard.getToken(), String.valueOf(pageSize), "1", "highlight", new RemoteCallback<ApiResponse<NewsListReturnData>>() {
            @Override
            public void onResponse(String tag, int responseCode, String responseMsgID, ApiResponse<NewsListReturnData> response) {

                if (response.getReturnCode() == 1) {
                    highlightList = response.getReturnData().getOfferList();

                    // Caching the list as JSON lets the next build of this view show it before any
                    // request returns.
                    String offerListJsonToStore = new Gson().toJson(highlightList, new TypeToken<List<OffersItem>>() {
                    }.getType());
                    AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", offerListJsonToStore);
                    AppInstance.getConfiguration().putString("OFFERS_IMAGE_URL", response.getReturnData().getImageUrl());

                    Timber.i(offerListJsonToStore);
                    initHighlightOfferPromotionList(highlightList);
                }
                // The spinner stops only once both the highlight and the offer requests have
                // finished. Each callback checks the other's flag, so this one is set on any
                // return code.
                isHighlightOfferInitialFinished = true;
                if (isOfferInitialFinished) {
                    offers_refresh.setRefreshing(false);

                }
            }

            @Override
            public void onError(String tag, Call<ApiResponse<NewsListReturnData>> call, int responseCode, ErrorResponse errResponse) {
                // The error paths leave the pager as it was. A -18000 return code shows the
                // server's message in an alert.
                if (isOfferInitialFinished) {
                    offers_refresh.setRefreshing(false);
                }
                if (errResponse.getReturnCode() == -18000) {
                    AppInstance.AlertDialog().showAlert(errResponse.getReturnMsg(), true);
                }
                isHighlightOfferInitialFinished = true;
            }

            @Override
            public void onFailure(String tag, Call<ApiResponse<NewsListReturnData>> call, Throwable t, RemoteHelper<ApiResponse<NewsListReturnData>> helper, RemoteCallback<ApiResponse<NewsListReturnData>> rc) {
                if (isOfferInitialFinished) {
                    offers_refresh.setRefreshing(false);
                }

                isHighlightOfferInitialFinished = true;
            }
        });
    }

    /**
     * Builds the pager adapter on first use and afterwards copies each new list into it. The
     * empty-state image shows only for an empty list; a null list changes nothing.
     */
    private void initHighlightOfferPromotionList(List<OffersItem> highlightList) {

        if (highlightList != null) {

            if (highlightList.size() > 0)
                offers_highlight_default.setVisibility(View.GONE);
            else
                offers_highlight_default.setVisibility(View.VISIBLE);

            if (offerHighlightPagerAdapter == null) {
                Timber.i(highlightList.toString());
                // The tap reads this.highlightList, the field rather than the parameter that
                // shadows it, so a position maps to whatever list the field holds at tap time.
                offerHighlightPagerAdapter = new OfferHighlightPagerAdapter(getContext(), highlightList, (itemView, position) -> showOfferDetails(this.highlightList.get(position)));
                offers_highlight_pager.setAdapter(offerHighlightPagerAdapter);
            } else {
                offerHighlightPagerAdapter.updateList(highlightList);
            }

            // Re-binding the indicator after each change lets its dots follow the new page count.
            offers_highlight_pager_indicator.setViewPager(offers_highlight_pager);
        }
    }


    /**
     * Loads the first page of offers cache-first, as the highlights do. On success pageNo goes
     * from 1 to 2 and totalPageSize takes the server's page count, which opens paging.
     */
    private void setOfferPromotions() {
        offersList = new Gson().fromJson(AppInstance.getConfiguration().getString("OFFERS_PROMOTION_CACHE", ""), new TypeToken<List<OffersItem>>() {
        }.getType());
        initOfferPromotionList(offersList);

        // The shared page counter restarts at 1 here. updateOfferPromotions asks for the page after
        // it, so the next request asks for page 2.
        AppInstance.OffersInstance.PageNo = 1;
        ApiConnection.getNewsList(AppInstance.CardFragmentInstance.currentCard.getToken(), String.valueOf(pageSize), "1", "", new RemoteCallback<ApiResponse<NewsListReturnData>>() {
            @Override
            public void onResponse(String tag, int responseCode, String responseMsgID, ApiResponse<NewsListReturnData> response) {

                if (response.getReturnCode() == 1) {
                    pageNo++;
                    // Example: a total of 3 leaves pageNo at 2 here, so pages 2 and 3 can follow
                    // before "no more" shows.
                    totalPageSize = response.getReturnData().getTotalPage();

                    offersList = response.getReturnData().getOfferList();

                    String offerListJsonToStore = new Gson().toJson(offersList, new TypeToken<List<OffersItem>>() {
                    }.getType());
                    AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", offerListJsonToStore);
                    AppInstance.getConfiguration().putString("OFFERS_IMAGE_URL", response.getReturnData().getImageUrl());

                    Timber.i(offerListJsonToStore);
                    initOfferPromotionList(offersList);
                }

                isOfferInitialFinished = true;
                if (isHighlightOfferInitialFinished) {
                    offers_refresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(String tag, Call<ApiResponse<NewsListReturnData>> call, int responseCode, ErrorResponse errResponse) {
                // Only this error path shows the empty-offers status text; a failure leaves the
                // cached list as it was.
                offers_status.setVisibility(View.VISIBLE);
                if (isHighlightOfferInitialFinished) {
                    offers_refresh.setRefreshing(false);
                }
                if (errResponse.getReturnCode() == -18000) {
                    AppInstance.AlertDialog().showAlert(errResponse.getReturnMsg(), true);
                }

                isOfferInitialFinished = true;
            }

            @Override
            public void onFailure(String tag, Call<ApiResponse<NewsListReturnData>> call, Throwable t, RemoteHelper<ApiResponse<NewsListReturnData>> helper, RemoteCallback<ApiResponse<NewsListReturnData>> rc) {
                if (isHighlightOfferInitialFinished) {
                    offers_refresh.setRefreshing(false);
                }
                isOfferInitialFinished = true;
            }
        });

    }

    /**
     * Creates the list adapter once and passes later lists to updateNewList. The status text shows
     * for an empty list; null changes nothing.
     */
    private void initOfferPromotionList(List<OffersItem> offersList) {

        if (offersList != null) {

            if (offersList.size() > 0)
                offers_status.setVisibility(View.GONE);
            else
                offers_status.setVisibility(View.VISIBLE);

            if (offerItemsListAdapter == null) {
                Timber.i(offersList.toString());

                // The tap reads this.offersList, the field, so a position points into the list
                // that paging appends to.
                offerItemsListAdapter = new OfferItemsListAdapter(getContext(), offersList, (itemView, position) -> showOfferDetails(this.offersList.get(position)));

                // the list sits inside the scroll view, so it must not scroll by itself
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };

                offers_items_list.setLayoutManager(layoutManager);
                offers_items_list.setAdapter(offerItemsListAdapter);

            } else {
                offerItemsListAdapter.updateNewList(offersList);

            }
        }
    }

    /**
     * Requests a page only while pageNo <= totalPageSize; otherwise it shows "no more". Example:
     * with a total of 3, pageNo reaches 4 after pages 2 and 3, so the label shows and no request
     * runs. Before the first response totalPageSize is 0, so the label shows at once.
     */
    private void updateOfferPromotions() {

        // A page is still loading while its progress bar shows; scrolling meanwhile asks for none.
        if (offers_items_list_progress.getVisibility() == View.VISIBLE)
            return;

        if (pageNo <= totalPageSize) {
            offers_items_no_more.setVisibility(View.INVISIBLE);
            offers_items_list_progress.setVisibility(View.VISIBLE);

            // The page number sent is the one after the shared counter, not pageNo. Both advance
            // together only when a page succeeds.
            ApiConnection.getNewsList(AppInstance.CardFragmentInstance.currentCard.getToken(), String.valueOf(pageSize), String.valueOf(AppInstance.OffersInstance.PageNo + 1), "", new RemoteCallback<ApiResponse<NewsListReturnData>>() {
                @Override
                public void onResponse(String tag, int responseCode, String responseMsgID, ApiResponse<NewsListReturnData> response) {

                    // An empty page leaves both counters and the cache unchanged and shows the
                    // status text.
                    if (response.getReturnCode() == 1) {
                        if (response.getReturnData().getOfferList().size() > 0) {
                            pageNo++;
                            AppInstance.OffersInstance.PageNo++;
                            totalPageSize = response.getReturnData().getTotalPage();
                            List<OffersItem> offerList = response.getReturnData().getOfferList();

                            // The whole accumulated list is re-cached, so a later build shows
                            // every page loaded so far, while the adapter receives only the new
                            // items.
                            offersList.addAll(offerList);
                            String offerListJsonToStore = new Gson().toJson(offersList, new TypeToken<List<OffersItem>>() {
                            }.getType());
                            AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", offerListJsonToStore);
                            AppInstance.getConfiguration().putString("OFFERS_IMAGE_URL", response.getReturnData().getImageUrl());
                            offerItemsListAdapter.updateList(offerList);
                            offers_items_list_progress.setVisibility(View.INVISIBLE);
                        } else {
                            offers_status.setVisibility(View.VISIBLE);
                            offers_items_list_progress.setVisibility(View.INVISIBLE);

                        }
                    } else {
                        offers_items_list_progress.setVisibility(View.INVISIBLE);
                        if (response.getReturnCode() == -18000) {
                            AppInstance.AlertDialog().showAlert(response.getReturnMsg(), true);
                        }
                    }

                    // Every outcome stops the spinner, and every path that hides the progress bar
                    // reopens paging. A retry after an error asks for the same page, because
                    // neither counter moved.
                    offers_refresh.setRefreshing(false);
                }

                @Override
                public void onError(String tag, Call<ApiResponse<NewsListReturnData>> call, int responseCode, ErrorResponse errResponse) {
                    offers_refresh.setRefreshing(false);
                    offers_items_list_progress.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onFailure(String tag, Call<ApiResponse<NewsListReturnData>> call, Throwable t, RemoteHelper<ApiResponse<NewsListReturnData>> helper, RemoteCallback<ApiResponse<NewsListReturnData>> rc) {
                    offers_refresh.setRefreshing(false);
                    offers_items_list_progress.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            offers_items_no_more.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Sends the item wrapped by Parceler under "offersItem"; its result comes back to
     * onActivityResult under REQUEST_DEEP_LINK.
     */
    public void showOfferDetails(OffersItem offersItem) {

        Intent newIntent = new Intent(getContext(), OffersDetailActivity.class);
        newIntent.putExtra("offersItem", Parcels.wrap(offersItem));
        startActivityForResult(newIntent, REQUEST_DEEP_LINK);

    }

    /**
     * Result 101 sets ForceAddCard and 103 sets ForceTopUp, each before clicking tab 1; 102 clicks
     * tab 3. Any other result or request code does nothing. Each click is posted 100 ms later on
     * this thread's handler, so it runs after this callback returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        View tab_1 = getActivity().findViewById(R.id.item_tab_1);
        View tab_3 = getActivity().findViewById(R.id.item_tab_3);

        switch (requestCode) {
            case REQUEST_DEEP_LINK:
                switch (resultCode) {
                    case 101:
                        AppInstance.MainViewInstance.ForceAddCard = true;
                        new Handler().postDelayed(() -> tab_1.performClick(), 100);
                        break;
                    case 102:
                        new Handler().postDelayed(() -> tab_3.performClick(), 100);
                        break;
                    case 103:
                        AppInstance.MainViewInstance.ForceTopUp = true;
                        new Handler().postDelayed(() -> tab_1.performClick(), 100);
                        break;
                }
                break;


        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears the slide-out set for the privileges transaction, so it applies only to that one
        // navigation.
        this.setExitTransition(null);
    }
}
