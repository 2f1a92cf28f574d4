/*
 * Callback that inserts extra fields into a request parameter map.
 */
package com.symero.tun.common.netwoke

interface IPhoneInfoProvider {
    fun modifyForGet(url: String, params: MutableMap<String, String>)
}
