/*
 * Shows a list of privilege items as cards in a RecyclerView, filling each card's title, expiry
 * label and date, count and unit from one PrivilegeItem. onCreateViewHolder inflates the card and,
 * when a listener was given, wires a click that reports the clicked view and the holder's adapter
 * position. onBindViewHolder then casts the holder to PrivilegeViewHolder and writes the item's
 * fields into it. The list passed to the constructor is kept by reference, so getItemCount and
 * binding always read its current size and contents.
 */
package com.t2p.developer.citymart.views.main.offers.details;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.model.PrivilegeItem;

import java.util.List;

public class OfferPrivilegeListAdapter extends RecyclerView.Adapter<OfferPrivilegeListAdapter.ViewHolder> {

    /**
     * The adapter's data source: positions index straight into it, so after a change the adapter
     * must be notified before the RecyclerView shows it.
     */
    private List<PrivilegeItem> privilegeList;
    private Context mContext;
    /**
     * Set only by the constructor, and stays null when the caller passes null.
     */
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public OfferPrivilegeListAdapter(Context mContext, List<PrivilegeItem> privilegeList, @Nullable OnItemClickListener listener) {
        this.mContext = mContext;
        this.privilegeList = privilegeList;
        if (listener != null) {
            onItemClickListener = listener;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_offers_privilege_item, parent, false);
        final PrivilegeViewHolder mViewHolder = new PrivilegeViewHolder(itemView);

        // Checked once per created holder, so the listener has to be given at construction; cards
        // made without it get no click handler.
        if (onItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not when the holder is made, so
                    // a recycled holder reports the item it shows now; it can be
                    // RecyclerView.NO_POSITION (-1) while a layout update is pending.
                    onItemClickListener.onItemClick(view,mViewHolder.getAdapterPosition());
                }
            });
        }

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PrivilegeViewHolder
        // instances.
        PrivilegeViewHolder holder = (PrivilegeViewHolder) viewHolder;
        PrivilegeItem item = privilegeList.get(position);

        // Bind Data To ViewHolder
        holder.privilege_item_title.setText(item.getPrivilegeName());
        // Each row writes both expiry views, since a recycled row still holds the previous item's
        // texts: the "never expires" label and no date, or the "expires" label and the date.
        if (item.isUnexpired()) {
            holder.privilege_item_expire_text.setText(R.string.coupon_never_expires);
            holder.privilege_item_expire.setText("");
        } else {
            holder.privilege_item_expire_text.setText(R.string.coupon_expires);
            holder.privilege_item_expire.setText(item.getExpiryDate());
        }

        // String.valueOf turns the count into its text form before setText, so a count of 3 shows
        // as "3".
        holder.privilege_item_count.setText(String.valueOf(item.getPrivilegeCount()));
        holder.privilege_item_unit.setText(item.getUnitName());
    }

    /**
     * Looks up the card's five TextViews once per inflated card, so binding does no view lookups.
     */
    public class PrivilegeViewHolder extends ViewHolder {

        TextView privilege_item_title;
        TextView privilege_item_expire;
        TextView privilege_item_expire_text;
        TextView privilege_item_count;
        TextView privilege_item_unit;

        public PrivilegeViewHolder(View itemView) {
            super(itemView);

            privilege_item_title = (TextView) itemView.findViewById(R.id.privilege_item_title);
            privilege_item_expire = (TextView) itemView.findViewById(R.id.privilege_item_expire_date);
            privilege_item_expire_text = (TextView) itemView.findViewById(R.id.privilege_item_expire_text);
            privilege_item_count = (TextView) itemView.findViewById(R.id.privilege_item_count);
            privilege_item_unit = (TextView) itemView.findViewById(R.id.privilege_item_unit);
        }
    }

    /**
     * Empty base holder used as the adapter's type parameter; PrivilegeViewHolder extends it with
     * the card's views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public int getItemCount() {
        return privilegeList.size();
    }

    /**
     * Returns the position itself, so a row's id follows its place in the list rather than the
     * item it shows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
