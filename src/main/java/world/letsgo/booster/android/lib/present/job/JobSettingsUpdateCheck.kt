/*
 * Sends this app's version name to the backend and returns the update info and any dialog from the
 * answer. When there is no newer version, the backend's error status becomes a UseCaseException
 * from apiCall.
 */
package world.letsgo.booster.android.lib.present.job

import app.api.model.DialogInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.data.bean.UpdateInfo
import world.letsgo.booster.android.lib.utils.VersionUtils

/** Asks the backend for a version newer than this one (an error status when there is none). */
class JobSettingsUpdateCheck {
    class RequestValue
    class ResponseValue(val info: UpdateInfo, val apiDialogInfo: DialogInfo?)

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        val current = VersionUtils.getVersionName(LetsBaseApplication.getAppContext())
        return apiCall("updateCheck", "POST", "app/version", JSONObject().put("version", current)).map {
            // A missing info object is parsed as an empty one rather than failing.
            ResponseValue(UpdateInfo.fromJson(it.optJSONObject("info") ?: JSONObject()), DialogInfo.parseFromJson(it))
        }.observeOn(AndroidSchedulers.mainThread())
    }
}
