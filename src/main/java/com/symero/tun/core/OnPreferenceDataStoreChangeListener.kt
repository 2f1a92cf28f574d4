/*
 * Callback given the store and key of a changed preference; fun interface allows lambdas.
 */
package com.symero.tun.core

import androidx.preference.PreferenceDataStore

fun interface OnPreferenceDataStoreChangeListener{
    fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String)
}
