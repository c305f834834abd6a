/*
 * Turns the tunnel's link info JSON into an optional node location.
 */
package app.vpn.model

import org.json.JSONObject

/** Where the tunnel is connected, read from the engine's link info JSON. */
class NodeLocation(private val country: String, private val name: String?) {
    fun country(): String = country

    fun name(): String? = name
}

class ConnectResult(private val location: NodeLocation?) {
    fun location(): NodeLocation? = location

    companion object {
        /**
         * Malformed text throws JSONException. A missing or empty country gives a null location,
         * so {} yields no location, and a missing name becomes an empty string, not null.
         */
        fun parse(linkInfo: String): ConnectResult {
            val json = JSONObject(linkInfo)
            val country = json.optString("country")
            return ConnectResult(if (country.isEmpty()) null else NodeLocation(country, json.optString("name")))
        }
    }
}
