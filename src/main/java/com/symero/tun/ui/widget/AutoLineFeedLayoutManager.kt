/*
 * Lays out every item in rows at once. onLayoutChildren measures each child, places it after the
 * one before and starts a new row when it wouldn't fit. It then records the content height in
 * totalHeight. scrollVerticallyBy shares verticalOffset and totalHeight with it and shifts all
 * attached children, keeping the offset within the content.
 */
package com.symero.tun.ui.widget

import android.graphics.Rect
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Flow layout: items go left to right and wrap onto a new line when the row is full; the list
 * scrolls vertically when the lines are taller than the view.
 */
class AutoLineFeedLayoutManager : RecyclerView.LayoutManager() {

    /**
     * Pixels the content is scrolled up; 0 is the top.
     */
    private var verticalOffset = 0

    /**
     * Height of all rows from the last layout pass.
     */
    private var totalHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Every view is scrapped and added again, so each pass rebuilds the layout from position
        // 0.
        detachAndScrapAttachedViews(recycler)
        val maxWidth = width - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        val frames = ArrayList<Rect>(itemCount)
        for (i in 0 until itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val lp = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
            val h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
            // A new line starts only when the line already holds an item, so an item wider than
            // the row sits alone on its own line. Example: with maxWidth 300 and widths 120, 120,
            // 100, the third gives 240 + 100 > 300, so it moves to x 0 and y rises by the first
            // line's tallest height.
            if (x > 0 && x + w > maxWidth) {
                x = 0
                y += lineHeight
                lineHeight = 0
            }
            frames.add(Rect(x, y, x + w, y + h))
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
        // Top of the last line plus its height; no items give 0.
        totalHeight = y + lineHeight
        // Clamps the kept offset so a list that got shorter doesn't leave blank space. Content 800
        // in a space of 500 allows offsets from 0 to 300.
        verticalOffset = verticalOffset.coerceIn(0, maxOf(0, totalHeight - verticalSpace()))
        // Children were added in position order, so child i matches frames[i].
        for (i in 0 until childCount) {
            val frame = frames[i]
            layoutDecoratedWithMargins(
                getChildAt(i)!!,
                paddingLeft + frame.left, paddingTop + frame.top - verticalOffset,
                paddingLeft + frame.right, paddingTop + frame.bottom - verticalOffset
            )
        }
    }

    private fun verticalSpace() = height - paddingTop - paddingBottom

    override fun canScrollVertically(): Boolean = totalHeight > verticalSpace()

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Clamps the requested scroll to the content. With offset 250, a maximum of 300 and dy
        // 100, delta is 50. The returned amount tells RecyclerView how much was used, which stops
        // a fling at either edge.
        val delta = (verticalOffset + dy).coerceIn(0, maxOf(0, totalHeight - verticalSpace())) - verticalOffset
        verticalOffset += delta
        offsetChildrenVertical(-delta)
        return delta
    }
}
