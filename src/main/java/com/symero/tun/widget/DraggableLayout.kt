/*
 * Lets the user drag the last child of a FrameLayout vertically over the first child through
 * ViewDragHelper, and reports the position, progress and final state to one listener. The helper's
 * callback writes offset on each position change. onLayout reads offset back, so a relayout does
 * not snap the panel to its laid-out place. A release starts a settle animation, and computeScroll
 * advances it frame by frame until the helper is idle.
 */
package com.symero.tun.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * Two-panel layout: the last child slides down over the first to reveal it. Open (progress 1)
 * is the last child at its laid-out top; closed (progress 0) is that child moved down by the
 * first child's height. A released drag settles on the nearer end.
 */
class DraggableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnScrollChangedListener {
        fun onScrollProgressChanged(currentProgress: Float)
        fun onScrollFinished(currentStatus: Int)
        fun onChildScroll(top: Int)
    }

    private var listener: OnScrollChangedListener? = null

    /**
     * This is the last child's top minus paddingTop: 0 when open, dragRange() when closed. It
     * outlives layouts.
     */
    private var offset = 0

    private val dragHelper: ViewDragHelper by lazy { ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        // Only the topmost child can be captured, and only when there is a first child under it.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean =
            childCount > 1 && child == getChildAt(childCount - 1)

        override fun getViewVerticalDragRange(child: View): Int = dragRange()

        // With paddingTop 0 and a first child 300 px tall, top stays within 0..300.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int =
            top.coerceIn(paddingTop, paddingTop + dragRange())

        // Keeping left unchanged blocks horizontal movement.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = child.left

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            offset = top - paddingTop
            listener?.onChildScroll(top)
            listener?.onScrollProgressChanged(progress())
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Any vertical fling decides the direction, and a downward fling closes. With no fling
            // and a range of 300, an offset of 151 closes and 150 opens.
            val close = if (yvel != 0f) yvel > 0 else offset > dragRange() / 2
            dragHelper.settleCapturedViewAt(releasedChild.left, paddingTop + if (close) dragRange() else 0)
            ViewCompat.postInvalidateOnAnimation(this@DraggableLayout)
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // The status comes from offset alone: 0 is open, and any other resting value is
                // closed.
                listener?.onScrollFinished(if (offset == 0) STATUS_OPEN else STATUS_CLOSE)
            }
        }
    }) }

    private fun dragRange(): Int = if (childCount > 1) getChildAt(0).height else 0

    /**
     * An offset of 75 in a range of 300 gives 0.75. A zero range returns 1 instead of dividing by
     * zero.
     */
    private fun progress(): Float = if (dragRange() == 0) 1f else 1f - offset.toFloat() / dragRange()

    fun setOnScrollChangedListener(listener: OnScrollChangedListener) {
        this.listener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The clamp covers a first child that shrank. super.onLayout puts the child back at its
        // laid-out top, so the stored offset is applied again.
        offset = offset.coerceIn(0, dragRange())
        if (childCount > 1 && offset != 0) {
            getChildAt(childCount - 1).offsetTopAndBottom(offset)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the gesture coming to this layout after ACTION_DOWN.
        return true
    }

    override fun computeScroll() {
        // Each call moves the settle one frame. Invalidation repeats until continueSettling
        // reports the end.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    companion object {
        const val STATUS_CLOSE = 0
        const val STATUS_OPEN = 1
    }
}
