/*
 * Stand-in for the tunnel kit's engine (outside native code that cannot be had here). It does not
 * move packets: it picks the node for the asked area from the node list it is given, reports the
 * link info JSON ({"ip","country","name"}) as connected shortly after a start, and reports
 * disconnected on stop, so that the app's own service and callbacks run.
 */
package core.lib.base.kit.tunnel

import android.os.Handler
import android.os.Looper
import java.util.Locale
import org.json.JSONObject

class TunnelEngine(private val listener: Listener) {
    interface Listener {
        fun onConnected(linkInfo: String)

        fun onFailed(errno: Int, message: String)

        fun onStopped()
    }

    private val handler = Handler(Looper.getMainLooper())
    var linkInfo: String = ""
        private set
    var isRunning = false
        private set
    /** The engine's test environment and log level, as the app sets them before a start. */
    var testEnv = false
    var logLevel = 2L

    /** nodes is the kit's node list JSON ({"list":[{"ip","country"}]}); "00" picks the first node. */
    fun start(area: String, nodes: String) {
        val list = JSONObject(nodes).optJSONArray("list")
        val node = (0 until (list?.length() ?: 0)).map { list!!.getJSONObject(it) }
            .firstOrNull { area == "00" || it.optString("country").equals(area, true) }
        handler.postDelayed({
            if (node == null) {
                listener.onFailed(107, "no available server for $area")
                return@postDelayed
            }
            val country = node.optString("country")
            linkInfo = JSONObject().put("ip", node.optString("ip")).put("country", country)
                .put("name", Locale("", country).displayCountry).toString()
            isRunning = true
            listener.onConnected(linkInfo)
        }, 100L)
    }

    fun stop() {
        handler.postDelayed({
            isRunning = false
            linkInfo = ""
            listener.onStopped()
        }, 100L)
    }
}
