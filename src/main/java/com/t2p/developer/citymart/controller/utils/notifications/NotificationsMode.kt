/*
 * Storage scope: PUBLIC entries are shared, PRIVATE ones are keyed by account signature.
 */
package com.t2p.developer.citymart.controller.utils.notifications

enum class NotificationsMode {
    PUBLIC, PRIVATE
}
