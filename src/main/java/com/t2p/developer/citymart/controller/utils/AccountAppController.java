package com.t2p.developer.citymart.controller.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.AccountApp;
import com.t2p.developer.citymart.model.AccountAppSettings;
import com.t2p.developer.citymart.model.AccountModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each account's app settings (security level, fingerprint) in Configuration, as a JSON map
 * from the account signature to its AccountApp, and mirrors the security level of the account in
 * use into SECURITY_SETTING.
 */
public class AccountAppController {

    private static final String ACCOUNT_APPS = "ACCOUNT_APPS";

    /**
     * An account signed in for the card screen: its saved settings are restored, or, on its first
     * use, the current SECURITY_SETTING becomes its setting and is saved.
     */
    public static void start(AccountModel account) {
        load(account);
    }

    /**
     * Same as start, for an account restored from the stored session at launch.
     */
    public static void resume(AccountModel account) {
        load(account);
    }

    /**
     * Saves the account's current settings.
     */
    public static void update(AccountModel account) {
        if (account == null) {
            return;
        }
        Map<String, AccountApp> accountApps = readAll();
        accountApps.put(account.getAccountSignature(), accountApp(account));
        writeAll(accountApps);
    }

    private static void load(AccountModel account) {
        if (account == null) {
            return;
        }
        Map<String, AccountApp> accountApps = readAll();
        AccountApp saved = accountApps.get(account.getAccountSignature());
        if (saved != null && saved.getSettings() != null) {
            AccountAppSettings settings = accountApp(account).getSettings();
            settings.setFingerprintSettings(saved.getSettings().getFingerprintSettings());
            settings.setSecuritySettings(saved.getSettings().getSecuritySettings());
        } else {
            accountApp(account).getSettings().setSecuritySettings(
                    AppInstance.getConfiguration().getInt(Configuration.SECURITY_SETTING, Configuration.MID_SECURITY));
            update(account);
        }
        Integer security = accountApp(account).getSettings().getSecuritySettings();
        AppInstance.getConfiguration().putInt(Configuration.SECURITY_SETTING,
                security != null ? security : Configuration.MID_SECURITY);
    }

    /**
     * The account's AccountApp; an account built from a Parcel has none, so one is made.
     */
    private static AccountApp accountApp(AccountModel account) {
        if (account.getAccountApp() == null || account.getAccountApp().getSettings() == null) {
            account.setAccountApp(new AccountApp(new AccountAppSettings()));
        }
        return account.getAccountApp();
    }

    private static Map<String, AccountApp> readAll() {
        String json = AppInstance.getConfiguration().getString(ACCOUNT_APPS, "");
        Map<String, AccountApp> accountApps = null;
        if (!json.equals("")) {
            accountApps = new Gson().fromJson(json, new TypeToken<HashMap<String, AccountApp>>() {
            }.getType());
        }
        return accountApps != null ? accountApps : new HashMap<String, AccountApp>();
    }

    private static void writeAll(Map<String, AccountApp> accountApps) {
        AppInstance.getConfiguration().putString(ACCOUNT_APPS, new Gson().toJson(accountApps));
    }
}
