/*
 * Use-case failure with a code, a message and a silent flag that defaults to false.
 */
package world.letsgo.booster.android.lib.exception

import org.json.JSONObject

class UseCaseException(
    override val code: Int,
    override val message: String?,
    jsonObject: JSONObject?,
    val silent: Boolean = false
) :
    BaseException(code, message) {
}
