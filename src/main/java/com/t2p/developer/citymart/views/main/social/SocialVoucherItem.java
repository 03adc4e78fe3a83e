/*
 * Shows one gift voucher page: a card image plus an amount label on a tinted background, both
 * styled by the voucher type. The type arrives through the one-argument constructor and is stored
 * in the arguments, and onCreate reads it back from there. onCreateView inflates the layout, and
 * setView wires the views and applies the style. The pager adapter later pushes amounts through
 * updateAmount, which rewrites the label. The amount starts at 0, so a fresh page reads "0 MMK"
 * until an amount is pushed.
 */
package com.t2p.developer.citymart.views.main.social;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.t2p.developer.citymart.R;

/**
 * Lint's fragment check is silenced for the constructor that takes the voucher type. The type is
 * also kept in the arguments, so a page that the fragment manager rebuilds with the no-argument
 * constructor gets it back.
 */
@SuppressLint("ValidFragment")
public class SocialVoucherItem extends Fragment implements Updatable{

    View voucher_amount_container;
    TextView voucher_amount_display;
    ImageView voucher_card_img;

    /**
     * Last amount set; setView draws it, so a page whose view is rebuilt shows the latest value
     * rather than 0.
     */
    int voucher_amount = 0;
    /**
     * Empty until a type is given; an empty or unknown type falls to the default style in setView.
     */
    String voucher_type = "";

    public SocialVoucherItem() {
    }

    public SocialVoucherItem(String type) {
        super();
        this.voucher_type = type;
        Bundle args = new Bundle();
        // onCreate reads this same key back and overwrites the field with it.
        args.putString("voucher_type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString with a default keeps the type non-null when the key is absent.
        if (getArguments() != null)
            voucher_type = getArguments().getString("voucher_type", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_voucher_item,container,false);
        setView(view);
        return view;
    }

    public void setView(View v) {
        voucher_amount_container = v.findViewById(R.id.voucher_amount_container);
        voucher_amount_display = v.findViewById(R.id.voucher_amount_display);
        voucher_card_img = v.findViewById(R.id.voucher_card_img);
        // The label is the amount followed by " MMK"; for an amount of 1500 it reads "1500 MMK".
        voucher_amount_display.setText(String.valueOf(voucher_amount) + " MMK");

        /*Background Coloring*/
        GradientDrawable drawable = (GradientDrawable) voucher_amount_container.getBackground();

        // Matching ignores case and spaces: "Happy Birthday" becomes "happybirthday" and "Thank
        // You" becomes "thankyou".
        switch (voucher_type.toLowerCase().replace(" ","")) {
            case "happybirthday":
                voucher_card_img.setImageDrawable(getActivity().getDrawable(R.drawable.gift_card_birthday));
                voucher_amount_display.setTextColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_white_bg_txt));
                drawable.setColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_white_bg));
                break;
            case "congratulations":
                voucher_card_img.setImageDrawable(getActivity().getDrawable(R.drawable.gift_card_congrats));
                voucher_amount_display.setTextColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_pink_bg_txt));
                drawable.setColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_pink_bg));
                break;
            case "giftcard":
                voucher_card_img.setImageDrawable(getActivity().getDrawable(R.drawable.gift_card_general));
                voucher_amount_display.setTextColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_white_bg_txt));
                drawable.setColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_white_bg));
                break;
            case "thankyou":
                voucher_card_img.setImageDrawable(getActivity().getDrawable(R.drawable.gift_card_thankyou));
                voucher_amount_display.setTextColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_purple_bg_txt));
                drawable.setColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_purple_bg));
                break;
            // Unmatched types get the same general card and white colours as "giftcard".
            default:
                voucher_card_img.setImageDrawable(getActivity().getDrawable(R.drawable.gift_card_general));
                voucher_amount_display.setTextColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_white_bg_txt));
                drawable.setColor(ContextCompat.getColor(getActivity(),R.color.gift_voucher_amount_white_bg));
                break;
        }
    }

    @Override
    public void updateAmount(int amount) {
        this.voucher_amount = amount;
        // Writes to the label found in setView, so the page's view must already have been created.
        voucher_amount_display.setText(String.valueOf(amount) + " MMK");
    }

}
