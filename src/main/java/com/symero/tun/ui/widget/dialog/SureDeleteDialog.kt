/*
 * Full-screen confirmation dialog that shows the icon and name of the GameListData passed in. It
 * reports cancel or confirm to a CancelListener and then dismisses itself. The game is fixed at
 * construction and read once in onCreate. The listener is optional and is set through the chaining
 * setCancelListener.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.GameListData

class SureDeleteDialog(context: Context, game: GameListData) :
    Dialog(context), View.OnClickListener {

    /**
     * Carries both callbacks; cancel fires from btn_cancel and confirm from btn_confirm.
     */
    interface CancelListener {
        //取消
        fun cancel()

        //确定
        fun confirm()
    }

    private var mClickListener: CancelListener? = null
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var btnCancel: Button? = null
    private var btnConfirm: Button? = null

    private var ivGame: ImageView? = null
    private var tvGameName: TextView? = null

    /**
     * Read only in onCreate to fill the icon and name views.
     */
    private var mGame: GameListData = game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        val delete_layout = LayoutInflater.from(context).inflate(R.layout.dialog_sure_delete, null)
        setContentView(delete_layout)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        btnCancel = findViewById(R.id.btn_cancel)
        btnConfirm = findViewById(R.id.btn_confirm)
        ivGame = findViewById(R.id.game_img)
        tvGameName = findViewById(R.id.tv_name)
        // If getImageLoader returns null, the safe call skips loading entirely; the same default
        // mipmap is passed as both of the last two arguments.
        ImageLoaderUtil.getImageLoader()?.loadImageViewLoading(context, mGame.gameIconUrl, ivGame, R.mipmap.defalutgame, R.mipmap.defalutgame)
        // The !! makes onCreate throw if tv_name is absent from dialog_sure_delete.
        tvGameName!!.text = mGame.gname


        btnCancel!!.setOnClickListener(this)
        btnConfirm!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_cancel -> {
                mClickListener?.cancel()
                dismiss()
            }
            R.id.btn_confirm -> {
                // The listener is notified before dismiss, so the dialog is still showing when
                // confirm runs.
                mClickListener?.confirm()
                dismiss()
            }
        }
    }

    /**
     * Returns the dialog so the listener can be attached in a call chain.
     */
    fun setCancelListener(listener: CancelListener): SureDeleteDialog {
        this.mClickListener = listener
        return this
    }

    /**
     * Skips the base Dialog handler: returns false for the back key and true, meaning handled, for
     * every other key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return keyCode != KeyEvent.KEYCODE_BACK//点击返回
    }
}
