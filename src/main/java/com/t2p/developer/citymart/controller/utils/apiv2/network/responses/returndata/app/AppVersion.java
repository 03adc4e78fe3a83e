/*
 * Gson model of the app-version answer: whether an update is forced, the current version, a Url
 * and the server time, all kept as the server sends them, with the time as a plain string.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app;

import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @SerializedName("ForceUpdate")
    private boolean forceUpdate;

    @SerializedName("CurrentVersion")
    private String currentVersion;

    @SerializedName("Url")
    private String url;

    /**
     * The annotation must match the server's key exactly; when it doesn't, Gson leaves the field
     * null.
     */
    @SerializedName("CurrentSeverTime")
    private String currentSeverTime;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getCurrentSeverTime() {
        return currentSeverTime;
    }
}
