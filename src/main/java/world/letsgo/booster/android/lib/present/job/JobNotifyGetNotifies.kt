/*
 * Loads the notifications from the backend and caches them. JobLauncherBadgesNum and
 * JobNotifyMarkAsRead take one shared instance to read that cache and to mark items read.
 */
package world.letsgo.booster.android.lib.present.job

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import world.letsgo.booster.android.lib.present.model.NotifyItem

/** Loads the notifications; the urgent unread one is shown on the home page. */
class JobNotifyGetNotifies {
    class RequestValue(val isRefreshFromRemote: Boolean)
    class ResponseValue(val notifies: List<NotifyItem>, val urgencyNotify: NotifyItem?, val unReadSize: Int?)

    var notifies: List<NotifyItem> = emptyList()
        private set

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        val source = if (request.isRefreshFromRemote || notifies.isEmpty()) {
            apiCall("getNotifies", "GET", "notifies").map { json ->
                val list = json.optJSONArray("list")
                List(list?.length() ?: 0) { NotifyItem.fromJson(list!!.getJSONObject(it)) }.also { notifies = it }
            }
        } else {
            Observable.just(notifies)
        }
        // With [A urgent read, B urgent unread, C unread], urgencyNotify is B and unReadSize is 2.
        return source.map { list ->
            ResponseValue(list, list.firstOrNull { it.isUrgent && !it.isRead }, list.count { !it.isRead })
        }.observeOn(AndroidSchedulers.mainThread())
    }

    fun markRead(notifyId: String) {
        // Flips the flag on the cached items in place, for every item with that number, so counts
        // drop without a reload.
        notifies.filter { it.number == notifyId }.forEach { it.isRead = true }
    }
}
