/*
 * Converts a string to pinyin with no separator, and returns an empty string if the conversion
 * throws.
 */
package com.symero.tun.selectcode

import com.github.promeg.pinyinhelper.Pinyin

class PinYinUtils {
 	fun getStringPinYin(inputString: String): String {
 		try {
 			return Pinyin.toPinyin(inputString, "")
 		} catch (e: Exception) {
 			e.printStackTrace()
 		}
 		return ""
 	}
}
