/*
 * Binds a text-only news Article row with no image: title, abstract, creation time and a reading
 * count. The count view and its icon are shown or hidden depending on whether readings parses to a
 * positive integer.
 */
package com.symero.tun.ui.widget.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.model.api3.NewsCategoryData

class NewsTitleContentViewHolder(itemView: View) : BaseNewsArticlesChildViewHolder(itemView) {
    override fun setInfo(article: NewsCategoryData.Article) {
        itemView.findViewById<TextView>(R.id.tv_title).text = article.title
        itemView.findViewById<TextView>(R.id.tv_content).text = article.abstract
        itemView.findViewById<TextView>(R.id.tv_create_time).text = article.createTime
        itemView.findViewById<TextView>(R.id.tv_readings)?.text = article.readings

        // Both branches set visibility, so a recycled row never keeps the previous article's
        // state. Empty readings goes to the else branch without parsing.
        if(article.readings.length>0&&Integer.parseInt(article.readings)>0){
            itemView.findViewById<TextView>(R.id.tv_readings).text = article.readings
            itemView.findViewById<TextView>(R.id.tv_readings).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_readings).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.tv_readings).visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.iv_readings).visibility = View.INVISIBLE
        }
    }

}
