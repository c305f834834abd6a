/*
 * Posts the read mark for one notification and only marks the cached copy read after the backend
 * accepts it, so a failed call leaves the cache unchanged.
 */
package world.letsgo.booster.android.lib.present.job

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

/** Marks one notification read; the answer gives the unread count left. */
class JobNotifyMarkAsRead(private val notifies: JobNotifyGetNotifies) {
    class RequestValue(val notifyId: String)
    class ResponseValue(val unReadSize: Int?)

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        return apiCall("markNotifyRead", "POST", "notifies/${request.notifyId}/read").map {
            notifies.markRead(request.notifyId)
            // A missing unread field reads as 0.
            ResponseValue(it.optInt("unread"))
        }.observeOn(AndroidSchedulers.mainThread())
    }
}
