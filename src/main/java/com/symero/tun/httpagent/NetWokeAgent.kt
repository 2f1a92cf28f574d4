/*
 * Builds the request parameters for each backend call and hands them, with a response handler from
 * the caller, to HttpUtils. Every function returns Unit, so results reach the caller only through
 * that handler. Most calls go through urlEncryptPost with a HashMap of Strings, so numeric
 * arguments such as snsId and the feedback type are turned into text first. There are three
 * exceptions: the game news list uses HttpUtils.get, the avatar upload uses multipartPost with a
 * File value, and postclsLog passes a raw JSON string to urlCLSPost.
 */
package com.symero.tun.httpagent

import com.symero.tun.common.netwoke.HttpUtils
import com.symero.tun.common.netwoke.responsehandler.AmbJsonResponseHandler
import com.symero.tun.common.netwoke.responsehandler.JsonArrayResponseHandler
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.model.AcceleratorInfoData
import com.symero.tun.model.AppUpdateData
import com.symero.tun.model.AvatarUrlData
import com.symero.tun.model.BannerData
import com.symero.tun.model.CertificationData
import com.symero.tun.model.ConnectStopData
import com.symero.tun.model.FeedbackListData
import com.symero.tun.model.FeedbackTypeDataLite
import com.symero.tun.model.GameCategoryData
import com.symero.tun.model.GameFavoriteData
import com.symero.tun.model.GameListData
import com.symero.tun.model.GameNewsData
import com.symero.tun.model.GameRankData
import com.symero.tun.model.GameTypeData
import com.symero.tun.model.HelperListData
import com.symero.tun.model.JpushTagData
import com.symero.tun.model.MessageListData
import com.symero.tun.model.MessageUnreadCountData
import com.symero.tun.model.QiNiuTokenData
import com.symero.tun.model.ReserveData
import com.symero.tun.model.ShareInfoData
import com.symero.tun.model.UserLoginInfo
import java.io.File

/**
 * Has no fields, and each call builds a fresh map, so calls share no state here and may run in any
 * order.
 */
object NetWokeAgent {


