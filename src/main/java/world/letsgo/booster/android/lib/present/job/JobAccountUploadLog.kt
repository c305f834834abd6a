/*
 * Reads the crash log file (an empty string when it is missing), uploads it, and returns the login
 * dialog and log level from the answer on the main thread.
 */
package world.letsgo.booster.android.lib.present.job

import app.account.datasource.AccountDataSource
import app.api.model.DialogInfo
import app.notify.CrashLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

/** Uploads the diagnostic log; the answer gives the log level to use from now on. */
class JobAccountUploadLog {
    class RequestValues
    class ResponseValue(val apiDialogInfo: DialogInfo?, val logLevel: String?)

    fun executeUseCase(request: RequestValues): Observable<ResponseValue> {
        /**
         * The file is read when executeUseCase is called, not when the Observable is subscribed.
         */
        val log = CrashLogger.logFile.takeIf { it.exists() }?.readText() ?: ""
        return AccountDataSource.getInstance().uploadLog(log)
            .map { ResponseValue(it.loginDialog, it.logLevel) }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
