/*
 * Shows a full-screen dialog that lists game areas in a two-column grid and lets the user pick one
 * before confirming. The adapter reports each check or uncheck back through its listener, which
 * stores the choice and restyles the commit button. The button's text, background and clickability
 * follow the chosen area's state. On commit, the selected area and the full list go to the
 * optional OnStateListener, and the dialog closes. Tapping the outer container dismisses the
 * dialog, while the inner panel absorbs taps.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.R
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.model.GameAreaData
import com.symero.tun.ui.adapter.DialogAreaSelectAdapter

/**
 * The same list instance is given to the adapter and later passed back unchanged to the listener
 * on commit.
 */
class AreaSelectDialog(private var area: MutableList<GameAreaData>, context: Context) : Dialog(context), View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var btnCommit: Button? = null
    private var adapter: DialogAreaSelectAdapter? = null
    private var mStateListener: OnStateListener? = null
    /**
     * Written only by the adapter's select callback and read when the commit button is pressed.
     */
    private var selecGameArea: GameAreaData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_area_select, null))
        // A transparent window filling the screen lets the layout's own outer container cover the
        // whole screen, so taps outside the panel reach cl_content.
        this.window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.recyclerView = this.findViewById<View?>(R.id.index_recycle_view) as RecyclerView?
        this.btnCommit = this.findViewById<View?>(R.id.btn_commit) as Button?
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        adapter = DialogAreaSelectAdapter(R.layout.item_area_select, area)
        adapter!!.setOnCheckedChangeListener(object : DialogAreaSelectAdapter.OnCheckedChangeListener {
            override fun select(gameArea: GameAreaData) {
                // Clickability is turned on before setCommitState runs, so a DEFAULT-state area
                // can switch it back off in that call.
                btnCommit?.isClickable = true
                selecGameArea = gameArea
                setCommitState(gameArea)
            }

            override fun uncheck() {
                btnCommit?.isClickable = false
                btnCommit?.text = "请选择区服"
                btnCommit?.setBackgroundResource(R.drawable.btn_area_default_selector)
            }
        })
        recyclerView?.adapter = adapter
        adapter!!.setNewData(area)
        adapter!!.notifyDataSetChanged()
        btnCommit!!.setOnClickListener(this)
        // setOnClickListener makes a view clickable, so this line must come after it; otherwise
        // the button would accept taps before any area is picked.
        btnCommit!!.isClickable = false
        findViewById<ConstraintLayout>(R.id.cl_content).setOnClickListener { dismiss() }
        // Consumes taps on the panel so they don't reach the outer dismiss area
        findViewById<ConstraintLayout>(R.id.ll_content).setOnClickListener(this)
    }

    fun setCommitState(gameArea: GameAreaData) {
        btnCommit?.text = gameArea.state.text
        // For example, STATE_AREA_UPDATE shows the state's text on the update background and stays
        // clickable, while STATE_AREA_DEFAULT uses the default background and disables the button;
        // any other state only changes the text.
        when (gameArea.state) {
            GameItemStatus.AreaState.STATE_AREA_SPEED -> btnCommit?.setBackgroundResource(R.drawable.btn_area_speed_selector)
            GameItemStatus.AreaState.STATE_AREA_UPDATE -> btnCommit?.setBackgroundResource(R.drawable.btn_area_update_selector)
            GameItemStatus.AreaState.STATE_AREA_DOWNLOAD -> btnCommit?.setBackgroundResource(R.drawable.btn_area_download_selector)
            GameItemStatus.AreaState.STATE_AREA_DEFAULT -> {
                btnCommit?.setBackgroundResource(R.drawable.btn_area_default_selector)
                btnCommit?.isClickable = false
            }
            else -> {}
        }
    }

    override fun onClick(v: View?) {
        // Taps on ll_content also arrive here but fail this check, so they do nothing and the
        // dialog stays open.
        if (v!!.id == R.id.btn_commit) {
            if (this.mStateListener != null) {
                this.mStateListener!!.state(selecGameArea!!, area)
            }
            // The dialog closes on commit even when no listener is set.
            dismiss()
        }
    }

    /**
     * Returns the dialog so the listener can be chained before show().
     */
    fun setOnStateListener(listener: OnStateListener): AreaSelectDialog {
        mStateListener = listener
        return this
    }

    interface OnStateListener {
        fun state(gameArea: GameAreaData, areas: MutableList<GameAreaData>)
    }
}
