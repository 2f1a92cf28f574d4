/*
 * Lists the apps installed on the device, each tagged with an uppercase first letter taken from
 * the pinyin of its name's first character, and lets the user pick one and submit its name and
 * package to the server. The device scan feeds sortData, which builds the sorted list that the
 * adapter, the letter sidebar and the click handlers all index by position. A tap marks exactly
 * one row as selected and stores it in currentModel. The commit button only sends a request once a
 * row has been chosen, and the screen closes after the server reports success.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.ListView
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.model.RecommendModel
import com.symero.tun.selectcode.SideBar
import com.symero.tun.ui.adapter.RecommendAdapter
import java.util.Collections
import java.util.Locale

class RecommendActivity : BaseNavbarActivity() {

    /**
     * Turns the first character of each app name into pinyin so that a sort letter can be derived
     * from it.
     */
    private val mPinYinUtils = com.symero.tun.selectcode.PinYinUtils()
    /**
     * Holds the one selected row; it stays null until the first tap, and while it is null the
     * commit button does nothing.
     */
    private var currentModel: RecommendModel? = null
    private var sourceDateList: MutableList<RecommendModel>? = null
    /**
     * This filtered, sorted copy is what the adapter shows, so list positions from clicks and the
     * sidebar refer to this list, not to sourceDateList.
     */
    private var sortDateList: List<RecommendModel>? = null
    private var pinyinComparator: com.symero.tun.utils.RecommendComparator? = null
    private var adapter: RecommendAdapter? = null

    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_add_game)
    }

    override fun initChildView(savedInstanceState: Bundle?) {

        findViewById<com.symero.tun.ui.widget.NavBarView>(R.id.navbar).setBackgroundResource(R.color.color_title)

        findViewById<com.symero.tun.ui.widget.NavBarView>(R.id.navbar).setBackImageResource(R.mipmap.icon_back_white)

        findViewById<com.symero.tun.ui.widget.NavBarView>(R.id.navbar).setTitleColor(R.color.text_white)

        com.symero.tun.common.utils.StatusBarUtils.setStatusBarColor(this, R.color.color_title)

        pinyinComparator = com.symero.tun.utils.RecommendComparator()

        sourceDateList = com.symero.tun.utils.ApkTool.scanAllLocal(packageManager).toMutableList()

        sortDateList = sortData(sourceDateList!!)

        adapter = RecommendAdapter(this, sortDateList!!)
        findViewById<ListView>(R.id.lv_app).adapter = adapter

        findViewById<SideBar>(R.id.sidebar).setTextView(findViewById(R.id.tv_alert))

        findViewById<SideBar>(R.id.sidebar).setOnTouchingLetterChangedListener(
            object : SideBar.OnTouchingLetterChangedListener {
                override fun onTouchingLetterChanged(s: String) {
                    //该字母首次出现的位置
                    val position: Int = adapter!!.getPositionForSection(s.toCharArray().get(0).code)
                    if (position != -1) {
                        findViewById<ListView>(R.id.lv_app).setSelection(position)
                    }
                }
            })

        findViewById<ListView>(R.id.lv_app).setOnItemClickListener { parent, view, position, id ->
            if (currentModel == null) {
                currentModel = sortDateList!!.get(position)
            } else {
                currentModel!!.selectTag = false
            }

            sortDateList!!.get(position)!!.selectTag = true
            currentModel = sortDateList!!.get(position)

            adapter!!.notifyDataSetChanged()
        }


        findViewById<Button>(R.id.bt_commit).setOnClickListener {
            if (currentModel != null) {
                commit()
            }
        }
    }

    private fun commit() {

        // Sends the selected app's name and package; only the success callback shows the toast and
        // closes the screen, so on failure the user stays here.
        com.symero.tun.httpagent.NetWokeAgent.postAddGame(
            currentModel!!.appName!!,
            currentModel!!.pkgName!!,
            object : SimpleJsonResponseHandler() {
                override fun success() {
                    com.symero.tun.utils.ToastUtil.shortToast("感谢提交，请耐心等待审核通过")
                    finish()
                }
            })
    }

    /**
     * 为ListView填充数据
     *
     */
    private fun sortData(sourceDateList: MutableList<RecommendModel>): List<RecommendModel> {
        // Each kept entry is copied into a new model that carries only the name, version and
        // package, so any other fields, such as the selection tag, start from their defaults.
        var resultList = ArrayList<RecommendModel>()

        for (i in 0 until sourceDateList.size) {
            var sortModel = RecommendModel()
            //汉字转换成拼音
            if (TextUtils.isEmpty(sourceDateList[i].appName) || sourceDateList[i].appName!!.isEmpty()) {
                continue
            }
            var first = sourceDateList[i].appName!!.substring(0, 1)
            val pinyin = mPinYinUtils.getStringPinYin(first)!!
            if (TextUtils.isEmpty(pinyin)) {
                Log.e("mantn", "null name")
                continue
            }

            sortModel.appName = sourceDateList[i].appName
            sortModel.appVersion = sourceDateList[i].appVersion
            sortModel.pkgName = sourceDateList[i].pkgName

            // A pinyin string such as "wang" gives "W"; a pinyin string that starts with a digit
            // or symbol fails the A–Z check and is grouped under "#".
            var sortString = pinyin.substring(0, 1).uppercase(Locale.getDefault())
            // 正则表达式，判断首字母是否是英文字母
            sortModel.sortLetters = if (sortString.matches("[A-Z]".toRegex())) {
                sortString.uppercase(Locale.getDefault())
            } else {
                "#"
            }
            resultList.add(sortModel)
        }
        // Sorting runs only after every row has its sortLetters set; the order comes from
        // RecommendComparator.
        Collections.sort(resultList, pinyinComparator)
        return resultList
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_recommend
    }

    companion object {
        /**
         * Starts the screen without extras, because it gathers its own data when it starts.
         */
        fun toRecommendActivity(context: Context) {
            val intent = Intent(context, RecommendActivity::class.java)
            context.startActivity(intent)
        }
    }
}
