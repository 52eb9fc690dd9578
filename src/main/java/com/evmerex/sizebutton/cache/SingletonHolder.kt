package com.evmerex.sizebutton.cache

/**
 * This holder forces a class to be a singleton that requires a single argument.
 */
open class SingletonHolder<out T, in A>(creator: ((A) -> T)) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        // Rechecked under the lock. After the first build the creator is dropped, so later args
        // are ignored.
        instance ?: creator!!(arg).also {
            instance = it
            creator = null
        }
    }
}
