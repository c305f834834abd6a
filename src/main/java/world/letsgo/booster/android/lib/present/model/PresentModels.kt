/*
 * Plain data classes the pages show: the account, a notification and a selectable line.
 */
package world.letsgo.booster.android.lib.present.model

import org.json.JSONObject

/** The account as the pages show it. */
class UserInfo(val gid: Long, val account: String?)

/** One notification of the notification centre. */
class NotifyItem(
    val number: String,
    val notifyType: String,
    val title: String,
    val content: String,
    val btnText: String?,
    val url: String?,
    val isUrgent: Boolean,
    var isRead: Boolean
) {
    companion object {
        /**
         * Missing keys become empty strings and false, so btnText and url are never null here, and
         * an item is unread unless "read" is true.
         */
        fun fromJson(json: JSONObject) = NotifyItem(
            json.optString("number"), json.optString("type"), json.optString("title"),
            json.optString("content"), json.optString("btn_text"), json.optString("url"),
            json.optBoolean("urgency"), json.optBoolean("read")
        )
    }
}

/** One line (server area) the user can choose. */
class LineItem(val area: String, val name: String)
