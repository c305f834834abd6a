/*
 * Pairs an error code with a message. The factory builds the connection error, and
 * isNoFillOrConnectionError groups both no-fill codes with that connection code.
 */
package world.letsgo.booster.android.lib.ads

open class ADException(diConstantValue: String, exceptionMessage: String) :
    Exception(exceptionMessage) {

    val errorCode: String = diConstantValue

    val errorMessage: String = exceptionMessage

    companion object Factory {
        fun createConnectionError(): ADException {
            return ADException("INNER_ERROR_CONNECTION", "failed cause by vpn status change")
        }
    }

    fun isNoFillOrConnectionError(): Boolean {
        return errorCode == "ERROR_CODE_MEDIATION_NO_FILL" || errorCode == "ERROR_CODE_NO_FILL" || errorCode == "INNER_ERROR_CONNECTION"
    }

}
