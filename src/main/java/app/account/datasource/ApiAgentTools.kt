/*
 * Logs a JSON-described request, sends it through the shared API agent and emits the agent's
 * result once per subscription.
 */
package app.account.datasource

import app.notify.AppLogger
import falconapi.ApiResult
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject

object ApiAgentTools {
    /**
     * Sends the request ({"method","classify","uri","body"}) through the app's API agent; the
     * answer comes back as one ApiResult.
     */
    fun createRequest(func: String, request: JSONObject, needSession: Boolean, isInit: Boolean): Observable<ApiResult> {
        return APIAgentManager.getInstance().getAPIAgentAsync().map { agent ->
            AppLogger.log("API", "$func ${request.optString("method")} ${request.optString("uri")} session=$needSession init=$isInit")
            // Missing keys read as empty strings through optString. Here needSession and isInit
            // only reach the log line.
            agent.request(func, request.optString("method"), request.optString("uri"), request.optString("body"))
        }
    }
}
