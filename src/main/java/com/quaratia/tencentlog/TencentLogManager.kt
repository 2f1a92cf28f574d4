/*
 * Hands out one TencentLogWriter per topic from a single shared manager, building each writer from
 * credentials and an area stored in the companion. init must run before the first new topic is
 * requested, because the lateinit fields are read only then.
 */
package com.quaratia.tencentlog

import java.util.HashMap

class TencentLogManager private constructor() {

    companion object {
        val instance: TencentLogManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TencentLogManager()
        }

        private lateinit var secretId: String
        private lateinit var secretKey: String
        private lateinit var area: String
        var isIntranet = false

        /**
         * 初始化参数
         * @param id    腾讯云id
         * @param key   腾讯云key
         * @param area  日志区域
         */
        fun init(id: String, key: String, area: String) {
            secretId = id
            secretKey = key
            this.area = area
        }
    }

    /**
     * Cache keyed by topic, so repeated calls for one topic return the same writer.
     */
    private val writerMap = HashMap<String, TencentLogWriter>()

    /**
     * 获取日志上传工具
     * @param topic 对于topic
     */
    fun getLogWriter(topic: String): TencentLogWriter {
        val writer = writerMap[topic]
        if (null != writer) {
            return writer
        } else {
            // Values are captured here, so a later init or isIntranet change leaves cached writers
            // unchanged.
            val logWriter = TencentLogWriter(secretId, secretKey, topic, area, isIntranet)
            writerMap[topic] = logWriter
            return logWriter
        }
    }
}
