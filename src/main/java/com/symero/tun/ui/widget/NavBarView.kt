/*
 * A title bar widget: a FrameLayout that inflates its bar layout into itself, sets the title from
 * XML, and passes clicks on the back and end views to listeners kept in fields. The click handlers
 * are installed once in init and read those fields at click time, so listeners may be set or
 * replaced any time after construction. Each setter looks up its child view by id on every call.
 */
package com.symero.tun.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.symero.tun.R

class NavBarView : FrameLayout {

    /**
     * Null means a click on the matching view does nothing.
     */
    private var mBackClickListener: OnClickListener? = null
    private var mEndClickListener: View.OnClickListener? = null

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

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(getContext(), R.layout.widget_title_bar_view, this)
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.NavBarView)

        // Reads the first attribute of the NavBarView styleable; an empty or missing value leaves
        // the layout's own title text in place.
        title = array.getString(0)
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_nav_bar_title).setText(title)
        }
        // Recycled only after the value is read; the array must not be used after this.
        array.recycle()

        setBackgroundResource(R.color.background_white)

        findViewById<View>(R.id.iv_nav_bar_back).setOnClickListener {
            mBackClickListener?.onClick(it)
        }

        findViewById<View>(R.id.tv_navbar_end).setOnClickListener {
            mEndClickListener?.onClick(it)
        }

    }

    fun setBackImageResource(resId: Int) {
        // The back view must be an ImageView or this cast throws.
        val backImageView: ImageView = findViewById<View>(R.id.iv_nav_bar_back) as ImageView
        backImageView.setImageResource(resId)
    }

    public fun setBackClickListener(clickListener: OnClickListener?) {
        mBackClickListener = clickListener
    }

    fun setEndClickListener(clickListener: OnClickListener?) {
        mEndClickListener = clickListener
    }


    public fun setTitle(title: String) {
        val titleTextView: TextView? = findViewById<View>(R.id.tv_nav_bar_title) as TextView?
        if(titleTextView != null){
            titleTextView.text = title
        }
    }
    public fun setTitleColor(resId: Int) {
        val titleTextView: TextView? = findViewById<View>(R.id.tv_nav_bar_title) as TextView?
        if(titleTextView != null){
            titleTextView.setTextColor(resources.getColor(resId))
        }
    }


    public fun setEndTitle(title: String) {
        val titleTextView: TextView? = findViewById<View>(R.id.tv_navbar_end) as TextView?
        if(titleTextView != null){
            titleTextView.text = title
        }
        // Makes the end view visible after setting its text, whatever visibility the layout gives
        // it.
        findViewById<View>(R.id.tv_navbar_end).visibility = View.VISIBLE
    }
}
