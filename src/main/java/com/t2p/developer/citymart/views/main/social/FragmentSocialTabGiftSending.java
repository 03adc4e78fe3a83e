/*
 * Shows a screen for sending a gift of a chosen amount and card design to one social contact, then
 * runs the purchase and payment requests. onCreateView builds the views: initView fills in the
 * contact and reads the spendable balance from the shared current card. It then builds amount
 * buttons from a configuration cache, refetches them, and adds four type buttons backed by a
 * voucher pager. setEvent wires the listeners and selects the first type. Picking an amount
 * enables the send button, and sending checks the balance, asks for a PIN, then chains
 * GiftPurchasing into GiftPay and ends in a success dialog that closes the screen.
 */
package com.t2p.developer.citymart.views.main.social;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.navigation.AmountListFetcher;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.GiftSuccessDialog;
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.controller.utils.dialog.ProgressBarDialog;
import com.t2p.developer.citymart.model.AmountItem;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CreditsModel;
import com.t2p.developer.citymart.model.SocialContacts;
import com.t2p.developer.citymart.views.main.MainView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses routed through the main view's listener pop this screen off the back stack, the
 * same as the close button.
 */
public class FragmentSocialTabGiftSending  extends Fragment implements MainView.OnBackPressedListener {

    /**
     * Must be set before onCreateView runs, either by the one-argument constructor or by onCreate
     * rebuilding it from the arguments.
     */
    SocialContacts socialContacts;
    ProgressBarDialog progressBarDialog;

    TextView sending_name;
    TextView sending_short_name;
    TextView sending_amount_error;
    CircleImageView sending_avatar;
    TextView phone_number_text;
    ImageView sending_close_btn;
    RadioGroup sending_amount_radiogp;
    TextView sending_amount_display;
    RadioGroup sending_type_radiogp;
    TextView sending_type_display;
    RadioButton sending_amount_custom;
    TextView sending_available_balance;
    ImageView sending_voucher_img;
    ImageView sending_voucher_bg;
    View sending_amount_container;
    ViewPager sending_card_pager;
    View sending_gift_btn;

    /**
     * Each entry's position maps to one amount button whose id is position plus one; the amount
     * listener reverses that with checkedId - 1.
     */
    List<AmountItem> amountList = null;
    /**
     * Holds one item per type label in the same order, so a pager page index equals the index of
     * its type button.
     */
    List<SocialVoucherItem> voucherList = null;

    SocialVoucherPagerAdapter socialVoucherPagerAdapter;
    String sending_type;
    String sending_amount_id;
    /**
     * Stays null until an amount button is checked. The send button is only enabled at that point,
     * so the click handler can unbox it.
     */
    Integer sending_amount = null;
    String sending_pin = null;

    CardModel currentCard;

    /**
     * Set to -1 when the card has no credits at all. It stays 0 when no credit matches the code
     * searched for in initView.
     */
    Float available_balance = 0f;
    Boolean useCache;

    public FragmentSocialTabGiftSending() { }

