/*
 * Binds the store list into RecyclerView cards showing name, address, avatar, opening hours and a
 * distance written in metres or kilometres. Each card's click listener is set up once in
 * onCreateViewHolder and reports the holder's current adapter position to the OnItemClickListener
 * given to the constructor. setSelectedPosition records one highlighted row and rebinds
 * everything. onBindViewHolder then animates that row's background from white to a faint
 * translucent black and gives every other row the theme's selectable background. Inflation and
 * Glide use AppInstance.getActivity(), while the theme lookup uses the context passed in.
 */
package com.t2p.developer.citymart.views.main.stores;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.StoreLocations;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StoreLocationsListAdapter extends RecyclerView.Adapter<StoreLocationsListAdapter.ViewHolder>{

    private List<StoreLocations> storeLocationsList;
    private Context mContext;
    OnItemClickListener onItemClickListener;
    /**
     * -1 means no row is selected, since adapter positions start at 0.
     */
    private int selected_position = -1;

    public StoreLocationsListAdapter(Context mContext, List<StoreLocations> storeLocationsList, OnItemClickListener onItemClickListener){
        this.mContext = mContext;
        this.storeLocationsList = storeLocationsList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public StoreLocationsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches the view itself.
        View v = LayoutInflater.from(AppInstance.getActivity()).inflate(R.layout.cardview_store_locations, parent, false);
        final StoreLocationsViewHolder mViewHolder = new StoreLocationsViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the index stays correct after items
                // shift; RecyclerView returns NO_POSITION (-1) for a holder whose item is pending
                // removal.
                onItemClickListener.onItemClick(v, mViewHolder.getAdapterPosition());
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(StoreLocationsListAdapter.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only StoreLocationsViewHolder
        // instances.
        final StoreLocationsViewHolder holderItem = (StoreLocationsViewHolder) holder;

        StoreLocations storeLocations = storeLocationsList.get(position);

        holderItem.stores_item_name.setText(storeLocations.getName());
        holderItem.stores_item_address.setText(storeLocations.getAddress());

        Glide.with(AppInstance.getActivity()).load(storeLocations.getAvatarUrl()).asBitmap().into(new BitmapImageViewTarget(holderItem.stores_item_avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });

        holderItem.stores_item_opening_time.setText(storeLocations.getOpening());

        double meter = storeLocations.getDistance();

        // Example: 1534.6 m shows "1.53 km", and 250.4 m shows "250 m"; 999.6 m rounds to "1000
        // m". String.format uses the default locale, so the decimal separator can be a comma.
        if(meter >= 1000){
            holderItem.stores_item_distance.setText(String.format("%.2f", meter / 1000) + " km");

        } else {
            holderItem.stores_item_distance.setText(String.format("%.0f", meter) + " m");
        }

        // The highlight animation restarts each time the selected row is rebound, for example
        // after each setSelectedPosition call.
        if(selected_position == position) {
            int colorFrom = Color.parseColor("#ffffff");
            int colorTo = Color.parseColor("#0b000000");

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(250);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    holderItem.stores_item.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        } else {
            // Recycled holders may still carry a highlight colour from an earlier bind, so
            // unselected rows always get the theme's selectable background back.
            TypedValue outValue = new TypedValue();
            mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            holderItem.stores_item.setBackgroundResource(outValue.resourceId);
        }
    }

    /**
     * A full rebind clears the old highlight and animates the new one; pass -1 to clear the
     * selection.
     */
    public void setSelectedPosition(int selected_position) {
        this.selected_position = selected_position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return storeLocationsList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Base holder type the adapter is declared with; the rows themselves are
     * StoreLocationsViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class StoreLocationsViewHolder extends ViewHolder {

        public View stores_item;
        public CircleImageView stores_item_avatar;
        public TextView stores_item_name;
        public TextView stores_item_address;
        public TextView stores_item_opening_time;
        public TextView stores_item_distance;


        /**
         * Child views are looked up once per holder, so binding does not repeat findViewById.
         */
        public StoreLocationsViewHolder(View v) {
            super(v);

            stores_item = v.findViewById(R.id.stores_item);
            stores_item_avatar = (CircleImageView) v.findViewById(R.id.stores_item_avatar);
            stores_item_name = (TextView) v.findViewById(R.id.stores_item_name);
            stores_item_address = (TextView) v.findViewById(R.id.stores_item_address);
            stores_item_opening_time = (TextView) v.findViewById(R.id.stores_item_opening_time);
            stores_item_distance = (TextView) v.findViewById(R.id.stores_item_distance);
        }
    }
}
