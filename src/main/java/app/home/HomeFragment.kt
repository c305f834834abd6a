/*
 * Drives the main screen of a VPN client: the central connect button, a side drawer, a top tip bar
 * and a banner ad. VPN state arrives two ways. refreshVpnStatus polls ProxyServiceManager, and
 * onMessageEvent receives EventBus messages; both feed the same vpnStateListener, which compares
 * against the last stored vpnState. Remote data (account, notices, lines, update info, ad config)
 * comes from PresentManager jobs as Rx streams tied to autoDisposable. A tester environment is
 * switched through SDKEnvManager and shown as a countdown driven by a Timer. Flags shared between
 * these paths are kept in the LetsBaseApplication.MK key-value store.
 */
package app.home

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.common.base.Strings
import com.valtavo.free.fast.safe.unlimite.R
import app.ui.binding.HomeBinding
import com.valtavo.free.fast.safe.unlimite.pages.line.SelectLineActivity
import com.valtavo.free.fast.safe.unlimite.pages.notify.NotifyActivity
import com.valtavo.free.fast.safe.unlimite.ui.rating.RatingDialog
import com.valtavo.free.fast.safe.unlimite.ui.rating.model.RatingReason
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import world.letsgo.booster.android.lib.SDKEnvManager
import proxy.aidl.UseCaseV2Util
import app.ads.AdsManager
import app.analytics.EventParams
import app.analytics.EventTracker
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.data.bean.UpdateInfo
import app.messages.EventMessage
import app.messages.MessageType
import app.messages.ProxyDealFailedMessage
import app.messages.ShowUpdateMessage
import app.messages.VpnStatusMessage
import world.letsgo.booster.android.lib.exception.BaseException
import world.letsgo.booster.android.lib.info.AppLaunchTime
import world.letsgo.booster.android.lib.info.CountryNames
import world.letsgo.booster.android.lib.pages.base.BaseSwipeBackActivity
import world.letsgo.booster.android.lib.present.PresentManager
import world.letsgo.booster.android.lib.present.data.source.log.LogRepository
import world.letsgo.booster.android.lib.present.job.JobAccountDeleteImgCache
import world.letsgo.booster.android.lib.present.job.JobAccountLoadAccount
import world.letsgo.booster.android.lib.present.job.JobAccountLoadDialogImgRes
import world.letsgo.booster.android.lib.present.job.JobAccountUploadLog
import world.letsgo.booster.android.lib.present.job.JobLauncherBadgesNum
import world.letsgo.booster.android.lib.present.job.JobLineGetLines
import world.letsgo.booster.android.lib.present.job.JobLineLinesInit
import world.letsgo.booster.android.lib.present.job.JobNotifyGetNotifies
import world.letsgo.booster.android.lib.present.job.JobNotifyMarkAsRead
import world.letsgo.booster.android.lib.present.job.JobSettingsUpdateCheck
import world.letsgo.booster.android.lib.present.model.AdsConfigData
import world.letsgo.booster.android.lib.present.model.AdsShowType
import world.letsgo.booster.android.lib.present.model.NotifyItem
import world.letsgo.booster.android.lib.present.model.UserInfo
import app.vpn.ProxyServiceManager
import app.vpn.ProxyStateListener
import app.page.base.ActionCallback
import app.page.base.BaseFragment
import app.page.base.addTo
import app.notify.AppLogger
import world.letsgo.booster.android.lib.utils.BitmapUtils
import app.notify.CrashLogger
import app.notify.DialogUtils
import app.notify.EmailHelper
import app.notify.NotifyDialogs
import world.letsgo.booster.android.lib.utils.VersionUtils

/**
 * 主视图fragment
 */
class HomeFragment : BaseFragment(), View.OnClickListener {

    // 当前是否有弹窗在显示
    private var isDialogShowing = false

    // 检查更新图标的旋转动画
    private var renewIconAnimator: ObjectAnimator? = null

    // 标题栏快速点击计数
    private var rapidClickCount = 0
    /**
     * Time of the previous toolbar tap in epoch milliseconds. It starts at 0, so the first tap
     * always counts as slow and resets rapidClickCount.
     */
    private var lastClickTime: Long = 0
    /**
     * Two toolbar taps less than this many milliseconds apart count as a rapid click in
     * onHeaderClick.
     */
    private val quickClickThresholdMs = 600

    /**
     * clickTime and clickInterval are rewritten on every toolbar tap; clickInterval is the gap in
     * milliseconds to the previous tap.
     */
    private var clickTime: Long = 0
    private var clickInterval: Long = 0

    // 发起vpn连接的来源
    private var vpnConnectSource: String? = null

    /**
     * The consent intent from VpnService.prepare is kept here so the retry button in
     * onVpnPermissionCancelled can launch the same request again.
     */
    private var vpnPrepareIntent: Intent? = null
    /**
     * Request code that onActivityResult matches to recognise the VPN consent result.
     */
    private val vpnRequestCode = 0x100

    // 是否显示版本更新提示
    private var hasTipUpgrade = false

    // 当前的紧急通知
    private var urgencyNotify: NotifyItem? = null

    /**
     * Holds "debug" or "trace" when setLogLevel received one of those, otherwise null.
     * showUploadLogDialog appends it to the dialog title in brackets.
     */
    private var logLevel: String? = null

    /**
     * Non-null while the image tip dialog exists. showImageTipDialog uses it to allow only one
     * such dialog, and its dismiss listener clears it.
     */
    private var imageTipDialog: Dialog? = null

    /**
     * True from subscription until the first result or error of checkUpdate. The drawer's
     * check-update item reads it to avoid starting a second check.
     */
    private var isCheckingUpdate = false

    // SDK调试环境剩余时间的定时器
    private var countdownTimer: Timer? = null

    /**
     * Set in onCreateView and cleared in onDestroyView. Everything that reads it through binding
     * needs the view to exist.
     */
    private var homeBinding: HomeBinding? = null

    /**
     * Main-looper handler for the delayed start-up work. onDestroyView removes all of its pending
     * callbacks, so none of them runs against a destroyed view.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Last VPN state handed to vpnStateListener. It starts at 4, which refreshVpnStatus maps to
     * onDisconnected. It is updated after each listener call, so listener methods see the previous
     * state.
     */
    private var vpnState: Int = 4


    // 每次调度都需要新的任务，TimerTask 不能重复调度
    private val countdownTask: TimerTask
        get() = object : TimerTask() {
            // Runs on the Timer's background thread. The end stamp is stored in seconds and scaled
            // to milliseconds, so each tick picks up any new end time written in the meantime.
            override fun run() {
                val timerEndTime = LetsBaseApplication.MK
                    .decodeLong("sdkEnvTestEndStamp", 0L) * 1000
                // For example, an end stamp 90 seconds ahead yields about 90000 ms, which
                // postCountdown moves to the UI thread.
                postCountdown(timerEndTime - System.currentTimeMillis())
            }
        }

    /**
     * Shared UI reaction to the four VPN states, called from refreshVpnStatus and from
     * ON_VPN_STATUS_CHANGED events. The errCode passed to the transitional states is shown as a
     * number in place of the status text.
     */
    private val vpnStateListener = object : ProxyStateListener {
        override fun onDisconnecting(errCode: Int) {
            CrashLogger.debugNoSave("home conn :  onDisconnecting")
            // The full button reset only runs when the previous state was not already 3. Repeated
            // disconnecting updates therefore refresh just the number shown by showVpnStatusCount.
            if (vpnState != 3) {
                val connectDefaultTip = resources.getString(R.string.main_btn_start)
                showConnectingText(connectDefaultTip)
                setVpnButtonEnabled(true)
                playVpnAnimation(false)
                setVpnButtonClickable(true)
                updateVpnButtonStyle(false, false)
            }
            showVpnStatusCount(errCode)
        }

        override fun onDisconnected() {
            // Returns the button to the start label with the stop animation. refreshVpnInfo then
            // redraws the line name and hides the speed bar, because the state is no longer 2.
            val connectDefaultTip = resources.getString(R.string.main_btn_start)
            showConnectingText(connectDefaultTip)
            setVpnButtonEnabled(true)
            playVpnAnimation(false)
            setVpnButtonClickable(false)
            updateVpnButtonStyle(false, false)
            refreshVpnInfo()
        }

        override fun onConnected() {
            // Once connected, the button label becomes the stop text, the start animation loops
            // and the connected icon is shown.
            val connectDefaultTip = resources.getString(R.string.main_btn_stop)
            showConnectingText(connectDefaultTip)
            setVpnButtonEnabled(true)
            playVpnAnimation(true)
            setVpnButtonClickable(false)
            updateVpnButtonStyle(false, true)


            // Records the time of the first successful connection in milliseconds. The value is
            // written only while it is still 0, so later connections keep the original stamp.
            if (LetsBaseApplication.MK
                    .decodeLong("first_connected_succeed_tip", 0L) == 0L
            ) {
                LetsBaseApplication.MK
                    .encode(
                        "first_connected_succeed_tip",
                        System.currentTimeMillis()
                    )
            }
            // Requests fresh connection details; both the result and any error are ignored here.
            ProxyServiceManager.instance
                .fetchConnectionInfo()
                .subscribe({ }, { })
        }

        override fun onConnecting(errCode: Int) {
            // As in onDisconnecting, the reset runs only when entering state 1 from another state.
            // While connecting, the button is disabled so it can't be tapped twice.
            if (vpnState != 1) {
                val connectDefaultTip = resources.getString(R.string.main_btn_start)
                showConnectingText(connectDefaultTip)
                setVpnButtonEnabled(false)
                playVpnAnimation(false)
                setVpnButtonClickable(true)
                updateVpnButtonStyle(false, false)
            }
            showVpnStatusCount(errCode)
        }
    }


    /**
     * Non-null accessor for homeBinding. It throws if used after onDestroyView or before
     * onCreateView.
     */
    private val binding: HomeBinding
        get() = homeBinding!!

