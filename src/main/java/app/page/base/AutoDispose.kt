/*
 * Registers a disposable with an optional AutoDisposable holder and returns the same disposable
 * for chaining; a null holder skips registration.
 */
package app.page.base

import io.reactivex.rxjava3.disposables.Disposable
import world.letsgo.booster.android.lib.pages.base.AutoDisposable

fun Disposable.addTo(disposable: AutoDisposable?): Disposable {
    this.apply {
        disposable?.addDisposable(this)
        return this
    }
}
