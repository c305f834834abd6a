/*
 * Carries a status text, an int code and a JSON object as an ON_PROXY_DEAL_FAILED message.
 */
package app.messages

import org.json.JSONObject

class ProxyDealFailedMessage(private val status: String,private val code : Int, private val failJson : JSONObject) : EventMessage(MessageType.ON_PROXY_DEAL_FAILED, "") {
    fun getCode(): Int {
        return code
    }

    fun getFailJson(): JSONObject {
        return failJson
    }

    fun getStatus(): String {
        return status
    }
}
