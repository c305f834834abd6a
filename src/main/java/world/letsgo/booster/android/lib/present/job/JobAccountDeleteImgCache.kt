/*
 * Deletes the directory that JobAccountLoadDialogImgRes writes images into, on the IO scheduler,
 * and reports whether deleteRecursively succeeded.
 */
package world.letsgo.booster.android.lib.present.job

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Deletes the cached tip images. */
class JobAccountDeleteImgCache {
    class RequestValue
    class ResponseValue(val deleted: Boolean)

    fun executeUseCase(request: RequestValue): Observable<ResponseValue> {
        /**
         * fromCallable defers the deletion until subscription.
         */
        return Observable.fromCallable { ResponseValue(JobAccountLoadDialogImgRes.imageCacheDir().deleteRecursively()) }
            .subscribeOn(Schedulers.io())
    }
}
