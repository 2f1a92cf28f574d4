/*
 * Forces one line and a marquee ellipsis, and keeps the view selected so the text scrolls without
 * focus.
 */
package com.symero.tun.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One-line notice text that scrolls sideways without needing focus.
 */
class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 repeats the marquee without end.
        marqueeRepeatLimit = -1
        isSelected = true
    }

    fun setContent(content: String) {
        text = content
        // The marquee only runs while the view is selected, so setting it again after the text
        // changes keeps the scroll going.
        isSelected = true
    }
}
