/*
 * Backs a ListView of country codes where each row shows a name and a code, and the first row of
 * each letter group also shows that letter as a header. getView finds the row's letter as a char
 * code, then looks up the first position with that code through the two SectionIndexer methods,
 * and shows the header only when the two positions match. The list is set at construction and
 * replaced by updateListView, which redraws the view.
 */
package com.symero.tun.selectcode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView
import com.symero.tun.R
import java.util.Locale

/**
 * @Description: 国家代码列表适配器
 */
class SortAdapter(private val mContext: Context, list: List<SortModel>) : BaseAdapter(), SectionIndexer {
    private var list: List<SortModel>? = null

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    fun updateListView(list: List<SortModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return this.list!!.size
    }

    override fun getItem(position: Int): Any {
        return list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val viewHolder: ViewHolder
        if (convertView == null) {
            viewHolder = ViewHolder()
            // A layout is inflated only when no recycled row is given. The holder kept in the tag
            // spares reused rows the findViewById calls.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sortlistview_item, null)
            viewHolder.tvTitle = convertView!!.findViewById<View>(R.id.title) as TextView
            viewHolder.tvLetter = convertView.findViewById<View>(R.id.catalog) as TextView
            viewHolder.tvCode = convertView.findViewById<View>(R.id.countrycode) as TextView
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        if (this.list != null && !this.list!!.isEmpty()) {
            val sortModel = list!![position]

            ///根据position获取分类的首字母的Char ascii码
            val section = getSectionForPosition(position)

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                // For example, letters A, B, B give the sections 65, 66, 66. Row 2 maps back to
                // index 1, so only row 1 shows the B header. Rows that share a letter must be next
                // to each other for every group to get a header.
                viewHolder.tvLetter!!.visibility = View.VISIBLE
                viewHolder.tvLetter!!.text = sortModel.sortLetters
            } else {
                viewHolder.tvLetter!!.visibility = View.GONE
            }

            // This is read for each row. A stored value of exactly en selects the English field,
            // and any other value, including a missing key, selects the default name.
            val preferences = mContext.getSharedPreferences("language", Context.MODE_PRIVATE)
            val language = preferences.getString("language", "")

            if (language == "en") {
                viewHolder.tvTitle!!.text = this.list!![position].en
            } else {
                viewHolder.tvTitle!!.text = this.list!![position].name
            }

            viewHolder.tvCode!!.text = this.list!![position].code
        }

        return convertView!!
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private fun getAlpha(str: String): String {
        val sortStr = str.trim { it <= ' ' }.substring(0, 1).uppercase(Locale.getDefault())
        if (sortStr.matches(("[A-Z]").toRegex())) { // 正则表达式，判断首字母是否是英文字母
            return sortStr
        } else {
            return "#"
        }
    }

    class ViewHolder {
        var tvLetter: TextView? = null
        var tvTitle: TextView? = null
        var tvCode: TextView? = null
    }

    override fun getSections(): Array<Any?>? {
        return null
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        var i = 0
        while (i < count) {
            val sortStr = list!![i].sortLetters
            // The letter is uppercased before comparing, and -1 is returned if no row starts with
            // the given code.
            val firstChar = sortStr!!.uppercase(Locale.getDefault()).get(0).code
            if (firstChar == sectionIndex) {
                return i
            }
            ++i
        }

        return -1
    }

    override fun getSectionForPosition(position: Int): Int {
        // This throws if sortLetters is null or empty, since it reads the first character.
        return list!![position].sortLetters!!.get(0).code
    }


    init {
        this.list = list
    }
}
