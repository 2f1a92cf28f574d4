/*
 * Holds the logged-in user's account record and stores it as one Gson JSON string under the key
 * CurrentUser in the private Local preferences. persisted writes the current instance, getCurrent
 * reads it back and logout removes it. The automatic-login flag is kept in a separate
 * AutomaticLogin preferences file, so logout leaves it untouched. The JSONField names apply only
 * to fastjson; Gson ignores them and uses the Kotlin property names, so the stored keys (such as
 * iD or ipAddress) differ from the annotated ones.
 */
package com.symero.tun.model

import android.content.Context
import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.GsonBuilder
import com.symero.tun.App

class UserLoginInfo {
    @JSONField(name = "expired")
    var expired:Boolean = false

    @JSONField(name = "ID")
    var iD:String = ""

    @JSONField(name = "spid")
    var spid:String = ""

    @JSONField(name = "user_id")
    var user_id:String = ""

    @JSONField(name = "username")
    var username:String = ""

    @JSONField(name = "avatar")
    var avatar:String = ""

    /**
     * Typed Any so it accepts any JSON value; after a Gson round trip it holds a map, list,
     * string, number or boolean rather than the Any() default.
     */
    @JSONField(name = "password")
    var password:Any = Any()

    @JSONField(name = "createtime")
    var createtime:String = ""

    @JSONField(name = "lastlogin")
    var lastlogin:String = ""

    @JSONField(name = "expiretime")
    var expiretime:String = ""

    @JSONField(name = "ip_address")
    var ipAddress:String = ""

    @JSONField(name = "ip_netmask")
    var ipNetmask:String = ""

    @JSONField(name = "number")
    var number:String = ""

    @JSONField(name = "online")
    var online:String = ""

    @JSONField(name = "rn")
    var rn:String = ""

    @JSONField(name = "phone")
    var phone:String = ""

    @JSONField(name = "phone_gift")
    var phoneGift:String = ""

    @JSONField(name = "is_paid")
    var isPaid:String = ""

    @JSONField(name = "reg_ip")
    var regIp:String = ""

    @JSONField(name = "last_ip")
    var lastIp:String = ""

    @JSONField(name = "client_ip")
    var clientIp:String = ""

    @JSONField(name = "reg_keyword")
    var regKeyword:String = ""

    @JSONField(name = "appversion")
    var appversion:Any = Any()

    @JSONField(name = "reg_invitor")
    var regInvitor:String = ""

    @JSONField(name = "reg_region")
    var regRegion:Any = Any()

    @JSONField(name = "reg_op")
    var regOp:Any = Any()

    @JSONField(name = "reg_phone_info")
    var regPhoneInfo:Any = Any()

    @JSONField(name = "serveruser")
    var serveruser:String = ""

    @JSONField(name = "beizhu")
    var beizhu:Any = Any()

    @JSONField(name = "istemp")
    var istemp:String = ""

    @JSONField(name = "openid")
    var openid:Any = Any()

    @JSONField(name = "zbid")
    var zbid:Any = Any()

    @JSONField(name = "qqnum")
    var qqnum:Any = Any()

    @JSONField(name = "wechat_nickname")
    var wechatNickname:String = ""

    @JSONField(name = "phone_gift")
    var phone_gift:String = ""

    @JSONField(name = "token")
    var token:String = ""

    /**
     * Does nothing when App.app is null. apply updates the in-memory preferences at once and
     * writes to disk in the background, so a getCurrent call right after already sees the new
     * string.
     */
    fun persisted(){
        val sp = App.app?.getSharedPreferences("Local", Context.MODE_PRIVATE)
        val editor = sp?.edit()
        editor?.putString("CurrentUser", this.toJSONString())
        editor?.apply()
    }

    companion object {
        @JvmStatic
        fun getCurrent(): UserLoginInfo? {
                try {
                    val sp = App.app?.getSharedPreferences("Local", Context.MODE_PRIVATE)
                    val gsonBuilder = GsonBuilder()
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss")
                    val gson = gsonBuilder.create()
                    return gson.fromJson(sp?.getString("CurrentUser", ""), UserLoginInfo::class.java)
                }catch (e:Exception){
                    return null
                }
            }

        /**
         * Clears only the stored user; the flag set by setAutomaticLogin survives.
         */
        fun logout() {
            val sp = App.app?.getSharedPreferences("Local", Context.MODE_PRIVATE)
            val editor = sp?.edit()
            editor?.remove("CurrentUser")
            editor?.apply()
        }

        fun setAutomaticLogin(value:Boolean){
            val sp = App.app?.getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE)
            val editor = sp?.edit()
            editor?.putBoolean("AutomaticLogin", value)
            editor?.apply()
        }

        /**
         * Returns false when the flag was never set, but throws NullPointerException if App.app is
         * null because of the !! on the null-safe result.
         */
        fun isAutomaticLogin():Boolean{
            val sp = App.app?.getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE)
            return sp?.getBoolean("AutomaticLogin", false)!!
        }
    }

    /**
     * Uses the same Gson settings as getCurrent, so the written string reads back into this class.
     */
    private fun toJSONString(): String {
        var gsonBuilder = GsonBuilder()
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss")
        var gson = gsonBuilder.create()
        return gson.toJson(this)
    }
}
