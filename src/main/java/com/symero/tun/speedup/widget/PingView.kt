/*
 * A framed view that shows a ping number and its unit. Every constructor calls init, so the
 * inflated tv_ping and tag_unit exist before any setter runs. init reads the colour and texts from
 * XML attributes. setPing later writes live values capped at 400 and can recolour them, and
 * setPingColor sets the colour directly.
 */
package com.symero.tun.speedup.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.symero.tun.R
import kotlinx.android.synthetic.main.widget_ping_view.view.*
import org.jetbrains.anko.textColor

class PingView : FrameLayout {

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
    View.inflate(context, R.layout.widget_ping_view, this)
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PingView)

    // Index 0 is the tint; when it is not set, the text falls back to colorPrimary.
    val tintColor = typedArray.getColor(0,resources.getColor(R.color.colorPrimary))
    tv_ping.textColor = tintColor
    // index 2: ping value, index 1: fallback ping text
    typedArray.getString(2).let {
      if(it.isNullOrEmpty()){
        typedArray.getString(1).let {
          if(it.isNullOrEmpty()) {
            tv_ping.text = "--"
          }else{
            tv_ping.text = it
          }
        }
      }else{
        tv_ping.text =it
      }
    }
    // index 3: unit text
    typedArray.getString(3).let {
      if(it.isNullOrEmpty()){
        // An unset or empty unit attribute defaults the label to "ms".
        tag_unit.text = "ms"
      }else{
        tag_unit.text =it
      }
    }
    // Recycling hands the TypedArray back, so it must follow the last read from it.
    typedArray.recycle()


  }

  fun setPing(ping:Int,changeColor:Boolean){
    // Values above 400 display as 400 (523 shows "400"); anything else, including negatives,
    // prints unchanged.
    if(ping>400){
      tv_ping.text = "400"
    }else{
      tv_ping.text = ping.toString()
    }
    if (!changeColor)
      return;
    // The threshold tests the raw ping, not the capped text: 149 gets text_blue_dark, 150 or more
    // gets color_FF7972.
    if (ping < 150) {
      tv_ping.textColor = resources.getColor(R.color.text_blue_dark)
    } else {
      tv_ping.textColor = resources.getColor(R.color.color_FF7972)
    }

  }

  fun setPingColor(color:Int){
    tv_ping.textColor = color

  }
}
