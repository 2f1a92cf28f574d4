package com.symero.tun.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Screen template: content view (none when getLayoutId() <= 0), then initToolBar, then initViews.
 * Every screen is kept on the AppManager stack from onCreate to onDestroy.
 */
abstract class RxBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        val layoutId = getLayoutId()
        if (layoutId > 0) {
            setContentView(layoutId)
        }
        initToolBar()
        initViews(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.activityStack.remove(this)
    }

    abstract fun getLayoutId(): Int

    abstract fun initToolBar()

    abstract fun initViews(savedInstanceState: Bundle?)

    open fun initRecyclerView() {
    }
}
