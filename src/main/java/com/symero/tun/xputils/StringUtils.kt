package com.symero.tun.xputils

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.TextUtils

object StringUtils {

    //获取string-array指定节点值数组
    fun getStringArray(mContext: Context, stringId: Int): Array<String> {
        return mContext.resources.getStringArray(stringId)
    }

    //解析文本内容，给TextView使用
    fun fromHtml(source: String): CharSequence {
        var result: CharSequence = source
        // Empty input is returned as is, without going through Html parsing.
        if (!TextUtils.isEmpty(result)) {
            // From API 24 the flag overload is used, and the legacy mode keeps the output the same
            // as the single-argument call on older devices.
            result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                // we are using this flag to give a consistent behaviour
                Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(source)
            }
        }
        return result
    }

    /**
     * Returns null rather than throwing, for text that is blank, non-numeric or outside Int range,
     * such as "2147483648".
     */
    fun parseInt(num: String): Int? = try {
        Integer.parseInt(num)
    } catch (e: Exception) {
        null
    }
}
