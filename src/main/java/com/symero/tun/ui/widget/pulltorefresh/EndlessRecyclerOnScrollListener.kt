/*
 * onScrolled records whether the last movement went down. When scrolling then settles to idle and
 * the last visible position is the final item, onLoadMore is called. Only lists with a
 * LinearLayoutManager are handled.
 */
package com.symero.tun.ui.widget.pulltorefresh

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls [onLoadMore] when a scroll towards the end stops with the last row in view.
 */
abstract class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {

    private var mScrolledDown = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A later upward movement clears the flag, so coming to rest at the end after scrolling up
        // calls nothing.
        mScrolledDown = dy > 0
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // With any other layout manager the listener does nothing.
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolledDown
            && manager.findLastVisibleItemPosition() == manager.itemCount - 1) {
            onLoadMore()
        }
    }

    abstract fun onLoadMore()
}
