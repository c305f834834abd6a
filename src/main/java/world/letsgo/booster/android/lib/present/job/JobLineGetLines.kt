/*
 * Loads the selectable lines from the backend, keeps them in memory for later calls and pairs them
 * with the stored line choice, which defaults to "00". A dialog comes only with a remote load.
 */
package world.letsgo.booster.android.lib.present.job

import app.api.model.DialogInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.present.model.LineItem

/** Loads the lines the user can choose and the chosen one ("00" is automatic). */
class JobLineGetLines {
    class RequestValue(val isRefreshFromRemote: Boolean)
    class ResponseValue(val lines: List<LineItem>, val mSelectLine: String, val apiDialogInfo: DialogInfo?)

    private var lines: List<LineItem> = emptyList()

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        /**
         * An empty cached list, including one the backend returned empty, forces a remote load
         * every time.
         */
        val source = if (request.isRefreshFromRemote || lines.isEmpty()) {
            apiCall("getLines", "GET", "lines").map { json ->
                val list = json.optJSONArray("list")
                lines = List(list?.length() ?: 0) {
                    // The !! cannot fail: with no list the size is 0 and this lambda never runs.
                    val line = list!!.getJSONObject(it)
                    LineItem(line.optString("area"), line.optString("name"))
                }
                response(DialogInfo.parseFromJson(json))
            }
        } else {
            Observable.fromCallable { response(null) }
        }
        return source.observeOn(AndroidSchedulers.mainThread())
    }

    private fun response(dialog: DialogInfo?) =
        ResponseValue(lines, LetsBaseApplication.MK.decodeString("user_select_line_area", "00") ?: "00", dialog)
}
