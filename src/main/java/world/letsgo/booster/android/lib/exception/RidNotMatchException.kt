/*
 * Signals a rid mismatch and reports the rid itself as the error code.
 */
package world.letsgo.booster.android.lib.exception

class RidNotMatchException(val rid: Int) : BaseException(rid, "Rid Not Match") {
    override val code: Int
        get() = rid
}
