/*
 * Base error type holding a numeric code and a message that subclasses may override.
 */
package world.letsgo.booster.android.lib.exception

open class BaseException(
    open val code: Int,
    open override val message: String?
) : Exception(message)
