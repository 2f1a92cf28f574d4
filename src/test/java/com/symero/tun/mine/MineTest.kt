package com.symero.tun.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.R
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.testing.StandInTest
import com.symero.tun.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Home's My tab and the screens it opens, against the stand-in server. */
abstract class MineTest : StandInTest() {

    val app get() = RuntimeEnvironment.getApplication()

    /** A user of its own, logged in by SMS code, for the jobs that change the account. */
    fun newUser(phone: String) {
        agreed()
        RetrofitHelper.v4Service.sendSmsCode(phone).blockingFirst()
        RetrofitHelper.v4Service.loginByPhone(phone, smsCode(phone)).blockingFirst().data!!.persisted()
    }

    fun myTab(): ActivityController<HomeActivity> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().findViewById<View>(R.id.btn_person).performClick()
        return home
    }

    fun serverLog() = File(System.getProperty("standin.log")!!).readText()

    fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /** Opens the screen the last click started, as the system would. */
    inline fun <reified T : Activity> open(): T {
        val intent = nextStarted()
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    fun RecyclerView.row(position: Int): View {
        var row: View? = null
        idleUntil { row = findViewHolderForAdapterPosition(position)?.itemView; row != null }
        return row!!
    }

    /** The last toast's text (blankj's ToastUtils puts it in a view of its own), once the main thread has shown it. */
    fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast()
        return (view.findViewById<TextView>(android.R.id.message) ?: view as? TextView)?.text?.toString()
    }

    /** A picture in the app's cache, as the system picker hands one back. */
    fun picture(name: String, size: Int): File {
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
