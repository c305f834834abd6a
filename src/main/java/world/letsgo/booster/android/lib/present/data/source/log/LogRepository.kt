/*
 * Stores the log level the backend asks for in the app's key-value store and, when that level is
 * debug or trace, uploads the crash log through AccountDataSource. Until updateLogLevel has stored
 * a level, checkLogUpload just emits false.
 */
package world.letsgo.booster.android.lib.present.data.source.log

import app.account.datasource.AccountDataSource
import app.notify.CrashLogger
import io.reactivex.rxjava3.core.Observable
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/**
 * The log level the backend asked for; at debug or trace level the log is uploaded by itself.
 */
class LogRepository private constructor() {
    fun updateLogLevel(level: String) {
        LetsBaseApplication.MK.encode("log_level", level)
    }

    /** Uploads the log when the level asks for it; emits whether it did. */
    fun checkLogUpload(): Observable<Boolean> {
        val level = LetsBaseApplication.MK.decodeString("log_level", "") ?: ""
        if (level != "debug" && level != "trace") return Observable.just(false)
        // A missing log file uploads an empty string rather than failing.
        val log = CrashLogger.logFile.takeIf { it.exists() }?.readText() ?: ""
        return AccountDataSource.getInstance().uploadLog(log).map { true }
    }

    companion object {
        private val instance = LogRepository()

        fun get(): LogRepository = instance
    }
}
