/*
 * Draws the shared letters array as a vertical index strip with equal-height rows and maps each
 * touch to a row. While a finger is down or moving, a change of row reports the new letter to the
 * listener, shows it in the optional TextView and redraws with that row highlighted. Lifting the
 * finger clears the highlight, hides the TextView and removes the background. The choose index
 * links touch handling to onDraw.
 */
package com.symero.tun.selectcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.symero.tun.R

class SideBar : View {
    private var onTouchingLetterChangedListener: OnTouchingLetterChangedListener? = null
    var onLetterChangeListener: OnTouchingLetterChangedListener? = null



    /**
     * -1 means no letter is selected. Otherwise it is an index into letters.
     */
    private var choose = -1
    private val paint = Paint()
    private var mTextDialog: TextView? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * 为SideBar设置显示字母的TextView
     *
     * @param mTextDialog
     */
    fun setTextView(mTextDialog: TextView) {
        this.mTextDialog = mTextDialog
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = getHeight()
        val width = getWidth()
        // Integer division: a height of 540 with 27 letters gives 20 px per row, and any remainder
        // is left blank at the bottom.
        val singleHeight = height / letters.size
        for (i in letters.indices) {
            paint.color = Color.rgb(33, 65, 98)
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.isAntiAlias = true
            paint.textSize = 20f
            //选中的状态
            if (i == choose) {
                paint.color = Color.parseColor("#000000")
                paint.isFakeBoldText = true
            }
            val xPos = width / 2 - paint.measureText(letters[i]) / 2
            // The bottom of row i is used as the text baseline, so row 0 draws at y 20 and row 1
            // at y 40 in that example.
            val yPos = (singleHeight * i + singleHeight).toFloat()
            canvas.drawText(letters[i], xPos, yPos, paint)
            // Resetting clears the highlight colour and fake bold so the next letter starts plain;
            // the loop then sets the style again.
            paint.reset()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y
        val oldChoose = choose
        val listener = onTouchingLetterChangedListener
        // The row comes from the touch's share of the height: y 105 on a 540 px view with 27
        // letters gives 5.25, which becomes 5, or "F". Truncation toward zero maps a touch
        // slightly above the top to row 0.
        val c = (y / getHeight() * letters.size).toInt()
        when (action) {
            // Only ACTION_UP resets; every other action, including down, move and cancel, goes
            // through the else branch.
            MotionEvent.ACTION_UP -> {
                setBackgroundDrawable(ColorDrawable(0x0000))
                choose = -1
                invalidate()
                if (mTextDialog != null) {
                    mTextDialog!!.setVisibility(INVISIBLE)
                }
            }

            else -> {
                setBackgroundResource(R.drawable.sidebar_background)
                // The listener fires only when the row changes, so moving within one row does not
                // repeat the callback; indices outside the letters range are ignored.
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.size) {
                        listener?.onTouchingLetterChanged(letters[c])
                        if (mTextDialog != null) {
                            mTextDialog!!.text = letters[c]
                            mTextDialog!!.setVisibility(VISIBLE)
                        }
                        choose = c
                        invalidate()
                    }
                }
            }
        }
        // Returning true consumes every event, so this view keeps receiving the rest of the
        // gesture.
        return true
    }

    /**
     * 向外公开的方法
     *
     * @param onTouchingLetterChangedListener
     */
    fun setOnTouchingLetterChangedListener(
        onTouchingLetterChangedListener: OnTouchingLetterChangedListener
    ) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener
    }

    /**
     * 接口
     *
     */
    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }

    /**
     * letters belongs to the companion, so all SideBar instances share it; it must not be empty,
     * because onDraw divides the height by its size.
     */
    companion object {
        /**
         * 26个字母及#
         */
        var letters = arrayOf(
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z",
            "#"
        )
    }
}
