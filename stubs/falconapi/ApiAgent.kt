/*
 * Stand-in for the falconapi client library's ApiAgent (not served by any registry). It keeps the
 * device session (the gid the backend gave at registration) and hands each request to the
 * in-process backend replacement, Backend.
 */
package falconapi

import java.security.MessageDigest

class ApiAgent(private val backend: Backend = Backend.shared) {
    private var sessionGid: String = ""

    /** 32 hex characters derived from the app's package file and the device id. */
    fun getFingerPrint(packagePath: String, androidId: String): String {
        val digest = MessageDigest.getInstance("MD5").digest("$packagePath|$androidId".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** Sends one request ({"method","uri","body","classify"}) and remembers the gid it is given. */
    fun request(func: String, method: String, uri: String, body: String): ApiResult {
        val answer = backend.handle(method, uri, body, sessionGid)
        val gid = org.json.JSONObject(answer.second).optString("gid")
        if (gid.isNotEmpty()) sessionGid = gid
        return ApiResult(answer.first.toLong(), answer.second, if (answer.first == 200) "" else func)
    }
}
