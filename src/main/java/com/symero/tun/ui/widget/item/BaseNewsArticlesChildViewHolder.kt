/*
 * Abstract RecyclerView row holder for one news article; each subclass fills its own layout from
 * an Article in setInfo.
 */
package com.symero.tun.ui.widget.item

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.model.api3.NewsCategoryData

abstract class BaseNewsArticlesChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    abstract fun setInfo(article: NewsCategoryData.Article)
}
