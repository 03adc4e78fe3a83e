/*
 * Sends two fixed Adjust events, one for a completed sign-up and one for a sign-up attempt. Each
 * event is built from its event token and passed to Adjust.trackEvent.
 */
package com.t2p.developer.citymart.controller.utils.adjust

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

/**
 * Sign-up events sent to Adjust.
 */
class AdjustEventHelper {

    companion object {
        private const val REGISTER_EVENT_TOKEN = "YOUR_ADJUST_REGISTER_EVENT_TOKEN"
        private const val ATTEMPT_REGISTER_EVENT_TOKEN = "YOUR_ADJUST_ATTEMPT_REGISTER_EVENT_TOKEN"

        fun trackRegisterEvent() {
            Adjust.trackEvent(AdjustEvent(REGISTER_EVENT_TOKEN))
        }

        fun trackAttemptRegisterEvent() {
            Adjust.trackEvent(AdjustEvent(ATTEMPT_REGISTER_EVENT_TOKEN))
        }
    }
}
