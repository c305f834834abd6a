/*
 * Converts Google Mobile Ads error objects into the app's ADException, so callers get a stable
 * code name and a readable message. Both extension functions use the same table from numeric error
 * code to constant name. A code outside the seven listed becomes "UNKNOWN_ERROR_" followed by the
 * number, so code 42 gives "UNKNOWN_ERROR_42".
 */
package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

import world.letsgo.booster.android.lib.ads.ADException

fun AdError.toAdException(): ADException {
    val codeName: String = when (code) {
        AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
        AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INVALID_REQUEST"
        AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"
        AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
        AdRequest.ERROR_CODE_APP_ID_MISSING -> "ERROR_CODE_APP_ID_MISSING"
        AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> "ERROR_CODE_MEDIATION_NO_FILL"
        AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH -> "ERROR_CODE_REQUEST_ID_MISMATCH"
        else -> "UNKNOWN_ERROR_$code"
    }

    // The code name is passed as the exception's first argument and also repeated in the message.
    // One string therefore carries the domain, numeric code, name and SDK message for logging.
    return ADException(
        codeName,
        "$domain, code: $code, codeName: $codeName, message: $message"
    )
}

/**
 * Load failures use the identical code table; only the receiver type differs.
 */
fun LoadAdError.toAdException(): ADException {
    val codeName: String = when (code) {
        AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
        AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INVALID_REQUEST"
        AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"
        AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
        AdRequest.ERROR_CODE_APP_ID_MISSING -> "ERROR_CODE_APP_ID_MISSING"
        AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> "ERROR_CODE_MEDIATION_NO_FILL"
        AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH -> "ERROR_CODE_REQUEST_ID_MISMATCH"
        else -> "UNKNOWN_ERROR_$code"
    }

    return ADException(
        codeName,
        "$domain, code: $code, codeName: $codeName message: $message"
    )
}
