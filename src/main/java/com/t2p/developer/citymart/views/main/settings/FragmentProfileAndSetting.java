/*
 * Builds the profile and settings screen: shows the member's name and group image, and lets the
 * user change app language, security level and the use of a PIN at the point of sale, link or
 * unlink Facebook, log out, or open sub-screens through the host activity. onCreateView first
 * binds every view in initView, then loads the image, then attaches listeners in setActionEvent,
 * and only then ticks the stored language, so the listeners react to that first tick. The radio
 * buttons behave as exclusive groups because each checked listener unchecks its siblings. State is
 * shared through static holders in AppInstance (cards, cached settings, cached bitmap) and through
 * its session and configuration stores.
 */
package com.t2p.developer.citymart.views.main.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.config.AppConfigs;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.AccountAppController;
import com.t2p.developer.citymart.controller.utils.CustomProfileImage;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.controller.utils.dialog.ProgressBarDialog;
import com.t2p.developer.citymart.model.AccountModel;
import com.t2p.developer.citymart.views.MemberOrSignup;
import com.t2p.developer.citymart.views.main.settings.account.FragmentChangePINOldInput;
import com.t2p.developer.citymart.views.main.settings.account.FragmentChangePasswordOldInput;
import com.t2p.developer.citymart.views.main.settings.phone.FragmentContactPhone;
import com.t2p.developer.citymart.views.main.settings.profile.FragmentEditProfile;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import static com.t2p.developer.citymart.controller.utils.Configuration.HIGH_SECURITY;
import static com.t2p.developer.citymart.controller.utils.Configuration.LOW_SECURITY;
import static com.t2p.developer.citymart.controller.utils.Configuration.MID_SECURITY;

