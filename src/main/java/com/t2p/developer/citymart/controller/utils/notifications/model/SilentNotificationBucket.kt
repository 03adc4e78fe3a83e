/*
 * Whole persisted state as serialized to JSON: private maps account signature to per-name entries,
 * and public holds entries shared by all accounts.
 */
package com.t2p.developer.citymart.controller.utils.notifications.model

import com.t2p.developer.citymart.controller.utils.notifications.type.SilentNotificationName

data class SilentNotificationBucket(
    val `private`: MutableMap<String, MutableMap<SilentNotificationName, SilentNotification<*>>> = mutableMapOf(),
    val `public`: MutableMap<SilentNotificationName, SilentNotification<*>> = mutableMapOf()
)
