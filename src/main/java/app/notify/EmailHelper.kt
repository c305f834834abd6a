/*
 * Builds intents for the support mail and for viewing a link.
 */
package app.notify

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.valtavo.free.fast.safe.unlimite.R

/**
 * Opens the mail app for support, and the store for rating or updating.
 */
object EmailHelper {
    fun sendEmail(context: Context, userId: String) {
        // SENDTO with a mailto URI limits the choice to mail apps. The subject embeds the user id
        // through a format string resource.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject, userId))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The chooser needs NEW_TASK too, because the context may not be an activity.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_chooser_title))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun openStoreLink(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
