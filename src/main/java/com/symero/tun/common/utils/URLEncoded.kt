/*
 * Form-encodes text as UTF-8 through URLEncoder; a space becomes "+", not "%20".
 */
package com.symero.tun.common.utils

import java.net.URLEncoder

object URLEncoded {

    fun toURLEncoded(content: String): String {
        return URLEncoder.encode(content, "UTF-8")
    }
}
