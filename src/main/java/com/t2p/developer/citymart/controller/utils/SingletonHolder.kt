package com.t2p.developer.citymart.controller.utils

/**
 * Base for companion objects that hold one lazily created instance built from an argument. Only
 * the first argument is used; later calls return the same instance.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val existing = instance
        if (existing != null) {
            return existing
        }
        return synchronized(this) {
            val created = instance
            if (created != null) {
                created
            } else {
                val newInstance = creator!!(arg)
                instance = newInstance
                creator = null
                newInstance
            }
        }
    }
}
