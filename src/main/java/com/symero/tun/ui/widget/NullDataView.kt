/*
 * An empty-data placeholder: a FrameLayout that inflates its layout into itself and lets callers
 * change the text and colour of its tv_empty text view.
 */
package com.symero.tun.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.symero.tun.R

class NullDataView : FrameLayout {

    private var title: String? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Inflates the layout as children of this view; attrs are not read here.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(getContext(), R.layout.widget_null_view, this)

        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_empty).setText(title)
        }


    }
    /**
     * Both setters do nothing if the inflated layout has no tv_empty view.
     */
    public fun setTitle(title: String) {
        val titleTextView: TextView? = findViewById<View>(R.id.tv_empty) as TextView?
        if(titleTextView != null){
            titleTextView.text = title
        }
    }
    /**
     * resId names a colour resource, resolved through this view's resources.
     */
    public fun setTitleColor(resId: Int) {
        val titleTextView: TextView? = findViewById<View>(R.id.tv_empty) as TextView?
        if(titleTextView != null){
            titleTextView.setTextColor(resources.getColor(resId))
        }
    }

}
