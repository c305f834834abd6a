/*
 * Loads the account through AccountDataSource and reports any gid or rid change found in its JSON.
 * It keeps the last response it built, so later calls without the refresh flag answer from memory.
 * Every result is delivered on the main thread.
 */
package world.letsgo.booster.android.lib.present.job

import app.account.datasource.AccountDataSource
import app.client.android.core.main.data.source.LoadAccountRequestValue
import app.messages.GidRidChangedMessage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import world.letsgo.booster.android.lib.present.model.UserInfo

/** Loads the account (from the backend, or the last answer when a refresh is not asked for). */
class JobAccountLoadAccount {
    class RequestValue(val isRefreshFromRemote: Boolean)
    class ResponseValue(val userInfo: UserInfo, val deviceMsg: JSONObject?, val mLogLevel: String?, val mImgKey: String?)

    /**
     * Set only after a successful remote load, so a failed refresh keeps the previous answer.
     */
    private var last: ResponseValue? = null

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        val cached = last
        val source = if (!request.isRefreshFromRemote && cached != null) {
            Observable.just(cached)
        } else {
            AccountDataSource.getInstance().loadAccount(LoadAccountRequestValue()).map {
                GidRidChangedMessage.checkIdChanged(it.json.toString())
                ResponseValue(
                    UserInfo(it.account.gearId.toLongOrNull() ?: 0L, it.account.name),
                    it.json.optJSONObject("device_msg"), it.logLevel, it.dialogImage
                ).also { response -> last = response }
            }
        }
        return source.observeOn(AndroidSchedulers.mainThread())
    }
}
