/*
 * Collects a feedback submission: the user picks feedback types, writes a description and a
 * contact, and attaches up to three gallery images. Feedback types are shown from a local cache
 * through FeedbackTypeAction and refreshed from the network in initRequest. On commit the form is
 * checked, attached images are compressed, uploaded and joined with commas, and replyFeedback
 * posts everything through NetWokeAgent, closing the screen on success. The loading overlay shown
 * at upload start is hidden either in the upload error handler or in the post's end callback.
 */
package com.symero.tun.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.qiniu.android.storage.UploadManager
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.JsonArrayResponseHandler
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.utils.FileUtil
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.FeedbackTypeDataLite
import com.symero.tun.modelaction.FeedbackTypeAction
import com.symero.tun.ui.adapter.CommitFeedbackImageAdapter
import com.symero.tun.ui.adapter.CommitFeedbackTypeAdapter
import com.symero.tun.ui.widget.AutoLineFeedLayoutManager
import com.symero.tun.utils.ToastUtil
import com.symero.tun.xputils.rx.normalContextAutoDispose
import com.symero.tun.xputils.rx.rxRequestPermissionWithUsage
import com.symero.tun.xputils.rx.uploadToTencentCloud
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_commit_feedback.*
import top.zibin.luban.Luban
import java.io.File
import java.security.MessageDigest

class CommitFeedbackActivity : BaseNavbarActivity() {

    /**
     * Tag used when logging a failed image upload.
     */
    private val TAG: String? = CommitFeedbackActivity::class.qualifiedName

    /**
     * Request code passed to the gallery picker and matched again in onActivityResult.
     */
    private val RESULT_LOAD_IMAGE = 20000

    private var feedbackTypeAdapter: CommitFeedbackTypeAdapter? = null
    private var feedbackImageAdapter: CommitFeedbackImageAdapter? = null

    /**
     * Types on screen; it stays empty when nothing was cached, which is how initRequest knows to
     * show the network result.
     */
    private var feedbackTypes: List<FeedbackTypeDataLite> = ArrayList()

    /**
     * Filled with uploaded image URLs by uploadImg and cleared when the post fails, so a retry
     * does not append to stale entries.
     */
    private var feedbackImages: MutableList<String> = ArrayList()
    private val mLoadingUtils: LoadingUtils = LoadingUtils()

