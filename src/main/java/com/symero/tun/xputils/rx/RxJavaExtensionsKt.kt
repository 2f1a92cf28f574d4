/*
 * Provides RxJava helpers for threading, uploading an image file to cloud storage, choosing the
 * lowest-latency server node, and requesting runtime permissions behind an explanatory dialog. The
 * threading helpers run upstream work on the IO scheduler and deliver results on the main thread,
 * and can also dispose the subscription on lifecycle destroy. An upload first asks the backend for
 * upload info keyed by the file's MD5, MIME type and purpose, then PUTs the file to the returned
 * uploadToken URL and emits the returned image URL. Node selection measures every node in parallel
 * and emits the fastest one. The permission flow keeps, in SharedPreferences, the set of
 * permissions ever requested, so it can skip permissions set to "don't ask again".
 */
package com.symero.tun.xputils.rx

import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.SPUtils
import com.stealthcopter.networktools.Ping
import com.symero.tun.common.netwoke.internal.Md5Utils
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.model.AcceleratorInfoData
import com.symero.tun.ui.widget.dialog.PermissionRequestDialog
import com.symero.tun.utils.ToastUtil
import com.belvitec.sharedcommon.model.databean.HttpResult
import com.belvitec.sharedcommon.model.databean.TencentCOSUploadInfo
import com.quaratia.rxandroidextensions.activity.PermissionResult
import com.quaratia.rxandroidextensions.disposeOnDestroy
import com.quaratia.rxandroidextensions.rxRequestPermissions
import inter.Inter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File

/**
 * Passed as the type argument of uploadToTencentCloud and sent to the backend with the upload-info
 * request.
 */
const val TENCENT_CLOUD_UPLOAD_TYPE_AVATAR = 1
const val TENCENT_CLOUD_UPLOAD_TYPE_FEEDBACK = 2

/**
 * Carries the file and its MIME type with the backend reply from the flatMap step into the upload
 * step.
 */
private class UploadInfo(
    val file: File,
    val result: HttpResult<TencentCOSUploadInfo>,
    val mimeType: String
)

private val TAG = RxJavaExtensions::class.qualifiedName

/**
 * Subscribers receive items on the main thread and may touch views directly.
 */
fun <T> Observable<T>.normalContext(): Observable<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * The subscription is disposed when the owner is destroyed, so no callback reaches a destroyed
 * screen.
 */
fun <T> Observable<T>.normalContextAutoDispose(lifecycleOwner: LifecycleOwner): Observable<T> {
    return normalContext().disposeOnDestroy(lifecycleOwner)
}

fun Observable<File>.uploadToTencentCloud(type: Int): Observable<String> {
    val up =  this.flatMap {
        // The MIME type comes from the extension, so "a.png" gives "image/png".
        val mimeType = "image/${it.extension}"
        val md5 = Md5Utils.getFileMD5(it)
        RetrofitHelper.v4Service.getTencentCosUploadUrl(md5, mimeType, type).map { result ->
            UploadInfo(it, result, mimeType)
        }
    }
    return up.map {
        val result = it.result
        val file = it.file
        val mimeType = it.mimeType
        // Falls back to an empty string when data is null, and the check at the end turns that
        // into an error.
        val imageUrl = result.data?.url ?: ""
        if (result.isOk) {
            val type = MediaType.parse("$mimeType; charset=utf-8")
            val body = RequestBody.create(type, file)
            val request = Request.Builder()
                .url(result.data?.uploadToken)
                .put(body)
                .build()
            // execute blocks until the response arrives, on whichever thread delivers the backend
            // reply to this map.
            val response = OkHttpClient().newCall(request).execute()
            if (response.isSuccessful) {
                val responseBody = response.body()?.string() ?: ""
                // A 2xx response counts as success only with an empty body; any body text is
                // treated as an error message.
                if (responseBody.isNullOrEmpty()) {
                    Log.d(TAG, "upload picture successfully")
                } else {
                    Log.e(TAG, "upload picture failed, result: $responseBody")
                    throw RuntimeException("upload picture failed")
                }
            } else {
                Log.e(TAG, "upload picture failed, response: $response")
                throw RuntimeException("upload picture failed")
            }
        } else {
            Log.e(TAG, "get image url failed, message: ${result.msg}")
            // A failed upload-info request only logs and toasts here, and the stream errors below
            // only if imageUrl is empty.
            ToastUtil.shortToast(result.msg)
        }
        // A failed PUT (above) or an empty URL ends the stream with an error.
        if (imageUrl.isNullOrEmpty()) {
            throw RuntimeException("image url can not be empty or null")
        }
        imageUrl
    }
}

/**
 * Emits one node only after the upstream completes; with no nodes, indexing the empty sorted list
 * makes the stream fail with an error.
 */
