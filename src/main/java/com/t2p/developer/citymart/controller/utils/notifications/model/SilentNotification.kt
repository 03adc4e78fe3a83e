/*
 * Concrete entry pairing a SilentNotificationName with a nullable value of caller-chosen type V.
 */
package com.t2p.developer.citymart.controller.utils.notifications.model

import com.t2p.developer.citymart.controller.utils.notifications.type.SilentNotificationName

data class SilentNotification<V>(
    override val name: SilentNotificationName,
    override val value: V?
) : Notification
