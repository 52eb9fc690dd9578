/*
 * Keeps one shared SizeCache for the process, with two in-memory string maps and a cacheSK value
 * that is copied into shared preferences each time it is assigned.
 */
package com.evmerex.sizebutton.cache

import android.content.Context
import android.content.SharedPreferences

import java.util.HashMap

class SizeCache private constructor(context: Context) {

    private val PREFS_NAME = "com.evmerex.sharedpreferences"

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, 0)

    val cacheDisplay: HashMap<String, String> = HashMap()
    val cacheRecommend: HashMap<String, String> = HashMap()

    var cacheSK: String? = null

    set(value) {
        field = value
        // apply saves in the background without blocking; a null value removes the "sk" key.
        prefs.edit().putString("sk", value).apply()
    }

    init {
        // Restores the stored value through the setter, which writes it back to the preferences
        cacheSK = prefs.getString("sk", "")
    }

    /**
     * Only the Context from the first getInstance call is used; any later argument is ignored.
     */
    companion object: SingletonHolder<SizeCache, Context>(::SizeCache)

}
