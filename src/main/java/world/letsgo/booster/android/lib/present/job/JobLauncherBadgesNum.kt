/*
 * Counts the unread items in the list that the shared JobNotifyGetNotifies last loaded; before any
 * load that list is empty, so the badge is 0.
 */
package world.letsgo.booster.android.lib.present.job

import io.reactivex.rxjava3.core.Observable

/** The launcher badge: the number of unread notifications last loaded. */
class JobLauncherBadgesNum(private val notifies: JobNotifyGetNotifies) {
    class RequestValue
    class ResponseValue(val badgesNum: Int)

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        return Observable.fromCallable { ResponseValue(notifies.notifies.count { !it.isRead }) }
    }
}
