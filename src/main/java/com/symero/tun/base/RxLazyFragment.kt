/*
 * Loads a fragment's data the first time the user can see it, and again only after the view is
 * recreated. The fragment counts as visible when it is resumed, not hidden and has the
 * user-visible hint. onResume, onPause, setUserVisibleHint and onHiddenChanged each work out that
 * value and pass it to dispatchVisible, which acts only when it differs from the last value.
 * onDestroyView resets both flags, so a new view loads again.
 */
package com.symero.tun.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * Fragment template: inflates getLayoutId(), calls finishCreateView, and loads its data
 * (lazyLoadData, then loadData) once per view, the first time it is visible: resumed, not
 * hidden, and the current page of its pager. onVisible/onInvisible follow every change.
 */
abstract class RxLazyFragment : RxFragment() {

    var mActivity: Activity? = null

    var mContext: Context? = null

    /**
     * Last visibility passed on; because dispatchVisible returns early on an unchanged value,
     * onVisible and onInvisible strictly alternate.
     */
    private var shown = false

    /**
     * Set just before lazyLoadData is called, so it stays true even if the load fails; only
     * onDestroyView clears it.
     */
    private var loaded = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = activity
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        finishCreateView(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        dispatchVisible(userVisibleHint && !isHidden)
    }

    override fun onPause() {
        super.onPause()
        dispatchVisible(false)
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hint changes before the fragment is resumed are only stored; onResume reads the hint
        // then.
        if (isResumed) {
            dispatchVisible(isVisibleToUser && !isHidden)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) {
            dispatchVisible(!hidden && userVisibleHint)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Makes the next view created for this fragment count as unseen and not yet loaded.
        shown = false
        loaded = false
    }

    private fun dispatchVisible(visible: Boolean) {
        if (visible == shown) return
        shown = visible
        if (visible) {
            // view is null until onCreateView has returned one; the load then waits for a later
            // change from hidden to visible.
            if (!loaded && view != null) {
                loaded = true
                lazyLoadData()
            }
            onVisible()
        } else {
            onInvisible()
        }
    }

    abstract fun getLayoutId(): Int

    open fun finishCreateView(state: Bundle?) {
    }

    open fun lazyLoadData() {
        loadData()
    }

    open fun loadData() {
    }

    open fun initRequest() {
    }

    open fun initRecyclerView() {
    }

    open fun initRefreshLayout() {
    }

    open fun onVisible() {
    }

    open fun onInvisible() {
    }
}
