/*
 * Lists the reasons a rating can give. Their order is the row order in RatingDialog, which maps a
 * checked row to values() by index.
 */
package com.valtavo.free.fast.safe.unlimite.ui.rating.model

import com.valtavo.free.fast.safe.unlimite.R

/** Why a connection was rated down; eventKey is the Link_Review parameter it sets. */
enum class RatingReason(val eventKey: String, val textRes: Int) {
    SLOW("Reason_Slow", R.string.rating_reason_slow),
    DISCONNECT("Reason_Disconnect", R.string.rating_reason_disconnect),
    OTHER("Reason_Other", R.string.rating_reason_other)
}
