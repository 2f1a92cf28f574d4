/*
 * Binds one news Article into a large-image row: it loads the cover picture into a circular image
 * view and sets the title, abstract and creation-time texts.
 */
package com.symero.tun.ui.widget.item

import android.view.View
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.api3.NewsCategoryData
import com.symero.tun.ui.widget.CircleImageView

class NewsLargeImageViewHolder(itemView: View) : BaseNewsArticlesChildViewHolder(itemView) {

    override fun setInfo(article: NewsCategoryData.Article) {

        // If getImageLoader returns null, the safe call skips the cover load. The cast requires
        // iv_cover to be a CircleImageView in this layout.
        ImageLoaderUtil.getImageLoader()?.loadImageView(itemView.context, article.coverContent, itemView.findViewById(R.id.iv_cover) as CircleImageView);

        itemView.findViewById<TextView>(R.id.tv_title).text = article.title
        itemView.findViewById<TextView>(R.id.tv_content).text = article.abstract
        itemView.findViewById<TextView>(R.id.tv_create_time).text = article.createTime

    }

}
