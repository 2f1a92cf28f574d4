/*
 * Adds read-only extension properties: two parse ServerConfig timestamp text into epoch
 * milliseconds, and one reads the app's label from the package manager.
 */
package com.belvitec.sharedcommon.ktx

import android.content.Context
import com.belvitec.sharedcommon.model.databean.ServerConfig
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * Built on first use and shared by both getters; the pattern is yyyy-MM-dd HH:mm:ss, read in the
 * device's default locale and time zone.
 */
private val simpleDateFormat by lazy {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
}

val ServerConfig.userAgreementLastModifiedTime : Long
    @Throws(ParseException::class)
    get() = simpleDateFormat.parse(this.agreementModified).time

val ServerConfig.privacyAgreementLastModifiedTime : Long
    @Throws(ParseException::class)
    get() = simpleDateFormat.parse(this.privacyModified).time

val Context.applicationName : String
    get() = run {
        packageManager.getApplicationLabel(applicationInfo).toString()
    }
