/*
 * Holds one coupon as received from JSON, either through the Gson SerializedName keys or the
 * JSONObject constructor. From it the class derives a status label, a formatted expiry date, a
 * count of days left and a CODE_128 barcode bitmap. getDaysLeft parses expire_date on every call,
 * and isExpired, isUnexpired and getCouponStatus build on it, so no result is cached. The four
 * serialized fields are package-private, and the Parceler wrapper in this package reads and writes
 * them directly.
 */
package com.t2p.developer.citymart.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.BarcodeEncoder;
import com.t2p.developer.citymart.controller.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel
public class CouponsItem {

    @SerializedName("CouponID")
    Integer coupon_id;

    @SerializedName("CouponCode")
    String coupon_code;

    /**
     * Has no JSON key and is filled only by setBarcode. It is not parceled: getBarcode draws it
     * again.
     */
    @Transient
    Bitmap barcode;

    @SerializedName("IsUse")
    Integer coupon_status;

    @SerializedName("DateExpire")
    String expire_date;

    public CouponsItem() { }

    public CouponsItem(Integer coupon_id, String coupon_code, Integer coupon_status, String expire_date) {
        this.coupon_id = coupon_id;
        this.coupon_code = coupon_code;
        this.coupon_status = coupon_status;
        this.expire_date = expire_date;
    }

    /**
     * Reads the keys in the order shown. A JSONException from a missing or mistyped key is printed
     * and swallowed: fields before the failing key keep their values, later ones stay null, and
     * the object is still returned.
     */
    public CouponsItem(JSONObject object) {
        try {
            this.coupon_id = object.getInt("CouponID");
            this.coupon_code = object.getString("CouponCode");
            this.coupon_status = object.getInt("IsUse");
            this.expire_date = object.getString("DateExpire");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getCouponID() {
        return coupon_id;
    }

    public String getCouponCode() {
        return coupon_code;
    }

    public void setCouponCode(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    /**
     * Checks used before expiry, so a used coupon reads as used even after its date passes. The
     * labels come from string resources fetched through AppInstance.getActivity().
     */
    public String getCouponStatus() {
        if (coupon_status == 1)
            return AppInstance.getActivity().getString(R.string.coupon_status_used);
        else if (isExpired())
            return AppInstance.getActivity().getString(R.string.coupon_status_expired);
        else
            return AppInstance.getActivity().getString(R.string.coupon_status_active);
    }

    public Boolean isUsed() {
        if(coupon_status == 1){
            return true;
        }
        return false;
    }

    public String getExpiryDate() {
        if(expire_date != null){
            // An empty string, null, a parse failure and a year-9999 date all return the empty
            // string, so a caller cannot tell these cases apart from the result alone.
            if(expire_date.length() == 0 ) return "";

            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss");
            try {
                c.setTime( format.parse( expire_date ) );
                if (c.get(Calendar.YEAR) != 9999)
                    return Util.setDateFormat(expire_date, "yyyy-MM-dd hh:mm:ss", "MMM dd, yyyy");
                else
                    return "";
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Sentinels are -1 for null or empty, -2 for unparseable and -9999 for year 9999. Division
     * rounds up: 129,600,000 ms / 86,400,000 gives 2, any time left under a day gives 1, and up
     * to a day past gives 0. A date one or two days past also yields -1 or -2.
     */
    public int getDaysLeft() {
        if(expire_date != null){
            if(expire_date.length() == 0) return -1;

            Calendar currDate = Calendar.getInstance();
            Calendar expire = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            try {
                expire.setTime( format.parse( expire_date ) );
                if (expire.get(Calendar.YEAR) != 9999)
                    return (int) Math.ceil((expire.getTimeInMillis() - currDate.getTimeInMillis()) / (1000 * 60 * 60 * 24.0));
                else
                    return -9999;       // year 9999 means the coupon never expires
            } catch (ParseException e) {
                e.printStackTrace();
                return -2;
            }
        }
        return -1;
    }

    public boolean isUnexpired() {
        // True only for the year-9999 sentinel. A positive count of days left does not make this
        // true.
        return getDaysLeft() == -9999;
    }

    public boolean isExpired() {
        // Counts any result at or below zero except -9999, so the -1 and -2 sentinels for a
        // missing or unparseable date also count as expired. getDaysLeft runs twice, parsing the
        // date each time.
        return ((getDaysLeft() <= 0)  &&  (getDaysLeft() != -9999));
    }

    public Bitmap getBarcode() {
        // Draws the bitmap again from coupon_code on every call. This replaces any bitmap drawn
        // earlier for another code by getBarcode(String).
        setBarcode(coupon_code);
        return barcode;
    }

    /**
     * Stores its bitmap in the barcode field, which is left out of the parcel.
     */
    public Bitmap getBarcode(String code) {
        setBarcode(code);
        return barcode;
    }

    private void setBarcode(String code) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Encodes the text as CODE_128 into a 1000 by 400 matrix. On WriterException the error
            // is printed and barcode keeps its previous value, which is null on a new item.
            BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.CODE_128,1000, 400);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            this.barcode = barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

}
