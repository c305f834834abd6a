/*
 * Gives pages a fixed start-up order and shared feedback helpers. onCreate sets the layout from
 * getLayoutId and then calls initPage, and onNewIntent stores the new intent before processIntent
 * sees it. The dialog helpers first check isPageActive, so feedback for a page that is stopping is
 * dropped; onError chooses between an upgrade dialog, a toast and an alert. checkUpgrade runs the
 * update check job and leads to startUpdate.
 */
package world.letsgo.booster.android.lib.pages.base

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.api.model.DialogInfo
import app.api.model.UpgradeInfo
import app.error.describe
import app.notify.DownloadStore
import app.page.base.ActionCallback
import com.valtavo.free.fast.safe.unlimite.R
import java.io.File
import world.letsgo.booster.android.lib.data.bean.UpdateInfo
import world.letsgo.booster.android.lib.exception.APIUpgradeException
import world.letsgo.booster.android.lib.exception.UseCaseException
import world.letsgo.booster.android.lib.present.PresentManager
import world.letsgo.booster.android.lib.present.job.JobSettingsUpdateCheck

/**
 * Base of the app's pages: sets the page's layout, hands new intents to processIntent, and shows
 * the dialogs, snacks and update download the fragments ask for.
 */
abstract class BaseSwipeBackActivity : AppCompatActivity() {
    var swipeBackEnable = true
        private set

    abstract fun getLayoutId(): Int

    abstract fun initPage(bundle: Bundle?)

    open fun processIntent(intent: Intent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first so initPage can find its views.
        setContentView(getLayoutId())
        initPage(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the one the page
        // was created with.
        setIntent(intent)
        processIntent(intent)
    }

    fun setSwipeBackEnable(enable: Boolean) {
        swipeBackEnable = enable
    }

    /**
     * True only while the page is at least started and is neither finishing nor destroyed; a
     * dialog shown outside that window could fail to attach.
     */
    val isPageActive: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !isFinishing && !isDestroyed

    /**
     * Shows the error (an upgrade dialog for APIUpgradeException); the callback, when given, is
     * offered as a retry. Returns whether anything was shown.
     */
    fun onError(throwable: Throwable, showDialog: Boolean, message: String?, callback: ActionCallback?): Boolean {
        if (!isPageActive) return false
        // An upgrade error always gets the upgrade dialog, whatever showDialog says.
        if (throwable is APIUpgradeException) {
            showUpgradeDialog(throwable.apiUpgradeInfo)
            return true
        }
        // A given message replaces the throwable's own description.
        val text = message ?: throwable.describe()
        if (!showDialog) {
            showSnackBar(text, null, true)
            return true
        }
        val builder = AlertDialog.Builder(this).setMessage(text)
        // With a callback the alert offers Retry and Cancel; without one it has a single OK.
        if (callback != null) {
            builder.setPositiveButton(R.string.retry) { _, _ -> callback.onAction() }
                .setNegativeButton(R.string.cancel, null)
        } else {
            builder.setPositiveButton(R.string.ok, null)
        }
        builder.show()
        return true
    }

    fun showApiDialog(apiDialogInfo: DialogInfo) {
        if (!isPageActive) return
        val builder = AlertDialog.Builder(this)
            .setTitle(apiDialogInfo.title)
            .setMessage(apiDialogInfo.content)
            .setNegativeButton(R.string.ok, null)
        // The Open button appears only for a non-empty URL, which it opens with ACTION_VIEW.
        if (apiDialogInfo.url.isNotEmpty()) {
            builder.setPositiveButton(R.string.open) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(apiDialogInfo.url)))
            }
        }
        builder.show()
    }

    fun showSnackBar(text: String?, resId: Int?, isError: Boolean) {
        // The text wins over resId; with neither there is nothing to show, and the method returns.
        val message = text ?: resId?.let { getString(it) } ?: return
        Toast.makeText(this, message, if (isError) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun showUpgradeDialog(apiUpgradeInfo: UpgradeInfo) {
        if (!isPageActive) return
        // The dialog is not cancelable, so the user must press its button; without a URL that
        // button only closes it.
        val builder = AlertDialog.Builder(this)
            .setMessage(apiUpgradeInfo.message)
            .setCancelable(false)
        val url = apiUpgradeInfo.url
        if (!url.isNullOrEmpty()) {
            builder.setPositiveButton(R.string.update_now) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        } else {
            builder.setPositiveButton(R.string.ok, null)
        }
        builder.show()
    }

    /**
     * Checks for a newer version and offers it; says so when this one is the latest (the backend's
     * status 304).
     */
    fun checkUpgrade() {
        PresentManager.get().jobSettingsUpdateCheck.executeUseCase(JobSettingsUpdateCheck.RequestValue())
            .subscribe({ response ->
                val info = response.info
                // The page may have closed while the check ran, hence this test before building
                // the dialog.
                if (isPageActive) {
                    AlertDialog.Builder(this).setTitle(info.title).setMessage(info.desc)
                        .setPositiveButton(R.string.update_now) { _, _ -> startUpdate(info) }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                }
            }, {
                // Status 304 only means there is no update, so it becomes a short toast; any other
                // failure goes through onError as a toast.
                if ((it as? UseCaseException)?.code == 304) showSnackBar(getString(R.string.no_update), null, false)
                else onError(it, false, null, null)
            })
    }

    /**
     * Downloads the new version through DownloadManager; ApkDownloadedBroadcast installs it when
     * the download with the stored id completes.
     */
    fun startUpdate(updateInfo: UpdateInfo) {
        // The file goes in the app's own external downloads folder, named after the version:
        // versionName 2.1 gives update-2.1.apk.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update-${updateInfo.versionName}.apk")
        val request = DownloadManager.Request(Uri.parse(updateInfo.url))
            .setTitle(updateInfo.title)
            .setDescription(updateInfo.desc)
            .setDestinationUri(Uri.fromFile(file))
        val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val id = downloadManager.enqueue(request)
        // The id maps to the file path, and downloadId holds the latest id so that the completed
        // download can be matched.
        DownloadStore.getInstance().downloadPaths[id] = file.absolutePath
        DownloadStore.getInstance().downloadId = id
    }
}
