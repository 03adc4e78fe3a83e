/*
 * Holds one privilege or reward item. It is filled from JSON, either through the SerializedName
 * keys or through the JSONObject constructor, or rebuilt by the Parcelable wrapper. The expiry
 * string is parsed on every call: getExpiryDate formats it for display and getDaysLeft turns it
 * into a day count or a code. isUnexpired and isExpired are both decided from getDaysLeft, with
 * year 9999 meaning the item never expires.
 */
package com.t2p.developer.citymart.model;

import com.google.gson.annotations.SerializedName;
import com.t2p.developer.citymart.controller.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class PrivilegeItem {
    /**
     * The fields are package-private, so the Parcelable wrapper in this package reads and writes
     * them directly.
     */
    @SerializedName("ItemID")
    Integer privilege_id;
    @SerializedName("ItemCodeMaster")
    String privilege_code;
    @SerializedName("ItemName")
    String privilege_name;
    @SerializedName("ItemDescription")
    String privilege_desc;
    @SerializedName("Amount")
    String privilege_count;
    @SerializedName("ItemUnitName")
    String unit_name;
    @SerializedName("DateExpire")
    String expire_date;

    /**
     * The Parcelable wrapper's read creates items through this constructor and then sets the
     * fields.
     */
    public PrivilegeItem() {

    }

    /**
     * A missing key or wrong type stops at that field: it and all later fields stay null, and the
     * exception is only printed.
     */
    public PrivilegeItem(JSONObject jsonObject){
        try{
            this.privilege_id = jsonObject.getInt("ItemID");
            this.privilege_code = jsonObject.getString("ItemCodeMaster");
            this.privilege_name = jsonObject.getString("ItemName");
            this.privilege_desc = jsonObject.getString("ItemDescription");
            this.privilege_count = jsonObject.getString("Amount");
            this.unit_name = jsonObject.getString("ItemUnitName");
            this.expire_date = jsonObject.getString("DateExpire");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    public Integer getPrivilegeID() {
        return privilege_id;
    }

    public String getPrivilegeCode() {
        return privilege_code;
    }

    public String getPrivilegeName() {
        return privilege_name;
    }

    public String getPrivilegeDesc() {
        return privilege_desc;
    }

    /**
     * Amount is kept as text and truncated toward zero: "3.00" gives 3 and "2.9" gives 2. A null
     * value throws NullPointerException and non-numeric text throws NumberFormatException.
     */
    public Integer getPrivilegeCount() {
        return  (int) Double.parseDouble(privilege_count);
    }

    public String getUnitName() {
        return unit_name;
    }

    /**
     * Returns the date as "MMM dd, yyyy". It returns "" for a null, empty or unparsable date, and
     * also for the year-9999 marker.
     */
    public String getExpiryDate() {
        if(expire_date != null){
            if(expire_date.length() != 0) {
                Calendar cal_expiry = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    cal_expiry.setTime(formatter.parse(expire_date));

                    // year 9999 marks an item that never expires
                    if(cal_expiry.get(Calendar.YEAR) != 9999) {
                        return Util.setDateFormat(expire_date, "yyyy-MM-dd hh:mm:ss", "MMM dd, yyyy");
                    } else {
                        return "";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    return "";
                }
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    /**
     * Returns whole days until expiry, truncated toward zero; 36 hours ahead gives 129,600,000 /
     * 86,400,000 = 1.5, so 1, and 12 hours past gives 0. The codes are -9999 for never expires, -1
     * for a missing date and -2 for an unparsable one. The -1 code is the same value as a date
     * exactly one day past.
     */
    public int getDaysLeft(){
        if(expire_date != null) {
            if (expire_date.length() != 0) {
                Calendar cal_now = Calendar.getInstance();
                Calendar cal_expiry = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    cal_expiry.setTime(formatter.parse(expire_date));
                    if (cal_expiry.get(Calendar.YEAR) != 9999) {
                        long estimate =
                                (cal_expiry.getTimeInMillis() - cal_now.getTimeInMillis()) / (24 * 60 * 60 * 1000 /*ONE_DAY*/);
                        return (int) estimate;
                    }else {
                        // never expires
                        return -9999;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    return -2;
                }
            }else{
                return -1;
            }
        }else{
            return -1;
        }
    }

    /**
     * True only for the year-9999 marker.
     */
    public boolean isUnexpired(){
        if(getDaysLeft() == -9999){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Zero and all negative results except -9999 count as expired, so an item expiring later
     * today, a missing date (-1) and an unparsable date (-2) all return true.
     */
    public boolean isExpired(){
        if((getDaysLeft() <= 0) && (getDaysLeft() != -9999)){
            return true;
        }else{
            return false;
        }
    }
}
