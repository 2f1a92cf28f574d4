/*
 * Feeds a grid of game types from list, each cell showing a name and a cover image loaded with
 * Glide. getView reuses the view it is given when there is one. It keeps the child views in a
 * ViewHolder stored in the view's tag, so findViewById runs only when a cell is first inflated.
 */
package com.symero.tun.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.symero.tun.R
import com.symero.tun.model.GameTypeData

class HomeGameGridAdapter(var list:MutableList<GameTypeData.GameType>, var context: Context) :BaseAdapter(){


    override fun getItem(p0: Int): Any = list[p0]

    override fun getCount(): Int {

        // An empty list yields zero cells.
        if (list.isNullOrEmpty() || list.size == 0){
            return 0
        }
        return list.size
    }

    override fun getView(position: Int, contentView: View?, parent: ViewGroup?): View {

        var view = contentView
        var vh:ViewHolder

        if (contentView == null) {

            vh = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_game_type, parent, false)
            vh.img = view.findViewById(R.id.gameImg)
            vh.txt = view.findViewById(R.id.gameName)
            view.tag = vh

        } else {
            // Views created by this adapter carry the ViewHolder set at inflation, so the cast
            // holds for them.
            vh = contentView.tag as ViewHolder
        }

        vh.txt?.apply {
            text = list[position].name
        }
        vh.img?.apply {
            // Glide is bound to the adapter's context; loading into a reused ImageView replaces
            // any earlier request for that view.
            Glide.with(this@HomeGameGridAdapter.context)
                .load(list[position].cover)
                .into(this)
        }

        return view!!
    }

    override fun getItemId(p0: Int): Long = p0.toLong()

    class ViewHolder{
        var img: ImageView? = null
        var txt: TextView? = null
    }
}
