/*
 * Shows the start page and logs the device in once the view is ready. On success it checks the
 * answer for changed ids and opens the home activity. On failure the shared error handler gets a
 * retry action that runs the login again.
 */
package app.vpn.free.ui.main.view.pages.guide

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.account.datasource.AccountDataSource
import app.messages.GidRidChangedMessage
import app.page.base.ActionCallback
import app.page.base.BaseFragment
import app.page.base.addTo
import app.ui.binding.GuidePageBinding
import com.valtavo.free.fast.safe.unlimite.pages.home.HomeActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.io.File
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/**
 * The cold-start page: logs the device in, then opens the home page with the first-login tip and
 * the link that opened the app, if any.
 */
class GuideFragment : BaseFragment() {
    private var binding: GuidePageBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return GuidePageBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    /**
     * Throws if called before onCreateView has set the binding.
     */
    override fun getContentView(): View = binding!!.root

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        login()
    }

    private fun login() {
        // A missing ANDROID_ID is sent as an empty string.
        val androidId = Settings.Secure.getString(requireContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // 1 when an su binary exists at either system path, else 0.
        val root = if (File("/system/bin/su").exists() || File("/system/xbin/su").exists()) 1 else 0
        AccountDataSource.getInstance().login("", root, androidId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread. The whole answer goes to the id check as text before
                // the page changes.
                GidRidChangedMessage.checkIdChanged(it.json.toString())
                openHome()
            }, { error ->
                onError(error, true, null, object : ActionCallback {
                    override fun onAction() {
                        login()
                    }
                })
            })
            .addTo(autoDisposable)
    }

    private fun openHome() {
        // Passes on the link that launched this activity, and the stored first-login tip, which is
        // empty when none was saved.
        val intent = Intent(requireContext(), HomeActivity::class.java)
            .setData(requireActivity().intent.data)
            .putExtra("new_user_reward_tip", LetsBaseApplication.MK.decodeString("new_user_first_login_tip", ""))
        startActivity(intent)
        // Finishing this activity means Back from the home page does not return here.
        requireActivity().finish()
    }
}
