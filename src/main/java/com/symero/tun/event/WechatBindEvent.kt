/*
 * Event that copies its constructor code into the mutable wechatCode property.
 */
package com.symero.tun.event

class WechatBindEvent(code:String) {

    var wechatCode = code

}