fun Observable<AcceleratorInfoData.ServerNode>.getBestNode(): Observable<AcceleratorInfoData.ServerNode> {
    return this.flatMap {
        Observable.create<NodeLatency> { emitter ->
            var latency = 0
            // A node with a UDP ping address uses the native UDP ping, and a negative return marks
            // it unreachable, which sorts it last.
            if (it.udpPingIp.isNotEmpty()) {
                latency = Inter.udp_ping(it.udpPingIp).toInt()
                if (latency < 0) {
                    latency = Int.MAX_VALUE
                }
            } else {
                // Otherwise the node is pinged up to 3 times with a 1000 ms timeout each;
                // unreachable nodes get Int.MAX_VALUE.
                val result = Ping.onAddress(it.serverIp).setTimeOutMillis(1000).setTimes(3).doPing()
                if (result.isReachable) {
                    latency = result.timeTaken.toInt()
                } else {
                    latency = Int.MAX_VALUE
                }
            }
            Log.d("RxJavaExtensions", "udp server(${it.serverIp}) latency : $latency")
            emitter.onNext(NodeLatency(it, latency))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
    }.toSortedList { first, second ->
        return@toSortedList first.latency - second.latency
    }.map {
        // Sorting is ascending, so with latencies 35, 12 and MAX_VALUE element 0 is the 12 ms
        // node; the subtraction cannot overflow because every latency lies between 0 and
        // Int.MAX_VALUE.
        it[0].node
    }.toObservable()
}

/**
 * Holds every permission ever requested, which distinguishes "denied before" from "never asked".
 */
private const val SP_KEY_HAS_REQUEST_PERMISSION = "has_request_permission_set"

/**
 * 先弹窗说明用途，再申请尚未授予的权限:
 * 1. 已授予的权限不再申请
 * 2. 曾经申请过且已被设为"不再询问"的权限会被跳过，申请记录保存在SharedPreference中
 * 3. 没有需要申请的权限或用户取消弹窗时，返回拒绝结果，其中只包含已授予的权限
 * @param permissions 需要权限的集合
 */
fun Fragment.rxRequestPermissionWithUsage(permissions: List<String>,
                                          title: String,
                                          usage: String): Observable<PermissionResult> {
    return requireActivity().rxRequestPermissionWithUsage(permissions, title, usage)
}

/**
 * 先弹窗说明用途，再申请尚未授予的权限:
 * 1. 已授予的权限不再申请
 * 2. 曾经申请过且已被设为"不再询问"的权限会被跳过，申请记录保存在SharedPreference中
 * 3. 没有需要申请的权限或用户取消弹窗时，返回拒绝结果，其中只包含已授予的权限
 * @param permissions 需要权限的集合
 */
fun FragmentActivity.rxRequestPermissionWithUsage(permissions: List<String>,
                                   title: String,
                                   usage: String): Observable<PermissionResult> {
    // Copied into a new HashSet so that added entries don't modify the set read from preferences.
    val hasRequestSet = HashSet(SPUtils.getInstance().getStringSet(SP_KEY_HAS_REQUEST_PERMISSION, HashSet()))
    // If the set grows during the loop, new permissions were recorded and must be saved.
    val originSize = hasRequestSet.size
    val reallyRequestList = ArrayList<String>()
    val granted = ArrayList<String>()
    for (p in permissions) {
        if (ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED) {
            granted.add(p)
            continue
        }
        // A permission asked before is requested again only if it isn't set to "don't ask again";
        // a first-time permission is always requested.
        val needRequest = if (hasRequestSet.contains(p)) {
            // 说明之前申请过这个权限但未被授予，检查是否"不再询问"
            !PermissionResult.isDeniedForever(p, this)
        } else {
            // 记录在SP中
            hasRequestSet.add(p)
            true
        }
        if (needRequest) {
            reallyRequestList.add(p)
        }
    }
    // Writes back only when entries were added; this function never removes entries.
    if (originSize != hasRequestSet.size) {
        SPUtils.getInstance().put(SP_KEY_HAS_REQUEST_PERMISSION, hasRequestSet)
    }
    // One grant code per granted name, in the same order.
    val grantedArray = IntArray(granted.size) {
        PackageManager.PERMISSION_GRANTED
    }
    // Lazy, so the denied result is built only on a path that returns it.
    val negativeResult by lazy {
        Observable.just(PermissionResult(PackageManager.PERMISSION_DENIED, granted.toTypedArray(),
            grantedArray))
    }
    // Example: if every permission is granted or set to never ask, no dialog appears and the
    // denied result lists only the granted names.
    if (reallyRequestList.size == 0) {
        return negativeResult
    }
    // The dialog callback reports whether the user agreed: true requests only the remaining
    // permissions, false yields the denied result.
    return Observable.create<Boolean> {
        PermissionRequestDialog(this, title, usage) { result ->
            it.onNext(result)
            it.onComplete()
        }.show()
    }.flatMap {
        if (it) {
            rxRequestPermissions(reallyRequestList.toTypedArray())
        } else {
            negativeResult
        }
    }
}
