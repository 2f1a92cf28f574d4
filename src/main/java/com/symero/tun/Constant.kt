/*
 * Gathers app-wide keys, asset page URLs, identifier strings and numeric settings in one
 * singleton. The theme-dependent URLs choose between a dark-theme folder and a default folder by
 * calling App.mInstance.isDarkTheme() once, when the object is first initialized. They keep that
 * choice for the rest of the process. Const members are inlined where they are used, so reading
 * only those members never starts that initialization.
 */
package com.symero.tun

object Constant {

    val WX_APP_ID = "YOUR_WX_APP_ID"
    val WX_SECRET_ID = "YOUR_WX_SECRET_ID"
    val QQ_APPID = "YOUR_QQ_APPID"
    val QQ_APPKEY = "YOUR_QQ_APPKEY"
    val UMENG_APPKEY = "YOUR_UMENG_APPKEY"
    val BUGLY_APPID = "YOUR_BUGLY_APPID"

    /**
     * Requires App.mInstance to be set before the first non-const read of Constant; switching
     * theme later leaves these paths in the folder chosen at that first read.
     */
    val PROTOCOL_FILE_URL = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/protocol.html" else "file:////android_asset/protocol.html"
    val PRIVACY_POLICY_FILE_URL = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/privacy_policy.html" else "file:////android_asset/privacy_policy.html"
    val PROTOCOL_DIALOG_FILE_URL = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/protocol_dialog.html" else "file:////android_asset/protocol_dialog.html"
    val PROTOCOL_MEIZU_FILE_URL = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/protocol_meizu.html" else "file:////android_asset/protocol_meizu.html"
    val DOUBLE_CHANNEL_DETAILS_URL = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/double_channel_details.html" else "file:////android_asset/double_channel_details.html"

    /**
     * Here the dark variant lives under hight/html, while the default lives under tutorial/html.
     */
    val TUTORIAL_BLACKSHARK = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/html/tutorial_blackshark.html" else "file:////android_asset/tutorial/html/tutorial_blackshark.html"
    val TUTORIAL_HUAWEI = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/html/tutorial_huawei.html" else "file:////android_asset/tutorial/html/tutorial_huawei.html"
    val TUTORIAL_ONEPLUS = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/html/tutorial_oneplus.html" else "file:////android_asset/tutorial/html/tutorial_oneplus.html"
    val TUTORIAL_OPPO = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/html/tutorial_oppo.html" else "file:////android_asset/tutorial/html/tutorial_oppo.html"
    val TUTORIAL_SAMSUNG = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/html/tutorial_samsung.html" else "file:////android_asset/tutorial/html/tutorial_samsung.html"
    val TUTORIAL_VIVO = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/html/tutorial_vivo.html" else "file:////android_asset/tutorial/html/tutorial_vivo.html"
    val TUTORIAL_XIAOMI = if (App.mInstance.isDarkTheme()) "file:////android_asset/hight/html/tutorial_xiaomi.html" else "file:////android_asset/tutorial/html/tutorial_xiaomi.html"

    /**
     * Declared const, so unlike the URLs above it is fixed at compile time and reading it does not
     * initialize the object.
     */
    const val ALI_KEY =
        "YOUR_ALI_KEY"

    object Ad {
        /**
         * Both start as empty strings and hold whatever was last assigned; this object neither
         * persists nor checks them.
         */
        var channelNum: String = ""
        var channelVersion: String = ""
    }

    object Wechat {
        /**
         * The login and bind values are distinct, so the two cases can be told apart by string
         * equality.
         */
        const val WECHAT_LOGIN = "wechat_login"

        const val WECHAT_BIND = "wechat_bind"
    }

    object Config {
        const val RUN_PROXY_KEY = "run_proxy_key"
        const val CAOC_CONFIG_KEY = "caoc_config_key"
        const val TUTORIAL_HINT_KEY = "tutorial_hint_key"
    }

    object Share {
        /**
         * 分享文本
         */
        const val SHARE_COPY = "share_copy"
        const val SHARE_WECHAT = "share_wechat"
        const val SHARE_CIRCLE = "share_circle"
        const val SHARE_QQ = "share_qq"
        /**
         * 分享图标
         */
        const val ICON_SHARE_COPY = "icon_share_copy"
        /**
         * Each icon key matches a text key above by suffix, for example ICON_SHARE_WECHAT with
         * SHARE_WECHAT.
         */
        const val ICON_SHARE_WECHAT = "icon_share_wechat"
        const val ICON_SHARE_CIRCLE = "icon_share_circle"
        const val ICON_SHARE_QQ = "icon_share_qq"
    }


    /**
     * 跳转自定义协议 Html
     */
    val PROTOCOL__FILE_URL = "file:////android_asset/userprotocol.html"
    /**
     * Like PROTOCOL__FILE_URL, this path ignores the theme, and it names a different file from
     * PRIVACY_POLICY_FILE_URL.
     */
    val PRIVACY__FILE_URL = "file:////android_asset/privacyprotocol.html"

    /**
     * 腾讯云日志配置
     */

    const val TENCENT_CLOUD_LOG_AREA = "ap-guangzhou"
    /**
     * Grouped with the area above; each of the three topics below is a separate value.
     */
    const val TENCENT_CLOUD_LOG_SECRET_ID = "YOUR_TENCENT_CLOUD_LOG_SECRET_ID"
    const val TENCENT_CLOUD_LOG_SECRET_KEY = "YOUR_TENCENT_CLOUD_LOG_SECRET_KEY"
    const val TENCENT_CLOUD_LOG_TOPIC_UDP_AND_TCP = "YOUR_TENCENT_CLOUD_LOG_TOPIC_UDP_AND_TCP"
    const val TENCENT_CLOUD_LOG_TOPIC_DNS = "YOUR_TENCENT_CLOUD_LOG_TOPIC_DNS"
    const val TENCENT_CLOUD_LOG_TOPIC_PING = "YOUR_TENCENT_CLOUD_LOG_TOPIC_PING"

    const val APP_SECRET_KEY = "YOUR_APP_SECRET_KEY"

    const val MAX_PING_VALUE = 400

    //************************************************ JPush配置
    const val JPUSH_SEQUENCE_1 = 100000
    const val JPUSH_SEQUENCE_2 = 200000


    //************************************************ APPsFlyer 打开分析平台
    const val APPSFLYER_APP_KEY = "YOUR_APPSFLYER_APP_KEY"

    /**
     * The L suffix makes this a Long rather than an Int.
     */
    const val USER_ACTION_SET_ID = 13494L

}
