/*
 * Shows offer items as card rows in a RecyclerView and keeps its own copy of the items, so later
 * structural changes to the caller's list do not reach it. onCreateViewHolder inflates a card and
 * wires a row click that reports the holder's current adapter position to the supplied listener.
 * onBindViewHolder then fills that card from the item at the given position. The coupon and
 * privilege icons open a tooltip held in one adapter field, which is replaced each time a holder
 * is built. updateNewList replaces the items and updateList appends to them, and each then redraws
 * the whole list.
 */
package com.t2p.developer.citymart.views.main.offers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.CustomTooltip;
import com.t2p.developer.citymart.model.OffersItem;

import java.util.ArrayList;
import java.util.List;

class OfferItemsListAdapter extends RecyclerView.Adapter<OfferItemsListAdapter.ViewHolder> {
    /**
     * Filled only through addAll, so the caller's list is copied rather than shared; bind
     * positions index this list directly.
     */
    private List<OffersItem> offersList = new ArrayList<>();
    private Context mContext;
    /**
     * Must be non-null, because the row click calls it without a check.
     */
    OnItemClickListener onItemClickListener;
    /**
     * Assigned in every OffersViewHolder constructor, so the icon clicks of all rows use the
     * tooltip of the most recently created holder.
     */
    CustomTooltip customTooltip;
    /**
     * Overwritten from AppInstance.OffersInstance.AllowsShowTooltip each time a holder is created.
     */
    Boolean autoShowTooltipMessage = true;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView){
            super(itemView);
        }
    }

    public class OffersViewHolder extends ViewHolder {
        TextView offers_product_name;
        TextView offers_promotion_title;
        TextView offers_days_left;
        ImageView offers_product_pic;
        ImageView offers_have_coupon;
        ImageView offers_have_privilege;
        View offers_item_days_left_container;

        OffersViewHolder(View itemView) {
            super(itemView);
            offers_product_name = (TextView) itemView.findViewById(R.id.offers_item_product);
            offers_promotion_title = (TextView) itemView.findViewById(R.id.offers_item_promotion);
            offers_days_left = (TextView) itemView.findViewById(R.id.offers_item_days_left);
            offers_product_pic = (ImageView) itemView.findViewById(R.id.offers_item_pic);
            offers_have_coupon = (ImageView) itemView.findViewById(R.id.offers_have_coupon);
            offers_have_privilege = (ImageView) itemView.findViewById(R.id.offers_have_privilege);
            offers_item_days_left_container = itemView.findViewById(R.id.offers_item_days_left_container);

            // mContext is already set here because holders are created only by onCreateViewHolder,
            // after the adapter constructor has run.
            customTooltip = new CustomTooltip(mContext);
            autoShowTooltipMessage = AppInstance.OffersInstance.AllowsShowTooltip;
        }
    }

    OfferItemsListAdapter(Context mContext, List<OffersItem> offersList, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.offersList.addAll(offersList);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public OfferItemsListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_offers_item, viewGroup, false);
        final OffersViewHolder mViewHolder = new OffersViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured when the holder is
                // created, so it stays correct after recycling or moves. It can be
                // RecyclerView.NO_POSITION while the row is being removed.
                onItemClickListener.onItemClick(v, mViewHolder.getAdapterPosition());
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(OfferItemsListAdapter.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns OffersViewHolder.
        final OffersViewHolder offersViewHolder = (OffersViewHolder) holder;
        OffersItem offersItem = offersList.get(position);
        offersViewHolder.offers_product_name.setText(offersItem.getProductName());
        offersViewHolder.offers_promotion_title.setText(offersItem.getPromotionTitle());
        // With 3 days left, the label reads 3, a space, then the offers_item_daysleft string. Zero
        // or a negative count hides the whole container, and the container must be set back to
        // VISIBLE here because rows are recycled.
        if(offersItem.getDaysLeft() > 0) {
            offersViewHolder.offers_item_days_left_container.setVisibility(View.VISIBLE);
            offersViewHolder.offers_days_left.setText(offersItem.getDaysLeft() + " " + (AppInstance.getActivity().getString(R.string.offers_item_daysleft)));
        }else{
            offersViewHolder.offers_item_days_left_container.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind so the closures refer to this holder's icons. They
        // show fixed strings and do not depend on the item.
        offersViewHolder.offers_have_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customTooltip.show(offersViewHolder.offers_have_coupon, mContext.getString(R.string.offers_bubble_have_coupons), Gravity.TOP);
            }
        });
        offersViewHolder.offers_have_privilege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customTooltip.show(offersViewHolder.offers_have_privilege, mContext.getString(R.string.offers_bubble_have_privilege), Gravity.TOP);
            }
        });

        // Both branches set visibility so a recycled row never keeps the previous item's icons. A
        // positive coupon count shows the coupon icon, and a positive store value count shows the
        // privilege icon.
        if (offersItem.getCouponCount() > 0) {
            offersViewHolder.offers_have_coupon.setVisibility(View.VISIBLE);
        } else {
            offersViewHolder.offers_have_coupon.setVisibility(View.GONE);
        }
        if (offersItem.getStoreValueCount() > 0) {
            offersViewHolder.offers_have_privilege.setVisibility(View.VISIBLE);
        } else {
            offersViewHolder.offers_have_privilege.setVisibility(View.GONE);
        }

        // No load is started for a null picture; the image view is cleared instead, so a recycled
        // row does not keep the previous item's picture.
        if(offersItem.getProductPic() != null){
            Glide.with(AppInstance.getActivity())
                    .load(offersItem.getProductPic())
                    .into(offersViewHolder.offers_product_pic);
        }else{
            Glide.clear(offersViewHolder.offers_product_pic);
        }
    }

    @Override
    public int getItemCount() {
        return offersList.size();
    }

    void updateNewList(List<OffersItem> mOffersList) {
        // Clearing first drops the entries of the previous list before the new ones are copied in.
        offersList.clear();
        this.offersList.addAll(mOffersList);
        notifyDataSetChanged();
    }

    void updateList(List<OffersItem> mOffersList) {
        // Appends after the existing items without filtering duplicates, yet still requests a
        // redraw of the whole list.
        this.offersList.addAll(mOffersList);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an id follows the slot rather than the offer.
        return position;
    }
}
