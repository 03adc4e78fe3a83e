/*
 * Shows an offer's coupons as cards in a RecyclerView. The adapter reads the caller's list
 * directly, so the fragment's clear and refill take effect once the adapter redraws. Each row is
 * inflated once with a click listener that reports the row's position at click time. Binding
 * writes the coupon's code, status and expiry, and dims coupons that are used or expired.
 */
package com.t2p.developer.citymart.views.main.offers.details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.model.CouponsItem;

import java.util.List;

public class OfferCouponsListAdapter extends RecyclerView.Adapter<OfferCouponsListAdapter.ViewHolder>
{

    /**
     * It must not be null, since every row click calls it directly.
     */
    OnItemClickListener onItemClickListener;
    private Context mContext;
    private List<CouponsItem> couponsList;

    public OfferCouponsListAdapter(Context mContext, List<CouponsItem> couponsList, OnItemClickListener onItemClickListener)
    {
        this.mContext = mContext;
        // Only the reference is stored, so the adapter and the fragment share one list.
        this.couponsList = couponsList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_offers_coupons_item, parent, false);
        ViewHolder mViewHolder = new CouponViewHolder(view);
        // The position is read when the click happens rather than when the row is bound, so a
        // recycled or moved row reports its current index.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemClickListener.onItemClick(v, mViewHolder.getAdapterPosition());
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates CouponViewHolder.
        CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
        CouponsItem couponsItem = couponsList.get(position);
        couponViewHolder.coupon_code.setText(couponsItem.getCouponCode());
        couponViewHolder.coupon_status.setText(couponsItem.getCouponStatus());
        // Coupons that never expire show a fixed text, and all others show their expiry date.
        // Both views are written, since a recycled row still holds the previous coupon's texts.
        if (couponsItem.isUnexpired())
        {
            couponViewHolder.coupon_expires_text.setText(R.string.coupon_never_expires);
            couponViewHolder.coupon_expiry_date.setText("");
        } else
        {
            couponViewHolder.coupon_expires_text.setText(R.string.coupon_expires);
            couponViewHolder.coupon_expiry_date.setText(couponsItem.getExpiryDate());
        }
        // Used or expired coupons are dimmed to 40% opacity, lose their chevron and are marked
        // unclickable; all others get the layout's full opacity, chevron and clickable card back.
        if (couponsItem.isUsed() || couponsItem.isExpired())
        {
            couponViewHolder.coupon_card.setClickable(false);
            couponViewHolder.coupon_card_contents.setAlpha(0.4f);
            couponViewHolder.coupon_chevron.setVisibility(View.INVISIBLE);
        } else
        {
            couponViewHolder.coupon_card.setClickable(true);
            couponViewHolder.coupon_card_contents.setAlpha(1f);
            couponViewHolder.coupon_chevron.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        return couponsList.size();
    }

    public interface OnItemClickListener
    {
        void onItemClick(View v, int position);
    }

    /**
     * Ids are plain positions, so row 2 always has id 2, whichever coupon it shows.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Looks up each row's views by id once, when the row is created, so binding only writes values
     * into them.
     */
    public class CouponViewHolder extends ViewHolder
    {
        View coupon_card;
        View coupon_card_contents;
        TextView coupon_code;
        TextView coupon_expires_text;
        TextView coupon_expiry_date;
        View coupon_expires_container;
        ImageView coupon_chevron;
        TextView coupon_status;

        public CouponViewHolder(View itemView)
        {
            super(itemView);
            coupon_code = itemView.findViewById(R.id.offers_coupon_code);
            coupon_status = itemView.findViewById(R.id.offers_coupon_status);
            coupon_expiry_date = itemView.findViewById(R.id.offers_coupon_expiry_date);
            coupon_card = itemView.findViewById(R.id.offers_coupon_card);
            coupon_card_contents = itemView.findViewById(R.id.offers_coupon_contents);
            coupon_chevron = itemView.findViewById(R.id.offers_coupon_chevron);
            coupon_expires_text = itemView.findViewById(R.id.offers_coupon_expires_text);
            coupon_expires_container = itemView.findViewById(R.id.offers_coupon_expires_container);
        }
    }
}
