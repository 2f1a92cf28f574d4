/*
 * Walks the app from its launcher intent through each activity and dialog it opens on its own,
 * saving each as a numbered PNG. Every round of the loop in start builds any pending activity,
 * saves a newly shown dialog and takes the next started activity as the coming round's intent. The
 * count field numbers the files across all saves. The loop ends after 300 rounds in a row with
 * nothing new, each idling about 10 ms.
 */
package com.symero.tun

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.symero.tun.testing.StandInTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The program's start (README): App, then the manifest's launcher activity, against the stand-in
 * server. Prints each screen it reaches and saves a PNG of it under target/screens/. It follows
 * the screens the app opens by itself and stops where the app waits for the user.
 * Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : StandInTest() {
    /**
     * The directory is created when the test instance is built.
     */
    private val dir = File("target/screens").apply { mkdirs() }
    private var count = 0

    private fun save(name: String, view: View) {
        // createBitmap rejects zero sizes, and a view not yet laid out can report 0.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The third save of HomeActivity writes "03-HomeActivity.png".
        val file = File(dir, "%02d-%s.png".format(++count, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $name  (${file.path})")
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        var dialog: android.app.Dialog? = null
        var quiet = 0
        // quiet counts rounds with no new activity or dialog, so roughly 3 s of inactivity ends
        // the walk.
        while (quiet < 300) {
            if (intent != null) {
                activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                intent = null
                quiet = 0
                shadowOf(android.os.Looper.getMainLooper()).idle()
                save(activity.javaClass.simpleName, activity.window.decorView)
            }
            val shown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            // The identity check saves each dialog once, however many rounds it stays showing.
            if (shown != null && shown !== dialog) {
                dialog = shown
                quiet = 0
                save("${activity?.javaClass?.simpleName}+${shown.javaClass.simpleName}", shown.window!!.decorView)
            }
            // Reading nextStartedActivity consumes it. The activity is built at the top of the
            // next round.
            intent = shadowOf(app).nextStartedActivity
            if (intent == null) {
                quiet++
                idleFor10ms()
            }
        }
        println("waiting for the user on: ${activity?.javaClass?.simpleName}" + (dialog?.takeIf { it.isShowing }?.let { " + ${it.javaClass.simpleName}" } ?: ""))
    }

    private fun idleFor10ms() {
        // Both the looper's clock and the wall clock move, so posted delays and background threads
        // both make progress.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        Thread.sleep(10)
    }
}
