/*
 * Answers device questions for the app: storage capacity, the active network and its generation,
 * and a device identifier. The storage getters measure either the mounted external storage or the
 * data directory, multiplying block size by block count from StatFs. All network checks start from
 * ConnectivityManager's active network info. For mobile connections only, getNetworkType then asks
 * TelephonyManager for the radio type. getNetwork turns that enum into a text label using the
 * application-wide context.
 */
package com.symero.tun.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager

import androidx.core.app.ActivityCompat

import com.symero.tun.App

import java.util.UUID

object CommonUtil {

    const val TAG = "CommonUtil"

    /**
     * 获取SD卡的完整空间大小
     */
    private val sdcardTotalSize: Long
        get() {
            // Returns 0 bytes unless external storage is in the mounted state. The product is
            // computed in Long: for example, 4096-byte blocks × 1,000,000 blocks = 4,096,000,000
            // bytes, which would not fit in an Int.
            if (checkSdCard()) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val totalBlocks = stat.blockCountLong
                return blockSize * totalBlocks
            }
            return 0
        }

    /**
     * 获取SD卡的剩余空间大小
     */
    private val sdcardAvailableSize: Long
        get() {
            if (checkSdCard()) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                // Available blocks are the ones usable by applications, so this is normally
                // smaller than the total computed the same way above.
                val availableBlocks = stat.availableBlocksLong
                return blockSize * availableBlocks
            }
            return 0
        }

    /**
     * 获取手机的完整空间大小
     */
    val phoneTotalSize: Long
        get() {
            // When external storage is mounted, this reports that volume's size instead of the
            // data partition's, so the result depends on mount state at the moment of the call.
            if (!checkSdCard()) {
                val path = Environment.getDataDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val totalBlocks = stat.blockCountLong
                return blockSize * totalBlocks
            } else {
                return sdcardTotalSize
            }
        }

    /**
     * 获取手机当前的可用空间大小
     */
    val phoneAvailableSize: Long
        get() {
            // Makes the same choice as phoneTotalSize: the data directory is measured only when
            // external storage is not mounted.
            if (!checkSdCard()) {
                val path = Environment.getDataDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val availableBlocks = stat.availableBlocksLong
                return blockSize * availableBlocks
            } else {
                return sdcardAvailableSize
            }
        }

    /**
     * 检查网络可用
     */
    fun isNetworkAvailable(context: Context): Boolean {
        // A null result means there is no active network, so this returns false instead of
        // throwing.
        val ni = getNetworkInfo(context)
        return ni != null && ni.isAvailable
    }

    /**
     * 如果返回true表示为wifi
     */
    fun isWifi(context: Context): Boolean {
        val ni = getNetworkInfo(context)
        // Only the type of the active network is compared, not whether it is connected.
        return ni != null && ni.type == ConnectivityManager.TYPE_WIFI
    }


    fun isMobile(context: Context): Boolean {
        val ni = getNetworkInfo(context)
        return ni != null && ni.type == ConnectivityManager.TYPE_MOBILE

    }

    /**
     * 检查sd卡是否存在
     */
    private fun checkSdCard(): Boolean {
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated the same as no card.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 得到设备的唯一标识，没有读取手机状态权限时返回空字符串
     */
    @JvmStatic
    fun getUniqueID(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Without READ_PHONE_STATE, the empty string is returned before any identifier is read, so
        // callers must handle an empty ID.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }

        // Concatenating with "" turns a null result into the text "null", so hashCode is never
        // called on null.
        val tmDevice = "" + tm.getDeviceId()
        val tmSerial = "" + tm.getSimSerialNumber()
        // The ANDROID_ID hash becomes the most significant 64 bits of the UUID.
        val androidId = ("" + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID)).hashCode().toLong()
        // The device-ID hash is shifted into the upper 32 bits and OR'd with the serial hash
        // widened to Long. The result forms the UUID's least significant bits, so the same three
        // inputs always give the same string.
        val deviceId = (tmDevice.hashCode().toLong() shl 32) or tmSerial.hashCode().toLong()
        return UUID(androidId, deviceId).toString()
    }

    fun getTelephonyManager(context: Context): TelephonyManager {
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    }

    /**
     * 通过ConnectivityManager获取当前连接网络类型type
     *
     * @return int值
     */
    fun getConnectedTypeINT(context: Context): Int {
        val info = getNetworkInfo(context)
        // Returns -1 when there is no active network; getNetworkType maps that to UN_KNOWN through
        // its else branch.
        return if (info != null) {
            info.type
        } else -1
    }

    /**
     * 通过TelephonyManager获取当前通讯网络类型type
     *
     * @return int值
     */
    fun getTelNetworkTypeINT(context: Context): Int {
        // Returns a TelephonyManager NETWORK_TYPE constant. getNetworkType reads it only after the
        // active connection is a mobile type.
        return getTelephonyManager(context).networkType
    }

    /**
     * Each kind carries an integer code: -1 for unknown and 1 to 4 for the others.
     */
    enum class NetWorkType private constructor(var value: Int) {
        UN_KNOWN(-1),
        WIFI(1),
        /**
         * 2G网络
         */
        NET_2_G(2),
        /**
         * 3G网络
         */
        NET_3_G(3),
        /**
         * 4G网络
         */
        NET_4_G(4)

    }

    /**
     * Every enum constant has a label here, so the initial empty string is always replaced.
     */
    fun getNetwork(): String {
            var network = ""
            val netType = getNetworkType(App.app)
            when (netType) {
                NetWorkType.WIFI -> network = "WIFI"
                NetWorkType.NET_2_G -> network = "2G"
                NetWorkType.NET_3_G -> network = "3G"
                NetWorkType.NET_4_G -> network = "4G"
                NetWorkType.UN_KNOWN -> network = "UN_KNOWN"
            }
            return network
        }

    fun getNetworkType(context: Context): NetWorkType {
        var netWorkType = NetWorkType.UN_KNOWN
        val type = getConnectedTypeINT(context)
        when (type) {
            // Mobile connection types fall through this when with an empty branch, so the radio
            // generation is resolved below. Wi-Fi returns at once, and any other type, including
            // -1, returns UN_KNOWN.
            ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_MMS, ConnectivityManager.TYPE_MOBILE_SUPL, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI -> {
            }
            ConnectivityManager.TYPE_WIFI -> {
                netWorkType = NetWorkType.WIFI
                return netWorkType
            }
            else -> return NetWorkType.UN_KNOWN
        }

        val networkType = getTelNetworkTypeINT(context)
        when (networkType) {
            // Radio types are grouped by generation. For example, a mobile connection on
            // NETWORK_TYPE_HSPA gives NET_3_G and one on NETWORK_TYPE_LTE gives NET_4_G; any type
            // not listed gives UN_KNOWN.
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN -> netWorkType = NetWorkType.NET_2_G
            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_B -> netWorkType = NetWorkType.NET_3_G
            TelephonyManager.NETWORK_TYPE_LTE -> netWorkType = NetWorkType.NET_4_G
            else -> netWorkType = NetWorkType.UN_KNOWN
        }
        return netWorkType
    }

    private fun getNetworkInfo(context: Context): NetworkInfo? {
        val conManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This may be null when nothing is connected, and every caller in this object checks for
        // that.
        return conManager.activeNetworkInfo
    }
}
