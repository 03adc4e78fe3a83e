/*
 * Stateless static helpers used across the app: hiding the soft keyboard, picking a screen density
 * bucket, formatting numbers, card numbers, months and dates, applying bundled fonts, converting
 * time strings to milliseconds, building an ISO country code map, generating log reference codes,
 * Base64 bitmap conversion, reading and toggling mobile data through reflection, and choosing a
 * server code from the API host. Several helpers go through AppInstance.getActivity() or
 * AppInstance.getConfiguration(), so those must be set before they are called. FontsOverride swaps
 * a static Typeface field process-wide, which affects every later read of that field.
 */
package com.t2p.developer.citymart.controller.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import timber.log.Timber;

public class Util {
    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public static void hideKeybroad(AppCompatActivity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same logic for a FragmentActivity; for an AppCompatActivity argument Java picks the more
     * specific overload above.
     */
    public static void hideKeybroad(FragmentActivity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * LOW and MEDIUM both map to "mdpi", and every density not listed, such as 420 or 560 dpi,
     * falls through to "xxxhdpi".
     */
    public static String checkScreenDPI() {
        String dpiGroup;
        Resources resources = AppInstance.getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int dpi = metrics.densityDpi;
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                dpiGroup = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpiGroup = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpiGroup = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dpiGroup = "xxhdpi";
                break;
            default:
                dpiGroup = "xxxhdpi";
                break;
        }
        return dpiGroup;
    }

    public static String setToNumberFormat(String data) {
        // Throws NumberFormatException for non-numeric text. With US grouping and the default of
        // three fraction digits, "1234567.5678" becomes "1,234,567.568".
        double d = Double.parseDouble(data);
        return NumberFormat.getInstance(Locale.US).format(d);
    }

    public static String setToNumberFormat(Integer data) {
        return NumberFormat.getInstance(Locale.US).format(data);
    }

    public static void initTypFaceRobotoRegular(TextView textView) {
        // Each font helper reads the asset again and caches nothing; this one applies
        // RobotoCondensed-Light even though its name says Regular.
        Typeface fonts = Typeface.createFromAsset(textView.getContext().getAssets(),"RobotoCondensed-Light.ttf");
        textView.setTypeface(fonts);
    }

    public static void initTypFaceRobotoRegular(Button button) {
        Typeface fonts = Typeface.createFromAsset(button.getContext().getAssets(),"RobotoCondensed-Light.ttf");
        button.setTypeface(fonts);
    }

    public static void initTypFaceRobotoMedium(TextView textView) {
        // The Medium helpers load RobotoCondensed-Regular and the Bold helpers load
        // RobotoCondensed-Bold.
        Typeface fonts = Typeface.createFromAsset(textView.getContext().getAssets(),"RobotoCondensed-Regular.ttf");
        textView.setTypeface(fonts);
    }

    public static void initTypFaceRobotoMedium(Button button) {
        Typeface fonts = Typeface.createFromAsset(button.getContext().getAssets(),"RobotoCondensed-Regular.ttf");
        button.setTypeface(fonts);
    }

    public static void initTypFaceRobotoBold(TextView textView) {
        Typeface fonts = Typeface.createFromAsset(textView.getContext().getAssets(),"RobotoCondensed-Bold.ttf");
        textView.setTypeface(fonts);
    }

    public static void initTypFaceRobotoBold(Button button) {
        Typeface fonts = Typeface.createFromAsset(button.getContext().getAssets(),"RobotoCondensed-Bold.ttf");
        button.setTypeface(fonts);
    }

    public static String setCardNumberformat(String cardNumber) {
        // Only exact 16-character input is grouped, so "1234567812345678" becomes "1234 5678 1234
        // 5678"; any other length comes back unchanged.
        if (cardNumber.length() == 16) {
            return cardNumber.substring(0, 4) + " " + cardNumber.substring(4, 8) + " " + cardNumber.substring(8, 12) + " " + cardNumber.substring(12, 16);
        } else
            return cardNumber;
    }

    public static String getMonth(String month, boolean isFullName) {
        // Accepts "1" to "12", with or without a leading zero below 10; any other text is returned
        // as given. The activity's string resources pick the localized short or full name.
        switch (month) {
            case "1":
            case "01":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_1) : AppInstance.getActivity().getString(R.string.month_text_1);
                break;
            case "2":
            case "02":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_2) : AppInstance.getActivity().getString(R.string.month_text_2);
                break;
            case "3":
            case "03":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_3) : AppInstance.getActivity().getString(R.string.month_text_3);
                break;
            case "4":
            case "04":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_4) : AppInstance.getActivity().getString(R.string.month_text_4);
                break;
            case "5":
            case "05":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_5) : AppInstance.getActivity().getString(R.string.month_text_5);
                break;
            case "6":
            case "06":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_6) : AppInstance.getActivity().getString(R.string.month_text_6);
                break;
            case "7":
            case "07":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_7) : AppInstance.getActivity().getString(R.string.month_text_7);
                break;
            case "8":
            case "08":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_8) : AppInstance.getActivity().getString(R.string.month_text_8);
                break;
            case "9":
            case "09":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_9) : AppInstance.getActivity().getString(R.string.month_text_9);
                break;
            case "10":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_10) : AppInstance.getActivity().getString(R.string.month_text_10);
                break;
            case "11":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_11) : AppInstance.getActivity().getString(R.string.month_text_11);
                break;
            case "12":
                month = (isFullName) ? AppInstance.getActivity().getString(R.string.month_text_full_12) : AppInstance.getActivity().getString(R.string.month_text_12);
                break;
        }
        return month;
    }

    /**
     * Re-parses the text with currentFormat and re-prints it with getFormat, both in Locale.US; if
     * parsing fails the original text is returned unchanged.
     */
    public static String setDateFormat(String date, String currentFormat, String getFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat, Locale.US);
        SimpleDateFormat format = new SimpleDateFormat(getFormat, Locale.US);

        try {
            date = format.format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Locale getLocale() {
        // Only the stored value "en", which is also the default, gives Locale.US; any other value
        // gives Locale "tr".
        String lang = AppInstance.getConfiguration().getString("LANGUAGE", "en");
        if (lang.equals("en"))
            return Locale.US;
        else
            return new Locale("tr");
    }

    public static long milisecToHour(long milisec) {
        // Integer division drops the remainder, so 5,399,999 ms gives 1 hour.
        return milisec / (60 * 60 * 1000);
    }

    public static long timeToMillis(String time) {
        // The regex splits wherever digits and non-digits meet, so "15minute" gives ["15",
        // "minute"] and 900,000 ms. Input with no unit fails on values[1], and input that starts
        // with letters fails in Long.valueOf.
        String[] values = time.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        Timber.i(Arrays.toString(values));
        long timeValue = Long.valueOf(values[0]);
        String timeUnit = values[1];
        Timber.i("TEST timeValue %d", timeValue);
        Timber.i("TEST timeUnit %s", timeUnit);
        // Any unit not matched below, including " minute" with a leading space as in "15 minute",
        // keeps this 300,000 ms default.
        long rtnMilisec = 300 * 1000; // 5 min (default)
        switch (timeUnit) {
            case "second":
                rtnMilisec = timeValue * 1000;
                break;
            case "minute":
                rtnMilisec = timeValue * 1000 * 60;
                break;
            case "hour":
                rtnMilisec = timeValue * 1000 * 60 * 60;
                break;
            case "day":
                rtnMilisec = timeValue * 1000 * 60 * 60 * 24;
                break;
        }
        return rtnMilisec;
    }

    public static Map<String, String> getCountryCodeMap() {
        String[] iso2 = AppInstance.getActivity().getResources().getStringArray(R.array.iso2);
        String[] iso3 = AppInstance.getActivity().getResources().getStringArray(R.array.iso3);

        final Map<String, String> countryMap = new HashMap<>();
        // Pairs the two resource arrays by index, so they must list countries in the same order
        // and iso3 must be at least as long as iso2; a repeated iso2 code keeps its last pairing.
        for (int i = 0; i < iso2.length; i++) {
            countryMap.put(iso2[i], iso3[i]);
        }
        return countryMap;
    }

    public static String genLogReferenceCode() {
        // 33 symbols: the digits and the capital letters except I, L and O.
        String template = "0123456789ABCDEFGHJKMNPQRSTUVWXYZ";
        Random rnd = new Random();
        int codeLength = 8;
        String ref_code = "";
        for (int i = 0; i < codeLength; i++) {
            ref_code += template.charAt(rnd.nextInt(template.length()));
        }
        // The result is the current day and month as four digits, a hyphen and the 8 random
        // symbols, 13 characters in all.
        return new SimpleDateFormat("ddMM", Locale.US).format(new Date()) + "-" + ref_code;
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line
        // breaks into the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        // BitmapFactory returns null when the decoded bytes are not an image it can read.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Calls the non-public getMobileDataEnabled through reflection. Any failure also returns
     * false, so false can mean either disabled or unavailable.
     */
    public static boolean isMobileDataEnable () {
        ConnectivityManager conman = (ConnectivityManager) AppInstance.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> conmanClass = Class.forName(conman.getClass().getName());
            Method method = conmanClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(conman);
        } catch ( Exception e ) {
            return false;
        }
    }

    public static void setMobileDataEnabled(Context context, boolean enabled) {
        final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> conmanClass = Class.forName(conman.getClass().getName());
            // Reads ConnectivityManager's private mService object and calls its
            // setMobileDataEnabled(boolean). Reflection errors are only printed, and nothing is
            // returned to tell the caller whether the call worked.
            Field connectivityManagerField = conmanClass.getDeclaredField("mService");
            connectivityManagerField.setAccessible(true);
            Object connectivityManager = connectivityManagerField.get(conman);
            Class<?> connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(connectivityManager, enabled);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * The host is tested in order, so the "pre-" check wins over the "test-" check, and any other
     * host gives "CMPS".
     */
    public static String getServerCode(){
        String code;
        if(APIConnection.getHost().contains("pre-citymartposcrm"))
            code = "CMPRS";
        else if(APIConnection.getHost().contains("test-citymartposcrm"))
            code = "CMTS";
        else
            code = "CMPS";
        return code;
    }

    /**
     * Replaces one of Typeface's static default fonts by field name with a font loaded from
     * assets.
     */
    public static final class FontsOverride {
        public static void setDefaultFont(Context context,
                                          String staticTypefaceFieldName, String fontAssetName) {
            final Typeface regular = Typeface.createFromAsset(context
                    .getAssets(), fontAssetName);
            replaceFont(staticTypefaceFieldName, regular);
        }

        protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
            try {
                final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
                staticField.setAccessible(true);
                // The target is null because the field is static. An unknown field name only
                // prints a stack trace and leaves the current typeface in place.
                staticField.set(null, newTypeface);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
