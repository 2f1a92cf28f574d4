/*
 * Lets the user pick a country calling code. readCountries parses the bundled JSON, sortData turns
 * each country into a SortModel with a group letter and sorts the list, and the same sorted list
 * feeds both SortAdapter and the click listener. The SideBar scrolls the ListView to the first row
 * of the touched letter, and tapping a row returns RESULT_OK with that row's code and closes the
 * screen.
 */
package com.symero.tun.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.selectcode.CityInfoBean
import com.symero.tun.selectcode.PinYinUtils
import com.symero.tun.selectcode.PinyinComparator
import com.symero.tun.selectcode.SideBar
import com.symero.tun.selectcode.SortAdapter
import com.symero.tun.selectcode.SortModel
import java.util.Collections
import java.util.Locale

/**
 * 国际区号选择：国家按拼音首字母分组，点选后以 "country_code" 返回区号
 */
class CityListSelectActivity : BaseNavbarActivity() {

    companion object {
        const val CITY_SELECT_RESULT_FRAG = 0x101
        private const val COUNTRY_CODE = "country_code"
    }

    private val mPinYinUtils = PinYinUtils()
    /**
     * Shared by the adapter and the click listener, so a clicked position indexes the same row the
     * adapter shows.
     */
    private var sortDateList: List<SortModel> = ArrayList()
    private var adapter: SortAdapter? = null

    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_select_country)
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_city_list_select
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        sortDateList = sortData(readCountries())
        adapter = SortAdapter(this, sortDateList)
        val listView = findViewById<ListView>(R.id.lv_country)
        listView.adapter = adapter

        val sideBar = findViewById<SideBar>(R.id.sidebar)
        sideBar.setTextView(findViewById(R.id.tv_alert))
        sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                //该字母首次出现的位置
                val position = adapter!!.getPositionForSection(s[0].code)
                // -1 means no row is grouped under that letter, so the list is left where it is.
                if (position != -1) {
                    listView.setSelection(position)
                }
            }
        })

        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra(COUNTRY_CODE, sortDateList[position].code))
            finish()
        }
    }

    /**
     * assets/country_code.json: [{"zh":..., "en":..., "code":...}]
     */
    private fun readCountries(): List<CityInfoBean> {
        // Kotlin's bufferedReader decodes as UTF-8 by default, and use closes the asset stream
        // once read.
        val json = assets.open("country_code.json").bufferedReader().use { it.readText() }
        // The TypeToken keeps the element type, so Gson builds CityInfoBean objects instead of
        // generic maps.
        return Gson().fromJson(json, object : TypeToken<List<CityInfoBean>>() {}.type)
    }

    private fun sortData(countries: List<CityInfoBean>): List<SortModel> {
        val resultList = ArrayList<SortModel>()
        for (country in countries) {
            // Countries without a Chinese name are dropped, which also makes the zh!! below hold.
            if (TextUtils.isEmpty(country.zh)) {
                continue
            }
            val sortModel = SortModel()
            sortModel.name = country.zh
            sortModel.en = country.en
            sortModel.code = country.code
            //汉字转换成拼音
            val pinyin = mPinYinUtils.getStringPinYin(country.zh!!.substring(0, 1))
            // Example: a pinyin of "zhong" gives "z", uppercased to "Z"; an empty pinyin gives
            // "#".
            val sortString = if (pinyin.isEmpty()) "#" else pinyin.substring(0, 1).uppercase(Locale.getDefault())
            // Anything other than a single A to Z letter, such as a digit, is grouped under "#".
            sortModel.sortLetters = if (sortString.matches("[A-Z]".toRegex())) sortString else "#"
            resultList.add(sortModel)
        }
        // Sorted in place before initChildView hands the list to the adapter, so the displayed
        // order and the positions the side bar jumps to come from this ordering.
        Collections.sort(resultList, PinyinComparator())
        return resultList
    }
}
