/*
 * Draws a live latency chart with two curves, refreshed every half second: local latency from a
 * ping to a gateway address, and server latency from a TCP ping to a fixed host and port.
 * initViews sets the chart up, then starts an Rx interval. Each tick makes sure both data sets
 * exist, measures off the main thread, and appends the results on the UI thread. The subscription
 * is kept in sDisposable and disposed in onDestroy, so ticks stop when the screen goes away.
 */
package com.symero.tun.ui.activity

import android.graphics.Color
import android.os.Bundle

import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.stealthcopter.networktools.IPTools
import com.stealthcopter.networktools.Ping
import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.utils.TcpingUtil
import com.symero.tun.utils.UseNetIP

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_zhexian.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TestZheXianActivity : RxBaseActivity() {
    /**
     * 丢包数量
     */
    private var numberLose: Int = 0

    override fun initToolBar() {

    }

    override fun getLayoutId(): Int = R.layout.activity_zhexian

    /**
     * 实时延迟的集合
     */
    private val mEntriesLocal = ArrayList<Entry>()

    private val mEntriesServer = java.util.ArrayList<Entry>()


    override fun initViews(savedInstanceState: Bundle?) {
        this.linechart.description.isEnabled = false
        this.linechart.setTouchEnabled(false)
        val leftAxis = this.linechart.axisLeft
        //网格线绘制为虚线
        leftAxis.enableGridDashedLine(10.0f, 10.0f, 0.0f)
        this.linechart.axisRight.isEnabled = false
        val xAxis = this.linechart.xAxis
        xAxis.setDrawAxisLine(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        //虚线
        xAxis.enableGridDashedLine(10.0f, 10.0f, 0.0f)
        //无数据时提示文字的颜色
        this.linechart.setNoDataTextColor(R.color.text_black)
        this.linechart.animateY(2000)

        val l = this.linechart.axisLeft
        l.textColor = ColorTemplate.getHoloBlue()
        // The left axis is fixed from 0 to 400, so larger latencies are drawn off the top of the
        // chart.
        l.axisMaximum = 400f
        l.axisMinimum = 0f
        //显示网格线
        l.setDrawGridLines(true)

        l.setGranularityEnabled(true)

        val xl = this.linechart.xAxis
        xl.isEnabled = false

        this.linechart.axisLeft.setDrawAxisLine(false)

        // add data
        val data = LineData()
        data.setValueTextColor(Color.WHITE)

        // A dashed line at 200 on the left axis, with an empty label.
        val limitLine = LimitLine(200f, "")
        limitLine.lineWidth = 4f
        limitLine.enableDashedLine(10f, 10f, 0f)
        limitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        limitLine.textSize = 10f

        //向leftAxis添加限制线
        leftAxis.addLimitLine(limitLine)

        // The ticks read this same LineData back through linechart.getData(), so it must be set
        // before the interval starts.
        this.linechart.data = data
        // Each tick starts a new async measurement. Ticks do not wait for the previous one to
        // finish, so several can overlap.
        this.sDisposable = Observable.interval(500,  TimeUnit.MILLISECONDS)
                .doOnDispose { }
                .subscribe {
                    // Starts from the device's own IPv4 address and switches to the gateway when
                    // UseNetIP.isIP accepts getGateWay(); if neither is found it stays "".
                    var gatewayip = "";
                    var localHostIp = IPTools.getLocalIPv4Address()
                    if (localHostIp != null) {
                        gatewayip = localHostIp.hostAddress
                    }
                    if (UseNetIP.isIP(UseNetIP.getGateWay())) {
                        gatewayip = UseNetIP.getGateWay()
                    }
                    val data = this.linechart.getData() as LineData
                    //本地延迟曲线
                    var set = data.getDataSetByIndex(0)
                    if (set == null) {
                        set = createSet();
                        data.addDataSet(set);
                    }

                    //服务器延迟曲线
                    var set1 = data.getDataSetByIndex(1)
                    if (set1 == null) {
                        set1 = createSet1()
                        data.addDataSet(set1)
                    }

                    doAsync {
                        //获取延迟
                        val pingRes = Ping.onAddress(gatewayip).setTimeOutMillis(50).setTimes(1).doPing()
                        //从服务器ping时延
                        val pingPackage = TcpingUtil.tcpingInt("203.0.113.10",8888)

                        uiThread {
                            // The server point goes into set 1, with the local set's current size
                            // as its x. On the first tick, both sets are empty, so this adds x=0
                            // to set 1.
                            data.addEntry(Entry(set.entryCount.toFloat(), pingPackage.pingTime.toFloat()), 1)
                            // Keeps the text before the first '/' and rounds it to two decimals,
                            // e.g. "12.345/..." becomes 12.35. A ping without a numeric result
                            // adds no local point.
                            val local = pingRes.result?.split("/")?.get(0)?.toFloatOrNull()
                            if (local != null) {
                                val s = String.format(Locale.ROOT, "%.2f", local)
                                // Subtracting one lines the local point up with the server point
                                // added just above. On the first tick, set 1 now holds 1 entry, so
                                // the local point also lands at x=0.
                                data.addEntry(Entry(set1.entryCount.toFloat() - 1, s.toFloat()), 0)
                            }

                            data.notifyDataChanged()
                            this@TestZheXianActivity.linechart.notifyDataSetChanged()
                            // Shows at most 20 x units and scrolls to the total entry count of
                            // both sets, so the newest points stay in view.
                            this@TestZheXianActivity.linechart.setVisibleXRangeMaximum(20f)
                            this@TestZheXianActivity.linechart.moveViewToX(data.entryCount.toFloat())
                        }
                    }

                }

    }
    /**
     * Holds the interval subscription from initViews; it stays null until then.
     */
    var sDisposable: Disposable?=null

    override fun onDestroy() {
        super.onDestroy()
        sDisposable?.dispose()
    }
    private var corrX = 1


    /**
     * Builds the local-latency curve as a blue line with no point values or circles. It also turns
     * off the chart legend.
     */
    private fun createSet(): LineDataSet {
        val set = LineDataSet(null, null)
        set.color = Color.parseColor("#5E97FF")
        set.setDrawValues(false)
        set.setDrawCircles(false)
        val mLegend = this.linechart.getLegend()
        mLegend.isEnabled = false
        return set
    }

    /**
     * Builds the server-latency curve in cyan. Circles are not drawn, so the circle color has no
     * visible effect.
     */
    private fun createSet1(): LineDataSet {
        val set = LineDataSet(null, null)
        //数据线的颜色
        set.color = Color.parseColor("#00FFFF")
        //顶点描边色
        set.setCircleColor(Color.WHITE)
        //顶点之间的数值
        set.setDrawValues(false)
        set.setDrawCircles(false)
        val mLegend = this.linechart.getLegend()
        mLegend.isEnabled = false
        return set
    }

}
