/*
 * Keeps silent notifications in one SharedPreferences file as a single JSON blob, loaded in init
 * and rewritten in full after every put or delete. Each call first resolves the name string
 * through SilentNotificationName. The resolved mode picks either the shared public map or, for
 * private names, the sub-map of the current card's account signature. Reads and existence checks
 * use only the in-memory bucket.
 */
package com.t2p.developer.citymart.controller.utils.notifications

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.t2p.developer.citymart.controller.AppInstance
import com.t2p.developer.citymart.controller.utils.SingletonHolder
import com.t2p.developer.citymart.controller.utils.notifications.model.SilentNotification
import com.t2p.developer.citymart.controller.utils.notifications.model.SilentNotificationBucket
import com.t2p.developer.citymart.controller.utils.notifications.type.SilentNotificationName

import timber.log.Timber

/**
 * File name and key under which the JSON of the whole bucket is stored.
 */
private const val PREF_NAME = "preference_notifications"
private const val PREF_FIELD = "notifications_silent"

class SilentNotificationsPreference(
    var context: Context
) : NotificationsPreference {

    private var preferences: SharedPreferences = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * In-memory copy of everything stored; every method reads or mutates it, and update() writes
     * it back.
     */
    private var notifications: SilentNotificationBucket

    init {
        // Gson returns null for a missing stored string, so a first run starts with an empty
        // bucket; because V is erased, loaded values come back with Gson's default types.
        val data: SilentNotificationBucket? = Gson().fromJson(preferences.getString(PREF_FIELD, null), SilentNotificationBucket::class.java)
        notifications = data ?: SilentNotificationBucket()
        Timber.i("SilentNotificationsPreference instance is created\nresult: %s", notifications)
    }

    companion object : SingletonHolder<SilentNotificationsPreference, Context>(::SilentNotificationsPreference)

    @Suppress("UNCHECKED_CAST")
    override fun <V> get(name: String): SilentNotification<V>? {
        val notificationName = SilentNotificationName[name]
        if (notificationName != null) {
            val info = "GET $notificationName from ${notificationName.mode} bucket."
            val warn = "$notificationName not found in the buckets."

            return when (notificationName.mode) {
                NotificationsMode.PUBLIC -> {
                    val result: SilentNotification<V>? = notifications.`public`[notificationName] as SilentNotification<V>?
                    if (result != null) {
                        Timber.i(info)
                        result
                    } else {
                        Timber.i(warn)
                        null
                    }
                }
                NotificationsMode.PRIVATE -> {
                    val signature = accountSignature
                    val bucket = notifications.`private`[signature]
                    if (bucket != null) {
                        val result: SilentNotification<V>? = bucket[notificationName] as SilentNotification<V>?
                        if (result != null) {
                            Timber.i(info)
                            result
                        } else {
                            Timber.i(warn)
                            null
                        }
                    } else {
                        // There are no entries yet for this account, so this returns null without
                        // logging.
                        null
                    }
                }
            }
        } else {
            return null
        }
    }

    /**
     * Unlike get, has and delete, an unrecognized name throws here; each successful put replaces
     * any entry of the same name and persists immediately.
     */
    override fun <V> put(name: String, value: V) {
        val notificationName = SilentNotificationName[name]

        if (notificationName == null) {
            throw IllegalArgumentException("Incorrect notification name.")
        } else {
            val action = "PUT $notificationName to ${notificationName.mode} bucket"

            when (notificationName.mode) {
                NotificationsMode.PUBLIC -> {
                    notifications.`public`[notificationName] = SilentNotification(notificationName, value)
                    update(action)
                }
                NotificationsMode.PRIVATE -> {
                    val signature = accountSignature
                    // The first private write for an account creates its sub-map, which the !!
                    // below relies on.
                    if (!notifications.`private`.containsKey(signature)) {
                        notifications.`private`[signature] = mutableMapOf()
                    }
                    notifications.`private`[signature]!![notificationName] = SilentNotification(notificationName, value)
                    update(action)
                }
            }
        }
    }

    /**
     * Does no logging and no write; for a PRIVATE name the lookup still needs a current account.
     */
    override fun has(name: String): Boolean {
        val notificationName = SilentNotificationName[name]
        return if (notificationName != null) {
            when (notificationName.mode) {
                NotificationsMode.PUBLIC -> notifications.`public`.containsKey(notificationName)
                NotificationsMode.PRIVATE -> {
                    val signature = accountSignature
                    // A missing account sub-map makes the left side null, which == true turns into
                    // false.
                    notifications.`private`[signature]?.containsKey(notificationName) == true
                }
            }
        } else {
            false
        }
    }

    /**
     * Serializes the entire bucket each time; apply() updates the in-memory preferences at once
     * and writes to disk in the background.
     */
    override fun update() {
        val editor = preferences.edit()
        editor.putString(PREF_FIELD, Gson().toJson(notifications))
        editor.apply()
        Timber.i("Preference updated.\nresult: $notifications")
    }

    /**
     * Logs the action before persisting; put and delete go through this overload.
     */
    private fun update(message: String) {
        Timber.i(message)
        update()
    }

    /**
     * Unknown names are ignored; a known name triggers a write even when nothing was removed, and
     * an emptied account sub-map is kept.
     */
    override fun delete(name: String) {
        val notificationName = SilentNotificationName[name]

        if (notificationName != null) {
            val action = "DELETE $notificationName from ${notificationName.mode} bucket"

            when (notificationName.mode) {
                NotificationsMode.PUBLIC -> {
                    notifications.`public`.remove(notificationName)
                    update(action)
                }
                NotificationsMode.PRIVATE -> {
                    val signature = accountSignature
                    notifications.`private`[signature]?.remove(notificationName)
                    update(action)
                }
            }
        }
    }

    /**
     * Only logs the current bucket; nothing is returned.
     */
    fun ls() {
        Timber.i("List all notifications.\nresult: $notifications")
    }


    /**
     * Recomputed on every access from the current card, so switching cards switches which private
     * sub-map is used; throws IllegalArgumentException when there is no card or no account.
     */
    private val accountSignature: String
        get() {
            val card = AppInstance.CardFragmentInstance.currentCard
            return if (card != null) {
                val account = card.accountModel
                if (account != null) {
                    account.accountSignature
                } else {
                    val message = "AppInstance.CardFragmentInstance.currentCard.accountModel is null. Private notification require an account."
                    throw IllegalArgumentException(message)
                }
            } else {
                throw IllegalArgumentException("AppInstance.CardFragmentInstance.currentCard is null. Private notification require a card.")
            }
        }
}
