/*
 * Hosts the package installer's confirmation screen. start packs a session id and the confirmation
 * intent into extras and launches this activity. onCreate then starts that intent for a result
 * through an Rx helper and closes the activity once the result arrives.
 */
package com.belvitec.sharedcommon.tool.apksinstaller

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.quaratia.rxandroidextensions.rxStartActivityForResult

class ApksInstallConfirmationWrapperActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context, sessionId: Int, confirmationIntent: Intent) {
            context.startActivity(
                Intent(context, ApksInstallConfirmationWrapperActivity::class.java)
                    .apply {
                        putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                        putExtra(Intent.EXTRA_INTENT, confirmationIntent)
                        // A new task is needed because the caller's context may not be an
                        // activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        val confirmIntent: Intent = intent.getParcelableExtra(Intent.EXTRA_INTENT)

        rxStartActivityForResult(confirmIntent)
            .subscribe {
                if (it.isOk()) {
                    Log.d("Debug", "install finished")
                }
                // This runs for any result, so the wrapper closes whether or not the user
                // confirmed.
                finish()
            }
    }
}