    /**
     * Sends the number and the country-code string as two separate fields, phone and phone_code.
     * Nothing is checked here, so an empty string is sent as it is.
     */
    fun postSmsCode(
        phone: String, phoneCode: String,
        responseHandler: SimpleJsonResponseHandler
    ) {
        val params = HashMap<String, String>()
        params["phone"] = phone
        params["phone_code"] = phoneCode
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_SMS_CODE, params, responseHandler)
    }

    /**
     * Sends only the caller's code under the key "code". The reply is read into UserLoginInfo, the
     * same model the phone, email and fast login calls use.
     */
    fun postWechatLogin(code: String, responseHandler: JsonResponseHandler<UserLoginInfo>) {
        val params = HashMap<String, String>()
        params["code"] = code
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_WECHAT_LOGOUT, params, responseHandler)
    }

    /**
     * The code field is named sms_code here, the same key postCodeLogin uses, while postSmsCode
     * sends phone_code instead.
     */
    fun postChangePhone(
        phone: String,
        code: String,
        responseHandler: SimpleJsonResponseHandler
    ) {
        val params = HashMap<String, String>()
        params["phone"] = phone
        params["sms_code"] = code
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_CHANGE_PHONE, params, responseHandler)
    }

    /**
     * With no level given, the deprecation level is WARNING, so calls still compile and the
     * compiler only warns, pointing callers to ApiV4Service.acceleratorGlobal.
     */
    @Deprecated(
        message = "interface has changed to accelerator-global",
        replaceWith = ReplaceWith("ApiV4Service.acceleratorGlobal")
    )
    fun postConnectAccelerator(
        gameId: String, responseHandler: JsonResponseHandler<AcceleratorInfoData>,
    ) {
        val params = HashMap<String, String>()
        params["game_id"] = gameId
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_CONNECT_ACCELERATOR, params, responseHandler)
    }

    /**
     * Sends the same five connection fields as postConnectSuccess plus pings. The map holds only
     * Strings, so the caller must format pings and every other value as text before calling.
     */
    fun postConnectHeartBeat(
        gameId: String, serverId: String, connectIp: String, proxyMode: String, pings: String,
        network: String, responseHandler: SimpleJsonResponseHandler
    ) {
        val params = HashMap<String, String>()
        params["game_id"] = gameId
        params["server_id"] = serverId
        params["connect_ip"] = connectIp
        params["proxy_mode"] = proxyMode
        params["pings"] = pings
        params["network"] = network
        HttpUtils.urlEncryptPost(
            HttpURLConstant.POST_CONNECT_HEART_BEAT,
            params, responseHandler
        )
    }

    /**
     * Uses the same keys as the heartbeat (game_id, server_id, connect_ip, proxy_mode, network),
     * so renaming one of these fields means editing both functions.
     */
    fun postConnectSuccess(
        gameId: String, serverId: String, connectIp: String, proxyMode: String,
        network: String, responseHandler: SimpleJsonResponseHandler
    ) {
        val params = HashMap<String, String>()
        params["game_id"] = gameId
        params["server_id"] = serverId
        params["connect_ip"] = connectIp
        params["proxy_mode"] = proxyMode
        params["network"] = network
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_CONNECT_SUCCESS, params, responseHandler)
    }

    /**
     * Sends only the game id. Unlike success and heartbeat, which use SimpleJsonResponseHandler,
     * the reply here is read into ConnectStopData.
     */
    fun postConnectStop(
        gameId: String,
        responseHandler: JsonResponseHandler<ConnectStopData>
    ) {
        val params = HashMap<String, String>()
        params["game_id"] = gameId
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_CONNECT_STOP, params, responseHandler)
    }

    /**
     * Sends one field, "code", whose value is passed through from the caller without changes.
     */
    fun postConnectOffline(code: String, responseHandler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["code"] = code
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_CONNECT_OFFLINE, params, responseHandler)
    }

    /**
     * Calls with nothing to send still build and pass an empty HashMap, so urlEncryptPost always
     * gets a map and never null.
     */
    fun postAppVersion(responseHandler: JsonResponseHandler<AppUpdateData>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_APP_VERSION, params, responseHandler)
    }

    /**
     * Like postAppVersion, sends an empty map and reads the reply into ShareInfoData.
     */
    fun postShareInfo(responseHandler: JsonResponseHandler<ShareInfoData>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_SHARE_INFO, params, responseHandler)
    }

    /**
     * Asks for a fixed first page with key "1", type "2" and 25 items. postGameRankList("1") sends
     * the same request to the same endpoint but reads the reply as GameRankData rather than
     * GameCategoryData.
     */
    fun postGameHot(responseHandler: JsonResponseHandler<GameCategoryData>) {
        val params = HashMap<String, String>()
        params["key"] = "1"
        params["page"] = "1"
        params["type"] = "2"
        params["size"] = "25"
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_GAME_LIST, params, responseHandler)
    }

    /**
     * Asks for 50 results per page, twice the 25 used by the list calls. The page is a String, so
     * a caller on page 2 passes "2", not an Int.
     */
    fun postGameSearch(search: String, page:String, responseHandler: JsonResponseHandler<GameCategoryData>) {
        val params = HashMap<String, String>()
        params["search"] = search
        params["page"] = page
        params["size"] = "50"
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_GAME_SEARCH, params, responseHandler)
    }

    /**
     * Sends an empty map; whatever identifies the user is left to HttpUtils and is not added here.
     */
    fun postUserInfo(responseHandler: JsonResponseHandler<UserLoginInfo>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_USER_INFO, params, responseHandler)
    }

    /**
     * Sends only a string under avatar, not image data. The image file itself is sent by
     * uploadUserAvatar.
     */
    fun postUserAvatar(avatar: String, responseHandler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["avatar"] = avatar
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_USER_AVATER, params, responseHandler)
    }

    /**
     * DeprecationLevel.ERROR turns any call to this three-argument overload into a compile error,
     * which leaves the four-argument overload below, with sns_id, as the usable form.
     */
    @Deprecated(
        message = "not use any more",
        level = DeprecationLevel.ERROR,
        replaceWith = ReplaceWith("ApiV4Service.loginByPhone"),
    )
    fun postCodeLogin(
        username: String,
        smsCode: String,
        responseHandler: JsonResponseHandler<UserLoginInfo>
    ) {
        val params = HashMap<String, String>()
        params["username"] = username
        params["sms_code"] = smsCode
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_USER_LOGIN, params, responseHandler)
    }

    /**
     * Uses the same endpoint and keys as the overload above plus sns_id. snsId is converted with
     * toString, so 3 is sent as "3".
     */
    fun postCodeLogin(
        username: String,
        smsCode: String,
        snsId: Int,
        responseHandler: JsonResponseHandler<UserLoginInfo>
    ) {
        val params = HashMap<String, String>()
        params["username"] = username
        params["sms_code"] = smsCode
        params["sns_id"] = snsId.toString()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_USER_LOGIN, params, responseHandler)
    }

    /**
     * Shares POST_USER_LOGIN with postCodeLogin. The request carries password in place of sms_code
     * and sns_id, so which keys are present is what tells the two login forms apart.
     */
    fun postEmailLogin(
        username: String,
        password: String,
        responseHandler: JsonResponseHandler<UserLoginInfo>,
    ) {
        val params = HashMap<String, String>()
        params["username"] = username
        params["password"] = password
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_USER_LOGIN, params, responseHandler)
    }


    /**
     * Sends the access token under access_token to an endpoint that is separate from the
     * username-based logins.
     */
    fun postFastLogin(accessToken: String, responseHandler: JsonResponseHandler<UserLoginInfo>) {
        val params = HashMap<String, String>()
        params["access_token"] = accessToken
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_PHONE_FAST_LOGIN, params, responseHandler)
    }

    /**
     * Sends an empty map; the reply is only checked through SimpleJsonResponseHandler, with no
     * model.
     */
    fun postUserLogout(responseHandler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_USER_LOGOUT, params, responseHandler)
    }

    /**
     * Both names are sent exactly as given, with no check for empty or duplicate entries.
     */
    fun postAddGame(gameName:String, packageName: String, responseHandler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["game_name"] = gameName
        params["package_name"] = packageName
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_ADD_GAME, params, responseHandler)
    }

    /**
     * packages is a single String, so several package names have to be combined into that one
     * value before the call. The reply goes to an array handler of GameListData.
     */
    fun postGamePackages(
        packages: String,
        responseHandler: JsonArrayResponseHandler<GameListData>
    ) {
        val params = HashMap<String, String>()
        params["packages"] = packages
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_GAME_PACKAGES, params, responseHandler)
    }

    /**
     * Takes no parameters and reads the reply with an array handler of GameCategoryData.
     */
    fun postGameCategory(
        responseHandler: JsonArrayResponseHandler<GameCategoryData>
    ) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_GAME_CATEGORY, params, responseHandler)
    }

    /**
     * categoryID fills the key field that postGameHot and postGameRankList fix at "1". Type "2"
     * and size "25" are the same in all three.
     */
    fun postGameList(
        categoryID: String,
        page: String,
        responseHandler: JsonResponseHandler<GameCategoryData>
    ) {
        val params = HashMap<String, String>()
        params["key"] = categoryID
        params["page"] = page
        params["type"] = "2"
        params["size"] = "25"
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_GAME_LIST, params, responseHandler)
    }

    /**
     * Uses a page size of 10, smaller than the other paged calls, so page "3" covers items 21 to
     * 30 if pages count from 1.
     */
    fun postReserveList(page: String, responseHandler: JsonResponseHandler<ReserveData>) {
        val params = HashMap<String, String>()
        params["page"] = page
        params["size"] = "10"
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_GAME_RLIST, params, responseHandler)
    }

    /**
     * Sends only the game id under the key "id" and reads the reply into GameFavoriteData.
     */
    fun postGameFavorite(
        gameID: String,
        responseHandler: JsonResponseHandler<GameFavoriteData>
    ) {
        val params = HashMap<String, String>()
        params["id"] = gameID
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_GAME_FAVORITE, params, responseHandler)
    }

    /**
     * Always asks for page "1" with size "500", so at most the first 500 messages are requested,
     * and this function cannot fetch later pages.
     */
    fun postMessageList(responseHandler: JsonResponseHandler<MessageListData>) {
        val params = HashMap<String, String>()
        params["page"] = "1"
        params["size"] = "500"
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_MESSAGE_LIST, params, responseHandler)
    }

    /**
     * Sends an empty map and reads the count into MessageUnreadCountData.
     */
    fun postMessageUnreadCount(responseHandler: JsonResponseHandler<MessageUnreadCountData>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_MESSAGE_UNREAD_COUNT, params, responseHandler)
    }

    /**
     * level is a String, so a numeric rating such as 5 must be sent as "5". tag and comment are
     * also sent as given.
     */
    fun postConnectScore(
        level: String, tag: String, comment: String,
        responseHandler: SimpleJsonResponseHandler
    ) {
        val params = HashMap<String, String>()
        params["level"] = level
        params["tag"] = tag
        params["comment"] = comment
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_CONNECT_SCORE, params, responseHandler)
    }

    /**
     * Reads the reply with an array handler of FeedbackTypeDataLite, unlike postHelperList below,
     * which uses a single-object handler.
     */
    fun postFeedbackType(responseHandler: JsonArrayResponseHandler<FeedbackTypeDataLite>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_FEEDBACK_TYPE, params, responseHandler)
    }

    fun postHelperList(responseHandler: JsonResponseHandler<HelperListData>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_HELPER_LIST, params, responseHandler)
    }

    /**
     * Passes status and page through as strings with 25 items per page, the same size the game
     * lists use.
     */
    fun postFeedbackList(
        status: String, page: String,
        responseHandler: JsonResponseHandler<FeedbackListData>
    ) {
        val params = HashMap<String, String>()
        params["status"] = status
        params["page"] = page
        params["size"] = "25"
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_FEEDBACK_LIST, params, responseHandler)
    }

    /**
     * type is an Int converted with toString. images is one String, so several image references
     * must already be combined into it.
     */
    fun postAddFeedback(
        type: Int, issues: String, contact: String, images: String,
        responseHandler: SimpleJsonResponseHandler
    ) {
        val params = HashMap<String, String>()
        params["type"] = type.toString()
        params["issues"] = issues
        params["contact"] = contact
        params["images"] = images
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_ADD_FEEDBACK, params, responseHandler)
    }

    /**
     * Sends only the feedback id under the key "id".
     */
    fun postReportFeedback(id: String, responseHandler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["id"] = id
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_REPORT_FEEDBACK, params, responseHandler)
    }

    /**
     * Sends an empty map and reads the reply into QiNiuTokenData.
     */
    fun postQiniuToken(responseHandler: JsonResponseHandler<QiNiuTokenData>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_QINIU_TOKEN, params, responseHandler)
    }

    /**
     * Sends an empty map and reads the reply into JpushTagData.
     */
    fun postJpushTag(responseHandler: JsonResponseHandler<JpushTagData>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_JPUSH_TAG, params, responseHandler)
    }


    /**
     * The parameter names match the map keys. postSpeedLog also reports game_id, but this call
     * adds server_id, connect_log and mode and sends them to POST_REPORT_STATU.
     */
    fun postConnectLog(
        game_id: String,
        server_id: String,
        connect_log: String,
        mode: String,
        responseHandler: SimpleJsonResponseHandler,
    ) {
        val params = HashMap<String, String>()
        params["game_id"] = game_id
        params["server_id"] = server_id
        params["connect_log"] = connect_log
        params["mode"] = mode
        HttpUtils.urlEncryptPost(
            HttpURLConstant.POST_REPORT_STATU,
            params,
            responseHandler,
        )
    }


    /**
     * Sends an empty map and reads the reply into BannerData.
     */
    fun postGetBanner(responseHandler: JsonResponseHandler<BannerData>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_GET_BANNER, params, responseHandler)
    }

    /**
     * Sends an empty map and reads the reply into GameTypeData.
     */
    fun postGetGameTagList(responseHandler: JsonResponseHandler<GameTypeData>) {
        val params = HashMap<String, String>()
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_GET_GAME_TAG, params, responseHandler)
    }

    /**
     * Takes a ready-made JSON body instead of a parameter map and hands it to urlCLSPost, the only
     * use of that method in this object.
     */
    fun postclsLog(
        jsonBody: String,
        responseHandler: SimpleJsonResponseHandler,
    ) {
        HttpUtils.urlCLSPost(HttpURLConstant.POST_GET_GAME_TAG, jsonBody, responseHandler)
    }

    /**
     * At ERROR level no call compiles. The handler is typed JsonResponseHandler<String> rather
     * than a model class.
     */
    @Deprecated(
        message = "garbage",
        replaceWith = ReplaceWith("ApiV4Service.acceleratorGlobal"),
        level = DeprecationLevel.ERROR
    )
    fun postAccelerator(gameId: String, responseHandler: JsonResponseHandler<String>) {
        val params = HashMap<String, String>()
        params["game_id"] = gameId
        HttpUtils.urlEncryptPost(HttpURLConstant.ACCELERATOR_GLOBAL, params, responseHandler)
    }

    /**
     * The only GET request in this object. The map is empty but is still passed to HttpUtils.get.
     */
    fun getGameNewsList(responseHandler: JsonResponseHandler<GameNewsData>) {
        val params = HashMap<String, String>()
        HttpUtils.get(HttpURLConstant.GET_GAME_NEWS, params, responseHandler)
    }

    /**
     * bookGame and unBookGame send the same "id" key and differ only in the endpoint. Nothing here
     * tracks booking state, so calling either twice sends two identical requests.
     */
    fun bookGame(areaServerId: String, responseHandler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["id"] = areaServerId
        HttpUtils.urlEncryptPost(HttpURLConstant.BOOK_AREA_SERVER, params, responseHandler)
    }

    fun unBookGame(areaServerId: String, responseHandler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["id"] = areaServerId
        HttpUtils.urlEncryptPost(HttpURLConstant.UNBOOK_AREA_SERVER, params, responseHandler)
    }

    /**
     * Builds the same request as postGameHot except that page comes from the caller, and reads the
     * reply into GameRankData.
     */
    fun postGameRankList(page: String, responseHandler: JsonResponseHandler<GameRankData>) {
        val params = HashMap<String, String>()
        params["page"] = page
        params["key"] = "1"
        params["type"] = "2"
        params["size"] = "25"
        HttpUtils.urlEncryptPost(HttpURLConstant.PUST_GAME_LIST, params, responseHandler)
    }

    /**
     * Sends only tag_id, with no page or size fields, unlike postGameList.
     */
    fun postTagGames(tagId: String, responseHandler: JsonResponseHandler<GameCategoryData>) {
        val params = HashMap<String, String>()
        params["tag_id"] = tagId
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_TAG_GAMES, params, responseHandler)
    }

    /**
     * The only file upload here. The map's value type is File rather than String, which is why
     * this call goes through multipartPost, and the reply is read into AvatarUrlData.
     */
    fun uploadUserAvatar(file: File, responseHandler: JsonResponseHandler<AvatarUrlData>) {
        // The map carries a File, which multipartPost sends as the "img" part.
        val params = HashMap<String, File>()
        params["img"] = file
        HttpUtils.multipartPost(HttpURLConstant.POST_UPLOAD_AVATAR, params, responseHandler)
    }


    /**
     * Sends game_id, dns and log to POST_REPORT_LOG. All three are Strings passed through without
     * changes.
     */
    fun postSpeedLog(game_id: String, dns:String,
                     log: String,responseHandler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["game_id"] = game_id
        params["dns"] = dns
        params["log"] = log
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_REPORT_LOG, params, responseHandler)
    }

    /**
     * The id parameter is sent under the key "idcode", not "id". This is the only function here
     * that takes an AmbJsonResponseHandler.
     */
    fun postCertification(name: String,
                     id: String,
                     handler: AmbJsonResponseHandler<CertificationData>) {
        val params = HashMap<String, String>()
        params["name"] = name
        params["idcode"] = id
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_CERTIFICATION, params, handler)
    }


}
