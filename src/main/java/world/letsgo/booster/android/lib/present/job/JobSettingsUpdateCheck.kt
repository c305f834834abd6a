package world.letsgo.booster.android.lib.present.job

import app.api.model.DialogInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import world.letsgo.booster.android.lib.data.bean.UpdateInfo

/** Asks the backend for the latest version of the app. */
class JobSettingsUpdateCheck {
    class RequestValue
    class ResponseValue(val info: UpdateInfo, val apiDialogInfo: DialogInfo?)

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        return apiCall("updateCheck", "GET", "app/version").map {
            ResponseValue(UpdateInfo.fromJson(it.optJSONObject("info") ?: JSONObject()), DialogInfo.parseFromJson(it))
        }.observeOn(AndroidSchedulers.mainThread())
    }
}
