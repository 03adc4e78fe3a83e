/*
 * Lets the user pick a birth date for an EditText that holds dates as "dd MMM yyyy", and rejects
 * dates under a minimum age. setElement must be called before the fragment is shown: it keeps the
 * field's current text and parses it to seed the picker. onCreateDialog opens the picker on that
 * date, or sixteen years before today, and limits choices to the last hundred years up to now.
 * onDateSet compares the pick with the server date held in configuration and either writes the
 * formatted date back or shows an alert that restores the old text. Both onDateSet and onCancel
 * call setLocale, because creating the dialog may switch the app's resources to the Myanmar
 * locale.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.config.AppConfigs;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Stays null when the field is empty or its text does not parse as "dd MMM yyyy";
     * onCreateDialog then replaces it with the current time.
     */
    Calendar calendarFromEditText;
    EditText editText;
    /**
     * Text the field held before picking; the under-age alerts write it back so a rejected pick
     * leaves the field as it was.
     */
    String lastDate = "";

    public void setElement(View view) {
        editText = (EditText) view;

        if (editText.getText().length() > 0){
            lastDate = editText.getText().toString();

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Util.getLocale());
            Date dateFromEditText = null;

            try {
                // Parsing uses Util.getLocale(), so month names in the field must match that
                // locale's format or the picker falls back to the default date.
                dateFromEditText = sdf.parse(editText.getText().toString());
                calendarFromEditText = Calendar.getInstance();
                calendarFromEditText.setTime(dateFromEditText);

            } catch (ParseException e) {
                e.printStackTrace();
                calendarFromEditText = null;

            }
        }else {
            calendarFromEditText = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int year, month, day;

        if (calendarFromEditText == null) {

            calendarFromEditText = Calendar.getInstance();
            // With no usable date in the field, the picker opens on today's month and day sixteen
            // years back, nearer the likely range of birth years.
            year  = calendarFromEditText.get(Calendar.YEAR) - 16;
            month = calendarFromEditText.get(Calendar.MONTH);
            day   = calendarFromEditText.get(Calendar.DATE);

        }else {
            year = calendarFromEditText.get(Calendar.YEAR);
            month = calendarFromEditText.get(Calendar.MONTH);
            day = calendarFromEditText.get(Calendar.DATE);
        }

        String currentLanguage = AppInstance.getConfiguration().getString("LANGUAGE", AppConfigs.LanguageConfigs.Companion.getDefault().getCode());
        // For both Myanmar language codes, the resources are switched to the "my" locale before
        // the picker is built so the picker uses it; setLocale later restores the app's chosen
        // locale.
        if(currentLanguage.equals("my-z") || currentLanguage.equals("my-u")){
            Configuration setLocaleMyanmar = new Configuration();
            setLocaleMyanmar.setLocale(new Locale("my"));
            getResources().updateConfiguration(setLocaleMyanmar, null);
        }

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog newDatePickerDialog = new DatePickerDialog(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);

        //setting start date
        Calendar minDay = Calendar.getInstance();
        // Dates earlier than exactly one hundred years before now cannot be chosen; maxDay is left
        // at now, so future dates are blocked too.
        minDay.set(Calendar.YEAR, minDay.get(Calendar.YEAR) - 100);

        //setting end date
        Calendar maxDay = Calendar.getInstance();


        newDatePickerDialog.getDatePicker().setMinDate(minDay.getTimeInMillis());
        newDatePickerDialog.getDatePicker().setMaxDate(maxDay.getTimeInMillis());

        return newDatePickerDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        setLocale();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, hence month+1 below. For example day 5, month 2 gives
        // "5/3/<year>", which the "dd/MM/yyyy" format still parses.
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy", Util.getLocale());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Util.getLocale());

        // With no SERVER_DATE_TIME stored, the pick is discarded and the field keeps its text;
        // only the locale is restored.
        if (!AppInstance.getConfiguration().getString("SERVER_DATE_TIME", "").equals("")){
            Date birthDay;
            try {
                birthDay = timeFormat.parse(day + "/" + (month+1)+ "/" + year);
                // Only the part before the first space is used and parsed as "yyyy-MM-dd", so any
                // time part of the stored value is ignored.
                Date serverDate = format.parse(AppInstance.getConfiguration().getString("SERVER_DATE_TIME", "").split(" ")[0]);

                Calendar endDate = Calendar.getInstance();
                endDate.setTime(serverDate);

                Calendar startDate = Calendar.getInstance();
                startDate.setTime(birthDay);
                Integer minimumAge = AppInstance.getActivity().getResources().getInteger(R.integer.minimum_age);
                String msgUnderAge = getString(R.string.under_age_message).replace("{{minimum_age}}", String.valueOf(minimumAge));
                // Age is checked in three steps: the year difference first, then the month, then
                // the day when the years differ by exactly minimumAge. For example, with
                // minimumAge 18, a difference of 17 years is rejected, while 18 years with the
                // server day 9 and the birth day 10 in the same month is also rejected because the
                // birthday has not yet come.
                if ((endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) < minimumAge ){
                    AppInstance.AlertDialog().showAlertWithIcon(msgUnderAge, "FAIL", new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View button) {
                            if (lastDate == null) lastDate = "";
                            editText.setText(lastDate);
                        }
                    });

                }else if ((endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) == minimumAge){
                    if (endDate.get(Calendar.MONTH) < startDate.get(Calendar.MONTH)){
                        AppInstance.AlertDialog().showAlertWithIcon(msgUnderAge, "FAIL", new AlertDialog.SetEventAction() {
                            @Override
                            public void action(View button) {
                                if (lastDate == null) lastDate = "";
                                editText.setText(lastDate);
                            }
                        });

                    }else if (endDate.get(Calendar.MONTH) == startDate.get(Calendar.MONTH) ) {
                        if (endDate.get(Calendar.DATE) < startDate.get(Calendar.DATE)) {
                            AppInstance.AlertDialog().showAlertWithIcon(msgUnderAge, "FAIL", new AlertDialog.SetEventAction() {
                                @Override
                                public void action(View button) {
                                    if (lastDate == null) lastDate = "";
                                    editText.setText(lastDate);
                                }
                            });
                        }else {
                            editText.setText(Util.setDateFormat((day + "/" + (month + 1) + "/" + year), "dd/MM/yyyy", "dd MMM yyyy"));
                        }
                    }else{
                        editText.setText(Util.setDateFormat((day + "/" + (month + 1) + "/" + year), "dd/MM/yyyy", "dd MMM yyyy"));
                    }
                }else{
                    editText.setText(Util.setDateFormat((day + "/" + (month + 1) + "/" + year), "dd/MM/yyyy", "dd MMM yyyy"));

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        setLocale();
    }


    /**
     * Builds a fresh Configuration carrying only a locale mapped from the stored LANGUAGE code,
     * with unknown codes taking the default language's locale, and applies it to this fragment's
     * resources.
     */
    private void setLocale(){
        Configuration localeConfiguration = new Configuration();
        String language = AppInstance.getConfiguration().getString("LANGUAGE", AppConfigs.LanguageConfigs.Companion.getDefault().getCode());
        switch (language) {
            case "en":
                localeConfiguration.setLocale(Locale.ENGLISH);
                getResources().updateConfiguration(localeConfiguration, null);
                break;
            case "my-u":
                localeConfiguration.setLocale(new Locale("my"));
                getResources().updateConfiguration(localeConfiguration, null);
                break;
            case "my-z":
                localeConfiguration.setLocale(new Locale("tr"));
                getResources().updateConfiguration(localeConfiguration, null);
                break;
            default:
                localeConfiguration.setLocale(AppConfigs.LanguageConfigs.Companion.getDefault().getLocale());
                getResources().updateConfiguration(localeConfiguration, null);
                break;
        }
    }
}
