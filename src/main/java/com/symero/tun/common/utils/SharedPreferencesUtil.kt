/*
 * Typed reads and writes on the app's default preferences. Each write uses apply, so the value is
 * visible to reads at once while the disk write happens in the background.
 */
package com.symero.tun.common.utils

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.symero.tun.App

/**
 * The app's default preferences file.
 */
object SharedPreferencesUtil {

    /**
     * Looked up on every access through App.app, so that must be set before the first call.
     */
    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.app)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)

    /**
     * The default is also returned when a null string is stored under the key.
     */
    fun getString(key: String, default: String = ""): String = preferences.getString(key, default) ?: default

    fun saveValue(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun saveValue(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun saveValue(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
