/*
 * Declares a single no-argument callback that BaseFragment.onError passes along.
 */
package app.page.base

interface ActionCallback {
    fun onAction()
}