    /**
     * Persists the requested tester mode under sdkEnvTester, then switches the SDK environment
     * asynchronously. Success and failure are handled on the main thread.
     */
    private fun changeSdkEnv(isOpenSdkEnv: Boolean) {
        LetsBaseApplication.MK
            .encode("sdkEnvTester", isOpenSdkEnv)
        SDKEnvManager.changeSDKEnvAsync()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                CrashLogger.log("SDKEnv isOpen: $isOpenSdkEnv")
                // Line data depends on the environment, so lines are reloaded from the remote
                // source after each switch.
                PresentManager.get().jobLineGetLines.executeUseCase(
                    JobLineGetLines.RequestValue(true)
                )
                // Reads the previous debugging flag before it is overwritten at the end of this
                // block. That order lets the dialog appear only on a real change: turning on while
                // off, or turning off while on.
                val isSdkEnvDebugging = LetsBaseApplication.MK
                    .decodeBool("sdkEnvIsDebugging", false)
                // 刷新倒计时显示
                startSdkEnvTimer(
                    LetsBaseApplication.MK.decodeLong("sdkEnvTestEndStamp", 0L)
                )
                if (isOpenSdkEnv && !isSdkEnvDebugging) {
                    showSdkEnvStateDialog(true)
                } else if (!isOpenSdkEnv && isSdkEnvDebugging) {
                    showSdkEnvStateDialog(false)
                }
                // Stores the new state last, so the next call compares against it.
                LetsBaseApplication.MK.encode("sdkEnvIsDebugging", isOpenSdkEnv)
            }, { error ->
                onSdkEnvError(isOpenSdkEnv, error)
            })
            .addTo(autoDisposable)
    }

    /**
     * Reads tester settings out of the account's device message. The first value of the parsed
     * pair decides whether tester mode should be on, and the second is its end time in seconds.
     */
    private fun dealSdkEnvData(result: JSONObject?) {
        AppLogger.log("HomeFragment", "dealSDKEnv $result")
        val sdkEnvData = SDKEnvManager.parseSDKEnvData(result)
        AppLogger.log(
            "HomeFragment",
            "sdkEnvData: ${sdkEnvData.first} ${sdkEnvData.second}"
        )
        var showDialog = false
        // The dialog flag is raised only when the server's tester_version differs from the stored
        // one. The new version is then saved, so the same version triggers it once. A null result
        // never raises it.
        if (sdkEnvData.first && result != null) {
            val rememberVersion = LetsBaseApplication.MK
                .decodeLong("sdkEnvVersionStamp", 0L)
            AppLogger.log("HomeFragment", "rememberVersion: $rememberVersion")
            if (rememberVersion != result.optLong("tester_version")) {
                LetsBaseApplication.MK.encode(
                    "sdkEnvVersionStamp",
                    result.optLong("tester_version")
                )
                showDialog = true
            }
        }
        AppLogger.log("HomeFragment", "updateSDKEnvConfig: $showDialog")
        // updateUpgradeVisible decides whether to start, keep or end tester mode from these three
        // values.
        updateUpgradeVisible(sdkEnvData.first, showDialog, sdkEnvData.second)
    }

    /**
     * Failure handler for changeSdkEnv. A failed switch-on is answered by switching off, while a
     * failed switch-off is only logged, so failures can't bounce back and forth.
     */
    private fun onSdkEnvError(isSDKEnv: Boolean, error: Throwable) {
        AppLogger.log(
            "HomeFragment",
            "SDKEnv $isSDKEnv, Error: $error"
        )
        CrashLogger.debugNoSave("SDKEnv: $isSDKEnv Error: $error")
        if (isSDKEnv) {
            changeSdkEnv(!isSDKEnv)
        }
    }

    /**
     * Tells the user that tester mode has started or ended. Its only button reconnects through
     * requestVpnConnect, which stops a connected VPN, opens the conflict dialog while
     * disconnecting, or starts a connection when disconnected.
     */
    private fun showSdkEnvStateDialog(isOpen: Boolean) {
        // Skipped when the page is not active, so no dialog is built on a detached fragment.
        if (!isPageActive) {
            return
        }
        AlertDialog.Builder(requireContext()).apply {
            setCancelable(false)
            setTitle(
                when (isOpen) {
                    true -> resources.getString(R.string.dialog_title_debug_open)
                    false -> resources.getString(R.string.dialog_title_debug_finish)
                }
            )
            setMessage(
                when (isOpen) {
                    true -> resources.getString(R.string.dialog_content_debug_open)
                    false -> resources.getString(R.string.dialog_content_debg_finish)
                }
            )
            setPositiveButton(
                resources.getString(R.string.dialog_btn_reconnect)
            ) { dialog, _ ->
                requestVpnConnect()
                dialog?.dismiss()
            }
        }.create().run {
            show()
            DialogUtils.adjustDialog(requireContext(), this)
        }
    }

    /**
     * Error dialog for a failed VPN consent launch. It shares isDialogShowing with the conflict
     * and update dialogs, so only one of them is shown at a time.
     */
    private fun showVpnErrorDialog() {
        if (isDialogShowing) {
            return
        }
        if (!isPageActive) {
            return
        }
        AlertDialog.Builder(requireContext()).apply {
            setCancelable(false)
            setMessage(
                resources.getString(R.string.dialog_desc_vpn_module)
            )
            setTitle(resources.getString(R.string.dialog_title_error))
            setPositiveButton(
                resources.getString(R.string.dialog_btn_ok)
            ) { _, _ ->

            }
            setOnDismissListener {
                isDialogShowing = false
            }
        }.create().run {
            // The flag is set when the dialog actually appears and cleared by the dismiss listener
            // above, so a dialog that never shows doesn't block later ones.
            setOnShowListener {
                isDialogShowing = true
            }
            show()
            DialogUtils.adjustDialog(requireContext(), this)
        }
    }

    // 拒绝了提示，弹窗
    private fun onVpnPermissionCancelled() {
        // The denial is tracked before the page check, so it is recorded even when no dialog can
        // be shown.
        CrashLogger.log("User cancels VPN authorization")
        val data = EventParams()
        data["Approved"] = false
        EventTracker.trackEvent(data, 3, "Perm_Result")

        if (!isPageActive) {
            return
        }
        AlertDialog.Builder(requireContext()).apply {
            setCancelable(false)
            setTitle(resources.getString(R.string.dialog_vpn_perm_tip_title))
            setMessage(resources.getString(R.string.dialog_vpn_perm_desc))
            setPositiveButton(
                resources.getString(R.string.dialog_btn_again_ask_perm)
            ) { dialog, _ ->
                dialog?.dismiss()
                // Retries with the intent saved by the last prepare, which is the same consent
                // request.
                startVpnPermission(vpnPrepareIntent)
            }
        }.create().run {
            show()
            DialogUtils.adjustDialog(requireContext(), this)
        }
    }

    // 允许权限
    private fun onVpnPermissionResult(isFirst: Boolean) {
        resetVpnPending()
        if (isFirst) {
            val data = EventParams()
            data["Approved"] = true
            EventTracker.trackEvent(data, 3, "Perm_Result")
        }
    }

    /**
     * Launches the system consent screen for onActivityResult to handle under vpnRequestCode. Any
     * exception, including a missing intent, shows the error dialog and tracks Tip_Error_Lack
     * instead of crashing.
     */
    private fun startVpnPermission(prepareVpn: Intent?) {
        try {
            val intent: Intent? = prepareVpn ?: VpnService.prepare(requireContext())
            vpnPrepareIntent = intent
            startActivityForResult(
                intent!!, vpnRequestCode
            )
        } catch (e: Exception) {
            CrashLogger.log("vpn perm e: ${e.message}")
            showVpnErrorDialog()
            val data = EventParams()
            EventTracker.trackEvent(data, 3, "Tip_Error_Lack")
        }
    }

    /**
     * Entry point for every connect request. VpnService.prepare returns null when this app already
     * holds VPN consent, so the connection starts at once; otherwise the consent screen is
     * requested first.
     */
    private fun prepareVpn() {
        val intent: Intent?
        try {
            vpnPrepareIntent = VpnService.prepare(requireContext())
            intent = vpnPrepareIntent
        } catch (e: IllegalStateException) {
            CrashLogger.log("home vpn prepare ${e.message}")
            return
        } catch (e: Exception) {
            CrashLogger.log("home vpn prepare ${e.message}")
            showSnackBar(
                requireContext().resources.getString(R.string.toast_vpn_service_prepare_error)
            )
            return
        }
        if (intent == null) {
            onVpnPermissionResult(false)
        } else {
            EventTracker.trackEvent(EventParams(), 3, "Perm_Request")
            startVpnPermission(vpnPrepareIntent)
        }
    }

    /**
     * Confirms a log upload; the positive button runs uploadLog. The title carries the current log
     * level, for example "[debug]", when one is set.
     */
    private fun showUploadLogDialog() {
        if (!isPageActive) {
            return
        }
        AlertDialog.Builder(requireContext()).apply {
            setCancelable(false)
            setTitle(
                "${resources.getString(R.string.dialog_title_log)}${
                if (logLevel == null) "" else "[${logLevel}]"
                }"
            )
            setMessage(resources.getString(R.string.dialog_desc_log))
            setPositiveButton(
                resources.getString(R.string.dialog_btn_log)
            ) { dialog, _ ->
                dialog?.dismiss()
                uploadLog()
            }
            setNegativeButton(
                resources.getString(R.string.dialog_btn_close)
            ) { dialog, _ ->
                dialog?.dismiss()
            }
        }.create().run {
            show()
            DialogUtils.adjustDialog(requireContext(), this)
        }
    }


    // 延迟检查连接时长，决定加速或续时
    private fun scheduleHomeRefresh() {
        // The state is read before the asynchronous limit query, so the decision below uses the
        // state as it was when the delay ended.
        mainHandler.postDelayed({
            val state = ProxyServiceManager.instance.getVpnState()
            ProxyServiceManager.instance.getServiceAliveLimitInSeconds()
                .subscribe({ serviceAliveLimitInSeconds ->
                    val isBoost = ProxyServiceManager.instance.getIsBoost()
                    if (serviceAliveLimitInSeconds > 600L && !isBoost) {
                        if (state.state == 2) {
                            ProxyServiceManager.instance
                                .boostVPNConnect(AdsShowType.MAIN_BOOST_X)
                        }
                    } else if (serviceAliveLimitInSeconds <= 600L) {
                        if (state.state == 2) {
                            ProxyServiceManager.instance.extendVPNConnect()
                        }
                    }
                }, {

                })
                .addTo(autoDisposable)
        }, 300)
    }


    // 显示倒计时文本
    private fun postCountdown(msRemaining: Long) {
        // Called from the Timer thread as well as the main thread. runOnUiThread moves view work
        // to the UI thread and runs it at once when already there.
        requireActivity().runOnUiThread {
            showCountdownText(msRemaining)
        }
    }

    // 显示倒计时文本
    private fun showCountdownText(remaining: Long) {
        // A positive remaining time shows the tip. Zero or less hides it, stops the timer and
        // calls updateUpgradeVisible with showSDKEnv false, which switches tester mode off if it
        // is still marked as debugging.
        with(binding.tvSdkEnvTip) {
            if (remaining > 0) {
                visibility = View.VISIBLE
                text = String.format(
                    resources.getString(R.string.remote_debug_text_tip),
                    if (remaining < 60 * 1000) {
                        resources.getString(R.string.remote_debug_will_end)
                    } else {
                        formatCountdown(remaining)
                    }
                )
            } else {
                visibility = View.GONE
                countdownTimer?.cancel()
                countdownTimer = null
                updateUpgradeVisible(false, false, 0)
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun formatCountdown(millis: Long): String {
        val formatter = SimpleDateFormat("HH:mm:ss")
        // Formats a duration as a clock time by treating it as an instant. The default zone's raw
        // offset is subtracted so the local formatter prints it as if in UTC. For example, 3725000
        // ms becomes 01:02:05. HH is the hour of day, so hours are shown modulo 24.
        return formatter.format(Date(millis - TimeZone.getDefault().rawOffset))
    }


    /**
     * Decides tester mode from the server flag, a version-change flag and the end time in seconds.
     * If the end time has passed, debugging is switched off. If the end time is ahead: while
     * already debugging, an unchanged version only restarts the countdown and a changed version
     * re-runs the switch-on; while not debugging, the mode is switched on. If the server flag is
     * off, any active debugging is switched off.
     */
    private fun updateUpgradeVisible(showSDKEnv: Boolean, animation: Boolean, stopTime: Long) {
        if (showSDKEnv) {
            if (stopTime * 1000 < System.currentTimeMillis()) {
                if (LetsBaseApplication.MK
                        .decodeBool("sdkEnvIsDebugging", false)
                ) {
                    changeSdkEnv(false)
                }
            } else {
                if (LetsBaseApplication.MK
                        .decodeBool("sdkEnvIsDebugging", false)
                ) {
                    if (!animation) {
                        startSdkEnvTimer(stopTime)
                    } else {
                        changeSdkEnv(true)
                    }
                } else {
                    changeSdkEnv(true)
                }
            }
        } else {
            if (LetsBaseApplication.MK
                    .decodeBool("sdkEnvIsDebugging", false)
            ) {
                changeSdkEnv(false)
            }
        }
    }


    /**
     * Creates the Timer only once, with a first tick at once and then every 5 seconds, so repeated
     * calls don't stack timers. The immediate post below updates the text from the given stop
     * time, which is in seconds, without waiting for a tick.
     */
    private fun startSdkEnvTimer(stopTime: Long) {
        if (countdownTimer == null) {
            countdownTimer = Timer()
            countdownTimer?.schedule(countdownTask, 0, 5000L)
        }
        // 立即显示
        postCountdown(stopTime * 1000 - System.currentTimeMillis())
    }


    /**
     * A forced upgrade shows a non-cancelable dialog whose button starts an in-app update from
     * downUrl under the version name "latest". A non-forced upgrade only raises the top tip bar
     * through hasTipUpgrade.
     */
    private fun showUpgradeDialog(force: Boolean, downUrl: String) {
        // 强制
        if (force) {
            if (!isPageActive) {
                return
            }
            AlertDialog.Builder(requireContext()).apply {
                setCancelable(false)
                setTitle(requireContext().getString(R.string.dialog_title_tip))
                setMessage(requireContext().getString(R.string.dialog_need_upgrade_desc))
                setPositiveButton(
                    requireContext().getString(R.string.btn_down_now)
                ) { dialog, _ ->
                    dialog?.dismiss()
                    val updateInfo = UpdateInfo().apply {
                        versionName = "latest"
                        url = downUrl
                    }
                    (requireActivity() as BaseSwipeBackActivity)
                        .startUpdate(updateInfo)
                }
            }.create().run {
                show()
                DialogUtils.adjustDialog(requireContext(), this)
            }
        } else {
            // 非强制
            hasTipUpgrade = true
            refreshUpgradeTip()
        }

    }

    /**
     * Fetches the promotional image for imgKey and shows it as a tip dialog. A null response is
     * ignored, and a type of "gif" in any letter case selects the animated path. Errors go to
     * onError without a retry.
     */
    private fun loadDialogImage(imgKey: String) {
        PresentManager.get().jobAccountLoadDialogImgRes.executeUseCase(
            JobAccountLoadDialogImgRes.RequestValue(imgKey)
        )
            .subscribe(
                { response ->
                    if (response == null) return@subscribe
                    showImageTipDialog(
                        response.imgType.equals("gif", true),
                        response.byteArray,
                        response.url
                    )
                },
                { error ->
                    onError(error, false)
                })
            .addTo(autoDisposable)
    }

    /**
     * Clears the cached dialog images; loadAccount calls this when the account carries no image
     * key. Results and errors are ignored.
     */
    private fun execDeleteImgCache() {
        PresentManager.get().jobAccountDeleteImgCache.executeUseCase(
            JobAccountDeleteImgCache.RequestValue()
        )
            .subscribe({ }, { })
            .addTo(autoDisposable)
    }

    /**
     * Runs an update check. isShowLoading wraps the stream in the shared transformer,
     * isShowRefreshing spins the drawer's refresh icon while the check runs, and isShowDialogTip
     * shows the update dialog and reports network errors with a retry. The start-up call passes
     * false for all three, so it runs silently.
     */
    private fun checkUpdate(
        isShowLoading: Boolean,
        isShowRefreshing: Boolean,
        isShowDialogTip: Boolean
    ) {
        var observable = PresentManager.get().jobSettingsUpdateCheck.executeUseCase(
            JobSettingsUpdateCheck.RequestValue()
        )
        if (isShowLoading) {
            observable = observable.compose(
                UseCaseV2Util.applyObservableTransformer<JobSettingsUpdateCheck.ResponseValue>()
            )
        }
        observable
            .doOnSubscribe {
                // isCheckingUpdate brackets the request: it is set here on subscribe and cleared
                // on the first result or on error. The drawer's check-update item relies on it.
                if (!isCheckingUpdate) {
                    isCheckingUpdate = true
                }
                if (isShowRefreshing) {
                    refreshUpgradeIconAnimation(
                        binding.includeDrawer.autoRenewIcon,
                        true
                    )
                }
            }
            .doOnNext {
                if (isCheckingUpdate) {
                    isCheckingUpdate = false
                }
                if (isShowRefreshing) {
                    refreshUpgradeIconAnimation(
                        binding.includeDrawer.autoRenewIcon,
                        false
                    )
                }
            }
            .doOnError {
                if (isCheckingUpdate) {
                    isCheckingUpdate = false
                }
                if (isShowRefreshing) {
                    refreshUpgradeIconAnimation(
                        binding.includeDrawer.autoRenewIcon,
                        false
                    )
                }
            }
            .subscribe(
                { response ->
                    val updateInfo = response.info
                    // Saving the info and the checked flag lets the drawer's check-update item
                    // start the update later without a new request.
                    LetsBaseApplication.MK.encode("user_has_check_update", true)
                    LetsBaseApplication.MK.encode("app_version_updateInfo", updateInfo)
                    if (isShowDialogTip) {
                        showUpdateDialog(updateInfo)
                    }
                    // Every successful check raises the top upgrade tip, whether or not the dialog
                    // was shown.
                    hasTipUpgrade = true
                    refreshUpgradeTip()
                    response.apiDialogInfo?.let { showApiDialog(it) }
                },
                { error ->
                    if (isShowDialogTip) {
                        // The retry callback repeats the check with the same three flags.
                        onError(
                            error,
                            true,
                            resources.getString(R.string.toast_net_error),
                            object : ActionCallback {
                                override fun onAction() {
                                    checkUpdate(
                                        isShowLoading,
                                        isShowRefreshing,
                                        isShowDialogTip
                                    )
                                }
                            })
                    }
                })
            .addTo(autoDisposable)
    }

    private fun refreshLauncherBadge(hasBadge: Boolean) {
    }

    /**
     * The top bar shows one thing, chosen in this order: the upgrade tip when hasTipUpgrade is
     * set, else the urgent notice when one exists, else the current line name.
     */
    private fun refreshUpgradeTip() {
        if (hasTipUpgrade) {
            binding.linearTopNotify.visibility = View.GONE
            binding.currentLine.visibility = View.GONE
            binding.versionUpdateTip.visibility = (View.VISIBLE)
        } else if (urgencyNotify != null) {
            binding.currentLine.visibility = (View.VISIBLE)
            binding.versionUpdateTip.visibility = (View.GONE)
            binding.linearTopNotify.visibility = (View.VISIBLE)
            urgencyNotify?.apply {
                // The notice type picks the icon: "normal" and "discounts" have their own icons,
                // and any other value, null included, gets the warning icon.
                val icon = when (notifyType) {
                    "normal" -> {
                        ContextCompat.getDrawable(
                            requireContext(), R.drawable.ic_general_notify
                        )
                    }
                    "discounts" -> {
                        ContextCompat.getDrawable(
                            requireContext(), R.drawable.ic_discount_notify
                        )
                    }
                    else -> {
                        ContextCompat.getDrawable(
                            requireContext(), R.drawable.ic_warning_notify
                        )
                    }
                }
                with(binding.includeNotifyTop) {
                    ivNotifyIcon.setImageDrawable(icon)
                    tvNotifyContent.text = this@apply.content
                }
                // Tapping the bar opens the full notice and marks it read by its number;
                // markNotifyAsRead then updates the badge.
                binding.linearTopNotify.setOnClickListener {
                    NotifyDialogs.showNotifyDialog(requireContext(), this)
                    markNotifyAsRead(this.number)
                }
            }
        } else {
            binding.currentLine.visibility = View.VISIBLE
            binding.versionUpdateTip.visibility = View.GONE
            binding.linearTopNotify.visibility = View.GONE
        }
    }

    /**
     * On success the unread count from the response drives the badge, and a null count leaves it
     * unchanged. On failure the notices are reloaded from the remote source so the badge and the
     * urgent notice resync.
     */
    private fun markNotifyAsRead(notifyId: String) {
        PresentManager.get().jobNotifyMarkAsRead.executeUseCase(
            JobNotifyMarkAsRead.RequestValue(notifyId)
        )
            .subscribe(
                { response ->
                    val size = response?.unReadSize ?: return@subscribe
                    updateBadgeCount(size)
                },
                { error ->
                    onError(error, false)
                    loadNotifies(true)
                })
            .addTo(autoDisposable)
    }

    private fun loadLauncherBadges() {
        PresentManager.get().jobLauncherBadgesNum.executeUseCase(
            JobLauncherBadgesNum.RequestValue()
        )
            .subscribe(
                { response ->
                    refreshLauncherBadge(response.badgesNum != 0)
                },
                {
                    refreshLauncherBadge(false)
                }
            )
            .addTo(autoDisposable)
    }

    /**
     * Runs 2.5 seconds after the view is ready. It shows the reward tip passed as an activity
     * extra for 3 seconds and then removes the stored first-login tip key, even when there is no
     * tip.
     */
    private fun handleLaunchIntentTip(fragment: HomeFragment) {
        val intent = fragment.requireActivity().intent
        if (intent != null) {
            val tip = intent.getStringExtra("new_user_reward_tip")
            if (!tip.isNullOrEmpty()) {
                showSnackBar(tip, 3000)
            }
            LetsBaseApplication.MK
                .removeValueForKey("new_user_first_login_tip")
        }
    }

    /**
     * A new intent delivered to the hosting page is handled the same way as the launch intent in
     * onViewReady.
     */
    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        handleIntentData(intent)
    }

    /**
     * Handles flags and deep-link parameters. The RemoveCurrentAccount extra shows the logged-out
     * name. From the URI, upgrade=true asks the activity to check for an upgrade, open=true opens
     * the support prompt, action=connect or disConnect (in any letter case) starts or stops the
     * VPN, and an http or https jump address is opened when some app can handle it.
     */
    private fun handleIntentData(intent: Intent?) {
        intent ?: return
        if (intent.getBooleanExtra(
                "RemoveCurrentAccount",
                false
            )
        ) {
            showSnackBar(requireContext().getString(R.string.toast_exit_account_success))
            binding.includeDrawer.userAccountName
                .text = requireContext()
                .getString(R.string.menu_unlogin_account)
        }

        // Without URI data the method returns here, and only the account flag above is handled.
        val uri = intent.data ?: return
        val cmd = uri.getQueryParameter("action")
        val jumpUrl = uri.getQueryParameter("jump")
        val upgrade = uri.getBooleanQueryParameter("upgrade", false)
        val openKefu = uri.getBooleanQueryParameter("open", false)
        if (upgrade) {
            (requireActivity() as BaseSwipeBackActivity)
                .checkUpgrade()
        }
        if (openKefu) {
            openSupportMessenger()
        }
        cmd?.apply {
            if (cmd.equals("connect", ignoreCase = true)) {
                vpnConnectSource = "scheme"
                prepareVpn()
            } else if (cmd.equals("disConnect", ignoreCase = true)) {
                disconnectVpn()
            }
        }

        if (!TextUtils.isEmpty(jumpUrl) &&
            jumpUrl?.startsWith("http", ignoreCase = true) == true
        ) {
            val context = requireContext()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl))
            val handler = browserIntent.resolveActivity(context.packageManager)
            if (handler != null) {
                try {
                    context.startActivity(browserIntent)
                } catch (e: Exception) {
                    CrashLogger.log("startActivity Unexpected Exception caught: $e")
                }
            }
        }

        // Clearing the data makes a second delivery of the same intent, for example via
        // onViewReady and then onIntent, not repeat the connect or browser actions.
        intent.data = null
    }

    private fun openSupportMessenger() {
        NotifyDialogs.showNotificationPrompt(requireContext(), true)
    }

    /**
     * Copies the user's gid to the clipboard as plain text and turns the copy label into its
     * confirmation text and colour. toggleDrawer restores the label the next time the drawer
     * opens.
     */
    private fun openMyId() {
        val clipboard = requireContext().getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        val clip = ClipData.newPlainText("Copy ID", letsApp.gid.toString())
        clipboard.setPrimaryClip(clip)
        binding.includeDrawer.tvCopyOk
            .setTextColor(
                ContextCompat.getColor(requireContext(), R.color.channel_not_use)
            )
        binding.includeDrawer.tvCopyOk
            .text = requireContext().getText(R.string.toast_menu_id)
    }

    /**
     * Runs Google Play's in-app review in two steps: requestReviewFlow fetches a ReviewInfo on an
     * io thread, then launchReviewFlow shows it on the main thread, because it needs the activity.
     * A failure at either step surfaces as an error and is only logged.
     */
    private fun checkGoogleReview() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        Observable.create(ObservableOnSubscribe<Pair<ReviewManager, ReviewInfo>> { emitter ->
            val googleReviewManager = ReviewManagerFactory.create(letsApp)
            googleReviewManager.requestReviewFlow().addOnCompleteListener {
                if (it.isSuccessful) {
                    emitter.onNext(Pair(googleReviewManager, it.result))
                } else {
                    emitter.onError(it.exception!!)
                }
            }
        }).subscribeOn(Schedulers.io())
            .flatMap {
                Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                    it.first.launchReviewFlow(requireActivity(), it.second)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                emitter.onNext(true)
                            } else {
                                emitter.onError(task.exception!!)
                            }
                        }
                })
                    .subscribeOn(AndroidSchedulers.mainThread())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    CrashLogger.log("Google Review Success")
                },
                {
                    CrashLogger.log("Google Review Failed: $it")
                }
            )
            .addTo(autoDisposable)
    }

    // 断开连接后满足条件时弹出评分
    private fun ratingAppWhileDisconnect() {
        // The rating prompt needs a stored connection total of at least 3600; smaller totals,
        // including a missing key read as 0, return at once.
        if (LetsBaseApplication.MK.decodeLong("StartServiceConnTimeTotal", 0L) < 3600L) {
            return
        }
        // The key includes the local date, so the prompt appears at most once per calendar day. It
        // is marked shown before the dialog opens, so dismissing the dialog still counts.
        val ratingKey = "HAS_TIP_RATING_" +
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        if (!LetsBaseApplication.MK.decodeBool(ratingKey, false) &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        ) {
            LetsBaseApplication.MK.encode(ratingKey, true)
            RatingDialog.show(requireContext(), object : RatingDialog.OnRatingListener {
                // Every rating is tracked with its star count, with the chosen reason as a key set
                // to 1, and with the comment when it is not empty. Only five stars continue to the
                // Google Play review flow.
                override fun onRated(star: Int, reason: RatingReason?, comment: String) {
                    showSnackBar(requireContext().getString(R.string.rating_success_tip))
                    if (star == 5) {
                        checkGoogleReview()
                    }
                    val data = EventParams()
                    data["Rating"] = star
                    if (reason != null) {
                        data[reason.eventKey] = 1
                    }
                    if (!Strings.isNullOrEmpty(comment)) {
                        data["Remark"] = comment
                    }
                    EventTracker.trackEvent(data, 3, "Link_Review")
                }
            })
        }
    }

    private fun disconnectVpn() {
        ProxyServiceManager.instance.disconnectVPN(false)
    }

    // 发起vpn连接或者断开
    private fun requestVpnConnect() {
        val state = ProxyServiceManager.instance.getVpnState()
        CrashLogger.log("click button state: ${state.stateName}")
        when (state.state) {
            2 -> {
                CrashLogger.log("close vpn")
                LetsBaseApplication.preferences().putString("manual_disconnect_sdk", "manualDisconnect")
                stopVpnService()
            }
            3 -> {
                showConflictDialog()
            }
            4 -> {
                LetsBaseApplication.preferences().putString("manual_disconnect_sdk", "manualconnect")
                ConnectStats.addPvConnect()
                vpnConnectSource = "button"
                prepareVpn()
            }
            else -> {}
        }
    }

    /**
     * Stops the service asynchronously. The rating prompt is considered only after the stop
     * succeeds, and a failure is silently ignored.
     */
    private fun stopVpnService() {
        ProxyServiceManager.instance
            .stopVPNServiceAsync()
            .subscribe({
                ratingAppWhileDisconnect()
            }, {

            })
            .addTo(autoDisposable)

    }

    /** Called when the hot guide page hands back: shows the VPN state and the top tip again. */
    fun checkVPNConnectStatusAndTip() {
        refreshVpnStatus()
        refreshUpgradeTip()
    }

    /**
     * Replays the current service state to vpnStateListener, then stores it in vpnState. The
     * listener must run first so it can compare against the previous state. Unknown states change
     * neither the view nor the switch, but are still stored.
     */
    private fun refreshVpnStatus() {
        val state = ProxyServiceManager.instance.getVpnState()
        CrashLogger.log("getVpnState:${state.stateName}")
        when (state.state) {
            1 -> vpnStateListener.onConnecting(state.errorCode)
            2 -> vpnStateListener.onConnected()
            3 -> vpnStateListener.onDisconnecting(state.errorCode)
            4 -> vpnStateListener.onDisconnected()
            else -> {
            }
        }
        vpnState = state.state
    }

    /**
     * Starts the actual VPN connection, tagged with the source that requested it (button or
     * scheme).
     */
    private fun resetVpnPending() {
        ProxyServiceManager.instance.startVPNConnect(vpnConnectSource)
    }

    /**
     * Styles the centre button while a finger is on it. Returning false leaves the event
     * unconsumed, so the normal click still reaches onClick.
     */
    private fun onVpnButtonTouch(
        view: View,
        event: MotionEvent
    ): Boolean {
        val isConnected = ProxyServiceManager.instance.getVpnState().state == 2
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                updateVpnButtonStyle(true, isConnected)
            }
            MotionEvent.ACTION_UP -> {
                updateVpnButtonStyle(false, isConnected)
            }
            // During a move the view's own pressed state decides the style, so dragging off the
            // button drops the highlight.
            MotionEvent.ACTION_MOVE -> {
                if (binding.includeCenterButton
                        .rlDisConn.isPressed
                ) {
                    updateVpnButtonStyle(true, isConnected)
                } else {
                    updateVpnButtonStyle(false, isConnected)
                }
            }
            else -> {
                updateVpnButtonStyle(false, isConnected)
            }
        }
        return false
    }

    /**
     * Picks the connected or disconnected icon and tints a copy of it: pressed and disconnected
     * uses vpn_start_bg, pressed and connected uses vpn_stop_bg, and otherwise the base colour.
     */
    private fun updateVpnButtonStyle(isPressed: Boolean, isConnected: Boolean) {
        val icon: Drawable? = if (isConnected) {
            ContextCompat.getDrawable(requireContext(), R.drawable.vector_vpn_conn)
        } else {
            ContextCompat.getDrawable(requireContext(), R.drawable.vector_vpn_close)
        }

        binding.includeCenterButton
            .tvConnectStatus.setCompoundDrawables(null, icon, null, null)

        val finalIcon: Drawable? = icon?.let {
            // A new drawable from the constant state, wrapped and mutated, keeps the tint from
            // changing the shared drawable used elsewhere. setBounds is needed because
            // setCompoundDrawables draws with the drawable's own bounds.
            val tempIcon = DrawableCompat.wrap(it.constantState?.newDrawable() ?: it).mutate()
            tempIcon.setBounds(
                0, 0, it.intrinsicWidth, it.intrinsicHeight
            )
            tempIcon
        }

        val tintColor: Int
        val textColor: Int

        when {
            isPressed && !isConnected -> {
                tintColor = ContextCompat.getColor(requireContext(), R.color.vpn_start_bg)
                textColor = ContextCompat.getColor(requireContext(), R.color.vpn_start_bg)
            }
            isPressed && isConnected -> {
                tintColor = ContextCompat.getColor(requireContext(), R.color.vpn_stop_bg)
                textColor = ContextCompat.getColor(requireContext(), R.color.vpn_stop_bg)
            }
            else -> {
                tintColor = ContextCompat.getColor(requireContext(), R.color.vector_base_color)
                textColor = ContextCompat.getColor(requireContext(), R.color.vector_base_color)
            }
        }

        finalIcon?.also {
            DrawableCompat.setTint(it, tintColor)
        }

        binding.includeCenterButton
            .tvConnectStatus.run {
                setTextColor(textColor)
                setCompoundDrawables(null, finalIcon, null, null)
            }
    }


    /**
     * Redraws the line name and speed bar from the stored line area. A missing value defaults to
     * "00", the automatic line.
     */
    private fun refreshVpnInfo() {
        val lineArea = LetsBaseApplication.MK
            .decodeString("user_select_line_area", "00")
        if (lineArea != null && !TextUtils.isEmpty(lineArea)) {
            updateLineName(lineArea)
        }
    }

    /**
     * Tapping the speed bar starts a boost, and does nothing when the connection is already
     * boosted.
     */
    private fun onBoostClick(view: View) {
        if (!ProxyServiceManager.instance.getIsBoost()) {
            ProxyServiceManager.instance.boostVPNConnect(AdsShowType.MAIN_BOOST_X)
        }
    }

    /**
     * Loads the start or stop Lottie animation with its image folder and loops it forever,
     * reversing each cycle. It reads homeBinding directly, so a call without a view does nothing.
     */
    private fun playVpnAnimation(play: Boolean) {
        homeBinding?.includeCenterButton?.lottieConnect?.run {
            if (play) {
                setImageAssetsFolder("vpn-start/")
                setAnimation("vpn-start.json")
            } else {
                setImageAssetsFolder("vpn-stop/")
                setAnimation("vpn-stop.json")
            }
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            playAnimation()
        }
    }

    /**
     * For "00" (automatic), the chosen country is shown only while connected and known; otherwise
     * the offline text is shown. Any other area code is shown through CountryNames.
     */
    private fun updateLineName(areaName: String) {
        when (areaName) {
            "00" -> {
                val autoCountry = LetsBaseApplication.MK
                    .decodeString("net_line_auto_connect_country", "")
                if (!TextUtils.isEmpty(autoCountry) &&
                    ProxyServiceManager.instance.getVpnState().state == 2
                ) {
                    binding.currentLine
                        .text = String.format(
                        requireContext().resources
                            .getString(R.string.main_node_template),
                        String.format(
                            requireContext().resources
                                .getString(R.string.main_node_auto_online),
                            autoCountry
                        )
                    )
                } else {
                    binding.currentLine
                        .text = String.format(
                        requireContext().resources
                            .getString(R.string.main_node_template),
                        requireContext().resources
                            .getString(R.string.main_node_auto_offline)
                    )
                }
            }
            else -> {
                val lineLocation = CountryNames.getName(areaName)
                binding.currentLine
                    .text = String.format(
                    requireContext().resources
                        .getString(R.string.main_node_template), lineLocation
                )
            }
        }

        // The speed bar is visible only while connected. A boosted connection shows the optimised
        // text; otherwise it shows the limited text with an unlock prompt, and tapping the bar
        // calls onBoostClick.
        binding.vpnSpeedStatusLayout.run {
            if (ProxyServiceManager.instance.getVpnState().state == 2) {
                visibility = View.VISIBLE
                setOnClickListener { view ->
                    onBoostClick(view)
                }
                if (ProxyServiceManager.instance.getIsBoost()) {
                    binding.vpnSpeedStatusIcon.setImageResource(R.drawable.speed_up)
                    binding.vpnSpeedStatusTitle1.visibility = View.GONE
                    binding.vpnSpeedStatusTitle2.visibility = View.VISIBLE
                    binding.vpnSpeedStatusTitle2.setText(R.string.main_speed_status_optimised)
                } else {
                    binding.vpnSpeedStatusIcon.setImageResource(R.drawable.speed_down)
                    binding.vpnSpeedStatusTitle1.visibility = View.VISIBLE
                    binding.vpnSpeedStatusTitle2.visibility = View.VISIBLE
                    binding.vpnSpeedStatusTitle1.setText(R.string.main_speed_status_limited)
                    binding.vpnSpeedStatusTitle2.setText(R.string.main_speed_unlock)
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    private fun refreshUserInfo(userInfo: UserInfo) {
        binding.includeDrawer.userGid.text = String.format(
            requireContext().resources.getString(R.string.menu_id),
            userInfo.gid
        )
        // An empty account or "-" (in any letter case) is shown as not logged in.
        if (!TextUtils.isEmpty(userInfo.account) && !userInfo.account.equals("-", true)) {
            binding.includeDrawer.userAccountName.text = userInfo.account
        } else {
            binding.includeDrawer.userAccountName.text =
                requireContext().getString(R.string.menu_unlogin_account)
        }
    }

    /**
     * The rotation animator is created once, for the first view passed in, turning 360 degrees
     * every 1500 ms without easing. Later calls start or cancel that same animator and don't start
     * one that is already running.
     */
    private fun refreshUpgradeIconAnimation(imageView: View, animateStatus: Boolean) {
        if (renewIconAnimator == null) {
            renewIconAnimator = ObjectAnimator.ofFloat(
                imageView, "rotation", 0f, 360f
            ).apply {
                duration = 1500L
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
            }
        }
        if (animateStatus) {
            if (renewIconAnimator?.isRunning != true) {
                renewIconAnimator?.start()
            }
        } else {
            if (renewIconAnimator?.isRunning == true) {
                renewIconAnimator?.cancel()
            }
        }
    }

    private fun showConnectingText(connectingText: String) {
        binding.includeCenterButton
            .tvErrorCode.visibility = View.GONE
        binding.includeCenterButton
            .tvConnectStatus.visibility = View.VISIBLE
        binding.includeCenterButton
            .tvConnectStatus.text = connectingText
    }

    /**
     * Swaps the status label for a number, which is the error code from polling or the time step
     * from events.
     */
    private fun showVpnStatusCount(vpnStatus: Int) {
        binding.includeCenterButton
            .tvErrorCode.visibility = View.VISIBLE
        binding.includeCenterButton
            .tvConnectStatus.visibility = View.GONE
        binding.includeCenterButton
            .tvErrorCode.text = vpnStatus.toString()
    }

    private fun setVpnButtonEnabled(enable: Boolean) {
        with(binding.includeCenterButton.rlDisConn) {
            isClickable = enable
            isEnabled = enable
        }
    }

    private fun setVpnButtonClickable(canClick: Boolean) {
    }

    /**
     * Loads notices from local or remote data. The urgent notice is replaced on every response,
     * even with null, which lets a cleared notice drop out of the top bar. The badge shows the
     * unread count.
     */
    private fun loadNotifies(
        isRefreshFromRemote: Boolean
    ) {
        PresentManager.get().jobNotifyGetNotifies.executeUseCase(
            JobNotifyGetNotifies.RequestValue(isRefreshFromRemote)
        )
            .subscribe(
                { response ->
                    if (response == null) return@subscribe

                    urgencyNotify = response.urgencyNotify
                    refreshUpgradeTip()

                    updateBadgeCount(response.unReadSize)
                },
                { error ->
                    onError(error, false)
                })
            .addTo(autoDisposable)
    }

    /**
     * While connected, the linked banner slot is preferred. The plain slot is used when not
     * connected or when the linked slot has no ad ID. For example, connected with an empty linked
     * ID but a plain ID shows the plain banner. With neither ID nothing changes.
     */
    private fun handleAdConfig(config: AdsConfigData?) {
        val isConn =
            ProxyServiceManager.instance.getVpnState().state == 2
        if (isConn &&
            !Strings.isNullOrEmpty(config?.adsadmob?.getAdID(AdsShowType.MAIN_DOWN_LINKED))
        ) {
            config?.adsadmob?.getAdID(AdsShowType.MAIN_DOWN_LINKED)
                ?.let {
                    binding.bannerAdsView
                        .showAd(AdsShowType.MAIN_DOWN_LINKED, it)
                }

        } else if (!Strings.isNullOrEmpty(config?.adsadmob?.getAdID(AdsShowType.MAIN_DOWN))) {
            config?.adsadmob?.getAdID(AdsShowType.MAIN_DOWN)
                ?.let {
                    binding.bannerAdsView
                        .showAd(AdsShowType.MAIN_DOWN, it)
                }
        }
    }

    /**
     * Loads the account, then applies everything it carries in order: user info, tester settings
     * from deviceMsg, log level, and the promotional image (or clears the image cache when there
     * is no key). Finally it reloads the ad config.
     */
    private fun loadAccount(isRefreshFromRemote: Boolean) {
        PresentManager.get().jobAccountLoadAccount.executeUseCase(
            JobAccountLoadAccount.RequestValue(isRefreshFromRemote)
        )
            .subscribe(
                { response ->
                    if (response == null) return@subscribe

                    refreshUserInfo(response.userInfo)

                    dealSdkEnvData(response.deviceMsg)

                    response.mLogLevel?.let {
                        if (!Strings.isNullOrEmpty(it)) {
                            setLogLevel(it)
                        }
                    }

                    if (!response.mImgKey.isNullOrEmpty()) {
                        response.mImgKey?.let {
                            loadDialogImage(it)
                        }
                    } else {
                        execDeleteImgCache()
                    }

                    loadAdConfig()
                },
                { error ->
                    onError(error, false)
                })
            .addTo(autoDisposable)
    }

    /**
     * Maps the server log level to the drawer's icon, label, colour and numeric level: "debug" is
     * 1, "trace" is 0, and anything else is 2 and clears logLevel. The level string also goes to
     * LogRepository, and the number goes to the proxy service.
     */
    private fun setLogLevel(level: String) {
        LogRepository.get().updateLogLevel(level)
        val levelValue: Long
        val logText: String
        val logColor: Int
        if (level == "debug") {
            logLevel = level
            levelValue = 1L
            logText = requireContext().getString(R.string.menu_log) + " [Debug]"
            binding.includeDrawer.imgLogIcon.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.log_debug_icon)
            )
            logColor = ContextCompat.getColor(requireContext(), R.color.debug_log)
        } else if (level == "trace") {
            logLevel = level
            levelValue = 0L
            binding.includeDrawer.imgLogIcon.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.log_trace_icon)
            )
            logText = requireContext().getString(R.string.menu_log) + " [Trace]"
            logColor = ContextCompat.getColor(requireContext(), R.color.trace_log)
        } else {
            logLevel = null
            levelValue = 2L
            binding.includeDrawer.imgLogIcon.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.log_normal_icon)
            )
            logText = requireContext().getString(R.string.menu_log)
            logColor = ContextCompat.getColor(requireContext(), R.color.up_log_normal_bg)
        }
        with(binding.includeDrawer.tvUpLog) {
            text = logText
            setTextColor(logColor)
        }
        ProxyServiceManager.instance.setLogLevel(levelValue)
    }

    /**
     * Initialises line data; the result is not used here and errors go to onError.
     */
    private fun loadLineInit() {
        PresentManager.get().jobLineLinesInit.executeUseCase(
            JobLineLinesInit.RequestValue()
        )
            .subscribe(
                {

                },
                { error ->
                    onError(error, false)
                })
            .addTo(autoDisposable)
    }



    /**
     * A null, zero or negative count restores the plain drawer icon and hides the counter. For
     * example, 3 switches to the notified icon and shows "3".
     */
    private fun updateBadgeCount(badgeCount: Int?) {
        when (badgeCount != null && badgeCount > 0) {
            true -> {
                binding.homeToolbar.setNavigationIcon(R.drawable.drawer_top_notify)
                with(binding.includeDrawer.tvNotifySize) {
                    visibility = View.VISIBLE
                    text = badgeCount.toString()
                }
            }
            else -> {
                binding.homeToolbar.setNavigationIcon(R.drawable.drawer_top)
                binding.includeDrawer.tvNotifySize.visibility = View.GONE
            }
        }
    }


    /**
     * If the update URL contains this app's package name in any letter case, it is treated as a
     * store listing and the dialog opens it through openStoreLink. Otherwise the update dialog
     * starts the in-app update with the same info. Both versions are skipped while another guarded
     * dialog is showing.
     */
    private fun showUpdateDialog(
        updateInfo: UpdateInfo
    ) {
        updateInfo.url.let {
            if (it.contains(requireContext().packageName, ignoreCase = true)) {
                if (isDialogShowing || !isPageActive) {
                    return
                }
                AlertDialog.Builder(requireContext()).apply {
                    setCancelable(false)
                    setTitle(requireContext().getString(R.string.dialog_title_tip))
                    setMessage(requireContext().getString(R.string.dialog_googleplay_upgrade_desc))
                    setPositiveButton(
                        requireContext().getString(R.string.btn_go_google)
                    ) { dialog, _ ->
                        dialog?.dismiss()
                        EmailHelper.openStoreLink(
                            requireContext(), updateInfo.url
                        )
                    }
                    setOnDismissListener {
                        isDialogShowing = false
                    }
                }.create().run {
                    setOnShowListener {
                        isDialogShowing = true
                    }
                    show()
                    DialogUtils.adjustDialog(requireContext(), this)
                }
                return
            }
        }
        if (isDialogShowing || !isPageActive) {
            return
        }
        AlertDialog.Builder(requireContext()).apply {
            setCancelable(false)
            setTitle(updateInfo.title)
            setMessage(updateInfo.desc)
            setPositiveButton(
                requireContext().resources.getString(R.string.dialog_btn_update)
            ) { dialog, _ ->
                dialog?.dismiss()
                (requireActivity() as BaseSwipeBackActivity)
                    .startUpdate(updateInfo)
            }
            setNegativeButton(
                requireContext().resources.getString(R.string.dialog_btn_update_later)
            ) { dialog, _ ->
                dialog?.dismiss()
                // Choosing later shows the upgrade marker in the drawer in place of the refresh
                // icon.
                binding.includeDrawer.menuVersionUpgrade
                    .visibility = View.VISIBLE
                binding.includeDrawer.autoRenewIcon
                    .visibility = View.GONE
            }
            setOnDismissListener {
                isDialogShowing = false
            }
        }.create().run {
            setOnShowListener {
                isDialogShowing = true
            }
            show()
            DialogUtils.adjustDialog(requireContext(), this)
        }
    }

    /**
     * Shows a promotional image that opens skipUrl when tapped. There is no dialog without a URL,
     * and at most one exists at a time.
     */
    private fun showImageTipDialog(
        isGif: Boolean,
        byteArray: ByteArray,
        skipUrl: String?
    ) {
        skipUrl ?: return
        if (imageTipDialog != null) {
            return
        }
        if (!isPageActive) {
            return
        }
        imageTipDialog = Dialog(
            requireContext(),
            R.style.tipDialogStyle
        ).apply {
            setContentView(
                R.layout.dialog_image_tip_papaya
            )
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            val closeBtn = findViewById<ImageView>(
                R.id.img_close
            )
            val imgSources = findViewById<GifImageView>(
                R.id.img_sources
            )
            closeBtn.setOnClickListener {
                dismiss()
            }
            val params = imgSources.layoutParams as ConstraintLayout.LayoutParams
            if (isGif) {
                val gifDrawable = GifDrawable(byteArray)
                // The image is 65% of the screen width, and its height keeps the image's aspect
                // ratio. For example, a 1080 px screen gives a width of 702, and a 400x300 image
                // then gets 702 / 400 * 300 = 526.5, stored as 526.
                val frameWidth =
                    (DialogUtils.getScreenWidth(requireContext()).toDouble() * 65 / 100).toInt()
                params.width = frameWidth
                params.height = (frameWidth.toDouble() /
                        gifDrawable.intrinsicWidth *
                        gifDrawable.intrinsicHeight).toInt()
                imgSources.setImageDrawable(gifDrawable)
            } else {
                // If the bytes can't be decoded into a bitmap, the whole method returns before
                // imageTipDialog is assigned, so a later call can try again.
                val bitmap = BitmapUtils.bytesToBitmap(byteArray) ?: return
                val frameWidth =
                    (DialogUtils.getScreenWidth(requireContext()).toDouble() * 65 / 100).toInt()
                params.width = frameWidth
                val height =
                    frameWidth.toDouble() / bitmap.width * bitmap.height
                params.height = height.toInt()
                imgSources.setImageBitmap(bitmap)
            }

            imgSources.layoutParams = params
            imgSources.setOnClickListener {
                dismiss()
                val context = requireContext()
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(skipUrl)
                )
                val handler =
                    browserIntent.resolveActivity(context.packageManager)
                if (handler != null) {
                    try {
                        context.startActivity(browserIntent)
                    } catch (e: Exception) {
                        CrashLogger.log("startActivity Unexpected Exception caught: $e")
                    }
                }
                refreshLauncherBadge(false)
            }
            // Any dismissal clears the field so the next image can be shown.
            setOnDismissListener {
                imageTipDialog = null
                refreshLauncherBadge(false)
            }
            show()
        }
        refreshLauncherBadge(true)
    }

    /**
     * Opens or closes the side drawer. Opening also resets the copy label that openMyId may have
     * changed.
     */
    private fun toggleDrawer() {
        if (!binding.homeDrawerLayout.isDrawerOpen(Gravity.START)) {
            binding.homeDrawerLayout.openDrawer(binding.drawerSlideLayout)
            binding.includeDrawer.tvCopyOk
                .setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.dialog_button_color)
                )
            binding.includeDrawer.tvCopyOk
                .text = requireContext().getText(R.string.menu_id_subfix)
        } else {
            binding.homeDrawerLayout.closeDrawer(binding.drawerSlideLayout)
        }
    }

    /**
     * Counts rapid toolbar taps: a gap under 600 ms adds one, and a longer gap resets the count to
     * 0. For example, taps at 0, 400, 900 and 1700 ms give counts 0, 1, 2 and 0.
     */
    private fun onHeaderClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        clickTime = currentTimeMillis
        clickInterval = currentTimeMillis - lastClickTime
        lastClickTime = currentTimeMillis
        if (clickInterval < quickClickThresholdMs) {
            rapidClickCount++
        } else {
            rapidClickCount = 0
        }
    }

    /**
     * Uploads logs while a progress overlay is shown. The overlay hides on the first result or
     * error. Success may also bring an API dialog and a new log level, and failure offers a retry
     * of the same upload.
     */
    private fun uploadLog() {
        PresentManager.get().jobAccountUploadLog.executeUseCase(
            JobAccountUploadLog.RequestValues()
        )
            .doOnSubscribe {
                binding.flShowProgress.visibility = View.VISIBLE
            }
            .doOnNext {
                binding.flShowProgress.visibility = View.GONE
            }
            .doOnError {
                binding.flShowProgress.visibility = View.GONE
            }
            .subscribe(
                { response ->
                    if (response == null) return@subscribe

                    showSnackBar(requireContext().resources.getString(R.string.toast_log_success))

                    response.apiDialogInfo?.let { showApiDialog(it) }

                    response.logLevel?.let {
                        setLogLevel(it)
                    }
                },
                { error ->
                    onError(
                        error,
                        true,
                        resources.getString(R.string.toast_net_error),
                        object : ActionCallback {
                            override fun onAction() {
                                uploadLog()
                            }
                        })
                })
            .addTo(autoDisposable)
    }

    private fun ignoreRatingDelay() {}

    /**
     * Loads the line list and shows the selected line. A BaseException with code -44 retries with
     * a remote refresh; other errors go to onError.
     */
    private fun loadLines(isRefreshFromRemote: Boolean) {
        PresentManager.get().jobLineGetLines.executeUseCase(
            JobLineGetLines.RequestValue(isRefreshFromRemote)
        )
            .subscribe(
                { response ->
                    if (response == null) return@subscribe
                    updateLineName(response.mSelectLine)

                    response.apiDialogInfo?.let { showApiDialog(it) }
                },
                { error ->
                    if (error is BaseException && error.code == -44) {
                        loadLines(true)
                    } else {
                        onError(error, false)
                    }
                })
            .addTo(autoDisposable)
    }

    /**
     * Until the first successful connection is recorded, each visit tracks Screen_Main with the
     * milliseconds since app launch, when known, to two tracking channels.
     */
    private fun trackScreenMain() {
        val firstConnVpn =
            LetsBaseApplication.MK
                .decodeBool("First_Conn_VPN_Success", false)
        if (!firstConnVpn) {
            val data = EventParams()
            val launchStamp = AppLaunchTime.getLaunchStamp()
            if (launchStamp != null) {
                data["Time"] = System.currentTimeMillis() - launchStamp
            }
            EventTracker.trackEvent(data, 3, "Screen_Main")
            EventTracker.trackEvent(data, 2, "Screen_Main")
        }
    }
    /**
     * Shown when a connect tap arrives in state 3. It shares the isDialogShowing guard, so it is
     * not stacked on the error or update dialogs.
     */
    private fun showConflictDialog() {
        if (isDialogShowing) {
            return
        }
        if (!isPageActive) {
            return
        }
        AlertDialog.Builder(requireContext()).apply {
            setCancelable(false)
            setMessage(resources.getString(R.string.dialog_desc_conflict))
            setTitle(resources.getString(R.string.dialog_title_tip))
            setPositiveButton(
                resources.getString(R.string.dialog_btn_got)
            ) { _, _ ->

            }
            setOnDismissListener {
                isDialogShowing = false
            }
        }.create().run {
            setOnShowListener {
                isDialogShowing = true
            }
            show()
            DialogUtils.adjustDialog(requireContext(), this)
        }
    }
    /**
     * Reacts to proxy failure codes. 100 and 101 show an account dialog that can open support. 102
     * disconnects and then shows an account dialog. 107 shows a network toast on the automatic
     * line, or a dialog to change line otherwise. 108 shows the prepare-error toast. 103 to 106
     * show a network toast. -151 and -88 show the server message. 109 shows a DNS toast. 110
     * forces an upgrade. Other codes are ignored.
     */
    private fun handleProxyError(
        errMsg: String?,
        code: Int,
        data: JSONObject
    ) {
        val lineArea = LetsBaseApplication.MK
            .decodeString(
                "user_select_line_area",
                "00"
            )
        when (code) {
            100, 101 -> {
                if (isPageActive) {
                    AlertDialog.Builder(requireContext()).apply {
                        setCancelable(false)
                        setMessage(resources.getString(R.string.dialog_desc_account_error))
                            .setTitle(resources.getString(R.string.dialog_title_account_error))
                        setPositiveButton(
                            resources.getString(R.string.dialog_btn_pay_cancel)
                        ) { dialog, _ ->
                            dialog.dismiss()
                            openSupportMessenger()
                        }
                        setNegativeButton(
                            resources.getString(R.string.dialog_btn_close)
                        ) { dialog, _ ->
                            dialog?.dismiss()
                        }
                    }.create().run {
                        show()
                        DialogUtils.adjustDialog(requireContext(), this)
                    }
                }
            }
            102 -> {
                // The disconnect happens before the page check, so it happens even when no dialog
                // can be shown.
                disconnectVpn()
                if (isPageActive) {
                    AlertDialog.Builder(requireContext()).apply {
                        setCancelable(false)
                        setMessage(
                            resources.getString(R.string.dialog_desc_vpn_connect_failed_account_expired)
                        )
                            .setTitle(resources.getString(R.string.dialog_title_account_error))
                        setPositiveButton(
                            resources.getString(R.string.dialog_btn_close)
                        ) { dialog, _ ->
                            dialog?.dismiss()
                        }
                    }.create().run {
                        setCanceledOnTouchOutside(false)
                        setOnShowListener { }
                        show()
                        DialogUtils.adjustDialog(requireContext(), this)
                    }
                }
            }
            107 -> {
                if (lineArea == "00") {
                    showSnackBar(requireContext().resources.getString(R.string.toast_net_error))
                } else if (lineArea != "00" && isPageActive) {
                    AlertDialog.Builder(requireContext()).apply {
                        setCancelable(false)
                        setMessage(resources.getString(R.string.dialog_desc_maintain))
                        setTitle(resources.getString(R.string.dialog_title_maintain))
                        setPositiveButton(
                            resources.getString(R.string.dialog_btn_chg_location)
                        ) { dialog, _ ->
                            dialog?.dismiss()
                            val context = requireContext()
                            val lineIntent = Intent(context, SelectLineActivity::class.java)
                            if (lineIntent.resolveActivity(context.packageManager) != null) {
                                try {
                                    context.startActivity(lineIntent)
                                } catch (e: Exception) {
                                    CrashLogger.log("startActivity Unexpected Exception caught: $e")
                                }
                            }
                        }
                        setNegativeButton(
                            resources.getString(R.string.dialog_btn_close)
                        ) { dialog, _ ->
                            dialog?.dismiss()
                        }
                    }.create().run {
                        show()
                        DialogUtils.adjustDialog(requireContext(), this)
                    }
                }
            }
            108 -> {
                showSnackBar(
                    requireContext().resources.getString(R.string.toast_vpn_service_prepare_error)
                )
            }
            103, 104, 105, 106 -> {
                showSnackBar(requireContext().resources.getString(R.string.toast_net_error))
            }
            -151 -> {
                showSnackBar(errMsg)
            }
            110 -> {
                // The upgrade is forced only when extension.upgrade exists and its version is
                // newer than the installed one; missing objects or an older version do nothing.
                val extension = data.optJSONObject("extension")
                if (extension != null) {
                    val upgrade = extension.optJSONObject("upgrade")
                    if (upgrade != null) {
                        val remoteVersionName = upgrade.optString("version")
                        val downUrl = upgrade.optString("url")
                        val localVersionName = VersionUtils.getVersionName(requireContext())
                        if (VersionUtils.isNewerVersion(remoteVersionName, localVersionName)) {
                            showUpgradeDialog(true, downUrl)
                        }
                    }
                }
            }
            109 -> {
                showSnackBar(requireContext().resources.getString(R.string.start_check_dns_failed))
            }
            -88 -> {
                showSnackBar(errMsg)
            }
        }
    }

    // 处理从其它页面返回的结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            vpnRequestCode -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // 连接
                        onVpnPermissionResult(true)
                    }
                    else -> {
                        onVpnPermissionCancelled()
                    }
                }
            }
        }
    }

    /**
     * The base fragment uses this root group as the page content, so onCreateView must have
     * inflated the binding first.
     */
    override fun getContentView(): View {
        return binding.rlHomeGroup
    }

    /**
     * Sets up the toolbar, button sizes, click targets and drawer. It then resyncs the VPN state
     * and top bar, starts the initial loads, handles the launch intent and registers with
     * EventBus. Messages posted before that registration are not received.
     */
    override fun onViewReady(
        view: View, bundle: Bundle?
    ) {
        (requireActivity() as BaseSwipeBackActivity)
            .setSupportActionBar(binding.homeToolbar)
        (requireActivity() as BaseSwipeBackActivity)
            .supportActionBar?.run {
                setDisplayHomeAsUpEnabled(true)
                elevation = DialogUtils.dp2px(requireContext(), 4f)
            }
        binding.homeToolbar
            .setNavigationOnClickListener { v ->
                toggleDrawer()
            }
        DialogUtils.setupActivity(requireActivity())
        binding.homeToolbar.setOnClickListener { view ->
            onHeaderClick(view)
        }

        // The animation square is 70% of the screen width; for example, 1080 px becomes 756.
        val actionButtonSize =
            (DialogUtils.getScreenWidth(requireContext()).toDouble() * 0.70).toInt()
        with(
            binding.includeCenterButton.lottieConnect.layoutParams as RelativeLayout.LayoutParams
        ) {
            width = actionButtonSize
            height = actionButtonSize
            binding.includeCenterButton
                .lottieConnect.layoutParams = this
        }

        // The touch listener only restyles the button; the tap itself goes to onClick under
        // rl_dis_conn.
        binding.includeCenterButton.rlDisConn.setOnTouchListener { v, event ->
            onVpnButtonTouch(v, event)
        }

        binding.includeDrawer.run {
            clickCopyGid.setOnClickListener(this@HomeFragment)
            selectLine.setOnClickListener(this@HomeFragment)
            rateApp.setOnClickListener(this@HomeFragment)
            linearNotification.setOnClickListener(this@HomeFragment)
            menuVersion.text = String.format(
                requireContext().resources
                    .getString(R.string.menu_version),
                VersionUtils.getVersionName(requireContext())
            )
            checkUpdate.setOnClickListener(this@HomeFragment)
            uploadLog.setOnClickListener(this@HomeFragment)
        }

        binding.includeCenterButton.rlDisConn.setOnClickListener(this@HomeFragment)
        binding.versionUpdateTip.setOnClickListener(this@HomeFragment)
        binding.closeUpdateTip.setOnClickListener(this@HomeFragment)
        DialogUtils.applyPressEffect(binding.includeDrawer.tvCopyOk)
        val params =
            binding.drawerSlideLayout.layoutParams as DrawerLayout.LayoutParams
        params.width = DialogUtils.dp2px(requireContext(), 300f).toInt()
        binding.drawerSlideLayout.layoutParams = params
        // When the installed version code is higher than the stored one, the app has been updated.
        // The "already checked" flag is reset so the drawer shows the refresh icon again, and the
        // new code is stored.
        if (LetsBaseApplication.MK
                .decodeInt("apk_current_version_code", 0)
            < VersionUtils.getVersionCode(requireContext())
        ) {
            LetsBaseApplication.MK
                .encode("user_has_check_update", false)
            LetsBaseApplication.MK
                .encode("apk_current_version_code", VersionUtils.getVersionCode(requireContext()))
        }
        if (LetsBaseApplication.MK
                .decodeBool("user_has_check_update", false)
        ) {
            binding.includeDrawer.menuVersionUpgrade.visibility = View.VISIBLE
            binding.includeDrawer.autoRenewIcon.visibility = View.GONE
        } else {
            binding.includeDrawer.menuVersionUpgrade.visibility = View.GONE
            binding.includeDrawer.autoRenewIcon.visibility = View.VISIBLE
        }
        DialogUtils.applyPressEffect(binding.includeDrawer.checkUpdate)
        setupToolbar()
        mainHandler.postDelayed({
            handleLaunchIntentTip(this)
        }, 2500)
        binding.homeToolbar
            .setNavigationIcon(R.drawable.drawer_top)
        setupToolbar()
        mainHandler.postDelayed({
            ignoreRatingDelay()
        }, 500)
        refreshVpnStatus()
        refreshUpgradeTip()
        loadAccount(false)
        loadNotifies(true)
        loadLines(true)
        loadLineInit()
        checkUpdate(
            false, false, false
        )
        handleIntentData(requireActivity().intent)
        trackScreenMain()
        scheduleHomeRefresh()
        EventBus.getDefault().register(this)
    }

    /**
     * Inflates the binding that every view access in this fragment depends on; onDestroyView
     * releases it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        homeBinding = HomeBinding.inflate(
            inflater, group, false
        )
        return binding.root
    }

    /**
     * Tears down in an order that keeps late callbacks away from the view: pending handler work is
     * removed, the countdown timer is stopped, EventBus is unregistered and the banner is
     * destroyed. Only then is the binding released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacksAndMessages(null)
        countdownTimer?.cancel()
        countdownTimer = null
        EventBus.getDefault().unregister(this)
        binding.bannerAdsView.onDestroy()
        homeBinding = null
    }

    /**
     * Delivered on the main thread, so the view updates below need no thread switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {

        when (event.getType()) {
            MessageType.ON_VPN_CONNECTED_INFO_CHANGED -> {
                refreshVpnInfo()
            }
            MessageType.ACCOUNT_NAME -> {
                // The new name is shown at once, then the account is reloaded from the remote
                // source to fill the rest.
                binding.includeDrawer
                    .userAccountName.text = event.getData()
                loadAccount(true)
            }
            MessageType.ON_PROXY_DEAL_FAILED -> {
                val errEvent = event as ProxyDealFailedMessage
                // 根据code处理异常情况
                handleProxyError(
                    errEvent.getStatus(), errEvent.getCode(), errEvent.getFailJson()
                )
            }
            MessageType.ON_SEND_USER_LOCAL_COUNTRY -> {
                val firstConnVpn = LetsBaseApplication.MK
                    .decodeBool("First_Conn_VPN_Success", false)
                // Until the first successful connection, a local-country report triggers a remote
                // account reload.
                if (!firstConnVpn) {
                    loadAccount(true)
                }
            }
            MessageType.ON_SHOW_UPDATE -> {
                val updateEvent = event as ShowUpdateMessage
                showUpgradeDialog(
                    updateEvent.isForceUpdate(),
                    updateEvent.getDownUrl()
                )
            }
            MessageType.ON_VPN_STATUS_CHANGED -> {
                val vpnEvent = event as VpnStatusMessage
                // Event states map to the listener like polled states, with the time step shown as
                // the number. A successful connection also lets the log repository check whether
                // an upload is due.
                when (vpnEvent.getState()) {
                    1 -> vpnStateListener.onConnecting(vpnEvent.getTimeStep())
                    2 -> {
                        vpnStateListener.onConnected()
                        LogRepository.get().checkLogUpload()
                            .subscribe({ }, { })
                    }
                    3 -> vpnStateListener.onDisconnecting(vpnEvent.getTimeStep())
                    4 -> vpnStateListener.onDisconnected()
                }
                // The ad slot depends on the connection state, so the ad config is reapplied on
                // every state change. vpnState is stored only afterwards, which keeps the
                // listener's comparison against the previous state.
                loadAdConfig()
                vpnState = vpnEvent.getState()
            }
            MessageType.ON_INTERCOM_SUPPORT_CHANGE_CHANGE -> {}
            else -> {}
        }
    }

    private fun setupToolbar() {
    }

    override fun onPause() {
        super.onPause()
        binding.bannerAdsView.onPause()

    }

    override fun onResume() {
        super.onResume()
        binding.bannerAdsView.onResume()
    }

    /**
     * On each start, notices are reloaded from local data and the account from the remote source.
     * The line info is redrawn, and tester mode is re-evaluated from the stored flag and end time,
     * so an expired countdown ends while the page was away.
     */
    override fun onStart() {
        super.onStart()
        loadNotifies(false)
        loadAccount(true)
        refreshVpnInfo()
        loadLauncherBadges()
        updateUpgradeVisible(
            LetsBaseApplication.MK.decodeBool("sdkEnvTester", false),
            false,
            LetsBaseApplication.MK.decodeLong("sdkEnvTestEndStamp", 0L)
        )
    }

    /**
     * Routes clicks from the drawer items, the centre button and the top tip bar. Items that open
     * pages or the store also close or toggle the drawer first.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_line -> {
                toggleDrawer()
                val context = requireContext()
                val pageIntent =
                    Intent(context, SelectLineActivity::class.java)
                val handler =
                    pageIntent.resolveActivity(context.packageManager)
                if (handler != null) {
                    try {
                        context.startActivity(pageIntent)
                    } catch (e: Exception) {
                        CrashLogger.log("startActivity Unexpected Exception caught: $e")
                    }
                }
            }
            R.id.linear_notification -> {
                toggleDrawer()
                val context = requireContext()
                val pageIntent =
                    Intent(context, NotifyActivity::class.java)
                val handler =
                    pageIntent.resolveActivity(context.packageManager)
                if (handler != null) {
                    try {
                        context.startActivity(pageIntent)
                    } catch (e: Exception) {
                        CrashLogger.log("startActivity Unexpected Exception caught: $e")
                    }
                }
            }
            R.id.rate_app -> {
                toggleDrawer()
                EmailHelper.openStoreLink(requireContext(),
                    getString(R.string.STORE_LINK_URL_FOR_FREE_VERSION_RATING))
            }
            R.id.check_update -> {
                // Before any check, the drawer item runs a check with the spinning icon and
                // dialog. After a check, it starts the update from the stored info. If that info
                // can't be read, it checks again, and in both cases it doesn't start while a check
                // is running.
                if (!LetsBaseApplication.MK
                        .decodeBool("user_has_check_update", false)
                ) {
                    // 没有版本更新检测
                    if (!isCheckingUpdate) {
                        checkUpdate(false, true, true)
                    }
                } else {
                    val updateInfo = LetsBaseApplication.MK
                        .decodeParcelable(
                            "app_version_updateInfo",
                            UpdateInfo::class.java
                        )
                    if (updateInfo != null) {
                        (requireActivity() as BaseSwipeBackActivity)
                            .startUpdate(updateInfo)
                    } else if (!isCheckingUpdate) {
                        // 无法解析更新，重新更新
                        checkUpdate(false, true, true)
                    }
                }
            }
            R.id.click_copy_gid -> {
                openMyId()
            }
            R.id.upload_log -> {
                showUploadLogDialog()
            }
            R.id.version_update_tip -> {
                // Tapping the top tip runs a check with the loading transformer and the dialog.
                checkUpdate(true, false, true)
            }
            R.id.rl_dis_conn -> {
                requestVpnConnect()
            }
            // Closing the tip clears hasTipUpgrade, so the top bar falls back to the urgent notice
            // or the line name.
            R.id.close_update_tip -> {
                hasTipUpgrade = false
                refreshUpgradeTip()
            }
        }
    }

    /**
     * Fetches the ad config and applies it through handleAdConfig; errors are ignored.
     */
    private fun loadAdConfig() {
        AdsManager.getInstance()
            .getAdConfig()
            .subscribe({
                handleAdConfig(it)
            }, {

            })
            .addTo(autoDisposable)
    }
}
