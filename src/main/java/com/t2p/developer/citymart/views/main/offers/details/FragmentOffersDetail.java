/*
 * Shows the full details of one offer, handed in as an OffersItem through the fragment's
 * arguments. setDetail first draws the details from a per-promotion JSON cache held in the app
 * configuration, then asks the server for them again. initialDetailsData lays out the HTML text,
 * image, action button, coupon list and store-value list, and saves a server response back into
 * that cache. The action button's behaviour depends on the header's NewsType. Its redeem-style
 * types ask for a PIN and then call acceptPrivilege, which chains a purchase and a payment call.
 * refreshPage empties both offer caches and reloads, and runs after a pull-down, a successful
 * payment or a return from the coupon screen.
 */
package com.t2p.developer.citymart.views.main.offers.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.collect.ComparisonChain;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.DeepLinkResultCode;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.controller.utils.dialog.ProgressBarDialog;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CouponsItem;
import com.t2p.developer.citymart.model.OffersItem;
import com.t2p.developer.citymart.model.PrivilegeItem;
import com.t2p.developer.citymart.views.main.offers.details.coupon.OffersCouponActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import timber.log.Timber;

public class FragmentOffersDetail extends Fragment
{

    /**
     * Request code for the coupon screen; onActivityResult reloads the page whenever this code
     * comes back, whatever result code the screen set.
     */
    private static final int REQUEST_USE_COUPON = 1001;
    private OffersItem offersItem;
    private TextView offers_detail_product;
    private TextView offers_detail_title;
    private View offers_detail_privilege_desc_container;
    private TextView offers_detail_privilege_desc_text;
    private View offers_coupons_container;
    private View offers_coupons_choose;
    private RecyclerView offers_coupons_list;
    private WebView offers_detail_desc;
    private TextView offers_detail_desc_status;
    private TextView offers_detail_link_btn_status;
    private ImageView offers_image;
    private JSONObject newsDetail;
    private Button offers_detail_link_btn;
    private JSONObject newsHeader;
    private RecyclerView offers_privilege_list;
    private View offers_privilege;
    private NestedScrollView offers_detail_scroll_view;
    private Button back_btn;
    private List<CouponsItem> couponsList;
    private OfferCouponsListAdapter offerCouponsListAdapter;
    private OfferPrivilegeListAdapter offerPrivilegeListAdapter;
    private List<PrivilegeItem> privilegeList;
    /**
     * Maps a promotion id string to the raw JSON text of its last server response; the whole map
     * is stored as one Gson string under OFFERS_PROMOTION_DETAILS_CACHE, so every promotion's
     * entry lives in that one value.
     */
    private HashMap<String, String> cacheHashMap;
    ProgressBarDialog progressBarDialog;
    Gson gson = new Gson();
    /**
     * The three limit fields are filled only when a response has both a forward link and a
     * LimitPurchase object, and the button click reads them again later.
     */
    boolean isHasLimit;
    float limitValue;
    int limitUsed;
    private JSONObject limitPurchase;
    private SwipeRefreshLayout offers_detail_refresh;

