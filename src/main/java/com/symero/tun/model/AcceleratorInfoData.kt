/*
 * Holds the accelerator setup that fastjson decodes from a JSON reply: a tunnel node's connection
 * and cipher settings, per-game routing lists, a notice with URL replacement pairs, delay hosts,
 * candidate server nodes, a debug flag and a raw client-config string. Nested classes mirror
 * nested JSON objects, and each JSON key reaches its field through its @JSONField name. Every
 * field starts with an empty or zero default, so a missing key leaves that default in place rather
 * than null.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

class AcceleratorInfoData {
    @JSONField(name = "node_config")
    var nodeConfig: NodeConfig = NodeConfig()

    @JSONField(name = "game_config")
    var gameConfig: GameConfig = GameConfig()

    @JSONField(name = "notice_config")
    var noticeConfig: NoticeConfig = NoticeConfig()

    @JSONField(name = "delay")
    var delay: Delay = Delay()

    @SerializedName("node_list")
    @JSONField(name = "node_list")
    var nodeList: List<ServerNode> = emptyList()

    @SerializedName("config")
    @JSONField(name = "config")
    var config: OtherConfig = OtherConfig()

    /**
     * Kept as a raw string; this class does not decode its contents.
     */
    @SerializedName("client_config")
    @JSONField(name = "client_config")
    var clientConfig: String = ""

    /**
     * Port and mtu arrive as strings, not numbers, so any numeric use needs a conversion that
     * copes with the empty default.
     */
    class NodeConfig {
        @JSONField(name = "id")
        var id: String = ""

        @JSONField(name = "serverip")
        var serverip: String = ""

        @JSONField(name = "port")
        var port: String = ""

        @JSONField(name = "password")
        var password: String = ""

        @JSONField(name = "globaldns")
        var globaldns: String = ""

        @JSONField(name = "chinadns")
        var chinadns: String = ""

        @JSONField(name = "mtu")
        var mtu: String = ""

        @JSONField(name = "method")
        var method: String = ""

        @JSONField(name = "obfs")
        var obfs: String = ""

        @JSONField(name = "protocol")
        var protocol: String = ""

        @JSONField(name = "obfsparam")
        var obfsparam: String = ""

        @JSONField(name = "protocolparam")
        var protocolparam: String = ""
    }

    class GameConfig {
        @JSONField(name = "isroute")
        var isroute: String = ""

        /**
         * These lists default to empty, so a reply without them yields no entries rather than
         * null.
         */
        @JSONField(name = "domain")
        var domain: List<String> = emptyList()

        @JSONField(name = "rules")
        var rules: List<String> = emptyList()

        @JSONField(name = "dns")
        var dns: String = ""

        @JSONField(name = "no_proxy")
        var noProxy: List<String> = emptyList()

        @JSONField(name = "proxy")
        var proxy: List<String> = emptyList()

        @JSONField(name = "mode")
        var mode: String = ""

        @JSONField(name = "pkgname")
        var pkgname: String = ""

        /**
         * Unlike pkgname, this holds a list, and it keeps its snake_case Kotlin name.
         */
        @JSONField(name = "ext_pkgname")
        var ext_pkgname: List<String> = emptyList()
    }

    class NoticeConfig {
        @JSONField(name = "title")
        var title: String = ""

        @JSONField(name = "url")
        var url: String = ""

        @JSONField(name = "webview_filter")
        var webviewFilter: WebviewFilter = WebviewFilter()
    }

    class WebviewFilter {
        @JSONField(name = "qt_url")
        var qtUrl: QtUrl = QtUrl()
    }

    /**
     * Fields come in source and target pairs with matching key stems, one pair each for mobile,
     * signup SDK min and analytics.
     */
    class QtUrl {
        @JSONField(name = "source_mobile")
        var sourceMobile: String = ""

        @JSONField(name = "target_mobile")
        var targetMobile: String = ""

        @JSONField(name = "source_signup_sdk_min")
        var sourceSignupSdkMin: String = ""

        @JSONField(name = "target_signup_sdk_min")
        var targetSignupSdkMin: String = ""

        @JSONField(name = "source_analytics")
        var sourceAnalytics: String = ""

        @JSONField(name = "target_analytics")
        var targetAnalytics: String = ""
    }

    class Delay {
        @JSONField(name = "host_ago")
        var hostAgo: String = ""

        @JSONField(name = "host_later")
        var hostLater: String = ""
    }

    /**
     * Absent numeric keys decode to 0, so an id or latency of 0 cannot be told apart from a
     * missing value.
     */
    class ServerNode {
        @SerializedName("id")
        @JSONField(name = "id")
        var id: Int = 0

        @SerializedName("latency")
        @JSONField(name = "latency")
        var latency: Int = 0

        @SerializedName("proxy_mode5port")
        @JSONField(name = "proxy_mode5port")
        var proxyMode5port: Int = 0

        @SerializedName("ping_ip")
        @JSONField(name = "ping_ip")
        var pingIp: String = ""

        @SerializedName("dns2")
        @JSONField(name = "dns2")
        var dns2: String = ""

        @SerializedName("server_ip")
        @JSONField(name = "server_ip")
        var serverIp: String = ""

        @SerializedName("udp_ping_ip")
        @JSONField(name = "udp_ping_ip")
        var udpPingIp: String = ""
    }

    class OtherConfig {
        @SerializedName("debug")
        @JSONField(name = "debug")
        var debug: Boolean = false
    }
}
