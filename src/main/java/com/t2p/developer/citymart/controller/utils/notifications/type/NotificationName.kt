/*
 * Pairs a notification's string identifier with its delivery mode.
 */
package com.t2p.developer.citymart.controller.utils.notifications.type

import com.t2p.developer.citymart.controller.utils.notifications.NotificationsMode

interface NotificationName {
    var string: String
    var mode: NotificationsMode
}
