/*
 * Shows this process's log. On a background thread it runs logcat once, with -d so it dumps the
 * log and exits, with time stamps and filtered to the current pid. It reads all of the output,
 * then sets it on tv_log on the UI thread.
 */
package com.symero.tun.ui.activity

import android.os.Bundle
import android.os.Process
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 查看日志: the log lines of this process
 */
class TestActivity : BaseNavbarActivity() {

    override fun getChlidLayoutId(): Int = R.layout.activity_test

    override fun nabBarTitle(): String = resources.getString(R.string.title_look_log)

    override fun initChildView(savedInstanceState: Bundle?) {
        doAsync {
            val log = try {
                Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-v", "time", "--pid=${Process.myPid()}"))
                    .inputStream.bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                // If logcat fails to start or to be read, the exception text goes into the view in
                // place of the log.
                e.toString()
            }
            uiThread {
                findViewById<TextView>(R.id.tv_log).text = log
            }
        }
    }
}
