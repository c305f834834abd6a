/*
 * Fetches a tip image by key, decodes its Base64 data, writes the bytes to a cache file named by
 * the key, and returns them with the type and url. JobAccountDeleteImgCache clears the same
 * directory.
 */
package world.letsgo.booster.android.lib.present.job

import android.util.Base64
import app.account.datasource.AccountDataSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.io.File
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/** Loads the tip image the account names, keeping a copy in the image cache. */
class JobAccountLoadDialogImgRes {
    class RequestValue(val imgKey: String)
    class ResponseValue(val imgType: String, val byteArray: ByteArray, val url: String?)

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        return AccountDataSource.getInstance().getDialogImage(request.imgKey).map {
            // Data that is not valid Base64 throws here and reaches the subscriber as an error.
            val bytes = Base64.decode(it.json.optString("data"), Base64.NO_WRAP)
            File(imageCacheDir().apply { mkdirs() }, request.imgKey).writeBytes(bytes)
            // optString gives an empty string, not null, when type or url is missing.
            ResponseValue(it.json.optString("type"), bytes, it.json.optString("url"))
        }.observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        fun imageCacheDir() = File(LetsBaseApplication.getAppContext().cacheDir, "dialog_images")
    }
}
