/*
 * Wraps the AccountAppSettings given at construction and exposes it read-only through getSettings.
 */
package com.t2p.developer.citymart.model;

public class AccountApp {

    private AccountAppSettings settings;

    public AccountApp(AccountAppSettings accountAppSettings) {
        settings = accountAppSettings;
    }

    public AccountAppSettings getSettings() {
        return settings;
    }
}
