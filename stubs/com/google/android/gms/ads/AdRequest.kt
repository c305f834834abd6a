/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK is not served).
 */
package com.google.android.gms.ads

open class AdRequest protected constructor() {
    open class Builder {
        open fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
        const val ERROR_CODE_APP_ID_MISSING = 8
        const val ERROR_CODE_REQUEST_ID_MISMATCH = 10
        const val ERROR_CODE_MEDIATION_NO_FILL = 9
    }
}
