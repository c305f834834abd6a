/*
 * Provides a base fragment that forwards errors, dialogs and snack bars to a hosting
 * BaseSwipeBackActivity, and delays view setup until the application has initialized. The
 * autoDisposable holder is bound to the fragment lifecycle in onCreate and again in handleIntent,
 * and the deferred init subscription is added to it. An attached flag, set in onAttach and cleared
 * in onDetach, combines with the host's state to report whether the page is active.
 */
package app.page.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.common.base.Strings
import app.api.model.DialogInfo
import app.api.model.UpgradeInfo
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.pages.base.AutoDisposable
import world.letsgo.booster.android.lib.pages.base.BaseSwipeBackActivity

abstract class BaseFragment : Fragment(), PageView {
    private var isAttached = false
    val autoDisposable = AutoDisposable()

    val letsApp: LetsBaseApplication
        get() = requireActivity().application as LetsBaseApplication

    /**
     * True only while attached and the activity is not finishing; if the host is a
     * BaseSwipeBackActivity, that activity must also report itself active.
     */
    val isPageActive: Boolean
        get() = (if (requireActivity() is BaseSwipeBackActivity) {
            (requireActivity() as BaseSwipeBackActivity).isPageActive && isAttached
        } else isAttached) && !requireActivity().isFinishing

    fun onError(
        throwable: Throwable,
        showDialog: Boolean = true,
        message: String? = null,
        callback: ActionCallback? = null
    ): Boolean {
        val activity = activity
        // Returns false without handling when the host is not a BaseSwipeBackActivity, including
        // when the fragment is detached and activity is null.
        return if (activity is BaseSwipeBackActivity) {
            activity.onError(throwable, showDialog, message, callback)
        } else false
    }

    fun handleIntent(intent: Intent?) {
        autoDisposable.bindLifecycle(lifecycle)
        onIntent(intent)
    }

    open fun onIntent(intent: Intent?) {

    }

    fun showApiDialog(apiDialogInfo: DialogInfo) {
        val activity = activity
        if (activity is BaseSwipeBackActivity) {
            activity.showApiDialog(apiDialogInfo)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoDisposable.bindLifecycle(lifecycle)
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
    }

    /**
     * Subclasses get onViewReady instead; if initialization is pending, it runs when
     * observeInitialized emits, and that subscription is tied to autoDisposable.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (letsApp.isInitialized()) {
            onViewReady(view, savedInstanceState)
        } else {
            // wait for the application to finish initializing; errors are ignored
            letsApp.observeInitialized().subscribe(
                { onViewReady(view, savedInstanceState) },
                { }
            ).addTo(autoDisposable)
        }
    }

    fun showSnackBar(text: String?, resId: Int? = null, isError: Boolean = false) {
        if (Strings.isNullOrEmpty(text)) {
            return
        }

        (requireActivity() as BaseSwipeBackActivity).showSnackBar(text, resId, isError)
    }

    fun showUpgradeDialog(apiUpgradeInfo: UpgradeInfo) {
        val activity = activity
        if (activity is BaseSwipeBackActivity) {
            activity.showUpgradeDialog(apiUpgradeInfo)
        }
    }
}
