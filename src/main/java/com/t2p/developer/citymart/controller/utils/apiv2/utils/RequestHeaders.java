/*
 * Returns a new mutable map on each call, so no two callers share one. The stored app version,
 * with "A1.0.0" as fallback, goes into the signature but is never sent as a header of its own.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.utils;

import com.t2p.developer.citymart.config.AppConfigs;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Configuration;
import com.t2p.developer.citymart.controller.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The headers every v2 request carries: JSON content type, the app language, the API
 * authorization and a signature over a fresh nonce, request id and timestamp.
 */
public class RequestHeaders {

    private static final String SECRET_CODE = "YOUR_API_SECRET_CODE";

    public static Map<String, String> build() {
        String version = AppInstance.getConfiguration().getString(Configuration.APP_VERSION, "A1.0.0");
        // A new random UUID on every call.
        String nonce = UUID.randomUUID().toString();
        String requestId = Util.genLogReferenceCode();
        // Local time to the second as fourteen digits with no separators; Locale.US keeps the
        // digits Western whatever the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // Falls back to the code of the app's default language when none is stored.
        headers.put("Content-Language", AppInstance.getConfiguration().getString(Configuration.LANGUAGE,
                AppConfigs.LanguageConfigs.Companion.getDefault().getCode()));
        headers.put("Authorization", Encryption.getAuthorization());
        // Nonce, request id and timestamp feed only the signature; none of them is added as a
        // separate header.
        headers.put("x-crm-signature", Encryption.getSignature(version, nonce, requestId, timeStamp, SECRET_CODE));
        return headers;
    }
}