    /**
     * Stores the item under the "offersItem" key that onCreate reads back, so fragments built with
     * the plain constructor would have no arguments for onCreate to unwrap.
     */
    public static FragmentOffersDetail getInstance(OffersItem offersItem)
    {
        FragmentOffersDetail fragmentOffersDetail = new FragmentOffersDetail();
        Bundle bundle = new Bundle();
        bundle.putParcelable("offersItem", Parcels.wrap(offersItem));
        fragmentOffersDetail.setArguments(bundle);
        return fragmentOffersDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        offersItem = Parcels.unwrap(getArguments().getParcelable("offersItem"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_offers_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initView ends by calling setDetail, so every view must be bound before the first render,
        // and listeners are attached afterwards.
        initView(view);
        setEvent();
    }

    private void initView(View view)
    {
        offers_detail_product = view.findViewById(R.id.offers_detail_product);
        offers_detail_title = view.findViewById(R.id.offers_detail_title);
        offers_detail_refresh = view.findViewById(R.id.offers_detail_refresh);
        offers_detail_privilege_desc_container = view.findViewById(R.id.offers_detail_privilege_desc_container);
        offers_detail_privilege_desc_text = view.findViewById(R.id.offers_detail_privilege_desc_text);
        offers_detail_desc = view.findViewById(R.id.offers_detail_desc);
        offers_detail_desc_status = view.findViewById(R.id.offers_detail_desc_status);
        offers_detail_link_btn = view.findViewById(R.id.offers_detail_link_btn);
        offers_detail_link_btn_status = view.findViewById(R.id.offers_detail_link_btn_status);
        offers_privilege = view.findViewById(R.id.offers_privilege);
        offers_privilege_list = view.findViewById(R.id.offers_privilege_list);
        offers_coupons_choose = view.findViewById(R.id.offers_coupons_choose);
        offers_coupons_container = view.findViewById(R.id.offers_coupons_container);
        offers_coupons_list = view.findViewById(R.id.offers_coupons_list);
        offers_image = view.findViewById(R.id.offers_image);
        offers_detail_scroll_view = view.findViewById(R.id.offers_detail_scroll_view);
        back_btn = view.findViewById(R.id.back_btn);
        // Shown and hidden around the purchase calls in acceptPrivilege.
        progressBarDialog = new ProgressBarDialog(getContext());

        offers_detail_refresh.setColorSchemeResources(R.color.colorPrimary_soft, R.color.colorPrimary_60_per, R.color.colorPrimary_20_per);

        // Both lists are created once per view and then cleared and refilled on every render,
        // while each new adapter receives these same list objects.
        couponsList = new ArrayList<>();
        privilegeList = new ArrayList<>();
        offers_detail_title.setText(offersItem.getPromotionTitle());
        offers_detail_product.setText(offersItem.getProductName());

        setDetail();

    }

    private void setEvent()
    {
        back_btn.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        // A pull-down goes through refreshPage, so it empties the caches and does not just fetch
        // again.
        offers_detail_refresh.setOnRefreshListener(this::refreshPage);
    }


    private void setDetail()
    {
        // check cache
        String detailCache = AppInstance.getConfiguration().getString("OFFERS_PROMOTION_DETAILS_CACHE", "");
        // The anonymous TypeToken subclass keeps the generic map type, which Gson needs to build a
        // HashMap<String, String> rather than a raw map.
        Type type = new TypeToken<HashMap<String, String>>()
        {
        }.getType();
        // Gson returns null for an empty string, which is both the default here and what
        // refreshPage writes, so only the first load or a load after a refresh shows the spinner.
        cacheHashMap = gson.fromJson(detailCache, type);
        if (cacheHashMap == null)
        {
            cacheHashMap = new HashMap<String, String>();
            offers_detail_refresh.setRefreshing(true);
        }
        try
        {
            // A cached response is drawn at once with isCache true, so it is not written back; the
            // server reply below then redraws the same views.
            if (cacheHashMap.get(offersItem.getPromotionId().toString()) != null)
            {
                JSONObject object = new JSONObject(cacheHashMap.get(offersItem.getPromotionId().toString()));
                initialDetailsData(object, true);
            }
        }
        catch (JSONException e)
        {
            // A cached entry that no longer parses only stops the spinner; the server request
            // below is still sent.
            offers_detail_refresh.setRefreshing(false);
            e.printStackTrace();
        }

        APIConnection.hideAlertOnce();
        String token = AppInstance.CardFragmentInstance.currentCard.getToken();
        APIConnection.GetNewsDetail(token, offersItem.getPromotionId(), "json", new APIConnection.CallbackAPI()
        {
            @Override
            public void callbackAPI(String tag, int resultCode, String resultMessage, JSONObject object)
            {
                // The spinner stops for every result code. Only code 1 draws and caches the reply,
                // -18000 shows the server's message, and -50100 or any other code changes nothing
                // on screen.
                offers_detail_refresh.setRefreshing(false);
                switch (resultCode)
                {
                    case -50100:
                        break;
                    case 1:
                        initialDetailsData(object, false);
                        break;
                    case -18000:
                        AppInstance.AlertDialog().showAlert(resultMessage, true);
                        break;
                }
            }
        });

    }

    /**
     * Expects NewsDetail with NewsHeader and Content, and may read Images, LimitPurchase, Coupon
     * and StoreValue. A JSONException skips every later step, including the cache write at the
     * end.
     */
    public void initialDetailsData(JSONObject response, boolean isCache)
    {
        try
        {

            newsDetail = response.getJSONObject("NewsDetail");
            newsHeader = newsDetail.getJSONObject("NewsHeader");
            if (newsDetail.getString("Content").length() != 0)
            {
                offers_detail_desc_status.setVisibility(View.GONE);
                // The HTML is loaded with an empty base URL and JavaScript turned on.
                offers_detail_desc.getSettings().setJavaScriptEnabled(true);
                offers_detail_desc.loadDataWithBaseURL("",
                        newsDetail.getString("Content"), "text/html", "UTF-8", "");
            }
            else
            {
                offers_detail_desc_status.setVisibility(View.VISIBLE);
                offers_detail_desc.setVisibility(View.GONE);
            }
            if (!response.isNull("Images"))
            {
                // Only the first image of the array is loaded.
                String imagePath = response.getJSONArray("Images").getString(0);
                Glide.with(getContext()).load(imagePath).into(offers_image);
            }
            // Kept in a final local so that the click listener below, which may run much later,
            // switches on this render's type.
            final String type = newsHeader.getString("NewsType");
            // The button appears only when both the link and its label are present and non-empty;
            // otherwise it is hidden in the else branch below.
            if (!newsHeader.isNull("ForwardLinkCommand") && !newsHeader.isNull("ForwardLinkDisplay") && !newsHeader.getString("ForwardLinkCommand").isEmpty() && !newsHeader.getString("ForwardLinkDisplay").isEmpty())
            {
                String fwdLink = newsHeader.getString("ForwardLinkCommand");
                String buttonText = newsHeader.getString("ForwardLinkDisplay");
                // Dots are removed from the label, so "Redeem now." becomes "Redeem now".
                offers_detail_link_btn.setText(buttonText.replace(".", ""));
                offers_detail_link_btn.setVisibility(View.VISIBLE);
                if (!response.isNull("LimitPurchase"))
                {
                    limitPurchase = response.getJSONObject("LimitPurchase");
                    isHasLimit = limitPurchase.getBoolean("IsHasLimit");
                    // LimitValue arrives as a string and is parsed to a float, then compared with
                    // the int count of uses. For example, LimitValue "3" and LimitUsed 3 give 3 >=
                    // 3.0, so the button is swapped for the limit-reached text.
                    limitValue = Float.parseFloat(limitPurchase.getString("LimitValue"));
                    limitUsed = limitPurchase.getInt("LimitUsed");
                    if (isHasLimit)
                    {
                        if (limitUsed >= limitValue)
                        {
                            offers_detail_link_btn.setVisibility(View.GONE);
                            offers_detail_link_btn_status.setVisibility(View.VISIBLE);
                            offers_detail_link_btn_status.setText(getString(R.string.offers_privilege_limit_reached));
                        }
                        else
                        {
                            offers_detail_link_btn.setVisibility(View.VISIBLE);
                            offers_detail_link_btn_status.setVisibility(View.GONE);
                        }
                    }
                }


                // Each render sets a new listener that replaces the previous one, so a click uses
                // the type and link from the latest response.
                offers_detail_link_btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The type is lower-cased first, so "StoreValue" matches "storevalue". Any
                        // unlisted type, and the cases that only break, does nothing on click.
                        switch (type.toLowerCase())
                        {
                            case "addcard":
                                // The hosting activity finishes with a deep-link result code, so
                                // whatever started it decides where to go next.
                                getActivity().setResult(DeepLinkResultCode.ADD_CARD.getValue());
                                getActivity().finish();
                                break;
                            case "promotion":
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                if (fwdLink.startsWith("http://") || fwdLink.startsWith("https://"))
                                {
                                    i.setData(Uri.parse(fwdLink));
                                }
                                else
                                {
                                    i.setData(Uri.parse("http://" + fwdLink));
                                }
                                startActivity(i);
                                break;
                            case "give":

                                break;
                            case "redeem":
                            case "coupon":
                            case "storevalue":
                                // The limit is checked again at click time using the fields from
                                // the latest response.
                                if (isHasLimit && limitUsed >= limitValue)
                                {
                                    progressBarDialog.hideProgress();
                                    new AlertDialog(getContext()).showAlert(getString(R.string.offers_privilege_limit_reached));
                                }

                                else
                                {
                                    // The reward item id is the last path segment of the link, so
                                    // "reward/item/42" gives "42". A trailing slash gives the
                                    // segment before it, because split drops trailing empty
                                    // strings.
                                    String[] tokens = fwdLink.split("/");
                                    String rewardItemID = tokens[tokens.length - 1];
                                    // acceptPrivilege runs only after the PIN dialog reports
                                    // success, and it receives the encrypted PIN from that dialog.
                                    PINAccessDialog pinAccessDialog = PINAccessDialog.newInstanceForConfirmPayment(getString(R.string.send_gift_confirm_enter_pin));
                                    pinAccessDialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener()
                                    {
                                        @Override
                                        public void onVerifyPINSuccess(String pinEncryption)
                                        {
                                            acceptPrivilege(rewardItemID, pinEncryption);
                                        }
                                    });
                                    pinAccessDialog.show(getActivity().getSupportFragmentManager(), "");
                                }
                                break;
                            case "promotionuse":
                                break;
                            case "transfer":
                                break;
                            case "shop":
                                getActivity().setResult(DeepLinkResultCode.SHOP.getValue());
                                getActivity().finish();
                                break;
                            case "topup":
                                getActivity().setResult(DeepLinkResultCode.TOP_UP.getValue());
                                getActivity().finish();
                                break;
                            case "none":
                                break;

                        }
                    }
                });
                // The product detail text is shown only when the forward-link button is, because
                // this check sits inside that branch.
                if (!newsHeader.isNull("ProductDetail"))
                {
                    offers_detail_privilege_desc_container.setVisibility(View.VISIBLE);
                    offers_detail_privilege_desc_text.setText(newsHeader.getString("ProductDetail"));
                }
            }
            else
            {
                offers_detail_link_btn.setVisibility(View.GONE);
            }
            // If Coupon or its CouponList is null, the list and adapter from an earlier render are
            // left unchanged.
            if (!response.isNull("Coupon"))
            {
                JSONObject coupon = response.getJSONObject("Coupon");
                if (!coupon.isNull("CouponList"))
                {
                    // Clearing first stops the server render from adding its coupons after the
                    // ones already drawn from the cache.
                    if (couponsList != null)
                        couponsList.clear();

                    JSONArray couponVal = coupon.getJSONArray("CouponList");
                    // if has coupon
                    if (couponVal.length() > 0)
                    {
                        Timber.i("show coupon");
                        offers_coupons_choose.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        offers_coupons_choose.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < couponVal.length(); i++)
                    {
                        CouponsItem couponsItem = new CouponsItem(couponVal.getJSONObject(i));
                        couponsList.add(couponsItem);
                    }

                    // Coupons are ordered by status and then by id, both in their natural order,
                    // through a Guava ComparisonChain.
                    Collections.sort(couponsList, new Comparator<CouponsItem>()
                    {
                        @Override
                        public int compare(CouponsItem couponsItem, CouponsItem t1)
                        {
                            return ComparisonChain.start()
                                    .compare(couponsItem.getCouponStatus(), t1.getCouponStatus())
                                    .compare(couponsItem.getCouponID(), t1.getCouponID()).result();
                        }
                    });

                    // A row click opens the coupon screen only for an unused coupon. Both caches
                    // are emptied first, so the reload that follows its return fetches fresh data.
                    offerCouponsListAdapter = new OfferCouponsListAdapter(getContext(), couponsList, new OfferCouponsListAdapter.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(View v, int position)
                        {
                            if (!couponsList.get(position).isUsed())
                            {
                                AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
                                AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");
                                Intent couponIntent = new Intent(getActivity(), OffersCouponActivity.class);
                                couponIntent.putExtra("couponsItem", Parcels.wrap(couponsList.get(position)));
                                startActivityForResult(couponIntent, REQUEST_USE_COUPON);
                            }
                        }
                    });

                    // Vertical scrolling is turned off so the list lays out at full height and
                    // scrolls with the enclosing NestedScrollView.
                    LinearLayoutManager couponLayoutManager = new LinearLayoutManager(getContext())
                    {
                        @Override
                        public boolean canScrollVertically()
                        {
                            return false;
                        }
                    };
                    offers_coupons_list.setLayoutManager(couponLayoutManager);
                    offers_coupons_list.setAdapter(offerCouponsListAdapter);
                }
            }

            if (!response.isNull("StoreValue"))
            {
                // Cleared for the same reason as the coupon list: a cache render followed by a
                // server render would otherwise double the entries.
                if (privilegeList != null)
                    privilegeList.clear();
                JSONObject storeValue = response.getJSONObject("StoreValue");
                // The section shows only when IsHasStoreValue is true and StoreValueList has at
                // least one entry; a missing StoreValue, a false flag or an empty list hides it.
                if (storeValue.getBoolean("IsHasStoreValue"))
                {
                    offers_privilege.setVisibility(View.VISIBLE);
                    JSONArray storeValueList = storeValue.getJSONArray("StoreValueList");
                    if (storeValueList.length() > 0)
                    {
                        offers_privilege.setVisibility(View.VISIBLE);
                        for (int i = 0; i < storeValueList.length(); i++)
                        {
                            // Each entry is turned back into JSON text and mapped field by field
                            // into a PrivilegeItem by Gson.
                            PrivilegeItem privilegeItem = gson.fromJson(storeValueList.getJSONObject(i).toString(), PrivilegeItem.class);
                            privilegeList.add(privilegeItem);
                        }
                        // No click listener is passed for store-value rows.
                        offerPrivilegeListAdapter = new OfferPrivilegeListAdapter(getContext(), privilegeList, null);
                        LinearLayoutManager privilegeLayoutManager = new LinearLayoutManager(getContext())
                        {
                            @Override
                            public boolean canScrollVertically()
                            {
                                return false;
                            }
                        };
                        offers_privilege_list.setLayoutManager(privilegeLayoutManager);
                        offers_privilege_list.setAdapter(offerPrivilegeListAdapter);
                    }
                    else
                    {
                        offers_privilege.setVisibility(View.GONE);
                    }
                }
                else
                {
                    offers_privilege.setVisibility(View.GONE);
                }
            }
            else
            {
                offers_privilege.setVisibility(View.GONE);
            }
            // Only server responses are written back. The map gains or replaces this promotion's
            // entry and is saved as a whole.
            if (!isCache)
            {
                cacheHashMap.put(offersItem.getPromotionId().toString(), response.toString());
                AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", gson.toJson(cacheHashMap));
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Buys the reward and then pays for it. GiftPurchasing returns the payment request, time and
     * two references, and on code 1 these are passed straight to GiftPay.
     */
    public void acceptPrivilege(String itemID, String pinEncryption)
    {
        CardModel card = AppInstance.CardFragmentInstance.currentCard;
        // The progress dialog stays up across both calls. It is hidden when GiftPay answers, when
        // GiftPurchasing reports an error or cannot reach the server, or when its payment fields
        // cannot be read.
        progressBarDialog.showProgress();
        // The card's first name is passed for two separate arguments, together with its primary
        // phone number and a fixed "Get Reward" note.
        APIConnection.GiftPurchasing(card.getToken(), pinEncryption, card.getAccountModel().getPrimaryPhoneNumber(), "", itemID, card.getAccountModel().getFirstName(), card.getAccountModel().getFirstName(), "Get Reward", new APIConnection.CallbackAPI()
        {
            @Override
            public void callbackAPI(String tag, int resultCode, String resultMessage, JSONObject object)
            {
                // A screen left while the call ran has nothing to show; a purchase still goes on
                // to be paid.
                if (resultCode != 1 && !isAdded())
                    return;
                switch (resultCode)
                {
                    case -50100:
                        progressBarDialog.hideProgress();
                        break;
                    case 1:
                        try
                        {
                            APIConnection.GiftPay(card.getToken(), object.getString("PaymentRequest"), object.getInt("PaymentTime"), object.getString("PaymentReference1"), object.getString("PaymentReference2"), "autoread", new APIConnection.CallbackAPI()
                            {
                                @Override
                                public void callbackAPI(String tag, int resultCode, String resultMessage, JSONObject object)
                                {
                                    // A screen left while the payment ran has nothing to show.
                                    if (!isAdded())
                                        return;
                                    progressBarDialog.hideProgress();
                                    switch (resultCode)
                                    {
                                        case 1:
                                            // Reloading after a payment redraws the limit count
                                            // and the coupons from the server.
                                            refreshPage();
                                            new AlertDialog(getContext()).showAlert(getString(R.string.offers_privilege_dialog_success));
                                            break;
                                        default:
                                            new AlertDialog(getContext()).showAlert(resultMessage, resultCode == -18000);
                                            break;
                                    }
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            progressBarDialog.hideProgress();
                            e.printStackTrace();
                        }
                        break;
                    default:
                        progressBarDialog.hideProgress();
                        // The second flag passed to the dialog is true only for result code
                        // -18000.
                        new AlertDialog(getContext()).showAlert(resultMessage, resultCode == -18000);
                        break;
                }


            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USE_COUPON)
        {
            refreshPage();
        }
    }

    /**
     * Emptying the details cache clears the saved responses of every promotion, not only this one.
     * setDetail then finds no cache, shows the spinner and fetches again.
     */
    public void refreshPage()
    {
        Timber.i("refreshPage");
        AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
        AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");
        setDetail();
    }
}
