/*
 * Builds a DialogInfo from an answer's dialog object, or null when the answer has none.
 */
package app.api.model

import org.json.JSONObject

/**
 * A dialog the backend asks the app to show: the "dialog" object of an API answer.
 */
class DialogInfo(val title: String, val content: String, val url: String) {
    companion object {
        fun parseFromJson(json: JSONObject): DialogInfo? {
            val dialog = json.optJSONObject("dialog") ?: return null
            // Absent fields become empty strings, not null.
            return DialogInfo(dialog.optString("title"), dialog.optString("content"), dialog.optString("url"))
        }
    }
}
