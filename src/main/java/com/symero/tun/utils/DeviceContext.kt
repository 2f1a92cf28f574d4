/*
 * Wraps a context in device-protected storage so file access works before user unlock.
 * getApplicationContext returns this wrapper so that access stays in device-protected storage.
 */
package com.symero.tun.utils

import android.content.Context
import android.content.ContextWrapper

class DeviceContext(context: Context) : ContextWrapper(context.createDeviceProtectedStorageContext()) {

    override fun getApplicationContext(): Context {
        return this
    }
}
