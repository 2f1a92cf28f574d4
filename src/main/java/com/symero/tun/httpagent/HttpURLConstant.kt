package com.symero.tun.httpagent

/**
 * Paths are relative. The full URLs below are built by joining HOST_URL to a path once, when this
 * object is first accessed.
 */
object HttpURLConstant {
    /**
     * Paths have no leading slash because HOST_URL ends with one. GET_CONFIG resolves to HOST_URL
     * plus "v4/config".
     */
    const val GET_CONFIG = "v4/config"//获取config
    const val SEND_SMS_CODE = "v4/verify/sms"//发送短信验证码
    const val LOGIN_BY_PHONE = "v4/login/login"//手机号码登录
    const val ACCELERATOR_GLOBAL_VALUE = "v4/connect/accelerator-global"//获取互通的节点
    const val DEBUG_DNS_VALUE = "v4/report/debug-dns"//联通失败上报
    const val INSTALLED_PACKAGE_GAME_INFO = "v4/game/packages"//已安装的游戏
    const val ACCOUNT_REMOVING = "v4/user/cancellation"//注销
    const val TENCENT_COS_TOKEN = "v4/upload/tencent-token"//腾讯cos上传的token
    const val UPLOAD_AVATAR_VALUE = "v4/upload/avatar"//上传头像
    const val UPDATE_AVATAR_URL = "v4/user/avatar"//上传头像地址

    /**
     * Starts from the JVM system property "api.host" (a base URL ending in "/") when it is set.
     * Reassigning HOST_URL after first access does not rebuild the URL fields below. Each one
     * holds the string built at initialization, so they keep the old host.
     */
    var HOST_URL = System.getProperty("api.host") ?: "https://api.service.example/"
    var PUST_SMS_CODE = HOST_URL + SEND_SMS_CODE

    //微信登录
    var PUST_WECHAT_LOGOUT = HOST_URL + "v4/login/wechat-login"

    //修改手机号
    var PUST_CHANGE_PHONE = HOST_URL + "v4/user/change-phone"
    //游戏链接加速器
    var POST_CONNECT_ACCELERATOR = HOST_URL + "v4/connect/accelerator"
    //游戏加速器心跳
    var POST_CONNECT_HEART_BEAT = HOST_URL + "v4/connect/heartbeat"
    //成功连接游戏
    var POST_CONNECT_SUCCESS = HOST_URL + "v4/connect/connect"
    //停止连接游戏
    var POST_CONNECT_STOP = HOST_URL + "v4/connect/stop"
    //游戏连接下线
    var POST_CONNECT_OFFLINE = HOST_URL + "v4/connect/offline"
    //获取分享内容
    var PUST_SHARE_INFO = HOST_URL + "v4/share/info"
    //检测版本更新
    var PUST_APP_VERSION = HOST_URL + "v4/version/upgrade"
    //获取热门游戏
    var POST_GAME_HOT = HOST_URL + "v3/game/hot"
    //搜索
    var POST_GAME_SEARCH = HOST_URL + "v4/game/search"
    //个人信息
    var POST_USER_INFO = HOST_URL + "v4/user/info"
    //更换头像
    var POST_USER_AVATER = HOST_URL + "v4/user/avatar"
    //用户登录
    var POST_USER_LOGIN = HOST_URL + "v4/login/login"
    //手机号一键登录
    var POST_PHONE_FAST_LOGIN = HOST_URL + "v4/login/phone-fast-login"
    //退出登录
    var PUST_USER_LOGOUT = HOST_URL + "v4/login/logout"
    //游戏包名
    var PUST_GAME_PACKAGES = HOST_URL + "v4/game/packages"
    //添加游戏
    var PUST_ADD_GAME = HOST_URL + "v4/game/report-add-game"
    //游戏分类
    var PUST_GAME_CATEGORY = HOST_URL + "v4/game/category"
    //游戏列表
    var PUST_GAME_LIST = HOST_URL + "v4/game/list"
    //游戏预报名列表
    var PUST_GAME_RLIST = HOST_URL + "v4/game/pre"
    //游戏收藏
    var PUST_GAME_FAVORITE = HOST_URL + "v4/game/favorite"
    //消息列表
    var POST_MESSAGE_LIST = HOST_URL + "v4/message/list"
    //未读反馈数
    var POST_MESSAGE_UNREAD_COUNT = HOST_URL + "v4/feedback/unread-count"
    //连接游戏评分
    var POST_CONNECT_SCORE = HOST_URL + "v4/connect/score"
    //常见问题分类
    var POST_FEEDBACK_TYPE = HOST_URL + "v4/feedback/type-list"
    //常见问题列表
    var POST_HELPER_LIST = HOST_URL + "v4/helper/faq-v2"
    //常见问题详情
    var POST_HELPER_DETAILS = HOST_URL + "v4/helper/"
    //意见反馈列表
    var POST_FEEDBACK_LIST = HOST_URL + "v4/feedback/feedback-list"
    //添加意见反馈
    var POST_ADD_FEEDBACK = HOST_URL + "v4/feedback/add-feedback"
    //常见问题上报
    var POST_REPORT_FEEDBACK = HOST_URL + "v4/helper/faq-report"
    //获取七牛token
    var POST_QINIU_TOKEN = HOST_URL + "v4/upload/qiniu-token"
    //获取极光推送tag
    var POST_JPUSH_TAG = HOST_URL + "v4/push/jpush"
    //上报连接成功打开游戏的状态
    var POST_REPORT_STATU = HOST_URL + "v4/report/connect-stat"
    //广告栏
    var POST_GET_BANNER = HOST_URL + "v4/game/banner"
    //游戏标签
    var POST_GET_GAME_TAG = HOST_URL + "v4/game/tags"
    //腾讯日志上传
    val POST_CLS_LOG = ".cls.tencentyun.com"
    //获取全球加速节点
    var ACCELERATOR_GLOBAL = HOST_URL + "v4/connect/accelerator-global"
    //游戏资讯列表
    var GET_GAME_NEWS = HOST_URL + "v4/article/list"
    //预约地区
    var BOOK_AREA_SERVER = HOST_URL + "v4/game/add-pre"
    //取消预约地区服务器
    var UNBOOK_AREA_SERVER = HOST_URL + "v4/game/del-pre"
    //按标签获取游戏列表
    var POST_TAG_GAMES = HOST_URL + "v4/game/tag-games"
    //上传头像
    var POST_UPLOAD_AVATAR = HOST_URL + "v4/upload/avatar"
    //上传日志
    var POST_REPORT_LOG = HOST_URL + "v4/report/named-log"
    //认证
    var POST_CERTIFICATION = HOST_URL + "v4/user/certify"

}
