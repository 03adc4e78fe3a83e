/*
 * Common shape of a stored notification: its typed name and an untyped value.
 */
package com.t2p.developer.citymart.controller.utils.notifications.model

import com.t2p.developer.citymart.controller.utils.notifications.type.NotificationName

interface Notification {
    val name: NotificationName
    val value: Any?
}
