/*
 * Supplies a ViewPager with one page per highlight offer, each an image that Glide loads from the
 * item's picture URI. Taps are reported as positions through OnItemClickListener. updateList
 * refills the held list in place and notifies the pager, which then rebuilds every page.
 */
package com.t2p.developer.citymart.views.main.offers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.model.OffersItem;

import java.util.List;

public class OfferHighlightPagerAdapter extends PagerAdapter {

    Context mContext;
    List<OffersItem> highlightList;
    OnItemClickListener onItemClickListener;

    public static interface OnItemClickListener {
        public void onItemClick(View itemView, int position);
    }

    public OfferHighlightPagerAdapter(Context context, List<OffersItem> highlightList, OnItemClickListener onItemClick) {
        this.mContext = context;
        this.highlightList = highlightList;
        this.onItemClickListener = onItemClick;

    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.offers_highlight_item, null);

        ImageView offers_highlight_card = (ImageView) layout.findViewById(R.id.offers_highlight_card_img);
        Glide.with(layout.getContext())
                .load(highlightList.get(position).getProductPicUri())
                .into(offers_highlight_card);


        offers_highlight_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view, position);
            }
        });


        ((ViewPager) collection).addView(layout, 0);
        return layout;
    }

    @Override
    public int getCount() {
        return highlightList.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Clears and refills the list object given to the constructor, so a caller sharing that list
     * sees the change. Passing that same object would empty it before the copy.
     */
    public void updateList(List<OffersItem> highlightList) {

        this.highlightList.clear();
        this.highlightList.addAll(highlightList);
        notifyDataSetChanged();
    }


    /**
     * Every page is built again after updateList, so no page keeps an old picture or position.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
