/*
 * Fixed names for the job library's database file and preferences file.
 */
package com.evernote.android.job

object JobConstants {
    const val DATABASE_NAME = "evernote_jobs.db"
    const val PREF_FILE_NAME = "evernote_jobs"
}
