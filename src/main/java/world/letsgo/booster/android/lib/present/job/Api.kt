/*
 * Wraps one backend request for the job classes: it builds the request JSON, sends it through
 * ApiAgentTools and turns a nonzero status into an error.
 */
package world.letsgo.booster.android.lib.present.job

import app.account.datasource.ApiAgentTools
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.exception.UseCaseException

/**
 * One backend call for the jobs: the answer's JSON when its status is 0, else UseCaseException.
 */
internal fun apiCall(func: String, method: String, path: String, body: JSONObject? = null): Observable<JSONObject> {
    // With an API version "v2" and path "lines", the uri becomes "v2/lines".
    val request = JSONObject().put("method", method).put("classify", "general")
        .put("uri", LetsBaseApplication.INSTANCE.getAPIVersion() + "/" + path)
    body?.let { request.put("body", it.toString()) }
    return ApiAgentTools.createRequest(func, request, true, false).map {
        val json = JSONObject(it.body)
        // A missing status reads as 0, so an answer without one passes as success.
        val status = json.optInt("status")
        if (status != 0) throw UseCaseException(status, json.optString("error"), json)
        json
    }
}
