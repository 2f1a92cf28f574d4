/*
 * Runs a background polling job under the AbsWorkService lifecycle that regularly reports the
 * current connection log. startWork subscribes to a three-second interval and keeps the
 * subscription in the companion's static sDisposable. Every 40th tick parses the connection log
 * from DataStore and passes the mode, protocol, IP, port and server id to TencentLogUtils.
 * isWorkRunning reads that shared subscription. stopService sets the static stop flag, disposes
 * the subscription and cancels scheduled jobs, so shouldStopService then returns true.
 */
package com.symero.tun.bg

import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.xdandroid.hellodaemon.AbsWorkService
import com.symero.tun.core.DataStore
import com.symero.tun.utils.TencentLogUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class TraceServiceImpl : AbsWorkService() {

    //是否 任务完成, 不再需要服务运行?
    companion object {
        /**
         * Static and shared by all instances; this class sets it to true but never resets it to
         * false.
         */
        var sShouldStopService = false
        var sDisposable: Disposable? = null

        fun stopService() {
            println("取消任务========")
            //我们现在不再需要服务运行了, 将标志位置为 true
            sShouldStopService = true
            //取消对任务的订阅
            if (sDisposable != null) sDisposable!!.dispose()
            //取消 Job / Alarm / Subscription
            cancelJobAlarmSub()
        }
    }

    //执行任务
    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
        println("检查磁盘中是否有上次销毁时保存的数据")
        // 每隔 3 秒计数一次
        sDisposable = Observable
            .interval(3, TimeUnit.SECONDS) //无限轮询, 准备开始咯.
            .doOnDispose { }
            .subscribe { aLong: Long ->
                //每 40*3秒 上报一次连接日志
                if (aLong > 0 && aLong % (40) == 0L) {
                    updateConnectInfoLog()
                }
            }
    }

    //任务是否正在运行?
    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean {
        //若还没有取消订阅, 就说明任务仍在运行.
        return sDisposable.let { it != null && !it.isDisposed }
    }
    //是否应该停止服务?
    override fun shouldStopService(intent: Intent?, flags: Int, startId: Int): Boolean {
        return sShouldStopService
    }
    //停止任务
    override fun stopWork(intent: Intent?, flags: Int, startId: Int) {
        stopService()
    }

    private var numberPing: Int = 0
    private var pingAvrTemp: Long = 0
    private var pingMaxTemp: Long = 0
    private var pingMinTemp: Long = 5000
    private var pingSumTemp: Long = 0
    private var pingString: String = ""
    private var loseString: String = ""

    override fun onBind(intent: Intent?, alwaysNull: Void?): IBinder? {
        return null
    }

    override fun onServiceKilled(rootIntent: Intent?) {
    }

    /**
     * 上报连接日志
     */
    private fun updateConnectInfoLog(){
        val game_id = DataStore.xmgameidLog
        val server_Id = DataStore.bestServerNodeId
        val logStr = DataStore.xmtraceconnectlog
        val mode = DataStore.xmSSModel
        println("postConnectLog params========game_id:$game_id ; server_id: $server_Id"
                + ";connect_log$logStr;mode:$mode");
        val regex = Regex("([tcudp]{3})\\://([\\d|\\.]+)\\:(\\d+)") // tcp://203.0.113.1:8769 匹配到tcp模式，ip，端口

        // If nothing in the log matches, it logs an error and skips the report for this tick only;
        // the next report is still attempted on schedule.
        val match = regex.find(logStr) ?: run {
            Log.e(TraceServiceImpl::class.simpleName,"match connect log failed")
            return
        }
        val net_type = match.groups[1]!!.value.uppercase() // 网络类型
        val ip = match.groups[2]!!.value // ip
        val port = match.groups[3]!!.value // 端口
        TencentLogUtils.logUdpAndTcp(mode,net_type, ip, port, server_Id)

    }



}
