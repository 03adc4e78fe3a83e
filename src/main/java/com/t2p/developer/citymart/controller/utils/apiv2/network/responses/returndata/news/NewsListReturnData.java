/*
 * Gson model of one news-list page, mapping the NewsHeaders array straight onto OffersItem
 * objects.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.news;

import com.google.gson.annotations.SerializedName;
import com.t2p.developer.citymart.model.OffersItem;

import java.util.List;

/**
 * What the offers tab reads of the news list: NewsHeaders, ImageUrl and TotalPage.
 */
public class NewsListReturnData {

    @SerializedName("NewsHeaders")
    private List<OffersItem> offerList;

    @SerializedName("ImageUrl")
    private String imageUrl;

    /**
     * Stays 0 when the key is absent, since Gson leaves an unset int at its default.
     */
    @SerializedName("TotalPage")
    private int totalPage;

    public List<OffersItem> getOfferList() {
        return offerList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
