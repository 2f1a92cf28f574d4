/*
 * Binds one news Article into a small-image row. It fills the same cover, title, abstract and time
 * views as the large-image holder, and also shows a reading count. The count and its icon appear
 * only when readings is a positive number; otherwise both are hidden.
 */
package com.symero.tun.ui.widget.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.api3.NewsCategoryData
import com.symero.tun.ui.widget.CircleImageView

class NewsSmallImagesViewHolder(itemView: View) : BaseNewsArticlesChildViewHolder(itemView) {

    override fun setInfo(article: NewsCategoryData.Article) {

        ImageLoaderUtil.getImageLoader()?.loadImageView(itemView.context, article.coverContent, itemView.findViewById(R.id.iv_cover) as CircleImageView);

        itemView.findViewById<TextView>(R.id.tv_title).text = article.title
        itemView.findViewById<TextView>(R.id.tv_content).text = article.abstract
        itemView.findViewById<TextView>(R.id.tv_create_time).text = article.createTime
        itemView.findViewById<TextView>(R.id.tv_readings).text = article.readings

        // Empty readings short-circuits before parsing. Otherwise Integer.parseInt needs the text
        // to be an integer: "0" hides the count and "12" shows it. INVISIBLE keeps the space
        // taken, so the row layout does not shift.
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
