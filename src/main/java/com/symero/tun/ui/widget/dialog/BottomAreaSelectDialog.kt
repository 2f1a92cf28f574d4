/*
 * Shows a full-screen dialog that lists game areas in a three-column grid; picking an item
 * immediately reports it and closes the dialog. An optional current-area string is handed to the
 * adapter before the list is shown. The adapter's select callback stores the choice, notifies the
 * optional OnStateListener and dismisses, so no confirm step exists. Taps on the outer container
 * or the close icon dismiss the dialog, while taps on the inner panel are absorbed.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.R
import com.symero.tun.model.GameAreaData
import com.symero.tun.ui.adapter.BottomDialogAreaSelectAdapter

class BottomAreaSelectDialog : Dialog, View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var btnCommit: Button? = null
    private var adapter: BottomDialogAreaSelectAdapter? = null
    private var mStateListener: OnStateListener? = null
    private var selecGameArea: GameAreaData? = null
    /**
     * Stays null when the two-argument constructor is used, and that null is passed to the adapter
     * as is.
     */
    private var currentArea: String? = null
    private var area: List<GameAreaData>

    constructor(area: List<GameAreaData>, context: Context) : super(context) {
        this.area = area
    }

    /**
     * Delegates to the primary constructor for the list, then records the current area.
     */
    constructor(area: List<GameAreaData>, currentArea: String, context: Context) : this(area, context) {
        this.currentArea = currentArea
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.layout_bottom_area_select, null))
        this.window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.recyclerView = this.findViewById<View?>(R.id.index_recycle_view) as RecyclerView?
        btnCommit = this.findViewById(R.id.btn_commit)
        recyclerView?.layoutManager = GridLayoutManager(context, 3)
        // toMutableList builds a new list, so the adapter never holds the caller's list;
        // setNewData below receives another fresh copy.
        adapter = BottomDialogAreaSelectAdapter(R.layout.item_area_select, area.toMutableList())
        adapter!!.setCurrentArea(currentArea)
        adapter!!.setOnCheckedChangeListener(object : BottomDialogAreaSelectAdapter.OnCheckedChangeListener {
            override fun select(gameArea: GameAreaData) {
                selecGameArea = gameArea
                if (mStateListener != null) {
                    mStateListener!!.state(selecGameArea!!)
                }
                // Selection both reports and closes, so a second choice can't be made in the same
                // showing.
                dismiss()
            }

            // Left empty because every selection closes the dialog, leaving no later deselect to
            // handle.
            override fun uncheck() {}
        })
        recyclerView?.adapter = adapter
        adapter!!.setNewData(area.toMutableList())
        adapter!!.notifyDataSetChanged()
        findViewById<ConstraintLayout>(R.id.cl_content).setOnClickListener { dismiss() }
        // Consumes taps on the panel so they don't reach the outer dismiss area
        findViewById<ConstraintLayout>(R.id.ll_content).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(this)
    }

    /**
     * ll_content shares this listener, but only the close icon's id leads to dismissal.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.btn_close) {
            dismiss()
        }
    }

    fun setOnStateListener(listener: OnStateListener): BottomAreaSelectDialog {
        mStateListener = listener
        return this
    }

    interface OnStateListener {
        fun state(gameArea: GameAreaData)
    }
}
