/*
 * Lists game-type tags in a RecyclerView, draws an underline under the tag at mSelectPosition, and
 * passes taps to onItemClickListener by position. Callers fill mList and set mSelectPosition; the
 * adapter changes neither, so a notify call is needed after changing them.
 */
package com.symero.tun.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symero.tun.R
import com.symero.tun.model.GameTypeData

class GameTagAdapter(context: Context) : RecyclerView.Adapter<GameTagAdapter.GameTagViewHolder>() {

    var mContext: Context = context

    var mList: MutableList<GameTypeData.GameType> = mutableListOf<GameTypeData.GameType>()

    var mSelectPosition = 0

    var onItemClickListener: OnItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameTagViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_game_tag, parent, false)
        val holder = GameTagViewHolder(view)

        return holder
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: GameTagViewHolder, position: Int) {

        val type = mList[position]

        holder.tvTag.text = type.name

        // When mSelectPosition is in range, exactly one row shows the underline; a value outside 0
        // until mList.size hides it on every row.
        if (mSelectPosition == position) {
            holder.vLine.visibility = View.VISIBLE
        }else{
            holder.vLine.visibility = View.GONE
        }

        // The lambda captures the position at bind time, which stays correct only while rows are
        // rebound after list changes.
        holder.itemView.setOnClickListener{
            onItemClickListener?.onClick(position)
        }

    }

    class GameTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTag:TextView = itemView.findViewById(R.id.tv_tag)
        var vLine:View = itemView.findViewById(R.id.v_line)
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
    }

}
