/*
 * Describes a credit or gift transfer for display, built from server JSON or from separate values.
 * isGiftSending reads the action to decide whether the user sent or received the transfer. That
 * choice sets which party's initial is shown and how the message sentence is worded. The sentence
 * takes its words from string resources on the current AppInstance activity and is cached in the
 * message field after it is first built.
 */
package com.t2p.developer.citymart.model;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialNotification {
    private String sender;
    private String receiver;
    private String credit_amount;
    private String credit_type;
    private String gift_type;
    private String message;
    private String short_name;
    private String action;
    private Uri avatar;
    private Boolean isGiftSending;

    public SocialNotification() {

    }

    /**
     * The message and initial are derived last because they depend on the action, the parties and
     * the amount set above. If a key is missing, the fields after it stay null and the message is
     * built later by getMessage.
     */
    public SocialNotification(JSONObject jsonObject){
        try{
            this.action = jsonObject.getString("SendOrReceive");
            this.sender = jsonObject.getString("DisplaySender");
            this.receiver = jsonObject.getString("DisplayReceiver");
            this.credit_amount = jsonObject.getString("TotalAmount");
            this.credit_type = jsonObject.getString("CreditCode");
            this.gift_type = jsonObject.getString("DisplaySendMessage");
            // The avatar text is turned into a Uri without any check; an empty string gives an
            // empty Uri.
            this.avatar = Uri.parse(jsonObject.getString("SenderAvatar"));
            this.message = getMessage();
            this.short_name = getShortName();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The message and initial are derived from action, sender, receiver and credit_amount, so
     * those must be set and usable before they are derived. The activity must also be available so
     * its string resources can be read.
     */
    public SocialNotification(String action,@Nullable String sender,@Nullable String receiver,String credit_amount,String credit_type,String gift_type,@Nullable Uri avatar,@Nullable String short_name) {
        this.action = action;
        this.sender = sender;
        this.receiver = receiver;
        this.credit_amount = credit_amount;
        this.credit_type = credit_type;
        this.gift_type = gift_type;
        this.avatar = avatar;
        this.message = getMessage();
        this.short_name = getShortName();
    }

    public Uri getAvatarUri() {
        return avatar;
    }

    public void setAvatar(Uri avatar) {
        this.avatar = avatar;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * A sent item shows the receiver's initial and a received item shows the sender's. The party
     * used must be non-empty.
     */
    public String getShortName() {
        if(isGiftSending()) {
            short_name = String.valueOf(receiver.charAt(0));
        }else{
            short_name = String.valueOf(sender.charAt(0));
        }

        return short_name;
    }

    /**
     * Compared case-insensitively, so "Send" and "SEND" also count as sending; any other action
     * counts as received. A null action throws.
     */
    public Boolean isGiftSending(){
        if(action.toLowerCase().equals("send")){
            return true;
        }else{
            return false;
        }
    }

    public void setShortName(String short_name) {
        this.short_name = short_name;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * The amount is rounded to the nearest whole number and grouped, so "1234.6" gives "1,235".
     * Non-numeric text throws NumberFormatException.
     */
    public String getCreditAmount() {
        int amount = Math.round(Float.valueOf(credit_amount));
        return String.format("%,d",amount);
    }

    public String getCreditType() {
        return credit_type;
    }

    public String getGiftType() {
        return gift_type;
    }

    /**
     * The result is cached. Once it is built, later changes through setSender or setReceiver do
     * not update it.
     */
    public String getMessage() {
        String msg_sender;
        String msg_person;
        String msg_about;
        String msg_action;
        if(message == null){
            if (isGiftSending()) {
                // When the user sent the transfer to themselves, the msg_yourself resource is used
                // in place of the receiver's name.
                if(receiver.equals(sender)){
                    msg_person = AppInstance.getActivity().getString(R.string.msg_yourself);
                }else{
                    msg_person = receiver;
                }
                msg_sender = AppInstance.getActivity().getString(R.string.msg_you);
                msg_about = AppInstance.getActivity().getString(R.string.msg_to);
                msg_action = AppInstance.getActivity().getString(R.string.msg_sent);
            } else {
                msg_sender = sender;
                msg_person = AppInstance.getActivity().getString(R.string.msg_you);
                msg_about = AppInstance.getActivity().getString(R.string.msg_to);
                msg_action = AppInstance.getActivity().getString(R.string.msg_sent);
            }
            // The parts are joined in this order: sender word, action word, the grouped amount
            // followed directly by "mmk", the preposition, then the other party.
            message = msg_sender + " " + msg_action + " " + getCreditAmount() + "mmk" + " " + msg_about + " " + msg_person;
        }
        return message;
    }
}
