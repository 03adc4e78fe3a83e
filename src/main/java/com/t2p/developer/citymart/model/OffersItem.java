/*
 * Holds one offer entry whose fields are filled from JSON through the Gson @SerializedName keys or
 * from the Parcel wrapper, and derives expiry status from the expire_date text. getDaysLeft turns
 * that text into a day count or one of the sentinel values -1, -2 or -9999, and isUnexpired and
 * isExpired both classify that result.
 */
package com.t2p.developer.citymart.model;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.parceler.Parcel;

/**
 * The fields stay package-private so the Parcel wrapper in this package can read and write them
 * directly; it also relies on the no-arg constructor.
 */
@Parcel
public class OffersItem {
    @SerializedName("NewsID")
    Integer promotion_id;
    @SerializedName("Title")
    String promotion_title;
    @SerializedName("ActiveEndDate")
    String expire_date;
    @SerializedName("Image")
    String product_pic;
    @SerializedName("CouponCount")
    Integer coupon_count;
    @SerializedName("NewsTags")
    List<String> promotion_tag;
    @SerializedName("StoreValueCount")
    Integer storevalue_count;
    @SerializedName("NewsContentTag")
    String product_name;

    public OffersItem(){}

    /**
     * Leaves promotion_tag and storevalue_count null.
     */
    public OffersItem(Integer promotion_id, String product_name, String promotion_title, String expire_date, @Nullable String product_pic, Integer coupon_count) {
        this.promotion_id = promotion_id;
        this.product_name = product_name;
        this.promotion_title = promotion_title;
        this.expire_date = expire_date;
        this.product_pic = product_pic;
        this.coupon_count = coupon_count;
    }

    public Integer getPromotionId() {
        return promotion_id;
    }

    public Integer getCouponCount() {
        return coupon_count;
    }

    public Integer getStoreValueCount() {
        return storevalue_count;
    }

    public String getProductName() {
        return product_name;
    }

    public void setProductName(String product_name) {
        this.product_name = product_name;
    }

    public List<String> getPromotionTag() {
        return promotion_tag;
    }

    public String getPromotionTitle() {
        return promotion_title;
    }

    public void setPromotionTitle(String promotion_title) { this.promotion_title = promotion_title; }

    /**
     * Returns -1 for a null or empty date, -2 if the text cannot be parsed with the pattern, -9999
     * for year 9999, and otherwise whole days left, truncated toward zero: an expiry 36 hours away
     * gives 1.5, reported as 1.
     */
    public int getDaysLeft() {
        int days_left;

        if(expire_date==null) {
            return -1;
        }
        else if(expire_date.length() == 0) {
            return -1;
        }

        Calendar now = Calendar.getInstance(); // Current time and day
        Calendar cal = Calendar.getInstance();
        // Parsed in the device's default time zone, the same one Calendar.getInstance uses for
        // now.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            cal.setTime(format.parse(expire_date));
            if(cal.get(Calendar.YEAR) != 9999) {
                days_left = (int)((cal.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24));  // Calculate the difference
            }
            else {
                days_left = -9999;  // (Constant) Unlimited
            }
        } catch (ParseException e) {
            days_left = -2;
            e.printStackTrace();
        }

        return days_left;
    }

    public boolean isUnexpired() {
        return (this.getDaysLeft() == -9999);  // Constant of unlimited days.
    }

    /**
     * True for 0 and below except -9999, so a missing date (-1), an unparseable one (-2) and an
     * expiry less than a day away or less than a day past (0) all count as expired.
     */
    public boolean isExpired() {
        return (this.getDaysLeft() <= 0 && this.getDaysLeft() != -9999);
    }

    public String getProductPic() {
        return product_pic;
    }

    /**
     * A null picture gives null; otherwise the raw string is handed to Uri.parse.
     */
    public Uri getProductPicUri(){
        return product_pic == null ? null : Uri.parse(product_pic);
    }
}
