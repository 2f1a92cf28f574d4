/*
 * Saves and loads a set of strings as JSON in a named private SharedPreferences file. ListDataSave
 * must run first, since it sets the lateinit preferences and editor that both other methods use.
 */
package com.symero.tun.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ListDataSaveUtil {
    private lateinit var preferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    fun ListDataSave(mContext: Context, preferenceName: String) {
        preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        editor = preferences.edit()
    }

    fun <T> setDataList(tag: String, datalist: HashSet<String>?) {
        // A null or empty set writes nothing, leaving any stored value in place.
        if (null == datalist || datalist.size <= 0) return
        val gson = Gson()
        //转换成json数据，再保存
        val strJson = gson.toJson(datalist)
        // clear drops every key in this preferences file, not only tag, before the new JSON is put
        // and committed synchronously.
        editor.clear()
        editor.putString(tag, strJson)
        editor.commit()
    }

    fun <T> getDataList(tag: String): HashSet<String> {
        var datalist: HashSet<String> = HashSet()
        val strJson = preferences.getString(tag, null)
        // A missing key yields an empty set instead of a parse attempt.
        if (null == strJson) {
            return datalist
        }
        val gson = Gson()
        datalist = gson.fromJson(strJson, object : TypeToken<HashSet<String>>() {}.type)
        return datalist
    }
}
