/*
 * Sends certification details through NetWokeAgent and turns the asynchronous reply into two
 * LiveData values for the activity. The countdown is posted before the boolean result on each path
 * that posts both, and the activity observes the result. A failure posts values only when its
 * payload carries a count_down field.
 */
package com.symero.tun.ui.mvvm.certification

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.symero.tun.App
import com.symero.tun.common.netwoke.responsehandler.AmbJsonResponseHandler
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.CertificationData

import org.json.JSONObject

class CertificationViewModel: ViewModel() {

    private val TAG = App.app.packageName + "." + CertificationViewModel::class.java.toString()

    //实名认证结果
    val certificationResultData = MutableLiveData<Boolean>()
    /**
     * Filled from either the success body or the error payload of the failure path.
     */
    val countDownData = MutableLiveData<Int>()

    /**
     * 提交实名认证信息
     * @param name 姓名
     * @param id 身份证号
     */
    fun requestSubmitCertification(name: String, id: String) {

        NetWokeAgent.postCertification(name, id, object: AmbJsonResponseHandler<CertificationData>(){
            override fun success(response: CertificationData?) {

                val result = (response == null)
                response?.let {
                    // A null response posts no countdown, so any earlier value stays.
                    countDownData.postValue(it.countDown)
                }
                certificationResultData.postValue(result)
            }

            override fun failed(r: FailedResult?) {
                super.failed(r)
                Log.e("ResponseHandler", "post certification info failed")

                if (r is ErrNoFailedResult) {

                    r.data?.let {

                        // The raw text is checked for the key before parsing; JSONObject or getInt
                        // still throws if the text isn't valid JSON or the value isn't an int.
                        if (it.contains("count_down")) {

                            val countDown = JSONObject(it).getInt("count_down")

                            countDownData.postValue(countDown)
                            // Other failures post nothing, so no dialog appears.
                            certificationResultData.postValue(false)

                        }

                    }

                }
            }

        })

    }

}
