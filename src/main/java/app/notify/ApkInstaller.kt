/*
 * Turns an APK file into a content URI and opens the system installer on it.
 */
package app.notify

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands a downloaded APK to the system installer.
 */
class ApkInstaller {
    fun installFile(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        installUri(context, uri)
    }

    fun installUri(context: Context, uri: Uri) {
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the URI.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
