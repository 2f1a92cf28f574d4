/*
 * Wraps another adapter and adds a footer row at position mAdapter.itemCount while mShowFooter is
 * true and a footer holder is set. Every other position's count, view type, creation and binding
 * go to the wrapped adapter; the footer is bound with mLoadState. The observer repeats the wrapped
 * adapter's change notices here, and positions line up because the footer comes last.
 */
package com.symero.tun.ui.widget.pulltorefresh

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows an adapter's rows followed by one load-more footer row, while the footer is shown.
 * Changes of the wrapped adapter's data are passed on to the list.
 */
class LoadMoreWrapper(adapter: RecyclerView.Adapter<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The unchecked cast holds in use, because the only holders handed back to the wrapped adapter
     * are ones it created itself.
     */
    @Suppress("UNCHECKED_CAST")
    private val mAdapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    /**
     * A single holder object serves as the footer; onCreateViewHolder returns it whenever a footer
     * view is needed.
     */
    private var mFootViewHolder: FootViewHolder? = null
    private var mShowFooter = true
    /**
     * Passed to the footer when it is bound; what each value means is up to the FootViewHolder
     * subclass.
     */
    private var mLoadState = 0

    init {
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyItemRangeChanged(positionStart, itemCount)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyItemRangeInserted(positionStart, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyItemRangeRemoved(positionStart, itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyDataSetChanged()
        })
    }

    fun setFooterView(holder: FootViewHolder) {
        mFootViewHolder = holder
        notifyDataSetChanged()
    }

    fun setShowFooter(show: Boolean) {
        mShowFooter = show
        notifyDataSetChanged()
    }

    fun setLoadState(loadState: Int) {
        mLoadState = loadState
        // The footer sits right after the wrapped rows, so its position equals mAdapter.itemCount;
        // 10 rows put it at 10. Without a footer nothing is redrawn.
        if (hasFooter()) notifyItemChanged(mAdapter.itemCount)
    }

    private fun hasFooter() = mShowFooter && mFootViewHolder != null

    override fun getItemCount(): Int = mAdapter.itemCount + if (hasFooter()) 1 else 0

    /**
     * The wrapped adapter must not use Int.MIN_VALUE as a view type, or its rows would be taken
     * for the footer.
     */
    override fun getItemViewType(position: Int): Int =
        if (hasFooter() && position == mAdapter.itemCount) TYPE_FOOTER else mAdapter.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_FOOTER) mFootViewHolder!! else mAdapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding goes by holder class, not by position, so any FootViewHolder is bound as the
        // footer.
        if (holder is FootViewHolder) {
            holder.onBindViewHolder(holder, mLoadState, position)
        } else {
            mAdapter.onBindViewHolder(holder, position)
        }
    }

    /**
     * The footer row; it shows the load state set through [setLoadState].
     */
    abstract class FootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder?, loadState: Int, position: Int)
    }

    companion object {
        private const val TYPE_FOOTER = Int.MIN_VALUE
    }
}
