/*
 * Shows a full-screen dialog that lists the given LocalGameLite entries in a three-column grid. It
 * reports the package name of the tapped entry through OnStateListener. Tapping an entry,
 * cl_content or ll_content dismisses the dialog.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.symero.tun.R
import com.symero.tun.modelite.LocalGameLite
import com.symero.tun.ui.adapter.DialogOpenSelectAdapter

class OpenSelectDialog(area: List<LocalGameLite>, context: Context): Dialog(context), View.OnClickListener {

    /**
     * Holds the constructor's list. Item clicks index into it, which works because the adapter is
     * given copies in the same order.
     */
    private var gameList: List<LocalGameLite> = mutableListOf()
    private var mStateListener: OnStateListener? = null

    init {
        this.gameList = area
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_open_select, null)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val recyclerView: RecyclerView? = findViewById(R.id.rv_area)

        recyclerView?.layoutManager = GridLayoutManager(context, 3)

        // The adapter gets its own copy of gameList, so changes to its data do not touch gameList.
        val adapter = DialogOpenSelectAdapter(R.layout.item_open_select, gameList.toMutableList())

        adapter.setOnItemClickListener { baseAdapter: BaseQuickAdapter<*, *>, itemView: View, position: Int ->
            mStateListener?.state(gameList[position].pkgname)
            dismiss()
        }


        recyclerView?.let {
            it.adapter = adapter
        }
        // Replaces the adapter's data with another fresh copy of gameList in the same order.
        adapter.setNewInstance(gameList.toMutableList())
        adapter.notifyDataSetChanged()

        // cl_content dismisses through this lambda, while ll_content dismisses through onClick.
        findViewById<ConstraintLayout>(R.id.cl_content).setOnClickListener { view1 -> dismiss() }

        findViewById<ConstraintLayout>(R.id.ll_content).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        val vId = v!!.id
        when (vId) {
            R.id.ll_content -> {
                dismiss()
            }
        }
    }

    fun setOnStateListener(listener: OnStateListener): OpenSelectDialog {
        mStateListener = listener
        return this
    }

    interface OnStateListener {

        fun state(packgeName: String)
    }

}
