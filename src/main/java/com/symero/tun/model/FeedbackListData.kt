/*
 * Holds one page of feedback as parsed by fastjson. The outer object carries four integer counters
 * and a list of Feedback entries. Each Feedback carries its own list of Content entries, and each
 * Content carries image entries. Every field is a var with a non-null default, so a key absent
 * from the JSON leaves 0, an empty string or an empty list in place.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class FeedbackListData : Serializable {
    @JSONField(name = "count")
    var count: Int = 0

    @JSONField(name = "page")
    var page: Int = 0

    @JSONField(name = "size")
    var size: Int = 0

    @JSONField(name = "total")
    var total: Int = 0

    @JSONField(name = "list")
    var list: List<Feedback> = ArrayList()

    class Feedback : Serializable {
        @JSONField(name = "id")
        var id: String = ""

        @JSONField(name = "user_id")
        var userId: String = ""

        @JSONField(name = "issues")
        var issues: String = ""

        @JSONField(name = "type_text")
        var typeText: String = ""

        @JSONField(name = "contact")
        var contact: String = ""

        @JSONField(name = "app_version")
        var appVersion: String = ""

        @JSONField(name = "type")
        var type: String = ""

        @JSONField(name = "ip")
        var ip: String = ""

        @JSONField(name = "mask")
        var mask: String = ""

        @JSONField(name = "status")
        var status: String = ""

        @JSONField(name = "device_type")
        var deviceType: String = ""

        @JSONField(name = "time")
        var time: String = ""

        @JSONField(name = "is_new")
        var isNew: String = ""

        // Resolves to the sibling nested class FeedbackListData.Content, not to a type declared
        // inside Feedback.
        @JSONField(name = "content")
        var content: List<Content> = ArrayList()

    }

    /**
     * Its id, status and user_id keys are typed Int here, while Feedback maps the same key names
     * to String.
     */
    class Content : Serializable {
        @JSONField(name = "feedback_id")
        var feedbackId: Int = 0

        @JSONField(name = "id")
        var id: Int = 0

        @JSONField(name = "status")
        var status: Int = 0

        @JSONField(name = "user_id")
        var userId: Int = 0

        @JSONField(name = "user_type")
        var userType: Int = 0

        @JSONField(name = "content")
        var content: String = ""

        @JSONField(name = "time")
        var time: String = ""

        /**
         * The annotation binds the JSON key img to this differently named property.
         */
        @JSONField(name = "img")
        var imgArray: List<FeedBackRepliedImageData> = ArrayList()

    }
}
