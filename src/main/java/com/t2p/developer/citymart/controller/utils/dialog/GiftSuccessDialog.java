/*
 * Shows a full-screen transparent celebration after a gift is sent or received, or after a special
 * card is obtained, with confetti running behind the message. The constructors keep the gift
 * details and format the amount; onCreate inflates the layout, fills either the special-card view
 * or a voucher styled by giftType, and starts the confetti. A four-second CountDownTimer fires a
 * firework burst on each tick and then starts a long stream falling from the top, while the
 * message appears half a second after creation. Tapping the confetti or pressing back goes through
 * onBackPressed, which stops the timer before the dialog closes.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.CardSpecialModel;

import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class GiftSuccessDialog extends Dialog {
    TextView gift_success_title, gift_success_amount, amount_type, gift_success_target, gift_success_voucher_amount, gift_success_voucher_type;
    TextView gift_success_attend_message;
    View gift_success_message;
    Animation collapse_500ms, fade_out_500ms;
    KonfettiView gift_success_confetti;
    Context mContext;
    Boolean isGiftSending = null;
    CountDownTimer countDownTimer;

    String giftType = null;
    String targetName;
    String attendMessage;
    View gift_success_bg;
    View gift_success_voucher, gift_success_voucher_amount_container;
    View card_view;
    ImageView card_img;
    String totalAmount = null;

    /**
     * Lower speed bound for firework bursts; showConfettiFirework lowers it after the first burst,
     * so only the first burst uses 9.
     */
    float firstSpeed = 9f;

    /**
     * Leaves attendMessage null, so the special-card path gets its attend message only from the
     * second constructor.
     */
    public GiftSuccessDialog(@NonNull Context context, int themeResId,  Boolean isGiftSending, String giftType, String targetName, Integer totalAmount) {
        super(context, themeResId);
        mContext = new ContextThemeWrapper(context, themeResId);
        this.isGiftSending = isGiftSending;
        this.giftType = giftType;
        this.targetName = targetName;
        // totalAmount is kept as the formatted string that both the amount text and the voucher
        // label display.
        this.totalAmount = Util.setToNumberFormat(totalAmount);
    }

    /**
     * giftCardData must be non-null, since its attend message is read here.
     */
    public GiftSuccessDialog(@NonNull Context context, int themeResId,  Boolean isGiftSending, String giftType, String targetName, Integer totalAmount, CardSpecialModel giftCardData) {
        super(context, themeResId);
        mContext = new ContextThemeWrapper(context, themeResId);
        this.isGiftSending = isGiftSending;
        this.giftType = giftType;
        this.targetName = targetName;
        this.totalAmount = Util.setToNumberFormat(totalAmount);
        this.attendMessage = giftCardData.getAttendMessage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        collapse_500ms = AnimationUtils.loadAnimation(getContext(), R.anim.collapse_500ms);
        fade_out_500ms = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_500ms);

        View view = getLayoutInflater().inflate(R.layout.dialog_gift_success, null);
        gift_success_message = view.findViewById(R.id.gift_success_message);
        gift_success_title = view.findViewById(R.id.gift_success_title);
        gift_success_amount = view.findViewById(R.id.gift_success_amount);
        amount_type = view.findViewById(R.id.amount_type);
        gift_success_target = view.findViewById(R.id.gift_success_target);
        gift_success_voucher_amount = view.findViewById(R.id.gift_success_voucher_amount);
        gift_success_voucher_type = view.findViewById(R.id.gift_success_voucher_type);
        gift_success_confetti = view.findViewById(R.id.gift_success_confetti);
        gift_success_bg = view.findViewById(R.id.gift_success_bg);
        gift_success_voucher = view.findViewById(R.id.gift_success_voucher);
        gift_success_voucher_amount_container = view.findViewById(R.id.gift_success_voucher_amount_container);
        gift_success_attend_message = view.findViewById(R.id.gift_success_attend_message);

        card_view = view.findViewById(R.id.card_view);
        card_img = view.findViewById(R.id.card_img);

        // giftType must be non-null and match "Special Card" exactly, including case; any other
        // value takes the voucher path.
        if(giftType.equals("Special Card")){
            gift_success_voucher.setVisibility(View.GONE);
            card_view.setVisibility(View.VISIBLE);

            gift_success_title.setText(mContext.getString(R.string.get_card_special_title));
            gift_success_amount.setText(totalAmount.toString());
            gift_success_attend_message.setText(attendMessage);
            gift_success_attend_message.setVisibility(View.VISIBLE);
            amount_type.setText("");
            gift_success_target.setText(mContext.getString(R.string.get_card_special_text));
            // The image URL is built from the API host, the graphic code of the first entry in
            // AppInstance.CardFragmentInstance.CardSpecials and a screen-density suffix, so that
            // list must hold at least one card here; Glide then loads it into card_img
            // asynchronously.
            String imagePath = APIConnection.getHost() + "/images/sysid3/mobile/cards/android/" + AppInstance.CardFragmentInstance.CardSpecials.get(0).getCardGraphicCode() + "@" + Util.checkScreenDPI() + ".png";
            Glide.with(AppInstance.getActivity()).load(imagePath).into(card_img);
        }else{
            gift_success_voucher.setVisibility(View.VISIBLE);
            card_view.setVisibility(View.GONE);

            gift_success_amount.setText(totalAmount.toString());
            // The same formatted amount is shown twice: once as the headline figure and once with
            // " MMK" on the voucher.
            gift_success_voucher_amount.setText(totalAmount.toString() + " MMK");

            // isGiftSending is unboxed here, so a null value throws on the voucher path; true
            // chooses the "sent ... to" wording and false the "received ... from" wording.
            if(isGiftSending){
                gift_success_title.setText(R.string.gift_success_sent);
                gift_success_target.setText(mContext.getResources().getString(R.string.send_gift_question_to) + " " + targetName);
                gift_success_voucher_type.setText(giftType);
            }else{
                gift_success_title.setText(R.string.gift_success_received);
                gift_success_target.setText(mContext.getResources().getString(R.string.send_gift_question_from) + " " + targetName);
                gift_success_voucher_type.setText(giftType);
            }

            // The cast requires the container's background to be a GradientDrawable, as declared
            // in the layout; its fill colour is then set per gift type below.
            GradientDrawable voucher_amount_container_bg = (GradientDrawable) gift_success_voucher_amount_container.getBackground();

            // The type is lower-cased and its spaces removed before matching, so "Thank You" and
            // "thank you" both select "thankyou"; unknown types get the same general style as
            // "giftcard".
            switch (giftType.toLowerCase().replace(" ", "")) {
                case "giftcard":
                    gift_success_voucher.setBackground(mContext.getDrawable(R.drawable.gift_card_general));
                    gift_success_voucher_amount.setTextColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_white_bg_txt));
                    voucher_amount_container_bg.setColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_white_bg));
                    break;
                case "congratulations":
                    gift_success_voucher.setBackground(mContext.getDrawable(R.drawable.gift_card_congrats));
                    gift_success_voucher_amount.setTextColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_pink_bg_txt));
                    voucher_amount_container_bg.setColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_pink_bg));
                    break;
                case "thankyou":
                    gift_success_voucher.setBackground(mContext.getDrawable(R.drawable.gift_card_thankyou));
                    gift_success_voucher_amount.setTextColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_purple_bg_txt));
                    voucher_amount_container_bg.setColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_purple_bg));
                    break;
                case "happybirthday":
                    gift_success_voucher.setBackground(mContext.getDrawable(R.drawable.gift_card_birthday));
                    gift_success_voucher_amount.setTextColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_white_bg_txt));
                    voucher_amount_container_bg.setColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_white_bg));
                    break;
                default:
                    gift_success_voucher.setBackground(mContext.getDrawable(R.drawable.gift_card_general));
                    gift_success_voucher_amount.setTextColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_white_bg_txt));
                    voucher_amount_container_bg.setColor(ContextCompat.getColor(mContext, R.color.gift_voucher_amount_white_bg));
                    break;
            }
        }


        // The timer runs for 4000 ms with a 1000 ms interval: onTick fires a firework burst about
        // once a second, and onFinish starts the falling stream.
        countDownTimer = new CountDownTimer(4000, 1000) {
             public void onTick(long millisUntilFinished) {
                showConfettiFirework(gift_success_confetti);
             }

            public void onFinish() {
                showConfettiTop(gift_success_confetti);
            }
        }.start();

        // The no-title feature has to be requested before setContentView; requesting a window
        // feature after content is added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(view);
        // Matching the parent in both directions and using a transparent background lets the
        // confetti view cover the whole screen.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(true);

        // The message appears 500 ms after creation, once the first confetti burst is already
        // under way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gift_success_message.setVisibility(View.VISIBLE);
            }
        }, 500);

        // A tap anywhere on the confetti view closes the dialog through the same path as the back
        // key, so the timer is stopped either way.
        gift_success_confetti.setOnClickListener(view1 -> {
            onBackPressed();
        });

    }



    @Override
    public void onBackPressed() {
        // Cancelling first stops any further bursts, and the finishing stream, from being started
        // on a view that is being dismissed.
        countDownTimer.cancel();
        super.onBackPressed();
    }

    /**
     * Streams 30 particles a second for 100 seconds from the horizontal centre, 100 px above the
     * top edge; each particle lives 15 s without fading and moves slowly, at speeds of 2 to 3.
     */
    public void showConfettiTop(KonfettiView konfettiView) {

        konfettiView.build()
                .addColors(mContext.getResources().getColor(R.color.confetti_03), mContext.getResources().getColor(R.color.confetti_02), mContext.getResources().getColor(R.color.confetti_01), mContext.getResources().getColor(R.color.confetti_04))
                .setDirection(0.0, 1000.0)
                .setSpeed(2f, 3f)
                .setFadeOutEnabled(false)
                .setTimeToLive(15000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 100), new Size(5, 10f))
                .setPosition(mContext.getResources().getDisplayMetrics().widthPixels / 2, -100f)
                .stream(30, 100000L);

    }

    /**
     * Fires one burst of 80 particles in all directions from a random point. x is drawn from the
     * screen width and y from three quarters of that width; on a 1080 px wide screen that gives x
     * in 0..1079 and y in 0..809.
     */
    public void showConfettiFirework(KonfettiView konfettiView) {
        Random ran = new Random();
        konfettiView.build()
                .addColors(mContext.getResources().getColor(R.color.confetti_03), mContext.getResources().getColor(R.color.confetti_02), mContext.getResources().getColor(R.color.confetti_01), mContext.getResources().getColor(R.color.confetti_04))
                .setDirection(0.0, 359.0)
                .setSpeed(firstSpeed, 12f)
                .setFadeOutEnabled(true)
                .setTimeToLive(15000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(7, 20f))
                .setPosition(ran.nextInt(mContext.getResources().getDisplayMetrics().widthPixels), ran.nextInt((mContext.getResources().getDisplayMetrics().widthPixels) - (mContext.getResources().getDisplayMetrics().widthPixels/4)))
                .burst(80);

        firstSpeed = 4f;
    }

}
