/*
 * A ping badge with a coloured tag. init inflates its layout and applies one tint to both the tag
 * background and the ping text. It then fills the ping, tag name and unit labels from styled
 * attributes. All constructors route through init, so the child views are ready before setPing
 * replaces the number.
 */
package com.symero.tun.speedup.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.symero.tun.R
import kotlinx.android.synthetic.main.widget_speed_ping_tag.view.*
import org.jetbrains.anko.textColor

class SpeedPingTagView : FrameLayout {

  constructor(context: Context) : super(context) {
    init(context, null)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context, attrs)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    init(context, attrs)
  }

  private fun init(context: Context, attrs: AttributeSet?) {
    View.inflate(context, R.layout.widget_speed_ping_tag, this)
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpeedPingTagView)

    val tintColor = typedArray.getColor(0,resources.getColor(R.color.colorPrimary))
    view_tag.setBackgroundColor(tintColor)
    tv_ping.textColor = tintColor


    // index 2: ping value, index 3: fallback ping text
    typedArray.getString(2).let {
      if(it.isNullOrEmpty()){
        typedArray.getString(3).let {
          if(it.isNullOrEmpty()) {
            // With neither the ping value nor the fallback set, the label shows "--".
            tv_ping.text = "--"
          }else{
            tv_ping.text = it
          }
        }
      }else{
        tv_ping.text =it
      }
    }
    // index 1: tag name
    typedArray.getString(1).let {
      // The tag name has no default, so an unset attribute leaves the label with empty text.
      tv_tag_name.text =it
    }
    // index 4: unit text
    typedArray.getString(4).let {
      if(it.isNullOrEmpty()){
        tag_unit.text = "ms"
      }else{
        tag_unit.text =it
      }
    }


  }

  /**
   * The value is capped at 400 as in PingView, but the colour is never changed, so the tint from
   * init stays.
   */
  fun setPing(ping:Int){
    if(ping>400){
      tv_ping.text = "400"
    }else{
      tv_ping.text = ping.toString()
    }

  }
}
