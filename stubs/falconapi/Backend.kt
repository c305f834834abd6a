/*
 * In-process replacement for the app's backend (which cannot be had here). It does the work the app's
 * requests ask for: device registration and accounts, dialog images, log uploads, lines,
 * notifications with their read state, the update check and the ad config. Answers are JSON with
 * "status" 0 on success, or a non-zero "status" and an "error".
 */
package falconapi

import org.json.JSONArray
import org.json.JSONObject

class Backend {
    class Device(val gid: Long, val rid: Long, val clientId: String, var country: String) {
        /** When the device registered, in seconds since the epoch. */
        val registerTime = System.currentTimeMillis() / 1000
        var logLevel = "normal"
        var pushToken = ""
        /** What the account answer says of the device, e.g. {"tester":true,"tester_end":...}. */
        var deviceMsg = JSONObject().put("tester", false)
        val logs = ArrayList<String>()
        val readNotifies = HashSet<String>()
    }

    private val devicesByClient = LinkedHashMap<String, Device>()
    private var nextGid = 1000001L

    /** Dialog images by key (type, bytes, link); the backend's own content. */
    val dialogImages = HashMap<String, Triple<String, ByteArray, String>>()
    /** The lines offered: areas that the tunnel's node list serves. */
    val lines = listOf("in" to "India", "sg" to "Singapore")
    /** The tip a newly registered device gets with its first login. */
    var loginTip = "Welcome! Tap Connect to start."
    val notifies = listOf(
        JSONObject().put("number", "n1").put("type", "normal").put("title", "Welcome").put("content", "Welcome aboard").put("urgency", false),
        JSONObject().put("number", "n2").put("type", "discounts").put("title", "Offer").put("content", "Faster lines this week").put("urgency", true)
    )
    var latestVersion = JSONObject().put("version", "1.0.0").put("title", "Update").put("desc", "Latest version").put("url", "").put("md5", "").put("size", 0)
    var adUnits = JSONObject().put("MAIN_DOWN", "banner-main-down").put("MAIN_DOWN_LINKED", "banner-main-down-linked")

    @Synchronized
    fun handle(method: String, uri: String, body: String, sessionGid: String): Pair<Int, String> {
        val request = if (body.isEmpty()) JSONObject() else JSONObject(body)
        val path = uri.substringAfter('/', uri)
        if (method == "POST" && path == "device") return 200 to register(request).toString()
        val device = devicesByClient.values.firstOrNull { it.gid.toString() == sessionGid }
            ?: return 200 to error(2001, "device not registered").toString()
        val answer = when {
            method == "PATCH" && path == "device" -> account(device, request)
            method == "GET" && path.startsWith("app/dialog/") -> dialogImage(path.removePrefix("app/dialog/"))
            method == "POST" && path == "app/log" -> {
                device.logs.add(request.optString("log"))
                ok().put("log_level", device.logLevel)
            }
            method == "GET" && path == "lines" -> ok().put("list", JSONArray(lines.map { JSONObject().put("area", it.first).put("name", it.second) }))
            method == "GET" && path == "notifies" -> ok().put("list", JSONArray(notifies.map { JSONObject(it.toString()).put("read", it.optString("number") in device.readNotifies) }))
            method == "POST" && path.startsWith("notifies/") -> {
                device.readNotifies.add(path.removePrefix("notifies/").removeSuffix("/read"))
                ok().put("unread", notifies.count { it.optString("number") !in device.readNotifies })
            }
            method == "POST" && path == "app/version" ->
                if (isNewer(latestVersion.optString("version"), request.optString("version"))) ok().put("info", latestVersion)
                else error(304, "already the latest version")
            method == "GET" && path == "ads/config" -> ok().put("admob", adUnits)
            else -> error(404, "no such endpoint: $method $uri")
        }
        return 200 to answer.toString()
    }

    private fun isNewer(remote: String, local: String): Boolean {
        val r = remote.split('.').map { it.toIntOrNull() ?: 0 }
        val l = local.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(r.size, l.size)).map { r.getOrElse(it) { 0 } - l.getOrElse(it) { 0 } }.firstOrNull { it != 0 }?.let { it > 0 } ?: false
    }

    /** The node reports the link API received. */
    val nodeReports = ArrayList<String>()
    private var http: com.sun.net.httpserver.HttpServer? = null

    /** Serves the link API (POST <base>/node/change) over HTTP on this machine's loopback port. */
    @Synchronized
    fun serveHttp(port: Int) {
        if (http != null) return
        http = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val answer = if (exchange.requestMethod == "POST" && exchange.requestURI.path.endsWith("/node/change")) {
                    synchronized(this@Backend) { nodeReports.add(JSONObject(body).optString("node")) }
                    ok()
                } else {
                    error(404, "no such endpoint")
                }
                val bytes = answer.toString().toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    fun device(clientId: String): Device? = devicesByClient[clientId]

    private fun register(request: JSONObject): JSONObject {
        val clientId = request.optString("client_id")
        if (clientId.isEmpty()) return error(1001, "client_id is required")
        val known = devicesByClient[clientId]
        val device = known ?: Device(nextGid, nextGid * 2 + 1, clientId, "us").also {
            nextGid++
            devicesByClient[clientId] = it
        }
        return deviceJson(device).put("status", if (known == null) 0 else 1).put("error", "")
            .put("country", device.country).put("login_tip", if (known == null) loginTip else "")
    }

    private fun account(device: Device, request: JSONObject): JSONObject {
        request.optString("country").takeIf { it.isNotEmpty() }?.let { device.country = it }
        device.pushToken = request.optString("push_token")
        return deviceJson(device).put("status", 0)
            .put("domain", JSONObject().put("help", "support@localhost").put("snihost", JSONArray()))
            .put("log_level", device.logLevel)
            .put("dialog_image", dialogImages.keys.firstOrNull() ?: "")
            .put("device_msg", device.deviceMsg)
    }

    private fun dialogImage(key: String): JSONObject {
        val image = dialogImages[key] ?: return error(404, "no dialog image $key")
        return ok().put("type", image.first).put("url", image.third)
            .put("data", android.util.Base64.encodeToString(image.second, android.util.Base64.NO_WRAP))
    }

    private fun deviceJson(device: Device): JSONObject = JSONObject()
        .put("gid", device.gid.toString()).put("rid", device.rid.toString())
        .put("username", "user${device.gid}").put("level", "standard")
        .put("edate", 0).put("register_time", device.registerTime)

    private fun ok() = JSONObject().put("status", 0).put("error", "")

    private fun error(status: Int, message: String) = JSONObject().put("status", status).put("error", message)

    companion object {
        val shared = Backend()
    }
}
