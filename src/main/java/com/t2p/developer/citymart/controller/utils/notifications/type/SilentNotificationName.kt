/*
 * Lists the silent notification kinds, ties each one to its identifying string and a public or
 * private mode, and maps an incoming type string back to its constant.
 */
package com.t2p.developer.citymart.controller.utils.notifications.type

import com.t2p.developer.citymart.controller.utils.notifications.NotificationsMode

private val PUBLIC = NotificationsMode.PUBLIC
private val PRIVATE = NotificationsMode.PRIVATE

enum class SilentNotificationName(override var string: String, override var mode: NotificationsMode)
    : NotificationName {

    UPDATE_NRC("UPDATE_NRC", PUBLIC),

    UPDATE_VERSION_APP("UPDATE_VERSION_APP", PUBLIC),

    UPDATE_OFFERS("UPDATE_OFFERS", PUBLIC),

    EXPIRED_QR("EXPIRED_QR", PRIVATE),

    UPDATE_SPECIAL_NEWS("UPDATE_SPECIAL_NEWS", PRIVATE);

    companion object {
        /**
         * Compares the input with each constant's string exactly, so a null or unmatched type
         * gives null.
         */
        operator fun get(notificationType: String?): SilentNotificationName? {
            return SilentNotificationName.values().find { it.string == notificationType }
        }
    }
}
