/*
 * Binds SocialNotification items to cards showing a message, an avatar image or a short-name
 * fallback, and, for gift-sending items, a voucher panel whose art and amount colours follow the
 * gift type. One adapter-wide flag, allowShowCard, limits the voucher panel. The first
 * gift-sending item bound after construction or after updateData shows it and clears the flag, and
 * every later bind hides the panel. updateData appends to the same list the caller passed in and
 * rebinds all rows, and getData hands that list back.
 */
package com.t2p.developer.citymart.views.main.social;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.SocialNotification;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SocialNotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Holds the caller's list object itself; updateData appends to it, so the caller's reference
     * sees the new rows too.
     */
    private List<SocialNotification> socialNotificationList;
    /**
     * Starts true, is set false by the first voucher shown, and is set true again only by
     * updateData. A gift card that is scrolled away and rebound later therefore comes back without
     * its voucher panel.
     */
    private Boolean allowShowCard = true;

    public SocialNotificationListAdapter(Context mContext, List<SocialNotification> socialNotificationList) {
        this.mContext = mContext;
        this.socialNotificationList = socialNotificationList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_social_notification, parent, false);

        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SocialNotification socialNotification = socialNotificationList.get(position);

        // Any exception while binding is caught and printed, leaving the row with whatever was set
        // before it; this includes a ClassCastException from the background cast below.
        try {
            if (holder instanceof NotificationViewHolder) {
                NotificationViewHolder viewHolder = (NotificationViewHolder) holder;

                viewHolder.notification_message.setText(socialNotification.getMessage());
                // When there is an avatar URI the image is loaded and the short name is hidden.
                // Otherwise the recycled view's image and load are cleared and the short name is
                // shown in its place.
                if(socialNotification.getAvatarUri() != null){
                    Glide.with(mContext)
                            .load(socialNotification.getAvatarUri())
                            .into(viewHolder.notification_avatar);
                    viewHolder.notification_short_name.setVisibility(View.GONE);
                } else {
                    Glide.clear(viewHolder.notification_avatar);
                    viewHolder.notification_short_name.setVisibility(View.VISIBLE);
                    viewHolder.notification_short_name.setText(socialNotification.getShortName());
                }

                // Only gift-sending notifications can show the voucher panel; all others hide it,
                // so a recycled card does not keep a previous item's panel.
                if (socialNotification.isGiftSending()) {
                    if(allowShowCard){
                        viewHolder.notification_voucher.setVisibility(View.VISIBLE);
                        viewHolder.voucher_type.setText(socialNotification.getGiftType());
                        // The template comes from AppInstance.getActivity() rather than mContext,
                        // and each {{amount}} placeholder in it is replaced with
                        // getCreditAmount(), such as "5000".
                        String text = AppInstance.getActivity().getString(R.string.amount_and_currencycode_mmk);
                        viewHolder.voucher_amount.setText(text.replace("{{amount}}", socialNotification.getCreditAmount()));

                        allowShowCard = false;

                        // The amount container's background must be a GradientDrawable for
                        // setColor; every voucher bind sets its colour, so a recycled card does
                        // not carry over the previous colour.
                        GradientDrawable amountContainer = (GradientDrawable) viewHolder.voucher_amount_container.getBackground();

                        // The type is lowercased and its spaces removed before matching, so "Thank
                        // You" becomes "thankyou" and "Happy Birthday" becomes "happybirthday";
                        // "giftcard" and any unmatched type fall to the general card art.
                        String giftType = socialNotification.getGiftType().toLowerCase().replace(" ","");
                        switch (giftType){
                            case "thankyou":
                                viewHolder.notification_voucher_img.setImageDrawable(
                                        mContext.getDrawable(R.drawable.gift_card_thankyou)
                                );

                                viewHolder.voucher_amount.setTextColor(
                                        ContextCompat.getColor(mContext,R.color.gift_voucher_amount_purple_bg_txt)
                                );

                                amountContainer.setColor(
                                        ContextCompat.getColor(mContext,R.color.gift_voucher_amount_purple_bg)
                                );
                                break;
                            case "congratulations":
                                viewHolder.notification_voucher_img.setImageDrawable(
                                        mContext.getDrawable(R.drawable.gift_card_congrats)
                                );

                                viewHolder.voucher_amount.setTextColor(
                                        ContextCompat.getColor(mContext,R.color.gift_voucher_amount_pink_bg_txt)
                                );

                                amountContainer.setColor(
                                        ContextCompat.getColor(mContext,R.color.gift_voucher_amount_pink_bg)
                                );
                                break;
                            case "happybirthday":
                                viewHolder.notification_voucher_img.setImageDrawable(
                                        mContext.getDrawable(R.drawable.gift_card_birthday)
                                );

                                viewHolder.voucher_amount.setTextColor(
                                        ContextCompat.getColor(mContext,R.color.gift_voucher_amount_white_bg_txt)
                                );

                                // Birthday and general cards use the same white amount colours and
                                // differ only in their image.
                                amountContainer.setColor(ContextCompat.getColor(mContext,R.color.gift_voucher_amount_white_bg)
                                );
                                break;
                            case "giftcard":
                            default:
                                viewHolder.notification_voucher_img.setImageDrawable(
                                        mContext.getDrawable(R.drawable.gift_card_general)
                                );

                                viewHolder.voucher_amount.setTextColor(
                                        ContextCompat.getColor(mContext,R.color.gift_voucher_amount_white_bg_txt)
                                );

                                amountContainer.setColor(ContextCompat.getColor(mContext,R.color.gift_voucher_amount_white_bg)
                                );
                                break;
                        }
                    } else {
                        viewHolder.notification_voucher.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.notification_voucher.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return socialNotificationList.size();
    }

    /**
     * Looks up the voucher, avatar, short-name and message views once for each inflated card.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView notification_short_name, notification_message, voucher_type, voucher_amount;
        public CircleImageView notification_avatar;
        View notification_voucher, voucher_amount_container;
        ImageView notification_voucher_img;

        public NotificationViewHolder(View view) {
            super(view);

            notification_voucher = view.findViewById(R.id.social_gift_voucher);
            notification_voucher_img = view.findViewById(R.id.social_gift_voucher_img);
            voucher_type = view.findViewById(R.id.social_gift_voucher_type);
            voucher_amount = view.findViewById(R.id.social_gift_voucher_amount);
            notification_avatar = view.findViewById(R.id.social_avatar);
            notification_short_name = view.findViewById(R.id.social_avatar_short_name);
            notification_message = view.findViewById(R.id.social_message);
            voucher_amount_container = view.findViewById(R.id.social_gift_voucher_amount_container);
        }
    }

    /**
     * Resets allowShowCard so the next full rebind can show one voucher again, then appends the
     * rows and calls notifyDataSetChanged, which rebinds every visible row, not just the new ones.
     */
    public void updateData(List<SocialNotification> newNotificationList) {
        allowShowCard = true;

        socialNotificationList.addAll(newNotificationList);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself: the one given to the constructor, plus any rows added by
     * updateData.
     */
    public List<SocialNotification> getData(){
        return socialNotificationList;
    }
}
