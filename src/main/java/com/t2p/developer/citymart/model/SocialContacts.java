/*
 * Represents a contact with a first name, an optional surname, a phone number and an avatar URI.
 * The initial is taken from the first name when the contact is built, the full name is assembled
 * on request, and the phone number can be normalized into an international form for API calls. The
 * fields are public, so they can also be changed without the setters.
 */
package com.t2p.developer.citymart.model;

import android.net.Uri;
import android.support.annotation.Nullable;

public class SocialContacts {
    public String short_name;
    public String name;
    public String full_name;
    public String surname;
    public String phone_number;
    public Uri avatar;


    /**
     * The initial is computed from name here, so name must be non-null and non-empty, or
     * construction throws.
     */
    public SocialContacts(String name,@Nullable String surname,@Nullable String phone_number,@Nullable Uri avatar) {
        this.name = name;
        this.surname = surname;
        this.phone_number = phone_number;
        this.short_name = getShortName();
        this.avatar = avatar;
    }

    /**
     * Surname stays null, so getFullName returns the name alone.
     */
    public SocialContacts(String name,@Nullable String phone_number,@Nullable Uri avatar) {
        this.name = name;
        this.phone_number = phone_number;
        this.short_name = getShortName();
        this.avatar = avatar;
    }

    public Uri getAvatar() {
        return avatar;
    }

    public void setAvatar(Uri avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The getter recomputes the initial and overwrites the field, so any value given to
     * setShortName is lost on the next call.
     */
    public String getShortName() {
        short_name = String.valueOf(name.charAt(0));
        return short_name;
    }

    public void setShortName(String short_name) {
        this.short_name = short_name;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    /**
     * Spaces, parentheses, dots and hyphens are stripped first; for example "(09) 123-456" becomes
     * "09123456" and then "+959123456". An empty or null number throws.
     */
    public String getPhoneNumberForAPI() {
        String mPhone = phone_number.replaceAll("[\\s().-]", "");
        // local numbers get the +95 country code in place of the leading digit
        if(mPhone.substring(0,1).equals("+")){
            return mPhone;
        }else{
            return ("+95"+mPhone.substring(1));
        }
    }

    public void setPhoneNumber(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * The result is also stored in full_name, which replaces any value set through setFullName. A
     * null or empty surname yields the name alone.
     */
    public String getFullName() {
        if(surname != null) {
            if (surname.length() > 0) {
                full_name = name + " " + surname;
            } else {
                full_name = name;
            }
        }else{
            full_name =  name;
        }
        return full_name;
    }

    public void setFullName(String full_name) {
        this.full_name = full_name;
    }
}