    /**
     * initView reads socialContacts without a null check, so the screen has to be built with this
     * constructor. The contact is also kept in the arguments, so a screen that the fragment
     * manager rebuilds with the no-argument one gets it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public FragmentSocialTabGiftSending(SocialContacts model) {
        this.socialContacts = model;
        Bundle args = new Bundle();
        args.putString("name", model.getName());
        args.putString("phone_number", model.getPhoneNumber());
        args.putParcelable("avatar", model.getAvatar());
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the contact from the arguments when the fragment was created without it, for
        // example after the system recreated the screen.
        if (socialContacts == null && getArguments() != null)
            socialContacts = new SocialContacts(getArguments().getString("name"), getArguments().getString("phone_number"), getArguments().getParcelable("avatar"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_tab_gift_sending, container, false);
        initView(view);
        setEvent(view);
        return view;
    }

    private void initView(View view){
        sending_name = view.findViewById(R.id.sending_name);
        sending_short_name = view.findViewById(R.id.sending_avatar_short_name);
        sending_avatar = view.findViewById(R.id.sending_avatar);
        phone_number_text = view.findViewById(R.id.phone_number_text);
        sending_close_btn = view.findViewById(R.id.sending_close_btn);
        sending_amount_radiogp = view.findViewById(R.id.sending_amount_group);
        sending_amount_display = view.findViewById(R.id.sending_amount_display);
        sending_type_radiogp = view.findViewById(R.id.sending_type);
        sending_type_display = view.findViewById(R.id.sending_type_display);
        sending_amount_custom = view.findViewById(R.id.sending_amount_custom);
        sending_available_balance = view.findViewById(R.id.sending_available_balance);
        sending_amount_error = view.findViewById(R.id.sending_amount_error);

        sending_voucher_img = view.findViewById(R.id.sending_voucher_img);
        sending_voucher_bg = view.findViewById(R.id.sending_voucher_bg);
        sending_amount_container = view.findViewById(R.id.sending_amount_container);

        sending_card_pager = view.findViewById(R.id.sending_card_pager);
        // A limit of 5 covers all four voucher pages, so none of them is torn down while the user
        // switches types.
        sending_card_pager.setOffscreenPageLimit(5);

        sending_gift_btn = view.findViewById(R.id.sending_gift_btn);
        // Nothing can be sent until an amount is chosen; the amount listener is the only place
        // that enables this button.
        sending_gift_btn.setEnabled(false);

        progressBarDialog = new ProgressBarDialog();

        // New empty lists on every view creation mean createAmountButtons always starts by reading
        // the cache. They also mean createTypeButtons does not append a second set of vouchers
        // when the view is rebuilt.
        amountList = new ArrayList<AmountItem>();
        voucherList = new ArrayList<SocialVoucherItem>();

        sending_name.setText(socialContacts.getName());
        phone_number_text.setText(socialContacts.getPhoneNumber());
        sending_short_name.setText(socialContacts.getShortName());
        sending_avatar.setImageURI(socialContacts.getAvatar());

        // Reads the card from the shared app instance, which has to be set before this screen
        // opens.
        currentCard = AppInstance.CardFragmentInstance.currentCard;

        if(currentCard.getCredits() == null) {
            // With -1 as the balance, every amount above -1 is disabled when the buttons are
            // built, and the send check refuses any positive amount.
            available_balance = -1f;
            sending_available_balance.setText(R.string.send_gift_balance_unavailable);
        }else {
            List<CreditsModel> cList = currentCard.getCredits();

            for (int i = 0; i < cList.size(); i++) {
                // Takes the first credit with this code and stops. The balance is used both to
                // disable amount buttons and to refuse a send.
                if (cList.get(i).getCreditCode().equals("CITYCASH")) {
                    available_balance = Float.valueOf(cList.get(i).getCreditAmount());
                    sending_available_balance.setText(cList.get(i).getCreditAmountForDisplay() + " " + cList.get(i).getCreditNameofUnit());
                    break;
                }
            }
        }


        // Order matters: the amount listener calls the pager adapter, which is created here by
        // createTypeButtons. Both run before setEvent attaches the listeners.
        createAmountButtons();
        createTypeButtons();
    }

    @SuppressLint("ResourceType")
    private void setEvent(View view){
        sending_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sending_amount_radiogp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId with no matching view, such as -1 when the group is cleared, finds
                // nothing and leaves the current selection as it was.
                RadioButton checkedRadioButton = view.findViewById(checkedId);
                if(checkedRadioButton != null){
                    sending_amount_custom.setChecked(false);
                    // The amount is parsed back from the button label, which
                    // createAmountButtonsByCache set from gift_price. With prices 5, 10 and 20,
                    // checking id 2 reads "10" and picks amountList.get(1).
                    sending_amount = Integer.valueOf(checkedRadioButton.getText().toString());
                    sending_amount_id = amountList.get(checkedId - 1).gift_id;
                    sending_gift_btn.setAlpha(1f);
                    sending_gift_btn.setEnabled(true);
                    // Keeps the amount shown on the voucher pages in step with the chosen button.
                    socialVoucherPagerAdapter.updateAmount(amountList.get(checkedId - 1).gift_price);
                    Log.i("FSTGS", "sending_amount = " + sending_amount + " : sending_amount_id = " + sending_amount_id);
                }
            }
        });

        sending_type_radiogp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = view.findViewById(checkedId);
                sending_type = (String) checkedRadioButton.getText();
                sending_type_display.setText(sending_type);

                // The container's background has to be a GradientDrawable in the layout, or this
                // cast throws ClassCastException.
                GradientDrawable back = (GradientDrawable) sending_amount_container.getBackground();

                // The child index chooses the card art, the text and background colours, and the
                // pager page. For example, the third button (id 102, index 2) shows the
                // congratulations art with the pink colours and moves the pager to page 2. Any
                // other index falls back to the first design.
                switch (sending_type_radiogp.indexOfChild(checkedRadioButton)){
                    case 0 :
                        sending_voucher_bg.setImageDrawable(getResources().getDrawable(R.drawable.gift_card_general));
                        sending_amount_display.setTextColor(getResources().getColor(R.color.gift_voucher_amount_white_bg_txt));
                        sending_card_pager.setCurrentItem(0, true);
                        back.setColor(getResources().getColor(R.color.gift_voucher_amount_white_bg));
                        break;
                    case 1 :
                        sending_voucher_bg.setImageDrawable(getResources().getDrawable(R.drawable.gift_card_birthday));
                        sending_amount_display.setTextColor(getResources().getColor(R.color.gift_voucher_amount_white_bg_txt));
                        sending_card_pager.setCurrentItem(1, true);
                        back.setColor(getResources().getColor(R.color.gift_voucher_amount_white_bg));
                        break;
                    case 2 :
                        sending_voucher_bg.setImageDrawable(getResources().getDrawable(R.drawable.gift_card_congrats));
                        sending_amount_display.setTextColor(getResources().getColor(R.color.gift_voucher_amount_pink_bg_txt));
                        sending_card_pager.setCurrentItem(2, true);
                        back.setColor(getResources().getColor(R.color.gift_voucher_amount_pink_bg));
                        break;
                    case 3 :
                        sending_voucher_bg.setImageDrawable(getResources().getDrawable(R.drawable.gift_card_thankyou));
                        sending_amount_display.setTextColor(getResources().getColor(R.color.gift_voucher_amount_purple_bg_txt));
                        sending_card_pager.setCurrentItem(3, true);
                        back.setColor(getResources().getColor(R.color.gift_voucher_amount_purple_bg));
                        break;
                    default:
                        sending_voucher_bg.setImageDrawable(getResources().getDrawable(R.drawable.gift_card_general));
                        sending_amount_display.setTextColor(getResources().getColor(R.color.gift_voucher_amount_white_bg_txt));
                        sending_card_pager.setCurrentItem(0, true);
                        back.setColor(getResources().getColor(R.color.gift_voucher_amount_white_bg));

                }

            }
        });

        sending_gift_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares the unboxed balance and amount. With a balance of 15, a 20 amount shows
                // the not-enough alert and no PIN dialog opens.
                if(available_balance < sending_amount) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.send_gift_balance_not_enough));
                    return;
                }

                PINAccessDialog dialog = PINAccessDialog.newInstance(sending_amount.toString(), socialContacts.getName());
                dialog.show(getActivity().getSupportFragmentManager(), "");

                // Only a verified PIN continues the flow. The PIN is kept in a field because
                // purchaseGift reads it from there.
                dialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
                    @Override
                    public void onVerifyPINSuccess(String pin) {
                        sending_pin = pin;
                        purchaseGift();
                    }
                });

            }
        });
        // Id 100 is the first type button, so this runs the type listener once at start and
        // selects the general design and page 0. It has to come after the listener is attached.
        sending_type_radiogp.check(100);
    }

    private void createAmountButtons(){

        final Gson gson = new Gson();

        // Gson returns null for the empty default string, so a missing cache leaves amountList
        // null and shows the error text instead of buttons.
        if(amountList.size() == 0 || amountList == null) {
            Log.i("FSTGS", "Use Amounts from Cache : size = " + String.valueOf(amountList.size()));
            amountList = gson.fromJson(AppInstance.getConfiguration().getString("AMOUNT_LIST_CACHE", ""), new TypeToken<List<AmountItem>>() {}.getType());

            if(amountList == null){
                sending_amount_error.setVisibility(View.VISIBLE);
            }else {
                createAmountButtonsByCache();
            }
        }

        // The fetch runs every time, even when the cache was used. Its success callback rebuilds
        // the buttons from the same configuration key.
        AmountListFetcher amountListFetcher = new AmountListFetcher();
        amountListFetcher.fetchAmountList();
        amountListFetcher.setOnDataFetchListener(new AmountListFetcher.OnDataFetchListener() {
            @Override
            public void onSuccess() {
                // The answer can come after the user has left this screen.
                if(!isAdded()){
                    return;
                }
                if(amountList == null){
                    amountList = new ArrayList<AmountItem>();
                }
                amountList.clear();
                // Reads the cache key again, so after the fetch the buttons reflect whatever is
                // stored there at that moment.
                amountList = gson.fromJson(AppInstance.getConfiguration().getString("AMOUNT_LIST_CACHE", ""), new TypeToken<List<AmountItem>>() {}.getType());
                createAmountButtonsByCache();
            }
        });

    }

    private void createAmountButtonsByCache(){
        // Clears earlier buttons first so a rebuild after the fetch does not add a second row, and
        // hides the error shown when the cache was empty.
        sending_amount_radiogp.removeAllViews();
        sending_amount_error.setVisibility(View.GONE);
        Log.i("FSTGS", "Create Amounts from Cache :" + amountList);

        for (int i = 0; i < amountList.size(); i++) {
            RadioButton rdbtn = new RadioButton(getContext());
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getContext(), null);
            // The left margin is only applied to buttons after the first, so the first one sits
            // flush with the group's edge.
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.margin_for_space_x2), 0, 0, 0);
            rdbtn.setText(String.valueOf(amountList.get(i).gift_price));

            // Ids start at 1 so the amount listener can map back with checkedId - 1. Type buttons
            // start at 100, which keeps the two ranges apart while there are fewer than 99
            // amounts.
            rdbtn.setId(i + 1);
            // The radio circle is removed; the selector background and text colour show the
            // checked state instead.
            rdbtn.setButtonDrawable(null);
            rdbtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            rdbtn.setWidth((int) getResources().getDimension(R.dimen.sending_amount_btn_width));
            rdbtn.setHeight((int) getResources().getDimension(R.dimen.sending_amount_btn_height));

            rdbtn.setTextColor(getResources().getColorStateList(R.color.amount_btn_text_selector));
            rdbtn.setBackground(getResources().getDrawable(R.drawable.amount_btn_selector));

            if (i != 0) {
                rdbtn.setLayoutParams(layoutParams);
            }

            // Amounts above the balance are disabled and dimmed. With a balance of 15, a price of
            // 20 gets alpha 0.4 and cannot be checked.
            if(amountList.get(i).gift_price > available_balance){
                rdbtn.setEnabled(false);
                rdbtn.setAlpha(0.4f);
            }

            sending_amount_radiogp.addView(rdbtn);
        }
    }

    private void createTypeButtons(){
        String[] type = {"Gift Card", "Happy Birthday", "Congratulations", "Thank you"};

        // One voucher per label, added in the same order as the buttons below, so the pager index
        // the type listener picks matches the design.
        voucherList.add(new SocialVoucherItem(type[0]));
        voucherList.add(new SocialVoucherItem(type[1]));
        voucherList.add(new SocialVoucherItem(type[2]));
        voucherList.add(new SocialVoucherItem(type[3]));

        for (int i = 0; i < type.length; i++) {

            RadioButton rdbtn = new RadioButton(getContext());
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getContext(), null);
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.margin_for_space_x3), 0, 0, 0);
            rdbtn.setText(type[i]);

            // Ids are 100 to 103, which is what sending_type_radiogp.check(100) in setEvent
            // depends on.
            rdbtn.setId(i + 100);
            rdbtn.setButtonDrawable(null);
            rdbtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            rdbtn.setWidth((int) getResources().getDimension(R.dimen.sending_amount_type_btn_width));
            rdbtn.setHeight((int) getResources().getDimension(R.dimen.sending_amount_btn_height));

            rdbtn.setTextColor(getResources().getColorStateList(R.color.amount_btn_text_selector));
            rdbtn.setBackground(getResources().getDrawable(R.drawable.amount_btn_selector));

            if (i != 0) {
                rdbtn.setLayoutParams(layoutParams);
            }

            sending_type_radiogp.addView(rdbtn);
        }

        // The adapter is built with this fragment's child fragment manager and is later told the
        // chosen amount through updateAmount.
        socialVoucherPagerAdapter = new SocialVoucherPagerAdapter(getChildFragmentManager(), voucherList);
        sending_card_pager.setAdapter(socialVoucherPagerAdapter);
        socialVoucherPagerAdapter.notifyDataSetChanged();
    }

    public void showSentGiftSuccessDialog(){
        // The dialog shows the chosen type, recipient name and amount taken from the fields set
        // during selection.
        final GiftSuccessDialog dialog = new GiftSuccessDialog(AppInstance.getActivity(), R.style.SentGiftDialogTheme, true, sending_type, socialContacts.getName(), sending_amount);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                // After a 200 ms delay, closes this screen and moves the social main screen's
                // pager to page 1. The fragment in fragment_container must be a
                // FragmentSocialMain, or the cast throws ClassCastException.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                        FragmentSocialMain fragmentSocialMain = (FragmentSocialMain) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        fragmentSocialMain.fragment_viewpg.setCurrentItem(1, true);
                    }
                },200);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pops the top back stack entry of the fragment manager that holds this screen.
        getFragmentManager().popBackStack();
    }

    public void purchaseGift(){
        // The first step sends the card token, PIN, recipient phone in API form, the chosen amount
        // id, the sender's first name, the recipient name and the type. A result of 1 returns the
        // payment fields used by the second step.
        APIConnection.GiftPurchasing(currentCard.getToken(), sending_pin,
                socialContacts.getPhoneNumberForAPI(), null, String.valueOf(sending_amount_id),
                currentCard.getAccountModel().getFirstName(), socialContacts.getName(), sending_type, new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String API_TAG, int APIResult, String ErrorMsg, JSONObject jsonObject) {
                        try {
                                // This result code ends the flow without any alert; every other
                                // result except 1 shows the server's error message.
                                if(APIResult == -50100){
                                    return;
                                }else if(APIResult == 1){
                                    // The second step pays with the request, time and two
                                    // references from the first response. Any of those missing
                                    // throws JSONException, which the outer catch only prints, so
                                    // the user sees no alert.
                                    APIConnection.GiftPay(currentCard.getToken(), jsonObject.getString("PaymentRequest"), jsonObject.getInt("PaymentTime"), jsonObject.getString("PaymentReference1"), jsonObject.getString("PaymentReference2"), "", new APIConnection.CallbackAPI() {
                                        @Override
                                        public void callbackAPI(String API_TAG, int APIResult, String ErrorMsg, JSONObject jsonObject) {
                                            if (APIResult == 1) {
                                                Log.i("FSTGS", jsonObject.toString());

                                                // Update the money credit with the balance returned by the server
                                                for (int i = 0; i < currentCard.getCredits().size(); i++) {
                                                    // String.valueOf turns a null credit type into
                                                    // "null" rather than throwing, so such credits are
                                                    // simply skipped.
                                                    if (String.valueOf(currentCard.getCredits().get(i).getCreditType()).equals("Money")) {
                                                        try {
                                                            Log.i("FSTGS", jsonObject.getJSONObject("ResultInfo").getString("ReturnCreditBalance"));
                                                            currentCard.getCredits().get(i).setCreditAmount(jsonObject.getJSONObject("ResultInfo").getString("ReturnCreditBalance"));
                                                            // Writes the updated credit list back to the shared
                                                            // card, so other screens read the new balance.
                                                            AppInstance.CardFragmentInstance.currentCard.setCredits(currentCard.getCredits());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // When the recipient's phone equals the account's
                                                // own primary phone, the shared card instance is
                                                // flagged through IsCheckGift.
                                                if(socialContacts.getPhoneNumber().equals(AppInstance.CardFragmentInstance.currentCard.getAccountModel().getPrimaryPhoneNumber())){
                                                    AppInstance.CardFragmentInstance.IsCheckGift = true;
                                                }

                                                // Empties the shared social notification list when
                                                // one exists.
                                                if(AppInstance.SocialInstance.socialNotificationList != null) {
                                                    AppInstance.SocialInstance.socialNotificationList.clear();
                                                }

                                                // Open the successful alert
                                                showSentGiftSuccessDialog();
                                            } else {
                                                AppInstance.AlertDialog().showAlert(ErrorMsg);
                                            }
                                        }
                                    });
                                }else{
                                    if(sending_amount_id == null){
                                        AppInstance.AlertDialog().showAlert(ErrorMsg);
                                    } else {
                                        AppInstance.AlertDialog().showAlert(ErrorMsg);
                                    }
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
