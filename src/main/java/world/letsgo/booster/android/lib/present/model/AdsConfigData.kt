/*
 * Holds per-network ad unit JSON; getAdID gives null when a show type has no unit or an empty one.
 */
package world.letsgo.booster.android.lib.present.model

import org.json.JSONObject

/** The ad config: per network, the ad unit of each show type. */
class AdsConfigData(val adsadmob: AdUnits?) {
    class AdUnits(private val units: JSONObject) {
        fun getAdID(type: AdsShowType): String? = units.optString(type.label).takeIf { it.isNotEmpty() }
    }
}