    companion object {

        // Starts this screen from any context with a plain intent and no extras.
        fun toCommitFeedbackActivity(context: Context) {
            val intent = Intent(context, CommitFeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun nabBarTitle(): String = resources.getString(R.string.btn_help_feedback)

    override fun initChildView(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        initTypeRecyclerView()

        initImageRecyclerView()

        btn_commit.setOnClickListener {
            commit()
        }
    }

    private fun initTypeRecyclerView() {

        feedbackTypeAdapter = CommitFeedbackTypeAdapter(R.layout.item_feedback_type_select, ArrayList())

        rv_type.layoutManager = AutoLineFeedLayoutManager()
        rv_type.adapter = feedbackTypeAdapter

        // Cached types are shown at once; without a cache the list stays empty until initRequest's
        // response arrives.
        if (FeedbackTypeAction.isNotEmpty()) {
            feedbackTypes = FeedbackTypeAction.findAll()
            feedbackTypeAdapter?.setNewInstance(feedbackTypes.toMutableList())
            feedbackTypeAdapter?.notifyDataSetChanged()
        }
    }

    private fun initImageRecyclerView() {
        iv_add.setOnClickListener {
            // Permission is requested on every tap; the picker opens only when the grant list is
            // non-empty, otherwise a toast asks the user to enable storage access.
            rxRequestPermissionWithUsage(
                    listOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    resources.getString(R.string.feedback_permission_title),
                    String.format(resources.getString(R.string.feedback_permission_usage), this.packageManager.getApplicationLabel(this.applicationInfo).toString())
            ).subscribe { result ->
                if (result.grantPermissionList.isNotEmpty()) {
                    choosePhoto()
                } else {
                    ToastUtils.showShort("获取存储空间权限失败,请开启存储空间权限后方能正常使用")
                }
            }
        }

        feedbackImageAdapter = CommitFeedbackImageAdapter(R.layout.item_feedback_img, ArrayList())
        rv_images.layoutManager = AutoLineFeedLayoutManager()
        rv_images.adapter = feedbackImageAdapter
        feedbackImageAdapter?.setNewInstance(ArrayList())
        feedbackImageAdapter?.addChildClickViewIds(R.id.iv_del)
        // Only the delete icon is registered as a child click target, so this handler removes the
        // tapped image.
        feedbackImageAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_del) {
                feedbackImageAdapter?.removeAt(position)
                // Keeps the three-image cap: deleting one of three leaves 2, so the add button
                // reappears.
                if (feedbackImageAdapter!!.data.size < 3) {
                    iv_add.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun choosePhoto() {
        // ACTION_PICK on the external images URI limits the picker to gallery images.
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, RESULT_LOAD_IMAGE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only delegates to the base class; permission results are handled by the rx request
        // above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks or results for other request codes are ignored.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val selectedImage: Uri = data.data!!
            val imagePath = FileUtil.getFilePathByUri(this, selectedImage)!!
            // An empty resolved path adds nothing to the list.
            if (imagePath.isNotEmpty()) {
                feedbackImageAdapter?.addData(imagePath)
                // After the third image the add button hides, so the list cannot grow past 3.
                if (feedbackImageAdapter!!.data.size == 3) {
                    iv_add.visibility = View.GONE
                }
            }
        }
    }

    override fun initRequest() {
        super.initRequest()
        NetWokeAgent.postFeedbackType(object : JsonArrayResponseHandler<FeedbackTypeDataLite>() {
            override fun success(response: ArrayList<FeedbackTypeDataLite>) {
                // If cached types are already on screen, the response only refreshes the cache for
                // the next visit; otherwise it is cached and shown now.
                if (feedbackTypes.isEmpty()) {
                    feedbackTypes = response

                    FeedbackTypeAction.saveNewData(feedbackTypes)
                    feedbackTypeAdapter?.setNewInstance(feedbackTypes.toMutableList())
                    feedbackTypeAdapter?.notifyDataSetChanged()
                } else {
                    FeedbackTypeAction.saveNewData(response)
                }
            }
        })
    }


    override fun getChlidLayoutId(): Int = R.layout.activity_commit_feedback

    private fun commit() {
        val describe = et_describe.text.toString()
        val contact = et_phone.text.toString()
        // Checks run in order type, description, contact; the first failure shows a toast and
        // stops before any upload.
        if (feedbackTypeAdapter?.checkedMap?.isEmpty()!!) {
            ToastUtil.shortToast("请选择您反馈类型")
            return
        }
        if (TextUtils.isEmpty(describe)) {
            ToastUtil.shortToast("请填写您的意见!")
            return
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.shortToast("请填写您的联系方式!")
            return
        }

        // With no images the feedback is posted at once with an empty image string.
        if (feedbackImageAdapter!!.data.size > 0) {
            uploadImageToTencentCloud(feedbackImageAdapter!!.data)
        } else {
            replyFeedback("")
        }
    }

    private fun uploadImageToTencentCloud(pathList: List<String>) {

        // The whole path list is compressed by Luban in one step, then split into single files for
        // uploadToTencentCloud; the upload results are gathered into one list and joined with
        // commas before posting.
        Observable.just(pathList)
                .map { path ->
                    Luban.with(this).load(path).ignoreBy(1024).get()
                }
                .flatMap { t: List<File> -> Observable.fromIterable(t) }
                .uploadToTencentCloud(2)
                .toList().toObservable()
                .map { it.joinToString(",") }
                .normalContextAutoDispose(this)
                .doOnSubscribe {
                    // Overlay shows when the chain is subscribed and stays up through
                    // replyFeedback, whose end callback hides it.
                    mLoadingUtils.showLoading(cl_content, R.color.transparency_80)
                }
                .subscribe({ list ->
                    replyFeedback(list)
                }, { throwable ->
                    Log.e(TAG, "upload feedback image failed", throwable)
                    // On an upload error nothing is posted; only the overlay is removed so the
                    // user can try again.
                    mLoadingUtils.hideLoading()
                })
    }

    @Deprecated(level = DeprecationLevel.ERROR, message = "not use any more", replaceWith = ReplaceWith("uploadImageToTencentCloud"))
    private fun uploadImg(token: String) {
        val upLoadManager = UploadManager()
        for (path in feedbackImageAdapter!!.data) {
            // Each object key is "android/feedback-" plus the MD5 of the current millisecond time
            // plus the file's extension, for example ".jpg".
            upLoadManager.put(path, "android/feedback-" + md5(System.currentTimeMillis().toString()) + getExtensionName(path),
                    token, { key, info, response ->
                if (info.isOK) {
                    feedbackImages.add("http://static.cdn.example/${key}")
                    // Callbacks arrive one per file; posting waits until the URL count equals the
                    // number of attached images.
                    if (feedbackImages.size == feedbackImageAdapter!!.data.size) {
                        val a = StringBuffer()
                        for (s in feedbackImages) {
                            a.append(s + ",")
                        }

                        // dropLast(1) strips the trailing comma, so "a,b," becomes "a,b".
                        replyFeedback(a.toString().dropLast(1))
                        LogUtils.d("【 ImageJson = ${a.toString().dropLast(1)}】")
                    }
                } else {
                    mLoadingUtils.hideLoading()
                }
            }, null)
        }
    }

    private fun replyFeedback(images: String) {

        val typeIds = feedbackTypeAdapter?.checkedMap?.values
        var typeId = 0
        // The labelled run lets return@ft leave forEach after the first checked value, so only one
        // type id is sent; with none checked it stays 0.
        run ft@ {
            typeIds?.forEach {

                typeId = it.toInt()
                return@ft
            }
        }
        val describe = et_describe.text.toString()
        val contact = et_phone.text.toString()
        NetWokeAgent.postAddFeedback(typeId, describe, contact, images, object : SimpleJsonResponseHandler() {
            override fun success() {
                ToastUtil.shortToast("提交成功")
                finish()
            }

            override fun failed(r: FailedResult?) {
                super.failed(r)
                // Clears collected URLs so a later attempt rebuilds the list.
                feedbackImages.clear()

            }

            override fun end() {
                super.end()
                // Runs after success or failure, so the overlay never stays up once the post
                // finishes.
                mLoadingUtils.hideLoading()
            }
        })
    }

    /**
     * 计算字符串的MD5十六进制值
     * @param from String
     * @return String
     */
    private fun md5(from: String): String {
        // Empty input returns "" without hashing.
        if (TextUtils.isEmpty(from)) {
            return ""
        }
        try {
            val instance: MessageDigest = MessageDigest.getInstance("MD5")
            val digest: ByteArray = instance.digest(from.toByteArray(Charsets.UTF_8))
            val sb: StringBuilder = StringBuilder()
            for (b in digest) {
                // Masking with 0xff turns a negative byte into 0–255, e.g. -1 becomes 255 giving
                // "ff"; 10 gives "a", padded to "0a", so 16 digest bytes always yield 32 hex
                // characters.
                val i: Int = b.toInt() and 0xff
                var hexString = Integer.toHexString(i)
                if (hexString.length == 1) {
                    hexString = "0" + hexString
                }
                sb.append(hexString)
            }
            return sb.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""

    }

    /**
     * 获取文件后缀名
     * @param filename String
     * @return String?
     */
    private fun getExtensionName(filename: String?): String? {
        if (filename != null && filename.isNotEmpty()) {
            val dot: Int = filename.lastIndexOf('.')
            // The dot must exist and not be last: "photo.jpg" gives ".jpg", while "photo." or a
            // name with no dot falls through and returns the whole name.
            if (dot > -1 && dot < filename.length - 1) {
                return filename.substring(dot)
            }
        }
        return filename
    }
}
