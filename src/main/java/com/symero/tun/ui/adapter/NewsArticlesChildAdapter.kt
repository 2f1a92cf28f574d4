/*
 * Shows news articles in a RecyclerView, picking one of three row layouts from each article's
 * coverType. getItemViewType turns coverType into a view type, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it from mListdData. Each row's tag holds
 * its bound position, which onClick reads back to pass the tapped article to the
 * ItemClickListener.
 */
package com.symero.tun.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.R
import com.symero.tun.model.api3.NewsCategoryData
import com.symero.tun.ui.widget.item.BaseNewsArticlesChildViewHolder
import com.symero.tun.ui.widget.item.NewsLargeImageViewHolder
import com.symero.tun.ui.widget.item.NewsSmallImagesViewHolder
import com.symero.tun.ui.widget.item.NewsTitleContentViewHolder

/**
 * 对局-页面-资讯-资讯内容-资讯item
 */
class NewsArticlesChildAdapter : RecyclerView.Adapter<BaseNewsArticlesChildViewHolder>(), View.OnClickListener {
    /**
     * Backing list for every callback; it is cleared and refilled in place, not replaced.
     */
    var mListdData: MutableList<NewsCategoryData.Article> = ArrayList()
    lateinit var layoutInflater: LayoutInflater
    var mItemClickListener: ItemClickListener? = null

    /**
     * Replaces all content, so an empty list leaves no rows.
     */
    fun setNewData(data: List<NewsCategoryData.Article>) {
        mListdData?.clear()
        mListdData?.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Appends a page; notifyDataSetChanged runs even when nothing was added.
     */
    fun setDataAdd(models: List<NewsCategoryData.Article>) {
        if (models.size > 0) {
            mListdData?.addAll(models)
        }
        notifyDataSetChanged()
    }

    /**
     * Values outside 0..2 fall back to 0, so coverType 5 or -1 both get the text-only row.
     */
    override fun getItemViewType(position: Int): Int {
        val model = mListdData[position]
        val type: Int = model.coverType

        return if (type>=0&&type<=2)
            type
        else
            0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseNewsArticlesChildViewHolder {
        layoutInflater = LayoutInflater.from(parent.context)
        val holder: BaseNewsArticlesChildViewHolder
        val view: View
        if(viewType== LARTGEL_IMAGE_TYPE){
            view = layoutInflater.inflate(R.layout.item_news_large_image, parent, false)
            holder = NewsLargeImageViewHolder(view)
        }else if(viewType== SMALL_IMAGE_TYPE){
            view = layoutInflater.inflate(R.layout.item_news_small_images, parent, false)
            holder = NewsSmallImagesViewHolder(view)
        }else{
            view = layoutInflater.inflate(R.layout.item_news_title_content, parent, false)
            holder =  NewsTitleContentViewHolder(view)
        }
        // The adapter is the click handler for every row, and rows are told apart only by their
        // tag.
        view.setOnClickListener(this)
        return holder
    }

    override fun onBindViewHolder(holder: BaseNewsArticlesChildViewHolder, position: Int) {
        // onClick reads this tag as the list index, so it is reset on each bind because a recycled
        // view keeps its old tag.
        holder.itemView.tag = position
        holder.setInfo(mListdData[position])
    }

    override fun getItemCount(): Int {
        return mListdData.size
    }

    override fun onClick(v: View?) {
        // Taps are dropped when no listener is set; otherwise the article at the tagged position
        // is passed on.
        if (mItemClickListener != null) {
            mItemClickListener!!.onClick(v!!, mListdData[v.tag as Int])
        }
    }

    fun setItemClickListener(clickListener: ItemClickListener?) {
        mItemClickListener = clickListener
    }

    interface ItemClickListener {
        fun onClick(view: View, article: NewsCategoryData.Article?)
    }

    companion object {
        //条目样式：0 文字，1 大图，2 多图，其余按 0 处理
        var title_content_type = 0
        var LARTGEL_IMAGE_TYPE = 1
        var SMALL_IMAGE_TYPE =2
    }
}
