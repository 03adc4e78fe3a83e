/*
 * Pages news highlight images, one page per NewsHeadersModel in the list shared in
 * AppInstance.NewsHighlightInstance. instantiateItem inflates a page, loads the header image into
 * it with Glide and adds it to the container. It returns the page view itself as the page key,
 * which isViewFromObject matches by identity and destroyItem removes.
 */
package com.t2p.developer.citymart.controller.utils.adaptor;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.NewsHeadersModel;

import java.util.List;

public class ContantAdaptor extends PagerAdapter {

    /**
     * Captured once at construction, so a later reassignment of NewsHeaders is not seen.
     */
    List<NewsHeadersModel> newsHeadersModels = AppInstance.NewsHighlightInstance.NewsHeaders;

    public ContantAdaptor() {
    }

    @Override
    public int getCount() {
        return newsHeadersModels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity works because instantiateItem returns the very view it added.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default answer is POSITION_UNCHANGED, so notifyDataSetChanged leaves existing pages
        // as they are.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return newsHeadersModels.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        NewsHeadersModel newsHeadersModel = newsHeadersModels.get(position);

        ViewGroup layout = (ViewGroup) LayoutInflater.from(AppInstance.getActivity())
                .inflate(R.layout.news_highlight_page, container, false);
        ImageView imageView = layout.findViewById(R.id.img_view);

        Glide.with(AppInstance.getActivity())
                .load(newsHeadersModel.getImage())
                .into(imageView);

        // PagerAdapter leaves adding the page to the adapter, so without this the page would never
        // appear.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
