/*
 * Full-screen rating dialog that collects a star score, feedback tags and, for low scores, a
 * written comment, then posts them through NetWokeAgent. onCreate builds five tag groups in
 * rvData, one per star. The rating listener uses setData to swap the shown group and hint text,
 * and shows or hides the comment box. Commit shows a loading overlay, then validationData checks
 * the input and hands it to commitRequest. Each validation failure and the request's end callback
 * hide the overlay again. The caller's listener hears cancel on the cancel button and commit only
 * after the request succeeds, and the dialog dismisses itself in both cases.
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
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.willy.ratingbar.ScaleRatingBar
import com.symero.tun.R
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.SpeedCommentsData
import com.symero.tun.ui.adapter.SpeedCommentsAdapter
import com.symero.tun.ui.widget.AutoLineFeedLayoutManager
import com.symero.tun.utils.ToastUtil

class SpeedCommentsDialog(context: Context) : Dialog(context), View.OnClickListener {

    /**
     * Host callbacks: commit fires from the request's success handler, not when the commit button
     * is pressed.
     */
    interface OnClickListener {
        //取消
        fun cancel()

        //确定
        fun commit()
    }

    /**
     * Tag groups written as JSON arrays of objects with a text field; onCreate parses each into a
     * SpeedCommentsData list whose text becomes a tag label.
     */
    private val EVALUATE_POOR =
        "[{\"text\":\"掉线频繁\"},{\"text\":\"延迟高\"} {\"text\":\"无法登录游戏\"},{\"text\":\"游戏卡顿\"},{\"text\":\"加速不稳定\"},{\"text\":\"加速失败\"}]"
    private val EVALUATE_GENERAL =
        "[{\"text\":\"偶尔掉线\"},{\"text\":\"延迟较高\"} {\"text\":\"无法登录游戏\"},{\"text\":\"游戏卡顿\"},{\"text\":\"加速不稳定\"},{\"text\":\"无法登录游戏\"}]"
    private val EVALUATE_PERFECT =
        "[{\"text\":\"稳定不掉线\"},{\"text\":\"低延迟加速快\"} {\"text\":\"更新下载快\"},{\"text\":\"一次加速成功\"}]"

    private var mClickListener: OnClickListener? = null
    private var ratingBar: ScaleRatingBar? = null
    private var etComments: EditText? = null
    private var adEvaluate: SpeedCommentsAdapter? = null

    private var tvCancel: TextView? = null
    private var tvEvaluate: TextView? = null
    private var rvEvaluate: RecyclerView? = null
    private var btnCommit: Button? = null

    /**
     * Hint texts from R.array.hint_effect, indexed like rvData by star count minus one, so every
     * selectable rating needs an entry at that position.
     */
    private var evaluates: List<String>? = emptyList()
    private var rvData: MutableList<MutableList<SpeedCommentsData>>? = mutableListOf()
    /**
     * Starts empty and is only the adapter's initial list; setData replaces the adapter content
     * with a group from rvData.
     */
    private var adData: MutableList<SpeedCommentsData> = mutableListOf()
    private val mLoadingUtils = LoadingUtils()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_speed_comments, null))
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        //评价提示文字
        val evaluates = context.resources.getStringArray(R.array.hint_effect)
        this.evaluates = evaluates.toList()

        // 每个星级对应一组评价标签（1、2星共用差评，4、5星共用好评）
        rvData?.add(JSONObject.parseArray(EVALUATE_POOR, SpeedCommentsData::class.java))
        rvData?.add(JSONObject.parseArray(EVALUATE_POOR, SpeedCommentsData::class.java))
        rvData?.add(JSONObject.parseArray(EVALUATE_GENERAL, SpeedCommentsData::class.java))
        rvData?.add(JSONObject.parseArray(EVALUATE_PERFECT, SpeedCommentsData::class.java))
        rvData?.add(JSONObject.parseArray(EVALUATE_PERFECT, SpeedCommentsData::class.java))

        tvCancel = findViewById(R.id.tv_cancel)
        ratingBar = findViewById(R.id.rating_bar)
        tvEvaluate = findViewById(R.id.tv_evaluate)
        rvEvaluate = findViewById(R.id.rv_evaluate)
        rvEvaluate?.layoutManager = AutoLineFeedLayoutManager()
        adEvaluate = SpeedCommentsAdapter(R.layout.item_speed_comments, adData)
        rvEvaluate?.adapter = adEvaluate
        // Shows the first group and hint before any star is picked; it must run after tvEvaluate
        // and the adapter are assigned.
        setData(0)
        etComments = findViewById(R.id.et_comments)
        btnCommit = findViewById(R.id.btn_commit)

        tvCancel!!.setOnClickListener(this)
        btnCommit!!.setOnClickListener(this)

        ratingBar!!.setOnRatingChangeListener { _, rating, _ ->
            val index = rating.toInt() - 1
            // index is the truncated rating minus one, so ratings 1 and 2 (index 0 and 1) show the
            // comment box and 3 or more hide it, matching the level <= 2 rule in validationData.
            if (index < 2) {
                etComments?.visibility = View.VISIBLE
            } else {
                etComments?.visibility = View.GONE
            }
            setData(index)
        }
    }

    /**
     * Both lookups share one index, which must be valid in evaluates and rvData; for example a
     * rating of 4 gives index 3, the second copy of the perfect group.
     */
    fun setData(index: Int) {
        tvEvaluate?.text = evaluates?.get(index)
        adEvaluate?.setNewInstance(rvData!![index])
        adEvaluate?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel -> {
                mClickListener?.cancel()
                dismiss()
            }
            R.id.btn_commit -> {
                // The overlay goes up before validation, so every path out of validationData and
                // commitRequest has to hide it.
                mLoadingUtils.showLoading(findViewById<ConstraintLayout>(R.id.cc_content), R.color.transparency_80)
                validationData()
            }
        }
    }

    private fun validationData() {
        // toInt truncates, so a rating of 2.5 counts as level 2 and still requires a comment.
        val level = ratingBar!!.rating.toInt()
        val tag = mutableListOf<String>()
        // Collects the labels of tags whose state flag is set, reading only the group the adapter
        // currently holds.
        adEvaluate!!.data.forEach {
            if (it.state) {
                tag.add(it.text)
            }
        }
        // Gson turns the labels into a JSON array of strings, which is sent as the tag parameter.
        val json = Gson().toJson(tag)
        val comment = etComments!!.text.toString()

        if (tag.size == 0) {
            ToastUtil.shortToast("请您选择本次评价效果!")
            mLoadingUtils.hideLoading()
            return
        }

        // For level 3 and above the comment goes out empty, even if text was typed while the box
        // was visible.
        if (level <= 2) {
            if (comment.isEmpty()) {
                ToastUtil.shortToast("请您输入反馈内容!")
                mLoadingUtils.hideLoading()
                return
            }
            commitRequest(level.toString(), json, comment)
        } else {
            commitRequest(level.toString(), json, "")
        }
    }

    private fun commitRequest(level: String, tag: String, comment: String) {
        // success notifies the host before closing; end runs the handler's own end logic first and
        // then removes the overlay.
        NetWokeAgent.postConnectScore(level, tag, comment, object : SimpleJsonResponseHandler() {
            override fun success() {
                mClickListener?.commit()
                dismiss()
            }

            override fun end() {
                super.end()
                mLoadingUtils.hideLoading()
            }
        })
    }

    /**
     * Returns the dialog so the listener can be set in a call chain.
     */
    fun setOnClickListener(listener: OnClickListener): SpeedCommentsDialog {
        this.mClickListener = listener
        return this
    }

    /**
     * Bypasses the base Dialog handler: returns false for the back key and true, meaning handled,
     * for every other key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return keyCode != KeyEvent.KEYCODE_BACK//点击返回
    }
}
