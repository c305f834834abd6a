/*
 * Makes sure a line choice is stored: it returns the stored one, or stores and returns "00" when
 * none exists, so a choice made earlier is never overwritten.
 */
package world.letsgo.booster.android.lib.present.job

import io.reactivex.rxjava3.core.Observable
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/** Starts a fresh install on the automatic line. */
class JobLineLinesInit {
    class RequestValue
    class ResponseValue(val selectLine: String)

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        return Observable.fromCallable {
            val store = LetsBaseApplication.MK
            val line = store.decodeString("user_select_line_area", null)
                ?: "00".also { store.encode("user_select_line_area", it) }
            ResponseValue(line)
        }
    }
}
