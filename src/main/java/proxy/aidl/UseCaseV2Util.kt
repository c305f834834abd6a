/*
 * Holds the scheduler pairing that the jobs' observables use.
 */
package proxy.aidl

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

object UseCaseV2Util {
    /** Runs a job's work on the io threads and delivers its result on the main thread. */
    fun <T : Any> applyObservableTransformer(): ObservableTransformer<T, T> = ObservableTransformer {
        // subscribeOn moves the upstream subscription to io, and observeOn moves each later
        // emission to the main thread.
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
