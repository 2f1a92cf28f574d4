/*
 * Robolectric tests of FragmentActivity extensions that turn activity results, permission answers
 * and lifecycle events into Rx streams. Each test builds a real activity and subscribes first. It
 * then delivers the system's answer through the activity or its shadow and checks what the
 * subscriber collected.
 */
package com.quaratia.rxandroidextensions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.quaratia.rxandroidextensions.activity.ActivityResult
import com.quaratia.rxandroidextensions.activity.PermissionResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Avatar and feedback pictures, the permission prompts and the list fragments' resume hook. */
@RunWith(RobolectricTestRunner::class)
class RxActivityExtensionsTest {

    @Test
    fun startedActivityResultComesBack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = ArrayList<ActivityResult>()
        activity.rxStartActivityForResult(Intent(Intent.ACTION_PICK)).subscribe { results.add(it) }

        // The request the extension sent is taken from the shadow and answered with its own
        // intent, so the result is routed back to this subscriber.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("k", "v"))
        // Exactly one emission arrives for one result.
        assertEquals(1, results.size)
        assertTrue(results[0].isOk)
        assertEquals("v", results[0].data.getStringExtra("k"))
    }

    @Test
    fun permissionAnswerListsTheGrantedOnes() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = ArrayList<PermissionResult>()
        val asked = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        activity.rxRequestPermissions(asked).subscribe { results.add(it) }

        val request = shadowOf(activity).lastRequestedPermission
        // The grant results follow the order asked: the first permission is granted and the second
        // denied.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        )
        // grantPermissionList keeps only the granted names, while permissions keeps every name
        // asked, in order.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), results.single().grantPermissionList)
        assertEquals(asked.toList(), results.single().permissions.toList())
    }

    @Test
    fun resumeEventWaitsForTheNextResumeWhilePaused() {
        // The activity is paused before subscribing, so no earlier resume is replayed.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup().pause()
        val events = ArrayList<Lifecycle.Event>()
        controller.get().registerLifeCycleEvent(Lifecycle.Event.ON_RESUME).subscribe { events.add(it) }
        assertTrue(events.isEmpty())

        // Two resumes happen after subscribing, yet one event is recorded. The stream delivers
        // only the first ON_RESUME.
        controller.resume().pause().resume()
        assertEquals(listOf(Lifecycle.Event.ON_RESUME), events)
    }
}
