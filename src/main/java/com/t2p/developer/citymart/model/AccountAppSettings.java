/*
 * Holds per-account app settings: a fingerprint flag that starts false and a security level that
 * starts at Configuration.MID_SECURITY. The public boxed fields are read and set directly by
 * AccountAppSettings$$Parcelable.
 */
package com.t2p.developer.citymart.model;

import com.t2p.developer.citymart.controller.utils.Configuration;

import org.parceler.Parcel;

@Parcel
public class AccountAppSettings {


    /**
     * Boxed types allow null, and the parcel wrapper writes null as a separate marker.
     */
    public Boolean fingerprint = false;
    public Integer security = Configuration.MID_SECURITY;

    public Boolean getFingerprintSettings() {
        return fingerprint;
    }

    public void setFingerprintSettings(Boolean fingerprint) {
        this.fingerprint = fingerprint;
    }

    public Integer getSecuritySettings() {
        return security;
    }

    public void setSecuritySettings(Integer security) {
        this.security = security;
    }

}