public class FragmentProfileAndSetting extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in onCreateView; every sub-screen opened from onClick is handed to its
     * setView, and Facebook linking goes through its connectToFacebook.
     */
    ProfileAndSettingsMain profileAndSettingsMain;
    ScrollView scrollView;
    ImageView user_pic;
    /**
     * Account of the current card; the security listeners write the chosen level into its settings
     * and save it through AccountAppController.update.
     */
    AccountModel accountModel;
    /**
     * Set after one successful PIN check in this fragment instance; later security level changes
     * on the same screen skip the PIN dialog. A new fragment instance starts at false again.
     */
    Boolean isSecurityPINAccessed = false;
    /**
     * True once any card is found whose system category is "physicalcard"; the PIN-at-POS switch
     * and the server update for it only act when this is true.
     */
    Boolean isPhysicalCardType = false;

    View language_item;
    View language_list;
    View drop_down_btn;
    View security_level_list;
    View drop_down_btn_security;

    //Button
    Button back_btn;
    TextView edit_profile_btn;
    RelativeLayout contact_phone_btn;
    RelativeLayout notification_btn;
    RelativeLayout reset_password_btn;
    RelativeLayout reset_pin_btn;
    RelativeLayout customer_service_btn;
    RelativeLayout facebook_btn;
    RelativeLayout logout_btn;
    RelativeLayout security_level_btn;
    RelativeLayout pin_setting_btn;


    //Profile
    TextView profile_name;
    TextView facebook_btn_text;
    SwitchCompat pin_setting_switch;

    //Language
    View language_eng_item;
    RadioButton language_eng_checkbx;
    View language_zawgyi_item;
    RadioButton language_zawgyi_checkbx;
    View language_unicode_item;
    RadioButton language_unicode_checkbx;


    //Security
    View security_low_item;
    RadioButton security_low_checkbx;
    View security_mid_item;
    RadioButton security_mid_checkbx;
    View security_high_item;
    RadioButton security_high_checkbx;

    //Language
    TextView language_list_title;
    //Security
    TextView security_level_list_title;

    //TextView for mm
    TextView title_header;
    TextView contact_phone_item_text;
    TextView change_password_item_text;
    TextView change_pin_item_text;
    TextView pin_setting_text;
    TextView notification_item_text;
    TextView language_item_text;
    TextView security_item_text;
    TextView customer_service_item_text;
    TextView logout_item_text;
    TextView security_low_item_text;
    TextView security_mid_item_text;
    TextView security_high_item_text;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_and_setting, container, false);
        // The host activity must be a ProfileAndSettingsMain, otherwise this cast throws a
        // ClassCastException.
        profileAndSettingsMain = (ProfileAndSettingsMain) getActivity();

        // initView must run first: setProfileImage needs user_pic and setActionEvent attaches
        // listeners to the views it binds.
        initView(view);
        setProfileImage();
        setActionEvent();

        // Runs after setActionEvent, so ticking the stored language fires its checked listener,
        // which applies the locale, empties the offer caches, drops creditHistoriesModels and
        // refreshes the labels on every opening of the screen. A missing key falls back to the
        // configured default code.
        switch (AppInstance.getConfiguration().getString("LANGUAGE", AppConfigs.LanguageConfigs.Companion.getDefault().getCode())) {
            case "en":
                language_eng_checkbx.setChecked(true);
                break;
            case "my-z":
                language_zawgyi_checkbx.setChecked(true);
                break;
            case "my-u":
                language_unicode_checkbx.setChecked(true);
                break;
            // Any unknown stored code is shown as English, and the English listener then stores
            // "en".
            default:
                language_eng_checkbx.setChecked(true);
                break;
        }

        return view;
    }

    /**
     * Binds all views, fills the name and Facebook label, enables the PIN-at-POS row only for
     * accounts holding a physical card, and sets the PIN switch from the cached or freshly fetched
     * server value.
     */
    private void initView(View view) {

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        language_item = view.findViewById(R.id.language_item);
        language_list = view.findViewById(R.id.language_list);
        drop_down_btn = view.findViewById(R.id.drop_down_btn);
        security_level_list = view.findViewById(R.id.security_level_list);
        drop_down_btn_security = view.findViewById(R.id.drop_down_btn_security);

        user_pic = view.findViewById(R.id.user_pic);
        profile_name = view.findViewById(R.id.profile_name);
        edit_profile_btn = view.findViewById(R.id.edit_profile_btn);
        contact_phone_btn = view.findViewById(R.id.contact_phone_btn);
        notification_btn = view.findViewById(R.id.notification_btn);
        reset_password_btn = view.findViewById(R.id.reset_password_btn);
        reset_pin_btn = view.findViewById(R.id.reset_pin_btn);
        customer_service_btn = view.findViewById(R.id.customer_service_btn);
        facebook_btn = view.findViewById(R.id.facebook_btn);
        logout_btn = view.findViewById(R.id.logout_btn);
        security_level_btn = view.findViewById(R.id.security_level_btn);
        pin_setting_btn = view.findViewById(R.id.pin_setting_btn);

        facebook_btn_text = view.findViewById(R.id.facebook_btn_text);

        pin_setting_switch = view.findViewById(R.id.pin_setting_switch);

        language_eng_item = view.findViewById(R.id.language_eng_item);
        language_eng_checkbx = view.findViewById(R.id.language_eng_checkbx);
        language_zawgyi_item = view.findViewById(R.id.language_zawgyi_item);
        language_zawgyi_checkbx = view.findViewById(R.id.language_zawgyi_checkbx);
        language_unicode_item = view.findViewById(R.id.language_unicode_item);
        language_unicode_checkbx = view.findViewById(R.id.language_unicode_checkbx);

        title_header = view.findViewById(R.id.title_header);
        contact_phone_item_text = view.findViewById(R.id.contact_phone_item_text);
        change_password_item_text = view.findViewById(R.id.change_password_item_text);
        change_pin_item_text = view.findViewById(R.id.change_pin_item_text);
        pin_setting_text = view.findViewById(R.id.pin_setting_text);
        notification_item_text = view.findViewById(R.id.notification_item_text);
        language_item_text = view.findViewById(R.id.language_item_text);
        security_item_text = view.findViewById(R.id.security_item_text);
        customer_service_item_text = view.findViewById(R.id.customer_service_item_text);
        logout_item_text = view.findViewById(R.id.logout_item_text);

        security_level_list_title = view.findViewById(R.id.security_level_list_title);
        language_list_title = view.findViewById(R.id.language_list_title);

        security_low_item_text = view.findViewById(R.id.security_low_item_text);
        security_mid_item_text = view.findViewById(R.id.security_mid_item_text);
        security_high_item_text = view.findViewById(R.id.security_high_item_text);

        security_low_item = view.findViewById(R.id.security_low_item);
        security_low_checkbx = view.findViewById(R.id.security_low_checkbx);
        security_mid_item = view.findViewById(R.id.security_mid_item);
        security_mid_checkbx = view.findViewById(R.id.security_mid_checkbx);
        security_high_item = view.findViewById(R.id.security_high_item);
        security_high_checkbx = view.findViewById(R.id.security_high_checkbx);

        back_btn = view.findViewById(R.id.back_btn);

        // The displayed name always comes from the first card in the list, while the account model
        // used for settings comes from the current card.
        String firstName = AppInstance.CardFragmentInstance.Cards.get(0).getAccountModel().getFirstName();
        String lastName = AppInstance.CardFragmentInstance.Cards.get(0).getAccountModel().getLastName();
        profile_name.setText(firstName + " " + lastName);

        accountModel = AppInstance.CardFragmentInstance.currentCard.getAccountModel();

        setFacebookText();

        // The PIN row starts dimmed to 0.4 and disabled; the loop below re-enables it at the first
        // matching card. Example: categories [null, "PhysicalCard"] skip index 0 on the null
        // check, then lower-case index 1 to "physicalcard", enable the row and stop.
        if (AppInstance.CardFragmentInstance.Cards != null && AppInstance.CardFragmentInstance.Cards.size() > 0) {

            pin_setting_btn.setAlpha(0.4f);
            pin_setting_btn.setEnabled(false);
            pin_setting_switch.setEnabled(false);

            for (int i = 0; i < AppInstance.CardFragmentInstance.Cards.size(); i++) {

                Timber.i("TEST CardSystemCategory %s", AppInstance.CardFragmentInstance.Cards.get(0).getCardSystemCategory());
                String cst = AppInstance.CardFragmentInstance.Cards.get(i).getCardSystemCategory();


                // Compared case-insensitively after lower-casing, and null categories are skipped
                // before toLowerCase can be called on them.
                if (cst != null && cst.toLowerCase().equals("physicalcard")) {

                    isPhysicalCardType = true;
                    pin_setting_btn.setAlpha(1);
                    pin_setting_btn.setEnabled(true);
                    pin_setting_switch.setEnabled(true);
                    break;
                }
            }
        }

        // Once a server answer has been stored, later openings reuse the cached IsSetAccountPIN
        // without a request. The switch is set here before its listener exists, so no update is
        // sent back.
        if (AppInstance.ProfileAndSettingInstance.IsGetSettingFromServer) {
            pin_setting_switch.setChecked(AppInstance.ProfileAndSettingInstance.IsSetAccountPIN);
        } else {
            APIConnection.hideAlertOnce();
            // Checks the current card number with an empty PIN string; only the IsSetAccountPIN
            // flag of a status-1 answer is used. Other statuses leave IsGetSettingFromServer
            // false, so the next opening asks again.
            APIConnection.VerifyAccountPin(AppInstance.CardFragmentInstance.currentCard.getCardNumber(), "", new APIConnection.CallbackAPI() {

                @Override
                public void callbackAPI(String requestName, int requestStatus, String message, JSONObject data) {

                    if (requestStatus == 1) {

                        try {

                            // Caches the flag even for accounts without a physical card, but the
                            // switch is moved only when isPhysicalCardType is true. If this answer
                            // arrives after setActionEvent has attached the switch listener and
                            // changes the switch, that listener runs too and sends the value to
                            // the server.
                            AppInstance.ProfileAndSettingInstance.IsSetAccountPIN = data.getBoolean("IsSetAccountPIN");
                            AppInstance.ProfileAndSettingInstance.IsGetSettingFromServer = true;
                            if (isPhysicalCardType) pin_setting_switch.setChecked(data.getBoolean("IsSetAccountPIN"));

                        } catch (JSONException e) {
                            // A missing or non-boolean IsSetAccountPIN field is only printed;
                            // cached state and switch stay unchanged.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


    }


    /**
     * Shows the group image, preferring the bitmap cached in ProfileAndSettingInstance. Without a
     * cached bitmap it loads the URL stored under GROUP_IMG in the session; an empty or absent URL
     * leaves the placeholder in place.
     */
    public void setProfileImage() {

        if (AppInstance.ProfileAndSettingInstance.GroupImgBitmap != null) {

            // Guards against a call from the Picasso callback after the fragment has left its
            // activity, when there is no context for CustomProfileImage.
            if (user_pic != null && getActivity() != null && getActivity().getApplicationContext() != null) {

                CustomProfileImage customProfileImage = new CustomProfileImage(getActivity().getApplicationContext());
                // The cached bitmap is passed through CustomProfileImage.transform each time; a
                // null result leaves the current image untouched.
                final Bitmap rounded_bitmap = customProfileImage.transform(AppInstance.ProfileAndSettingInstance.GroupImgBitmap);

                if (rounded_bitmap != null) {
                    user_pic.setImageBitmap(rounded_bitmap);
                }
            }
        } else if (!"".equals(AppInstance.getSession().getString("GROUP_IMG", ""))) {
            Picasso.with(AppInstance.getActivity()).load(AppInstance.getSession().getString("GROUP_IMG", "")).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    // Caches the downloaded bitmap and calls this method again, which now takes
                    // the first branch and displays it, so the download happens once per cache
                    // lifetime.
                    AppInstance.ProfileAndSettingInstance.GroupImgBitmap = bitmap;
                    setProfileImage();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // Leaves the cache empty, so the next call to setProfileImage tries the
                    // download again.
                    AppInstance.ProfileAndSettingInstance.GroupImgBitmap = null;
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }

    }


    /**
     * Re-reads every label from resources after a locale change; views already inflated keep the
     * text of the old locale until they are set again.
     */
    private void setLanguage() {

        title_header.setText(getString(R.string.profile_settings_header));
        edit_profile_btn.setText(getString(R.string.edit_profile_btn_text));
        contact_phone_item_text.setText(getString(R.string.contact_phone_text));
        change_password_item_text.setText(getString(R.string.setting_tab_reset_pass_text));
        change_pin_item_text.setText(getString(R.string.setting_tab_reset_pin_text));

        // The Facebook label depends on the link state as well as on language, so it is rebuilt
        // through setFacebookText rather than set directly.
        setFacebookText();
        pin_setting_text.setText(getString(R.string.setting_use_pin_at_pos_text));
        notification_item_text.setText(getString(R.string.setting_tab_noti_setting));
        language_item_text.setText(getString(R.string.setting_tab_language));
        language_list_title.setText(getString(R.string.choose_language_title_text));
        security_item_text.setText(getString(R.string.setting_tab_security_level));
        security_level_list_title.setText(getString(R.string.security_level_list_title));
        security_low_item_text.setText(getString(R.string.security_level_low_text));
        security_mid_item_text.setText(getString(R.string.security_level_mid_text));
        security_high_item_text.setText(getString(R.string.security_level_high_text));
        customer_service_item_text.setText(getString(R.string.setting_tab_contact_us));
        logout_item_text.setText(getString(R.string.setting_tab_sign_out));
    }

    /**
     * Picks the unlink or link label from the HAS_FACEBOOK_ACCOUNT session flag, which defaults to
     * not linked; called after binding, after a language change and after an unlink attempt.
     */
    public void setFacebookText() {

        if (AppInstance.getSession().getBoolean("HAS_FACEBOOK_ACCOUNT", false)) {
            facebook_btn_text.setText(getString(R.string.setting_tab_unconnect_face));
        } else {
            facebook_btn_text.setText(getString(R.string.setting_tab_connect_face));
        }

    }

    /**
     * Wires all click and checked listeners, then ticks the stored security level. Plain buttons
     * route to onClick; the language and security rows get their own listeners so that tapping
     * anywhere on a row ticks its radio button.
     */
    private void setActionEvent() {

        // All these views share onClick, which tells them apart by view id.
        back_btn.setOnClickListener(this);

        contact_phone_btn.setOnClickListener(this);
        notification_btn.setOnClickListener(this);
        reset_password_btn.setOnClickListener(this);
        reset_pin_btn.setOnClickListener(this);
        facebook_btn.setOnClickListener(this);
        customer_service_btn.setOnClickListener(this);
        language_item.setOnClickListener(this);
        logout_btn.setOnClickListener(this);
        edit_profile_btn.setOnClickListener(this);
        security_level_btn.setOnClickListener(this);
        pin_setting_btn.setOnClickListener(this);


        language_eng_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language_eng_checkbx.setChecked(true);
            }
        });

        // Checking one language unchecks the other two; their listeners then run with isChecked
        // false and do nothing, so there is no loop. The unchecked rows are dimmed to half
        // opacity.
        language_eng_checkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    language_eng_item.setAlpha(1);
                    language_zawgyi_item.setAlpha(0.5f);
                    language_unicode_item.setAlpha(0.5f);
                    language_zawgyi_checkbx.setChecked(false);
                    language_unicode_checkbx.setChecked(false);

                    // A fresh Configuration with only the locale set is applied to this fragment's
                    // resources; getString calls in setLanguage then resolve against it.
                    Configuration conf = new Configuration();
                    conf.setLocale(Locale.ENGLISH);
                    getResources().updateConfiguration(conf, null);

                    //For reset cache datas
                    AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "");
                    AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
                    AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");

                    // The stored code is what onCreateView reads to tick the right radio button on
                    // the next opening.
                    AppInstance.getConfiguration().putString("LANGUAGE", "en");
                    AppInstance.CardFragmentInstance.creditHistoriesModels = null;

                    setLanguage();

                }
            }
        });

        language_zawgyi_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language_zawgyi_checkbx.setChecked(true);
            }
        });

        language_zawgyi_checkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    language_zawgyi_item.setAlpha(1);
                    language_eng_item.setAlpha(0.5f);
                    language_unicode_item.setAlpha(0.5f);
                    language_eng_checkbx.setChecked(false);
                    language_unicode_checkbx.setChecked(false);

                    Configuration conf = new Configuration();
                    // This row applies Locale("tr") to the resources while storing the code
                    // "my-z"; the two values differ and are used separately.
                    conf.setLocale(new Locale("tr"));
                    getResources().updateConfiguration(conf, null);

                    //For reset cache datas
                    AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "");
                    AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
                    AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");

                    // Stored as "my-z", matched by the second case of the language switch in
                    // onCreateView.
                    AppInstance.getConfiguration().putString("LANGUAGE", "my-z");
                    AppInstance.CardFragmentInstance.creditHistoriesModels = null;
                    setLanguage();
                }
            }
        });

        language_unicode_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language_unicode_checkbx.setChecked(true);
            }
        });

        language_unicode_checkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    language_unicode_item.setAlpha(1);
                    language_eng_item.setAlpha(0.5f);
                    language_zawgyi_item.setAlpha(0.5f);
                    language_eng_checkbx.setChecked(false);
                    language_zawgyi_checkbx.setChecked(false);

                    Configuration conf = new Configuration();
                    // Applies Locale("my") and stores "my-u" for the same switch.
                    conf.setLocale(new Locale("my"));
                    getResources().updateConfiguration(conf, null);

                    //For reset cache datas
                    AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "");
                    AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
                    AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");

                    AppInstance.getConfiguration().putString("LANGUAGE", "my-u");
                    AppInstance.CardFragmentInstance.creditHistoriesModels = null;
                    setLanguage();
                }
            }
        });

        // Changing the security level needs a PIN check once per fragment instance. The dialog is
        // shown first and the success listener attached afterwards; closing it without success
        // changes nothing.
        security_low_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isSecurityPINAccessed) {

                    PINAccessDialog dialog = PINAccessDialog.newInstanceForQRAccess(getString(R.string.pinaccess_security_message));
                    dialog.show(getActivity().getSupportFragmentManager(), "");

                    dialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
                        @Override
                        public void onVerifyPINSuccess(String AccountPIN) {

                            isSecurityPINAccessed = true;

                            security_low_checkbx.setChecked(true);
                            // Only the low level also overwrites QR_ACCESS_DATE with an empty
                            // string, and only when the row is tapped, not when the level is
                            // ticked from storage.
                            AppInstance.getConfiguration().putString("QR_ACCESS_DATE", "");
                        }
                    });

                } else {

                    security_low_checkbx.setChecked(true);
                    AppInstance.getConfiguration().putString("QR_ACCESS_DATE", "");
                }


            }
        });

        // Selecting low saves the level to the account through AccountAppController.update and to
        // the configuration key read by the switch at the end of this method, and clears
        // needToSetSecurityBack if it was set.
        security_low_checkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    security_low_item.setAlpha(1);
                    security_mid_item.setAlpha(0.5f);
                    security_high_item.setAlpha(0.5f);
                    security_mid_checkbx.setChecked(false);
                    security_high_checkbx.setChecked(false);

                    // Also runs when the stored level is ticked at setup, so the stored level is
                    // written back to the account on every opening of the screen.
                    accountModel.getAccountApp().getSettings().setSecuritySettings(LOW_SECURITY);
                    AccountAppController.update(accountModel);

                    AppInstance.getConfiguration().putInt("SECURITY_SETTING", LOW_SECURITY);

                    if (AppInstance.needToSetSecurityBack) {
                        AppInstance.needToSetSecurityBack = false;
                    }


                }
            }
        });

        security_mid_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isSecurityPINAccessed) {

                    // Same PIN gate as the low row, without touching QR_ACCESS_DATE.
                    PINAccessDialog dialog = PINAccessDialog.newInstanceForQRAccess(getString(R.string.pinaccess_security_message));
                    dialog.show(getActivity().getSupportFragmentManager(), "");

                    dialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
                        @Override
                        public void onVerifyPINSuccess(String AccountPIN) {

                            isSecurityPINAccessed = true;

                            security_mid_checkbx.setChecked(true);
                        }
                    });

                } else {

                    security_mid_checkbx.setChecked(true);
                }

            }
        });

        // Mirrors the low listener with MID_SECURITY, including clearing needToSetSecurityBack.
        security_mid_checkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    security_mid_item.setAlpha(1);
                    security_low_item.setAlpha(0.5f);
                    security_high_item.setAlpha(0.5f);
                    security_low_checkbx.setChecked(false);
                    security_high_checkbx.setChecked(false);

                    accountModel.getAccountApp().getSettings().setSecuritySettings(MID_SECURITY);
                    AccountAppController.update(accountModel);

                    AppInstance.getConfiguration().putInt("SECURITY_SETTING", MID_SECURITY);

                    if (AppInstance.needToSetSecurityBack) {
                        AppInstance.needToSetSecurityBack = false;
                    }


                }
            }
        });

        // Same PIN gate as the other security rows.
        security_high_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isSecurityPINAccessed) {

                    PINAccessDialog dialog = PINAccessDialog.newInstanceForQRAccess(getString(R.string.pinaccess_security_message));
                    dialog.show(getActivity().getSupportFragmentManager(), "");

                    dialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
                        @Override
                        public void onVerifyPINSuccess(String AccountPIN) {

                            isSecurityPINAccessed = true;
                            security_high_checkbx.setChecked(true);
                        }
                    });

                } else {

                    security_high_checkbx.setChecked(true);
                }


            }
        });

        // Saves HIGH_SECURITY like the other levels, but leaves needToSetSecurityBack as it is.
        security_high_checkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    security_high_item.setAlpha(1);
                    security_low_item.setAlpha(0.5f);
                    security_mid_item.setAlpha(0.5f);
                    security_low_checkbx.setChecked(false);
                    security_mid_checkbx.setChecked(false);

                    accountModel.getAccountApp().getSettings().setSecuritySettings(HIGH_SECURITY);
                    AccountAppController.update(accountModel);

                    AppInstance.getConfiguration().putInt("SECURITY_SETTING", HIGH_SECURITY);

                }
            }
        });

        // Runs after the checked listeners exist, so the chosen tick also saves the level. With
        // nothing stored the default is mid. Example: stored MID with needToSetSecurityBack true
        // ticks high, whose listener writes HIGH_SECURITY to the account and configuration and
        // keeps the flag true.
        switch (AppInstance.getConfiguration().getInt("SECURITY_SETTING", MID_SECURITY)) {
            case LOW_SECURITY:
                security_low_checkbx.setChecked(true);
                break;
            case MID_SECURITY:
                if (AppInstance.needToSetSecurityBack) {
                    security_high_checkbx.setChecked(true);
                } else security_mid_checkbx.setChecked(true);
                break;
            case HIGH_SECURITY:
                security_high_checkbx.setChecked(true);
                break;
            default:
                security_mid_checkbx.setChecked(true);
                break;
        }


        // Attached last, so setChecked calls made in initView before this point send nothing to
        // the server.
        pin_setting_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Without a physical card the switch only changes visually; no request is sent and
                // the cached flag stays as it was.
                if (isPhysicalCardType) {
                    APIConnection.hideAlertOnce();
                    APIConnection.UpdateUsePinAccountOnPOS(AppInstance.getSession().getString("GROUP_TOKEN", ""), isChecked, new APIConnection.CallbackAPI() {

                        @Override
                        public void callbackAPI(String requestName, int requestStatus, String message, JSONObject data) {

                            // The cached flag takes the requested value whatever requestStatus the
                            // server returns, and the switch is enabled again.
                            AppInstance.ProfileAndSettingInstance.IsSetAccountPIN = isChecked;
                            pin_setting_switch.setEnabled(true);
                        }
                    });
                }
            }
        });


    }

    @Override
    public void onPause() {

        super.onPause();
        // Called when the fragment pauses, after the superclass call, so the API request running
        // at that moment is cancelled rather than finishing in the background.
        APIConnection.cancelTask();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; sub-screens are opened through the host activity
        // rather than by this fragment.
        switch (v.getId()) {

            case R.id.back_btn:
                getActivity().onBackPressed();
                break;
            case R.id.contact_phone_btn:
                profileAndSettingsMain.setView(new FragmentContactPhone());
                break;
            case R.id.customer_service_btn:
                profileAndSettingsMain.setView(new FragmentSettingCustomerService());
                break;
            case R.id.edit_profile_btn:
                profileAndSettingsMain.setView(new FragmentEditProfile());
                break;
            case R.id.facebook_btn:

                // A linked account is unlinked through the API; an unlinked one is handed to the
                // host activity to start the Facebook sign-in.
                if (AppInstance.getSession().getBoolean("HAS_FACEBOOK_ACCOUNT", false)) {

                    APIConnection.UnMapFacebook(AppInstance.getSession().getString("GROUP_TOKEN", ""), new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String requestName, int requestStatus, String message, JSONObject data) {

                            // A status of -50100 is ignored entirely: no alert, no flag change, no
                            // label refresh. Status 1 clears the link flag and shows success; any
                            // other status shows failure with the server message.
                            if (requestStatus != -50100) {
                                if (requestStatus == 1) {
                                    AppInstance.getSession().putBoolean("HAS_FACEBOOK_ACCOUNT", false);
                                    AppInstance.AlertDialog().showAlertWithIcon(message, "SUCCESS");
                                } else {
                                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                                }

                                // Refreshes the label in both outcomes; after a failure the flag
                                // is unchanged, so the label stays on unlink.
                                setFacebookText();
                            }
                        }
                    });
                } else {
                    profileAndSettingsMain.connectToFacebook();
                }
                break;

            case R.id.language_item:
                // Toggles the language list and turns the arrow to 180 or 0 degrees to match.
                if (language_list.getVisibility() == View.GONE) {
                    language_list.setVisibility(View.VISIBLE);
                    drop_down_btn.animate().rotation(180).start();
                    drop_down_btn.clearAnimation();

                    // The 350 ms delay lets the newly visible list be laid out before scrolling to
                    // the bottom, so the expanded options come into view.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 350);

                } else {
                    language_list.setVisibility(View.GONE);
                    drop_down_btn.animate().rotation(0).start();
                    drop_down_btn.clearAnimation();
                }
                break;


            case R.id.logout_btn:

                // Only the session store is cleared outright; configuration keys are reset one by
                // one, so the saved language and security level stay.
                AppInstance.getSession().clear();

                AppInstance.CardFragmentInstance.IsCheckGift = true;
                AppInstance.ProfileAndSettingInstance.GroupImgBitmap = null;

                //For reset cache data
                AppInstance.CardFragmentInstance.creditHistoriesModels = null;

                //For reset cache datas
                AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "");
                AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
                AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");


                // Marks the next start as a first launch.
                AppInstance.getConfiguration().putBoolean("FIRST_LAUNCH", true);


                ProgressBarDialog progressBarDialog = new ProgressBarDialog();
                progressBarDialog.showProgress();

                // The progress dialog stays up for 900 ms before the member-or-signup screen
                // starts and this activity finishes, so back does not return here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        Intent intent = new Intent(getActivity().getApplicationContext(), MemberOrSignup.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }, 900);

                break;

            case R.id.notification_btn:

                // Notification settings only show a placeholder alert.
                AppInstance.AlertDialog().showAlert(getString(R.string.coming_soon_text));

                break;
            // Tapping the row flips the switch, and the switch listener does the server update, so
            // row and switch share one path. The row is disabled unless a physical card was found.
            case R.id.pin_setting_btn:

                if (pin_setting_switch.isChecked()) {

                    pin_setting_switch.setChecked(false);

                } else {

                    pin_setting_switch.setChecked(true);
                }
                break;

            case R.id.reset_password_btn:
                profileAndSettingsMain.setView(new FragmentChangePasswordOldInput());
                break;

            case R.id.reset_pin_btn:
                profileAndSettingsMain.setView(new FragmentChangePINOldInput());
                break;

            // Same toggle-and-scroll pattern as the language list, for the security level list and
            // its own arrow.
            case R.id.security_level_btn:
                if (security_level_list.getVisibility() == View.GONE) {
                    security_level_list.setVisibility(View.VISIBLE);
                    drop_down_btn_security.animate().rotation(180).start();
                    drop_down_btn_security.clearAnimation();

                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 350);

                } else {
                    security_level_list.setVisibility(View.GONE);
                    drop_down_btn_security.animate().rotation(0).start();
                    drop_down_btn_security.clearAnimation();
                }

                break;

            default:
                break;

        }


    }
}
