/*
 * Uploads a local image to Qiniu storage and saves its hosted URL as the user's avatar.
 * uploadUserAvatar first asks the server for an upload token, then uploadImg puts the file with
 * UploadManager and, on success, posts the hosted URL back to the server. Callers hear progress
 * through UploadResponse: state at the start, then success or error, then finish.
 */
package com.symero.tun.common.utils

import com.qiniu.android.storage.UploadManager
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.QiNiuTokenData

object UploadImageUtils {

    const val IMAGE_HOST_URL = "http://static.imagehost.example/"

    fun uploadUserAvatar(imagePath: String, imageKey: String, uploadResponse: UploadResponse) {
        NetWokeAgent.postQiniuToken(object : JsonResponseHandler<QiNiuTokenData>() {
            override fun success(response: QiNiuTokenData) {
                // The token returned by the server authorizes the storage upload of the file under
                // imageKey.
                uploadImg(imagePath, imageKey, response.uploadToken, uploadResponse)
            }

            override fun begin() {
                super.begin()
                uploadResponse.state()
            }

            override fun errNoFailed(r: ErrNoFailedResult?) {
                super.errNoFailed(r)
                uploadResponse.error(r!!.errNo, r.errMsg)
                uploadResponse.finish()
            }

            // a network error or a bad status ends the loading state too
            override fun failed(r: FailedResult?) {
                super.failed(r)
                // ErrNoFailedResult is skipped because errNoFailed already calls finish, so finish
                // is not reported twice if that result also arrives here.
                if (r !is ErrNoFailedResult) uploadResponse.finish()
            }
        })
    }

    private fun uploadImg(
        imagePath: String,
        imageKey: String,
        token: String,
        uploadResponse: UploadResponse
    ) {
        val uploadManager = UploadManager()
        uploadManager.put(imagePath, imageKey, token, { key, info, response ->
            if (info!!.isOK) {
                // Save the uploaded image's URL as the user's avatar
                NetWokeAgent.postUserAvatar("$IMAGE_HOST_URL$key", object : SimpleJsonResponseHandler() {
                    override fun success() {
                        // The URL is the host prefix followed by the storage key, so key
                        // "avatar_1.jpg" gives IMAGE_HOST_URL + "avatar_1.jpg".
                        uploadResponse.success("$IMAGE_HOST_URL$key")
                    }

                    override fun errNoFailed(r: ErrNoFailedResult?) {
                        super.errNoFailed(r)
                        uploadResponse.error(r!!.errNo, r.errMsg)
                    }

                    // end calls finish after either outcome of posting the avatar, which is why
                    // errNoFailed here does not call finish itself.
                    override fun end() {
                        super.end()
                        uploadResponse.finish()
                    }
                })
            } else {
                // A storage failure reports its status code and error text, then finishes without
                // contacting the avatar endpoint.
                uploadResponse.error(info.statusCode, info.error)
                uploadResponse.finish()
            }
        }, null)
    }

    /**
     * Only success must be implemented; error, finish and state do nothing by default.
     */
    interface UploadResponse{

        fun success(url:String)

        fun error(code:Int,msg:String){

        }

        fun finish(){

        }

        fun state(){

        }
    }
}
