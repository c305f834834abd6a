/*
 * Reacts to download-complete broadcasts and installs the APK through ApkInstaller when the
 * finished download is the one DownloadStore tracks and it succeeded. The download manager is
 * queried by that id for the status, and the install source depends on the SDK level. Clearing the
 * tracked id afterwards stops the same download from being installed twice.
 */
package world.letsgo.booster.android.lib.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.notify.ApkInstaller
import app.notify.DownloadStore
import java.io.File

class ApkDownloadedBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action -> {
                // A missing extra yields -1, which returns early below.
                val downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1
                )

                when (downloadId) {
                    -1L -> return
                    // Broadcasts for other downloads match no branch and are ignored.
                    DownloadStore.getInstance().downloadId -> {

                        val query = DownloadManager.Query()
                            .setFilterById(DownloadStore.getInstance().downloadId)

                        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        // use closes the cursor, and a null cursor or a non-successful status
                        // leaves the tracked id untouched.
                        downloadManager.query(query)?.use { cursor ->
                            if (cursor.moveToFirst() &&
                                DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            ) {
                                val installer = ApkInstaller()

                                // Newer releases install from the stored path, older ones from the file URI
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    // Above API 23 the path comes from downloadPaths, keyed by the
                                    // tracked id, and the cast throws if that entry is null.
                                    val path = DownloadStore.getInstance().downloadPaths[DownloadStore.getInstance().downloadId] as String
                                    installer.installFile(context, File(path))
                                } else {
                                    val fileUri = Uri.parse("file://" + cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)))
                                    installer.installUri(context, fileUri)
                                }

                                // Resetting to 0 means a later duplicate broadcast carrying the
                                // old id no longer matches.
                                DownloadStore.getInstance().downloadId = 0L
                            }
                        }
                    }
                }
            }
        }
    }
}
