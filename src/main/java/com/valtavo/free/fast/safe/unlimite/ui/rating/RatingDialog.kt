/*
 * Builds a dialog with no title, a star bar and one checkbox row per RatingReason, and reports the
 * choice to the listener on submit. Rows are created in RatingReason.values() order, so a row's
 * index is also its reason's index. The checkbox listeners keep at most one reason checked and
 * show the text box only for OTHER.
 */
package com.valtavo.free.fast.safe.unlimite.ui.rating

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import app.ui.binding.ItemRatingReasonTypeBinding
import com.valtavo.free.fast.safe.unlimite.R
import com.valtavo.free.fast.safe.unlimite.ui.rating.model.RatingReason

/**
 * Asks for stars, one reason and a comment (with the "other" reason).
 */
object RatingDialog {
    interface OnRatingListener {
        fun onRated(star: Int, reason: RatingReason?, comment: String)
    }

    fun show(context: Context, listener: OnRatingListener): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rating)
        val reasonsLayout = dialog.findViewById<LinearLayout>(R.id.rating_reasons)
        // Passing attachToRoot true adds each row to rating_reasons as it is made.
        val items = RatingReason.values().map { reason ->
            ItemRatingReasonTypeBinding.inflate(LayoutInflater.from(context), reasonsLayout, true).also { item ->
                item.typeTextView.setText(reason.textRes)
            }
        }
        items.forEachIndexed { index, item ->
            item.typeCheckBox.setOnCheckedChangeListener { _, checked ->
                if (checked) items.filter { it !== item }.forEach { it.typeCheckBox.isChecked = false }
                if (RatingReason.values()[index] == RatingReason.OTHER) {
                    item.reasonEditText.visibility = if (checked) View.VISIBLE else View.GONE
                }
            }
            item.layoutReasonType.setOnClickListener { item.typeCheckBox.toggle() }
        }
        dialog.findViewById<Button>(R.id.rating_submit).setOnClickListener {
            // Fractional ratings are truncated, so 3.5 stars gives 3.
            val star = dialog.findViewById<RatingBar>(R.id.rating_bar).rating.toInt()
            // When no row is checked this is -1, which getOrNull turns into a null reason.
            val chosen = items.indexOfFirst { it.typeCheckBox.isChecked }
            // The comment is the first non-blank text among the rows, or empty; it does not depend
            // on which reason is checked.
            val comment = items.map { it.reasonEditText.text.toString() }.firstOrNull { it.isNotBlank() } ?: ""
            dialog.dismiss()
            listener.onRated(star, RatingReason.values().getOrNull(chosen), comment)
        }
        dialog.show()
        return dialog
    }
}
