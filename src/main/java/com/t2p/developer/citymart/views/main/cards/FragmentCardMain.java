/*
 * Shows the user's cards in a swipeable pager with the CITYCASH and CITYPOINT balances of the
 * shown card, a short credit history list, and buttons for QR pay or top-up, history, settings,
 * refresh and special-card verification. onCreateView builds the API clients, binds views and
 * listeners, then loadAnydata either requests history and balances or reuses the ones cached in
 * AppInstance. The balance answer leads through prepareCardData to setCardData, which builds the
 * pager and may start the gift check; that check redeems each new gift in turn, then reloads card
 * data and offers the special-card dialog. The cards, current card, histories and one-shot flags
 * all live in static AppInstance holders shared with other screens. The action buttons stay
 * disabled while loading and are enabled again when that sequence ends.
 */
package com.t2p.developer.citymart.views.main.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.AccountAppController;
import com.t2p.developer.citymart.controller.utils.Configuration;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.adaptor.CardPagerAdaptor;
import com.t2p.developer.citymart.controller.utils.adaptor.timeline.CreditHistoryAdapter;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.apiv2.ApiConnection;
import com.t2p.developer.citymart.controller.utils.apiv2.api.ApiModule;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.CreditApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.GiftApi;
import com.t2p.developer.citymart.controller.utils.apiv2.network.NetworkModule;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditHistoryReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditsBalanceReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.gitf.GiftReceiveReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteHelper;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteModule;
import com.t2p.developer.citymart.controller.utils.dialog.GiftSuccessDialog;
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.controller.utils.dialog.content.ContentDialog;
import com.t2p.developer.citymart.controller.utils.notifications.SilentNotificationsPreference;
import com.t2p.developer.citymart.model.AccountModel;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CreditHistoriesModel;
import com.t2p.developer.citymart.model.CreditsModel;
import com.t2p.developer.citymart.model.GiftReceivesModel;
import com.t2p.developer.citymart.model.HistoryMonthModel;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.history.HistoryMain;
import com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsMain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Implements the older APIConnection callback so that month-history requests, which pass this
 * fragment, are answered in callbackAPI. Newer requests use anonymous RemoteCallback objects
 * instead.
 */
public class FragmentCardMain extends Fragment implements View.OnClickListener, APIConnection.CallbackAPI {

    /**
     * View references are filled by initView and used by every other method, so initView must run
     * before setActionEvent and loadAnydata.
     */
    RelativeLayout show_qr_btn, history_btn, refresh_btn, history_list_view, show_history_mouth_btn, profile_settings_btn, verify_special_card_view, detail_view;
    Button hide_history_btn, verify_special_card_btn;
    ViewPager CardPager;
    ScrollView scrollView;
    CircleIndicator indicator;

    CardPagerAdaptor adaptor;

    TextView point_text, cash_text, no_data_btn;
    RecyclerView history_ListView;

    /**
     * Dot of the last indicator page; it is found in setCardData and gets the tinted add icon,
     * which the page listener applies again on each scroll state change.
     */
    View lastIndicator;
    Drawable drawable;
    ProgressBar progress_card;

    /**
     * Gifts whose ShopCartNotiStatus is "New", replaced each time a gift list arrives and walked
     * through by showSentGiftSuccessDialog using GiftReceivePosition.
     */
    List<GiftReceivesModel> giftReceivesModels;
    private CreditApi creditApi;
    private GiftApi giftApi;
    SilentNotificationsPreference silentNotificationsPreference;

    /**
     * Plain factory with no arguments; the fragment reads all of its data from AppInstance rather
     * than from a Bundle.
     */
    public static Fragment getNewInstance(){
        return new FragmentCardMain();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logs the stored FCM value, or an empty string when none is stored.
        Timber.i("FCM message: %s", AppInstance.getConfiguration().getString("FCM", ""));

        View view = inflater.inflate(R.layout.fragment_cards_main, container, false);
        // The order matters: creditApi and giftApi must exist before loadAnydata calls them, and
        // the views must be bound before listeners are attached or data is shown.
        initApi();
        initView(view);
        setActionEvent();
        loadAnydata();

        // The content dialog is shown on first launch only once the news headers have loaded, and
        // the flag is cleared first so it shows one time. If the headers are still null, the flag
        // stays true and is checked again the next time the view is created.
        if (AppInstance.getConfiguration().getBoolean("FIRST_LAUNCH", false)) {
            if (AppInstance.NewsHighlightInstance.NewsHeaders != null) {
                AppInstance.getConfiguration().putBoolean("FIRST_LAUNCH", false);
                new ContentDialog(getContext()).showProgress();
            }
        }

        return view;
    }

