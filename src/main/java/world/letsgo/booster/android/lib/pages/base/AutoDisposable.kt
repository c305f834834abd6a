/*
 * Gathers Rx subscriptions and disposes them together when the bound lifecycle reaches ON_DESTROY.
 * Call bindLifecycle first: its first call registers this observer and creates the container, and
 * later calls do nothing.
 */
package world.letsgo.booster.android.lib.pages.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable


class AutoDisposable : LifecycleObserver {

    private lateinit var mCompositeDisposable: CompositeDisposable

    fun bindLifecycle(lifecycle: Lifecycle) {
        if (!::mCompositeDisposable.isInitialized) {
            lifecycle.addObserver(this) // 绑定生命周期
            mCompositeDisposable = CompositeDisposable() // 创建 CompositeDisposable 实例
        }
    }

    fun addDisposable(disposable: Disposable) {
        if (!::mCompositeDisposable.isInitialized) {
            // Adding before binding fails here instead of at lateinit access.
            throw NotImplementedError("must bind AutoDisposable to a Lifecycle first")
        }
        mCompositeDisposable.add(disposable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only reachable after bindLifecycle registered this observer, so the container exists;
        // anything added to it after disposal is disposed immediately.
        mCompositeDisposable.dispose()
    }
}
