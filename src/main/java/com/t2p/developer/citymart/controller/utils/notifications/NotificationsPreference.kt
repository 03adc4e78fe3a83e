/*
 * Contract for a store of notifications addressed by name string: read, write, test, persist and
 * remove entries.
 */
package com.t2p.developer.citymart.controller.utils.notifications

import com.t2p.developer.citymart.controller.utils.notifications.model.Notification

interface NotificationsPreference {

    operator fun <V> get(name: String): Notification?

    fun <V> put(name: String, value: V)

    fun has(name: String): Boolean

    fun update()

    fun delete(name: String)
}
