/*
 * Value holders for the account calls: what loadAccount sends, and what the load, login, dialog
 * image and log upload answers yield. The first three answer types also keep the raw JSON for
 * fields that are not copied out.
 */
package app.client.android.core.main.data.source

import app.api.model.DialogInfo
import app.client.android.core.main.data.model.Account
import org.json.JSONArray
import org.json.JSONObject

/** What loadAccount sends besides the device: the checked apps, when known. */
class LoadAccountRequestValue(val checkApps: String? = null)

class LoadAccountResponseValue(
    val json: JSONObject,
    val account: Account,
    val dialogImage: String,
    val snihost: JSONArray?,
    val logLevel: String,
    val loginDialog: DialogInfo?,
    val isRemote: Boolean
)

class LoginResponseValue(
    val json: JSONObject,
    val statusCode: Int,
    val account: Account,
    val error: String,
    val loginDialog: DialogInfo?,
    val country: String
) {
    /** The tip the backend gives a first login, shown once on the home page. */
    val loginTip: String = json.optString("login_tip")
}

/**
 * Only the raw answer, for callers to read as needed.
 */
class GetDialogImgResponseValue(val json: JSONObject)

class LogUploadResponseValue(val logLevel: String, val loginDialog: DialogInfo?)
