/*
 * Backs a ListView of recommended apps grouped by first letter, showing each name, a selected or
 * unselected icon from selectTag, and a letter header above the first row of each group. Sections
 * are the character codes of sortLetters' first character, and getView compares
 * getSectionForPosition with getPositionForSection to find group starts. updateListView swaps the
 * whole list and redraws.
 */
package com.symero.tun.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.model.RecommendModel
import java.util.Locale

/**
 * 应用推荐Adapter
 */
class RecommendAdapter(private val mContext: Context, private var list: List<RecommendModel>) : BaseAdapter(),
    SectionIndexer {

    /**
     * 更新列表
     *
     * @param list
     */
    fun updateListView(list: List<RecommendModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val viewHolder: ViewHolder
        // Inflates only when ListView offers no recycled view; the found views are cached in the
        // tag so later calls skip findViewById.
        if (view == null) {
            viewHolder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.view_item_recommend, null)
            viewHolder.tvName = view!!
                .findViewById<View>(R.id.tv_name) as TextView
            viewHolder.tvLetter = view
                .findViewById<View>(R.id.tv_letter) as TextView
            viewHolder.ivSelect = view
                .findViewById<View>(R.id.iv_select) as ImageView
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as ViewHolder
        }
        if (list[position].selectTag) {
            viewHolder.ivSelect!!.setBackgroundResource(R.mipmap.ic_select)
        } else {
            viewHolder.ivSelect!!.setBackgroundResource(R.mipmap.ic_unselect)
        }
        if (list.isNotEmpty()) {
            // With sortLetters A, A, B, rows 0 and 2 start their groups and show A and B, while
            // row 1 maps back to row 0 and hides its header.
            val mContent = list[position]
            // 根据position获取分类的首字母的Char ascii值
            val section = getSectionForPosition(position)
            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter!!.visibility = View.VISIBLE
                viewHolder.tvLetter!!.text = mContent.sortLetters
            } else {
                viewHolder.tvLetter!!.visibility = View.GONE
            }
            viewHolder.tvName!!.text = list[position].appName
        }
        return view
    }

    class ViewHolder {
        var tvLetter: TextView? = null
        var tvName: TextView? = null
        var ivSelect: ImageView? = null
    }

    override fun getCount(): Int {
        return list.size
    }

    override  fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they change whenever updateListView reorders the list.
        return position.toLong()
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    override fun getSectionForPosition(position: Int): Int {
        // Needs non-null, non-empty sortLetters for the row; for "B" the section is 66.
        return list[position].sortLetters!![0].code
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    override fun getPositionForSection(section: Int): Int {
        var i = 0
        val l = count
        // Scans from the top and returns the first row whose uppercased first character has that
        // code, or -1 when none does.
        while (i < l) {
            val sortStr = list[i].sortLetters?.uppercase(Locale.getDefault())
            val firstChar = sortStr!![0]
            if (firstChar.code == section) {
                return i
            }
            i++
        }
        return -1
    }


    override fun getSections(): Array<Any>? {
        // No section labels are provided; getView uses only the two position mappings.
        return null
    }

}
