/*
 * Shows news categories, each row holding the category name, a show-all link and a nested
 * RecyclerView of that category's articles. Both the link and article taps go to the one
 * OnItemClickListener set with setOnItemClickListener. It receives the category or the tapped
 * article.
 */
package com.symero.tun.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.model.api3.NewsCategoryData

class NewsArticlesAdapter(layoutInt: Int, data:MutableList<NewsCategoryData>?): BaseQuickAdapter<NewsCategoryData, BaseViewHolder>(layoutInt, data) {

    private var listener:OnItemClickListener? = null

    override fun convert(helper: BaseViewHolder, category: NewsCategoryData) {
        helper.getView<TextView>(R.id.tv_articles).text = category.name

        // The show-all link is visible only when the category has at least one article.
        if (category.articles.size > 0) {
            helper.getView<TextView>(R.id.tv_show_all).visibility = View.VISIBLE
        }else{
            helper.getView<TextView>(R.id.tv_show_all).visibility = View.GONE
        }


        helper.getView<TextView>(R.id.tv_show_all).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View?) {
                // With no listener set, taps are ignored.
                listener?.let {
                    it.onShowAllClick(v, category)
                }
            }
        })


        // A new child adapter is created on every bind, so a recycled row never shows articles
        // from the category it held before.
        var adapter = NewsArticlesChildAdapter()


        var recycler =  helper.getView<RecyclerView>(R.id.rv_news_articles_child)
        recycler.adapter = adapter
        // toMutableList copies the articles, so the child adapter's list is separate from
        // category.articles.
        adapter.setNewData(category.articles.toMutableList())
        adapter.setItemClickListener(object : NewsArticlesChildAdapter.ItemClickListener{
            override fun onClick(view: View, article:NewsCategoryData.Article?) {
                listener?.let {
                    it.onChildItemClick(view, article)
                }
            }
        })



    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    interface OnItemClickListener{
        fun onShowAllClick(view:View?, category:NewsCategoryData?)
        fun onChildItemClick(view:View?, article:NewsCategoryData.Article?)
    }




}
