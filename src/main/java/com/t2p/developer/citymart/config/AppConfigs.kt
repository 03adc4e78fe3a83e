package com.t2p.developer.citymart.config

import com.google.android.gms.maps.model.LatLng
import java.util.Locale

class AppConfigs {

    /**
     * The languages offered on the welcome screen. The code is what is stored under LANGUAGE.
     */
    enum class LanguageConfigs(val code: String, val locale: Locale) {
        EN("en", Locale.ENGLISH),
        MY_ZAWGYI("my-z", Locale("tr")),
        MY_UNICODE("my-u", Locale("my"));

        companion object {
            fun getDefault(): LanguageConfigs = EN
        }
    }

    class LocationConfigs {
        companion object {
            /**
             * Yangon city centre, used when no device location is known.
             */
            fun getDefaultLocation(): LatLng = LatLng(16.8409, 96.1735)
        }
    }
}