    private void initApi() {
        // Each feature API is assembled from a Retrofit service, built on the shared Retrofit
        // instance, and that feature's remote provider.
        creditApi = ApiModule.getInstance().provideCreditApi(
                NetworkModule.getInstance().provideCreditService(
                        NetworkModule.getInstance().provideRetrofit()),
                RemoteModule.getInstance().provideCreditRemoteProvider());
        giftApi = ApiModule.getInstance().provideGiftApi(
                NetworkModule.getInstance().provideGiftService(
                        NetworkModule.getInstance().provideRetrofit()),
                RemoteModule.getInstance().provideGiftRemoteProvider());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the preference holder through the application context, which outlives this
        // fragment's activity.
        silentNotificationsPreference = SilentNotificationsPreference.Companion.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("CardView ", "onResume");
        // IsNoDataConnection is set by reloadCardData and lives in AppInstance, so a view built
        // again still shows the no-data banner until a later reload succeeds.
        if (AppInstance.CardFragmentInstance.IsNoDataConnection) {
            no_data_btn.setVisibility(View.VISIBLE);
        }

        // The flag is cleared immediately so the delayed jump to the last page is scheduled only
        // once. Until the first balance answer has built the pager's adapter, it is left for
        // setCardData.
        if (AppInstance.MainViewInstance.ForceAddCard && CardPager.getAdapter() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing getCount(), one past the last index, works because ViewPager clamps
                    // the item to the last page; with 4 pages it lands on index 3.
                    CardPager.setCurrentItem(CardPager.getAdapter().getCount(), true);
                }
            }, 400);
            AppInstance.MainViewInstance.ForceAddCard = false;
        }
    }

    private void loadAnydata() {
        // A non-empty GROUP_TOKEN means a session exists. The three buttons are disabled here and
        // enabled again by setCardData, the gift sequence or the special-card dialog.
        if (!AppInstance.getSession().getString("GROUP_TOKEN", "").equals("")) {
            show_qr_btn.setEnabled(false);
            profile_settings_btn.setEnabled(false);
            verify_special_card_btn.setEnabled(false);

            // A null history cache means nothing has been loaded yet in this app session, so both
            // requests are sent. Otherwise the else branch rebuilds the screen from the cached
            // data with no network call.
            if (AppInstance.CardFragmentInstance.creditHistoriesModels == null) {
                history_btn.setEnabled(false);

                CardModel currentCard = AppInstance.CardFragmentInstance.currentCard;
                if (currentCard != null) {
                    AccountModel account = currentCard.getAccountModel();

                    if (account != null) {
                        // Tags crash reports with the account. The name is joined from whichever
                        // parts exist: first "A" and last "B" gives "A B", a first name alone
                        // gives "A", a last name alone gives "B", and neither gives "".
                        Crashlytics.setUserIdentifier(
                                account.getAccountNumber() != null ? account.getAccountNumber() : ""
                        );
                        Crashlytics.setUserName(
                                account.getFirstName() != null ? (account.getFirstName() + (account.getLastName() != null ? " " + account.getLastName() : "")) : (account.getLastName() != null ? account.getLastName() : "")
                        );
                        Crashlytics.setUserEmail(
                                account.getEmailAddress() != null ? account.getEmailAddress() : ""
                        );
                    }

                    AccountAppController.start(currentCard.getAccountModel());

                    APIConnection.hideAlertOnce();

                    // History for both credit codes, sent with the current card's token. onError
                    // stores an empty list, so the check above treats history as loaded and later
                    // visits skip this request. onFailure offers a reconnect dialog that repeats
                    // the same call with this same callback.
                    creditApi.getCreditsHistory(currentCard.getToken(), "CITYCASH,CITYPOINT", "1", "3", "all", "RequestID", "", new RemoteCallback<ApiResponse<CreditHistoryReturnData>>() {
                        @Override
                        public void onResponse(String action, int returnCode, String errorMessage, ApiResponse<CreditHistoryReturnData> data) {
                            AppInstance.CardFragmentInstance.creditHistoriesModels = data.getReturnData().getCreditHistories();
                            setHistoryAdaptor();
                            history_btn.setEnabled(true);
                        }

                        @Override
                        public void onError(String action, Call<ApiResponse<CreditHistoryReturnData>> call, int statusCode, ErrorResponse errorBody) {
                            AppInstance.CardFragmentInstance.creditHistoriesModels = new ArrayList<>();
                            history_btn.setEnabled(true);
                        }

                        @Override
                        public void onFailure(String action, Call<ApiResponse<CreditHistoryReturnData>> call, Throwable throwable, RemoteHelper<ApiResponse<CreditHistoryReturnData>> remoteHelper, RemoteCallback<ApiResponse<CreditHistoryReturnData>> callback) {
                            remoteHelper.showReconnectDialog(getContext(), action, call, callback);
                        }
                    });

                    // Balances are requested with the group token, not a card token, and the one
                    // credits list returned is given to every real card. The "new" and "special"
                    // placeholder pages are skipped because they carry no balance.
                    creditApi.getCreditBalance(AppInstance.getSession().getString("GROUP_TOKEN", ""), "", "credit_with_account", new RemoteCallback<ApiResponse<CreditsBalanceReturnData>>() {
                        @Override
                        public void onResponse(String action, int returnCode, String errorMessage, ApiResponse<CreditsBalanceReturnData> data) {
                            List<CreditsModel> creditsModels = data.getReturnData().getCredits();

                            if (AppInstance.CardFragmentInstance.Cards != null) {
                                for (int i = 0; i < AppInstance.CardFragmentInstance.Cards.size(); i++) {
                                    if (!AppInstance.CardFragmentInstance.Cards.get(i).getCardNumber().equals("new") && !AppInstance.CardFragmentInstance.Cards.get(i).getCardNumber().equals("special")) {
                                        AppInstance.CardFragmentInstance.Cards.get(i).setCredits(creditsModels);
                                    }
                                }
                            }

                            // Success and error both go on to build the pager, so the cards still
                            // appear without balances. Whichever of the two requests answers
                            // enables history_btn.
                            prepareCardData();
                            history_btn.setEnabled(true);
                        }

                        @Override
                        public void onError(String action, Call<ApiResponse<CreditsBalanceReturnData>> call, int statusCode, ErrorResponse errorBody) {
                            prepareCardData();
                            history_btn.setEnabled(true);
                        }

                        @Override
                        public void onFailure(String action, Call<ApiResponse<CreditsBalanceReturnData>> call, Throwable throwable, RemoteHelper<ApiResponse<CreditsBalanceReturnData>> remoteHelper, RemoteCallback<ApiResponse<CreditsBalanceReturnData>> callback) {
                            remoteHelper.showReconnectDialog(getContext(), action, call, callback);
                        }
                    });
                }
            } else {
                // Cached path: the history list and the pager are rebuilt straight from
                // AppInstance.
                setHistoryAdaptor();
                prepareCardData();
            }

        } else {
            AppInstance.AlertDialog().showAlert(getString(R.string.cannot_find_session), true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending APIConnection requests while the fragment is paused.
        APIConnection.cancelTask();
    }

    private void initView(View view) {
        CardPager = (ViewPager) view.findViewById(R.id.CardPager);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator);

        show_qr_btn = (RelativeLayout) view.findViewById(R.id.show_qr_btn);
        history_btn = (RelativeLayout) view.findViewById(R.id.history_btn);
        verify_special_card_view = (RelativeLayout) view.findViewById(R.id.verify_special_card_view);
        profile_settings_btn = (RelativeLayout) view.findViewById(R.id.profile_settings_btn);

        hide_history_btn = (Button) view.findViewById(R.id.hide_history_btn);
        verify_special_card_btn = (Button) view.findViewById(R.id.verify_special_card_btn);

        show_history_mouth_btn = (RelativeLayout) view.findViewById(R.id.show_history_mouth_btn);
        history_list_view = (RelativeLayout) view.findViewById(R.id.history_list_view);
        detail_view = (RelativeLayout) view.findViewById(R.id.detail_view);

        point_text = (TextView) view.findViewById(R.id.point_text);
        cash_text = (TextView) view.findViewById(R.id.cash_text);
        no_data_btn = (TextView) view.findViewById(R.id.no_data_btn);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        history_ListView = (RecyclerView) view.findViewById(R.id.history_ListView);
        progress_card = (ProgressBar) view.findViewById(R.id.progress_card);
        refresh_btn = (RelativeLayout) view.findViewById(R.id.refresh_btn);

        // A vertical list whose size does not change with its contents, so RecyclerView can skip
        // remeasuring it when rows change.
        history_ListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        history_ListView.setHasFixedSize(true);

        // The add icon is tinted white with SRC_IN, which keeps the icon's shape and replaces its
        // colour; it marks the last indicator dot. Activity.getDrawable needs API 21 or later.
        drawable = getActivity().getDrawable(R.drawable.add_circle_material);
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN));
    }

    private void setActionEvent() {
        show_qr_btn.setOnClickListener(this);
        history_btn.setOnClickListener(this);
        hide_history_btn.setOnClickListener(this);
        profile_settings_btn.setOnClickListener(this);
        verify_special_card_btn.setOnClickListener(this);
        show_history_mouth_btn.setOnClickListener(this);
        refresh_btn.setOnClickListener(this);
        CardPager.getCurrentItem();

        CardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the scroll and positionOffset runs from 0 to
                // 1 toward position + 1. nextCard stays null on the last page, which keeps
                // get(position + 1) inside the list.
                CardModel currentCard = AppInstance.CardFragmentInstance.Cards.get(position);
                CardModel nextCard = null;
                if (position < AppInstance.CardFragmentInstance.Cards.size() - 1)
                    nextCard = AppInstance.CardFragmentInstance.Cards.get(position + 1);

                // Fades the panels while leaving the second-to-last page. A normal card fades its
                // detail panel, e.g. offset 0.25 gives alpha 0.75, and a special card fades the
                // verify panel instead. Between a normal card and a following special card the two
                // cross-fade: offset 0.3 gives detail 0.7 and verify 0.3.
                if (!currentCard.getCardNumber().equals("special") && position == AppInstance.CardFragmentInstance.Cards.size() - 2) {
                    detail_view.setVisibility(View.VISIBLE);
                    detail_view.setAlpha(1 - positionOffset);
                } else if (currentCard.getCardNumber().equals("special") && position == AppInstance.CardFragmentInstance.Cards.size() - 2) {
                    verify_special_card_view.setVisibility(View.VISIBLE);
                    verify_special_card_view.setAlpha(1 - positionOffset);
                } else if (!currentCard.getCardNumber().equals("special") && nextCard != null && nextCard.getCardNumber().equals("special")) {
                    detail_view.setVisibility(View.VISIBLE);
                    verify_special_card_view.setVisibility(View.VISIBLE);
                    detail_view.setAlpha(1 - positionOffset);
                    verify_special_card_view.setAlpha(positionOffset);
                }

                // Both values are zero only when the pager has come to rest on a page. The buttons
                // and panels then match that page's type: the "new" page shows neither panel, a
                // special card shows only the verify panel, and a normal card shows only the
                // detail panel.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    if (currentCard.getCardNumber().equals("new")) {
                        show_qr_btn.setEnabled(false);
                        history_btn.setEnabled(false);
                        verify_special_card_btn.setEnabled(false);

                        detail_view.setVisibility(View.GONE);
                        verify_special_card_view.setVisibility(View.GONE);
                    } else if (currentCard.getCardNumber().equals("special")) {
                        show_qr_btn.setEnabled(false);
                        history_btn.setEnabled(false);
                        verify_special_card_btn.setEnabled(true);

                        detail_view.setVisibility(View.GONE);
                        verify_special_card_view.setVisibility(View.VISIBLE);
                    } else {
                        show_qr_btn.setEnabled(true);
                        history_btn.setEnabled(true);
                        verify_special_card_btn.setEnabled(false);

                        detail_view.setVisibility(View.VISIBLE);
                        verify_special_card_view.setVisibility(View.GONE);
                    }
                } else {
                    // While the pager is moving, all three buttons are disabled so a tap cannot
                    // act on a card that is only half shown.
                    show_qr_btn.setEnabled(false);
                    history_btn.setEnabled(false);
                    verify_special_card_btn.setEnabled(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // For a normal card this updates the balances and currentCard; the "new" and
                // "special" pages leave both unchanged.
                setCardDataViewForPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                lastIndicator.setBackground(drawable);
            }
        });
    }

    /**
     * A new adapter is made on every call, so each reload rebuilds the pages from the current
     * Cards list. indicator.setViewPager makes one dot per page, which is why the child at
     * getCount() - 1 is the last page's dot.
     */
    private void setCardData() {
        progress_card.setVisibility(View.GONE);
        adaptor = new CardPagerAdaptor(getFragmentManager());
        CardPager.setAdapter(adaptor);
        indicator.setViewPager(CardPager);
        lastIndicator = indicator.getChildAt(adaptor.getCount() - 1);
        lastIndicator.setBackground(drawable);

        // currentCard is first taken from the shown page. setCardDataViewForPosition(0) then fills
        // the balances from page 0 and, if page 0 is a normal card, makes that card currentCard
        // instead.
        AppInstance.CardFragmentInstance.currentCard = AppInstance.CardFragmentInstance.Cards.get(CardPager.getCurrentItem());
        AppInstance.CardFragmentInstance.currentCardPosition = CardPager.getCurrentItem();

        setCardDataViewForPosition(0);

        // While IsCheckGift is true, the buttons stay disabled until the gift sequence finishes;
        // otherwise they are enabled at once.
        if (AppInstance.CardFragmentInstance.IsCheckGift) {
            checkGift();
        } else {
            show_qr_btn.setEnabled(true);
            profile_settings_btn.setEnabled(true);
            verify_special_card_btn.setEnabled(true);
        }

        // ForceAddCard is handled here and in onResume once the adapter is set. Whichever runs
        // first clears it, so the jump happens once.
        if (AppInstance.MainViewInstance.ForceAddCard) {
            Log.i("CardView ", "slide to put card + " + String.valueOf(CardPager.getAdapter().getCount()));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CardPager.setCurrentItem(CardPager.getAdapter().getCount(), true);
                }
            }, 400);
            AppInstance.MainViewInstance.ForceAddCard = false;
        }

        // Runs the QR button's own click path, including its PIN check, and clears the flag so the
        // forced top-up happens once.
        if (AppInstance.MainViewInstance.ForceTopUp) {
            show_qr_btn.performClick();
            AppInstance.MainViewInstance.ForceTopUp = false;
        }


    }

    private void setCardDataViewForPosition(int position) {
        // Positions outside the Cards list are ignored. The "new" and "special" pages change
        // nothing here; the page listener handles their panels.
        if (position < AppInstance.CardFragmentInstance.Cards.size()) {
            CardModel currentCard = AppInstance.CardFragmentInstance.Cards.get(position);

            if (!currentCard.getCardNumber().equals("new")) {
                if (!currentCard.getCardNumber().equals("special")) {
                    verify_special_card_btn.setEnabled(false);
                    detail_view.setVisibility(View.VISIBLE);
                    verify_special_card_view.setVisibility(View.GONE);

                    AppInstance.CardFragmentInstance.currentCard = currentCard;

                    // Fills the cash text with amount and unit and the point text with the amount
                    // only; for example a CITYCASH entry with display amount "50" and unit "U"
                    // shows "50 U". Other credit codes are ignored, and a card with null credits
                    // keeps the texts of the previous card.
                    if (currentCard.getCredits() != null) {
                        List<CreditsModel> creditsModels = currentCard.getCredits();

                        for (int i = 0; i < creditsModels.size(); i++) {
                            if (creditsModels.get(i).getCreditCode().equals("CITYCASH")) {
                                cash_text.setText(creditsModels.get(i).getCreditAmountForDisplay() + " " + creditsModels.get(i).getCreditNameofUnit());
                            } else if (creditsModels.get(i).getCreditCode().equals("CITYPOINT")) {
                                point_text.setText(creditsModels.get(i).getCreditAmountForDisplay());
                            }
                        }
                    }
                }
            }
        }
    }

    private void setHistoryAdaptor() {
        // The list shows whatever AppInstance holds at call time, so this must be called again
        // after each history update.
        CreditHistoryAdapter creditHistoryAdapter = new CreditHistoryAdapter(AppInstance.CardFragmentInstance.creditHistoriesModels);
        creditHistoryAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        history_ListView.setAdapter(creditHistoryAdapter);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide_history_btn:
                // Making the list INVISIBLE keeps its space while the scroll view moves to the
                // top. It is collapsed to GONE 50 ms later so the content does not jump during the
                // scroll.
                history_list_view.setVisibility(View.INVISIBLE);
                history_btn.setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        history_list_view.setVisibility(View.GONE);
                    }
                }, 50);
                break;
            case R.id.history_btn:
                history_list_view.setVisibility(View.VISIBLE);
                history_btn.setVisibility(View.GONE);
                // The 350 ms delay lets the newly shown list lay out, so scrolling to the bottom
                // reaches its real end.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 350);
                break;
            case R.id.profile_settings_btn:
                Log.i("TEST", "profile_settings_btn perform click");
                // Opens settings and finishes the host activity, so going back does not return to
                // this screen.
                getActivity().startActivity(new Intent(getActivity(), ProfileAndSettingsMain.class));
                getActivity().finish();
                break;
            case R.id.show_qr_btn:
                // Only LOW_SECURITY asks for a PIN, and only after the QR access time has expired;
                // a settings value that is missing counts as MID_SECURITY and skips the PIN. A
                // correct PIN records a new access time, so later taps inside that window go
                // straight to the QR screen. The host activity must be a MainView.
                if (AppInstance.getConfiguration().getInt("SECURITY_SETTING", Configuration.MID_SECURITY) == Configuration.LOW_SECURITY) {
                    if (AppInstance.getConfiguration().isQRAccessTimeOut()) {
                        PINAccessDialog dialog = PINAccessDialog.newInstanceForQRAccess();
                        dialog.show(getActivity().getSupportFragmentManager(), "");
                        dialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
                            @Override
                            public void onVerifyPINSuccess(String pin) {
                                AppInstance.getConfiguration().setQRAccessDateTime();
                                ((MainView) getActivity()).callQRCodePayTopup();
                            }
                        });
                    } else {
                        ((MainView) getActivity()).callQRCodePayTopup();
                    }
                } else {
                    ((MainView) getActivity()).callQRCodePayTopup();
                }
                break;
            case R.id.refresh_btn:
                Util.hideKeybroad(getActivity());
                APIConnection.cancelTask();
                // Setting IsCheckGift makes the setCardData call after the reload run the gift
                // check again.
                AppInstance.CardFragmentInstance.IsCheckGift = true;
                reloadCardData();
                break;
            case R.id.verify_special_card_btn:
                Util.hideKeybroad(getActivity());
                // The screen reads the offer of currentCard, so it must be the special page shown.
                AppInstance.CardFragmentInstance.currentCard = AppInstance.CardFragmentInstance.Cards.get(CardPager.getCurrentItem());
                getActivity().startActivity(new Intent(getActivity(), VerificationSpecialCard.class));
                getActivity().finish();
                break;
            case R.id.show_history_mouth_btn:
                Util.hideKeybroad(getActivity());
                // Uses the older API with this fragment as the callback. The answer is handled
                // under "GetHistoryByMonth" in callbackAPI, which then opens the history screen.
                APIConnection.GetHistoryByMonth(AppInstance.CardFragmentInstance.currentCard.getToken(), "CITYCASH,CITYPOINT", "12", "charge", this);
                break;
        }
    }

    private void checkGift() {

        // Requests the gift list for the current card's token with the shown filter and paging
        // arguments.
        giftApi.getGiftReceiveList(AppInstance.CardFragmentInstance.currentCard.getToken(), "receive-ShopCode=GIFTMONEY", "1", "1000", new RemoteCallback<ApiResponse<GiftReceiveReturnData>>() {
            @Override
            public void onResponse(String action, int returnCode, String errorMessage, ApiResponse<GiftReceiveReturnData> data) {
                // IsCheckGift is cleared in all three outcomes so the next setCardData does not
                // start the check again.
                AppInstance.CardFragmentInstance.IsCheckGift = false;
                giftReceivesModels = data.getReturnData().getGiftReceives();
                GiftReceivePosition = 0;

                // Keeps only gifts with status "New". Removing through the iterator avoids the
                // ConcurrentModificationException a remove on the list would cause inside the
                // loop.
                Iterator<GiftReceivesModel> modelIterator = giftReceivesModels.iterator();
                while (modelIterator.hasNext()){
                    if (!modelIterator.next().getShopCartNotiStatus().equals("New")){
                        modelIterator.remove();
                    }
                }

                showSentGiftSuccessDialog();
            }

            @Override
            public void onError(String action, Call<ApiResponse<GiftReceiveReturnData>> call, int statusCode, ErrorResponse errorBody) {
                AppInstance.CardFragmentInstance.IsCheckGift = false;
                // Without a gift list, the special-card dialog is offered if any special cards
                // exist; that method also enables the buttons, otherwise they are enabled here.
                if (AppInstance.CardFragmentInstance.CardSpecials != null && AppInstance.CardFragmentInstance.CardSpecials.size() > 0) {
                    showGetSpecialCardDialog();
                } else {
                    show_qr_btn.setEnabled(true);
                    profile_settings_btn.setEnabled(true);
                    verify_special_card_btn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String action, Call<ApiResponse<GiftReceiveReturnData>> call, Throwable throwable, RemoteHelper<ApiResponse<GiftReceiveReturnData>> remoteHelper, RemoteCallback<ApiResponse<GiftReceiveReturnData>> callback) {
                AppInstance.CardFragmentInstance.IsCheckGift = false;
                // The retry lands back here, and its answer enables the buttons again.
                remoteHelper.showReconnectDialog(getContext(), action, call, callback);
            }
        });
    }

    private void prepareCardData() {
        // A null Cards list triggers a reload, and that reload calls this method again when it
        // succeeds. An empty list leaves the progress bar showing and builds no pager.
        if (AppInstance.CardFragmentInstance.Cards != null) {
            if (AppInstance.CardFragmentInstance.Cards.size() > 0) {
                setCardData();
            }
        } else {
            reloadCardData();
        }
    }

    private void clearOffersCache() {
        AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "");
        AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
    }

    private void clearNotificationCache() {
        if (AppInstance.SocialInstance.socialNotificationList != null) {
            AppInstance.SocialInstance.socialNotificationList.clear();
        }
    }

    private void reloadCardData() {
        // The callback checks errorType -8888 to set the no-data flag and banner; any other value
        // counts as success and updates the screen.
        AppInstance.reloadCardData((errorType, data) -> {
            if (errorType == -8888) {
                AppInstance.CardFragmentInstance.IsNoDataConnection = true;
                no_data_btn.setVisibility(View.VISIBLE);
            } else {
                AppInstance.CardFragmentInstance.IsNoDataConnection = false;
                no_data_btn.setVisibility(View.GONE);

                // Clear Notification cache
                clearNotificationCache();

                // Clear offers cache
                clearOffersCache();

                prepareCardData();

                // Runs after prepareCardData because prepareCardData may change currentCard, and
                // the history is requested with currentCard's token.
                reloadHistory();
            }
        });
    }

    private void reloadHistory() {
        // GetCreditsHistory
        ApiConnection.getCreditsHistory(AppInstance.CardFragmentInstance.currentCard.getToken(), "CITYCASH,CITYPOINT", "1", "3", "all", "RequestID", "", true, new RemoteCallback<ApiResponse<CreditHistoryReturnData>>() {
            @Override
            public void onResponse(String action, int returnCode, String errorMessage, ApiResponse<CreditHistoryReturnData> data) {
                // Only return code 1 replaces the cached history; errors and failures are dropped
                // and the old list stays on screen.
                if (data.getReturnCode() == 1) {
                    AppInstance.CardFragmentInstance.creditHistoriesModels = data.getReturnData().getCreditHistories();
                    setHistoryAdaptor();
                }
            }

            @Override
            public void onError(String action, Call<ApiResponse<CreditHistoryReturnData>> call, int statusCode, ErrorResponse errorBody) {

            }

            @Override
            public void onFailure(String action, Call<ApiResponse<CreditHistoryReturnData>> call, Throwable throwable, RemoteHelper<ApiResponse<CreditHistoryReturnData>> remoteHelper, RemoteCallback<ApiResponse<CreditHistoryReturnData>> callback) {

            }
        });
    }

    @Override
    public void callbackAPI(String api, int returnCode, String errorMessage, JSONObject data) {
        // Answers with return code -50100 are ignored completely, before any case is looked at.
        if (returnCode != -50100) {
            try {
                switch (api) {
                    case "CardGetWithToken":
                        // Stores the login data, rebuilds Cards from storage, then rebuilds the
                        // pager. Failures show the server's message, with the extra flag only for
                        // -18000.
                        if (returnCode == 1) {
                            AppInstance.getSession().setLoginData(data);
                            AppInstance.getSession().setCardsFromStorage();
                            prepareCardData();
                        } else if (returnCode == -18000) {
                            AppInstance.AlertDialog().showAlertWithIcon(errorMessage, "FAIL", true);
                        } else {
                            AppInstance.AlertDialog().showAlertWithIcon(errorMessage, "FAIL");
                        }
                        break;
                    case "GetCreditsHistory":
                        if (returnCode == 1) {
                            // Each array entry is converted with Gson into a history model, and
                            // the result replaces the cached list.
                            List<CreditHistoriesModel> creditHistories = new ArrayList<>();
                            Gson gson = new Gson();
                            JSONArray jsonArray = data.getJSONArray("CreditHistories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject JTran = jsonArray.getJSONObject(i);
                                creditHistories.add(gson.fromJson(JTran.toString(), CreditHistoriesModel.class));
                            }

                            AppInstance.CardFragmentInstance.creditHistoriesModels = creditHistories;
                            setHistoryAdaptor();
                        }
                        break;
                    case "GetGiftReceiveList":
                        // Older-API path for the gift list. It keeps only "New" gifts and starts
                        // the same redeem sequence as checkGift, and on a JSON error it enables
                        // the buttons so the screen does not stay locked.
                        AppInstance.CardFragmentInstance.IsCheckGift = false;
                        if (returnCode == 1) {
                            giftReceivesModels = new ArrayList<>();
                            GiftReceivePosition = 0;
                            try {
                                JSONArray jsonArray = data.getJSONArray("GiftReceives");
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject gift = jsonArray.getJSONObject(i);
                                    if (gift.getString("ShopCartNotiStatus").equals("New")) {
                                        giftReceivesModels.add(gson.fromJson(gift.toString(), GiftReceivesModel.class));
                                    }
                                }
                                showSentGiftSuccessDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                show_qr_btn.setEnabled(true);
                                profile_settings_btn.setEnabled(true);
                                verify_special_card_btn.setEnabled(true);
                            }
                        } else {
                            if (AppInstance.CardFragmentInstance.CardSpecials != null && AppInstance.CardFragmentInstance.CardSpecials.size() > 0) {
                                showGetSpecialCardDialog();
                            } else {
                                show_qr_btn.setEnabled(true);
                                profile_settings_btn.setEnabled(true);
                                verify_special_card_btn.setEnabled(true);
                            }
                        }
                        break;
                    case "GetHistoryByMonth":
                        if (returnCode == 1) {
                            Gson gson = new Gson();

                            // A fresh list replaces the previous months. If parsing fails partway,
                            // the entries read so far are kept and the history screen still opens.
                            AppInstance.HistoryInstance.HistoryMonthModels = new ArrayList<>();

                            try {
                                JSONArray jsonArray = data.getJSONArray("HistoryOfMonth");
                                Log.i("TEST TEST", String.valueOf(jsonArray.length()));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject JTran = jsonArray.getJSONObject(i);
                                    AppInstance.HistoryInstance.HistoryMonthModels.add(gson.fromJson(JTran.toString(), HistoryMonthModel.class));
                                    Log.i("TEST TEST", jsonArray.getJSONObject(i).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            startActivity(new Intent(getActivity(), HistoryMain.class));
                            getActivity().finish();
                        } else if (returnCode == -18000) {
                            AppInstance.AlertDialog().showAlertWithIcon(errorMessage, "FAIL", true);
                        } else {
                            AppInstance.AlertDialog().showAlertWithIcon(errorMessage, "FAIL");
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables the buttons in any case. The dialog shows only while ShowSpecialCard is true, and
     * the flag is cleared before showing it, so it appears once until something sets the flag
     * again.
     */
    public void showGetSpecialCardDialog() {
        show_qr_btn.setEnabled(true);
        profile_settings_btn.setEnabled(true);
        verify_special_card_btn.setEnabled(true);
        if (AppInstance.CardFragmentInstance.CardSpecials != null && AppInstance.CardFragmentInstance.CardSpecials.size() > 0) {
            if (AppInstance.CardFragmentInstance.ShowSpecialCard) {
                AppInstance.CardFragmentInstance.ShowSpecialCard = false;
                // The dialog gets the number of special cards and the first one.
                GiftSuccessDialog dialog = new GiftSuccessDialog(getContext(), R.style.SentGiftDialogTheme, false, "Special Card", "", AppInstance.CardFragmentInstance.CardSpecials.size(), AppInstance.CardFragmentInstance.CardSpecials.get(0));
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // After the dialog is cancelled, waits 200 ms and moves the pager to the
                        // first "special" page; if no such page exists, the pager stays where it
                        // is.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < AppInstance.CardFragmentInstance.Cards.size(); i++) {
                                    if (AppInstance.CardFragmentInstance.Cards.get(i).getCardNumber().equals("special")) {
                                        CardPager.setCurrentItem(i, true);
                                        break;
                                    }
                                }

                            }
                        }, 200);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Index of the next gift in giftReceivesModels; it is reset to 0 whenever a new gift list
     * arrives.
     */
    int GiftReceivePosition = 0;

    /**
     * Redeems the gift at GiftReceivePosition, shows its dialog, and advances only when that
     * dialog is cancelled. The gifts are therefore handled one at a time, each waiting for the
     * previous dialog. A gift the server refuses to redeem (a return code other than 1 and
     * -50100) shows nothing and is passed over.
     * Once the index passes the end of the list, the buttons are enabled again, card data is
     * reloaded and the special-card dialog is offered.
     */
    public void showSentGiftSuccessDialog() {

        if (GiftReceivePosition < giftReceivesModels.size()) {
            GiftReceivesModel model = giftReceivesModels.get(GiftReceivePosition);
            // The amount is parsed as a decimal but shown as a whole number; "150.75" shows as
            // 150.
            Double amount = Double.parseDouble(model.getTotalAmount());
            String senderName = model.getGiftSenderName();
            String senderMesage = model.getDisplaySendMessage();

            // Redeems the gift with its shop-cart ID, approve code and reference, sent with the
            // current card's token.
            APIConnection.ReceiveGift(
                    AppInstance.CardFragmentInstance.currentCard.getToken(),
                    String.valueOf(model.getShopCartID()),
                    model.getApproveCode(),
                    model.getShopCartRef(),
                    new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String api, int returnCode, String errorMessage, JSONObject dataResponse) {
                            // An answer of -50100 does nothing here: the index does not move and
                            // no dialog is shown.
                            if (returnCode != -50100) {
                                if (returnCode == 1) {
                                    GiftSuccessDialog dialog = new GiftSuccessDialog(getContext(), R.style.SentGiftDialogTheme, false, senderMesage, senderName, amount.intValue());
                                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // The next gift is handled 200 ms after the dialog is
                                            // cancelled, so one dialog closes before the next one
                                            // opens.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GiftReceivePosition += 1;
                                                    showSentGiftSuccessDialog();
                                                }
                                            }, 200);
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    GiftReceivePosition += 1;
                                    showSentGiftSuccessDialog();
                                }
                            }
                        }
                    }
            );
        } else {
            // IsCheckGift was cleared when the gift list arrived, so the setCardData call after
            // this reload does not start another gift check. The reload also brings in the
            // balances changed by the redeemed gifts.
            show_qr_btn.setEnabled(true);
            profile_settings_btn.setEnabled(true);
            verify_special_card_btn.setEnabled(true);

            reloadCardData();

            if (AppInstance.CardFragmentInstance.CardSpecials != null && AppInstance.CardFragmentInstance.CardSpecials.size() > 0) {
                showGetSpecialCardDialog();
            }
        }
    }

}
