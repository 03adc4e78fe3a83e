/*
 * Plain holder pairing a date string with a message string through a getter and setter each.
 */
package com.t2p.developer.citymart.model;

public class HistoryModel {
    /**
     * The date stays text; nothing here parses it.
     */
    private String Date;
    private String Message;

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        this.Date = value;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String value) {
        this.Message = value;
    }
}
