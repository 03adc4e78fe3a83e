/*
 * Describes one store location, built from server JSON or from separate values. The opening-hours
 * and image-list fields arrive as JSON text that is parsed again into arrays. Image URLs take
 * their base from the STORE_LOCATIONS_IMAGE_URL configuration value, and distances are measured
 * from a current or map position saved in the configuration. A store without coordinates is marked
 * with -999 and reports 9999.0 as its distance. getAvatar and getImage load bitmaps through Glide
 * and wait until the load finishes.
 */
package com.t2p.developer.citymart.model;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.t2p.developer.citymart.controller.AppInstance;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocations {
    private String name;
    private String detail;
    private String address;
    /**
     * Opening-hour entries, each read for the keys "day", "time" and an optional "datetime"; null
     * when there are none.
     */
    private JSONArray opening;
    private String avatar;
    private Double latitude;
    private Double longitude;
    private Double distance;
    private String parking_status;
    private String phone;
    private JSONArray image_list;
    private String imageFolder;
    /**
     * The source JSON text; it stays null for stores built with the field constructor.
     */
    private String json;


    /**
     * Phone, parking status, image list and image folder are not set by this constructor and stay
     * null.
     */
    public StoreLocations(String name,@Nullable String detail,@Nullable String address,@Nullable JSONArray opening,@Nullable Double latitude,@Nullable Double longitude,@Nullable String avatar) {
        this.name = name;
        this.detail = detail;
        this.address = address;
        this.opening = opening;
        this.latitude = latitude;
        this.longitude = longitude;
        this.avatar = avatar;
    }

    public StoreLocations(JSONObject jsonObject){
        // Saved before any parsing, so the JSON text is kept even when a later field fails to
        // parse.
        this.json = jsonObject.toString();
        try{
            this.name = jsonObject.getString("Name");
            this.detail = jsonObject.getString("Desc");
            this.phone = jsonObject.getString("Phone");
            this.address = jsonObject.getString("Address");
            this.parking_status = jsonObject.getString("ParkingDesc");

            // OpeningHour is a JSON array encoded as a string, so it is parsed a second time. An
            // empty string leaves the array null.
            if(jsonObject.getString("OpeningHour").length() > 0) {
                this.opening = new JSONArray(jsonObject.getString("OpeningHour"));
            }else{
                this.opening = null;
            }

            if(jsonObject.getString("imageList").length() > 0) {
                this.image_list = new JSONArray(jsonObject.getString("imageList"));
            }else{
                this.image_list = null;
            }

            // -999 marks a store without coordinates
            if((jsonObject.getString("Lat").length() > 0) && (jsonObject.getString("Long").length() > 0)) {
                this.latitude = Double.valueOf(jsonObject.getString("Lat"));
                this.longitude = Double.valueOf(jsonObject.getString("Long"));
            }else{
                this.latitude = -999.0;
                this.longitude = -999.0;
            }

            this.avatar = jsonObject.getString("Image");
            // The folder is read as an int and kept as text for building image paths. A failure on
            // any earlier key leaves this field and everything after it unset, including the
            // coordinates.
            this.imageFolder = String.valueOf(jsonObject.getInt("imageFolder"));

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * Waits on Glide's future with get() until the bitmap is loaded. It returns null when no
     * avatar is set or when the load is interrupted or fails.
     */
    public Bitmap getAvatar() {
        if(avatar != null) {
            try {
                return Glide.with(AppInstance.getActivity())
                        .load(Uri.parse(getAvatarUrl()))
                        .asBitmap()
                        .into(-1, -1)
                        .get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getAvatarUrl() {
        // The configured base URL with the avatar name appended directly, with no separator added.
        // A null avatar appends the text "null".
        return AppInstance.getConfiguration().getString("STORE_LOCATIONS_IMAGE_URL","")+avatar;
    }

    /**
     * The URI is built as in getImageUrl. No image list or an out-of-range position returns null.
     */
    public Bitmap getImage(int position) {
        if(image_list != null) {
            try {
                return Glide.with(AppInstance.getActivity())
                        .load(Uri.parse(AppInstance.getConfiguration().getString("STORE_LOCATIONS_IMAGE_URL", "")+imageFolder + "/" + image_list.getString(position)))
                        .asBitmap()
                        .into(-1, -1)
                        .get();
            } catch (InterruptedException | ExecutionException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * The URL is base + folder + "/" + file name; for example, base "B", folder "3" and list
     * ["a.jpg"] at position 0 give "B3/a.jpg". An out-of-range position makes getString throw
     * JSONException, which leads to null.
     */
    public String getImageUrl(int position) {
        try {
            if(this.image_list != null) {
                return AppInstance.getConfiguration().getString("STORE_LOCATIONS_IMAGE_URL", "")+imageFolder + "/" + image_list.getString(position);
            }else{
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getDisplayName() {
        // Names longer than 27 characters get a line break before every " (". For example, "City
        // Mart Shopping Centre (Yangon)", which has 34 characters, becomes "City Mart Shopping
        // Centre" and "(Yangon)" on two lines.
        if(name.length() > 27){
            return name.replace(" (","\n(");
        }else{
            return name;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Every entry that matches today's date, today's weekday or "all"/"default" overwrites mTime.
     * The last matching entry in array order therefore wins, whatever kind of match it is. For
     * example, [{day: monday, time: A}, {day: all, time: B}] gives B on a Monday. It returns ""
     * when nothing matches or when there are no entries.
     */
    public String getOpening() {
        String mTime = "";
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
        // Today is formatted as dd-MM-yyyy to compare with "datetime", and its English weekday
        // name in lower case, such as "monday", is compared with "day".
        String todayDate = sdf.format(date.getTime());
        sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String todayName = sdf.format(date.getTime()).toLowerCase();

        if(this.opening != null) {
            for(int i = 0; i < this.opening.length(); i++){
                try {
                    if (opening.getJSONObject(i).has("datetime")) {
                        if (opening.getJSONObject(i).getString("datetime") != null){
                            if ((opening.getJSONObject(i).getString("datetime").length() > 0) && todayDate.equals(opening.getJSONObject(i).getString("datetime"))) {
                                Log.i("SL", opening.getJSONObject(i).getString("time"));
                                mTime = opening.getJSONObject(i).getString("time");
                            } else if (opening.getJSONObject(i).getString("day").equals(todayName)){
                                Log.i("SL", opening.getJSONObject(i).getString("time"));
                                mTime = opening.getJSONObject(i).getString("time");
                            }else if(opening.getJSONObject(i).getString("day").equals("all") || opening.getJSONObject(i).getString("day").equals("default")){
                                Log.i("SL", opening.getJSONObject(i).getString("time"));
                                mTime = opening.getJSONObject(i).getString("time");
                            }
                        } else if (opening.getJSONObject(i).getString("day").equals(todayName)) {
                                Log.i("SL", opening.getJSONObject(i).getString("time"));
                                mTime = opening.getJSONObject(i).getString("time");
                        }else if(opening.getJSONObject(i).getString("day").equals("all") || opening.getJSONObject(i).getString("day").equals("default")){
                                Log.i("SL", opening.getJSONObject(i).getString("time"));
                                mTime = opening.getJSONObject(i).getString("time");
                            }
                    } else {
                        if (opening.getJSONObject(i).getString("day").equals(todayName)) {
                            Log.i("SL", opening.getJSONObject(i).getString("time"));
                            mTime = opening.getJSONObject(i).getString("time");
                        }else if(opening.getJSONObject(i).getString("day").equals("all") || opening.getJSONObject(i).getString("day").equals("default")){
                            Log.i("SL", opening.getJSONObject(i).getString("time"));
                            mTime = opening.getJSONObject(i).getString("time");
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

        }
        return mTime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Null when either coordinate is null. Stores without coordinates still get a LatLng at (-999,
     * -999).
     */
    public LatLng getLocation() {
        if((latitude != null) && (longitude != null)) {
            return new LatLng(latitude, longitude);
        }else{
            return null;
        }
    }

    /**
     * The straight-line distance in metres from the saved current position, which defaults to -999
     * when unset. The -999 marker on both coordinates gives 9999.0. Because the == check unboxes
     * the values, a null coordinate throws.
     */
    public Double getDistance() {
        Location loc1 = new Location("");
        loc1.setLatitude(AppInstance.getConfiguration().getDouble("STORE_LOCATIONS_CURRENT_LATITUDE",-999.0));
        loc1.setLongitude(AppInstance.getConfiguration().getDouble("STORE_LOCATIONS_CURRENT_LONGITUDE",-999.0));

        Location loc2 = new Location("");
        if(latitude == -999.0 && longitude == -999.0) {
            return 9999.0;
        }else{
            loc2.setLatitude(latitude);
            loc2.setLongitude(longitude);
            return (double)loc1.distanceTo(loc2);
        }

    }

    /**
     * Works the same way as getDistance but measures from the saved map-centre position instead.
     */
    public Double getMapDistance() {
        Location loc1 = new Location("");
        loc1.setLatitude(AppInstance.getConfiguration().getDouble("STORE_LOCATIONS_CURRENT_MAP_LATITUDE",-999.0));
        loc1.setLongitude(AppInstance.getConfiguration().getDouble("STORE_LOCATIONS_CURRENT_MAP_LONGITUDE",-999.0));

        Location loc2 = new Location("");
        if(latitude == -999.0 && longitude == -999.0) {
            return 9999.0;
        }else{
            loc2.setLatitude(latitude);
            loc2.setLongitude(longitude);
            return (double)loc1.distanceTo(loc2);
        }

    }

    public String getParkingStatus() {
        return parking_status;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The JSON the store was read from, or null for a store built from its fields.
     */
    public String getJson() {
        return json;
    }
}
