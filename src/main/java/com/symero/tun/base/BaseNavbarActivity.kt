/*
 * Provides a shared navbar screen: it inflates the subclass's layout into the fragment_content
 * frame, sets the navbar title and back action, then calls initChildView before initRequest.
 */
package com.symero.tun.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.symero.tun.R
import com.symero.tun.ui.widget.NavBarView

abstract class BaseNavbarActivity : RxBaseActivity() {

    abstract fun getChlidLayoutId(): Int

    abstract fun nabBarTitle(): String

    abstract fun initChildView(savedInstanceState: Bundle?)

    override fun getLayoutId(): Int {
        return R.layout.activity_navbar_base

    }

    override fun initToolBar() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val view: View = View.inflate(this, getChlidLayoutId(), null)
        findViewById<NavBarView>(R.id.navbar).setTitle(nabBarTitle())
        findViewById<NavBarView>(R.id.navbar).setBackClickListener {
            onBackClick(it)
        }
        findViewById<FrameLayout>(R.id.fragment_content).addView(view)
        initChildView(savedInstanceState)

        initRequest()
    }


    /**
     * Empty here; subclasses override it to load data.
     */
    open fun initRequest() {
    }

    /**
     * The navbar back button behaves exactly like the system back key.
     */
    fun onBackClick(view: View) {
        onBackPressed()
    }
}
