/*
 * Receives the proxy service's callbacks through the IProxyServiceCallback binder stub and turns
 * them into changes on the shared ProxyServiceManager, which holds the VPN state, the IP and line
 * subscriptions, and the updating and pending-update flags read and written here. A report of
 * state 2 starts a chain: wait up to 5000 ms for the VPN network, show the LINK_AFTER ad, then
 * compare the auto-connect country with the user's country and either offer a node change dialog
 * or load a LINK_BOOST_X boost. Start results, deal outcomes and node changes are logged, tracked,
 * posted on EventBus or reported through the link API.
 */
package app.vpn

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.RemoteException
import android.text.TextUtils
import android.view.Window
import android.widget.TextView


import org.json.JSONObject

import proxy.aidl.IProxyServiceCallback
import proxy.aidl.R
import app.analytics.EventParams
import app.analytics.EventTracker
import app.messages.ProxyDealFailedMessage
import app.notify.AppLogger
import app.notify.CrashLogger
import app.notify.ServiceController
import app.ads.AdsManager
import world.letsgo.booster.android.lib.present.LinkRepository
import world.letsgo.booster.android.lib.present.model.AdsConfigData
import world.letsgo.booster.android.lib.present.model.AdsShowType
import world.letsgo.booster.android.lib.present.data.NodeChangeMessage

import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.pages.home.HomeBaseActivity
import world.letsgo.booster.android.lib.util.NetworkListenerHelper
import org.greenrobot.eventbus.EventBus
import com.google.common.base.Strings
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

/**
 * Log tag used by every AppLogger call in this callback.
 */
private const val TAG = "ProxyServiceManager"

/**
 * Keeps no state of its own: every read and write of the VPN state, the disposables and the update
 * flags goes through ProxyServiceManager's static accessors on the given manager.
 */
class ProxyCallback(private val manager: ProxyServiceManager) : IProxyServiceCallback.Stub() {
        /**
         * With updateFlag set, this ends an update: a successful result's link info goes to
         * resolveLinkInfo, the updating flag is cleared, and a pending update is started through
         * updateBoost. Without updateFlag, only a failed start with a non-empty message does
         * anything; a message containing "Tun start failed" in any letter case is tracked as the
         * Tip_Error_Reboot event.
         */
        override fun onStartProxyResult(updateFlag: Boolean, success: Boolean, linkInfo: String, errorMsg: String?) {
            val msg = "ProxyService Life Manager ServiceCallback onStartProxyResult: update=${updateFlag} Result=${success} LinkInfo=${linkInfo} errorMsg=${errorMsg}"
            AppLogger.log(TAG, msg)
            CrashLogger.log(msg)

            if (updateFlag) {
                if (success) {
                    // Subscribed only to run it; both the result and any error are ignored.
                    ProxyServiceManager.resolveLinkInfo(manager, linkInfo)
                        .subscribe({ }, ::ignoreLinkError)
                }

                ProxyServiceManager.setUpdating(manager, false)
                if (ProxyServiceManager.isPendingUpdate(manager)) {
                    // The pending flag is cleared before updateBoost runs, so the queued update is
                    // started once from here.
                    ProxyServiceManager.setPendingUpdate(manager, false)
                    manager.updateBoost()
                }
            } else {
                if (success) {
                    return
                }
                if (TextUtils.isEmpty(errorMsg)) {
                    return
                }
                // errorMsg is known to be non-empty here from the check above, and the match
                // ignores case.
                if (errorMsg!!.contains("Tun start failed", true)) {
                    EventTracker.trackEvent(EventParams(), 3, "Tip_Error_Reboot")
                }
            }
        }

        private fun ignoreLinkError(e: Throwable) {  }

        /**
         * Maps the reported state onto the manager's state: 0 is treated as 1, and an actual
         * change to 1 or 3 disposes the IP and line subscriptions, stores the new state and
         * refreshes status. While the manager is in state 3, a report of 1 is ignored and a report
         * of 2 instead stops the service 100 ms later. State 4 is applied after 500 ms, rechecking
         * the state at that time, and is followed by stopVpnAsync.
         */
        override fun onStateChanged(newState: Int, countryNotSupport: Boolean) {
            val newStateName = ProxyServiceManager.VpnStateNames.stateName(newState)
            val stateStr = ProxyServiceManager.VpnStateNames.stateName(ProxyServiceManager.getState(manager))
            val msg = "ProxyService Life Manager onStateChanged newState=$newStateName oldState=$stateStr"
            AppLogger.log(TAG, msg)
            CrashLogger.log(msg)

            // a reported state of 0 is handled as state 1
            var stateNew = newState
            if (newState == 0) {
                stateNew = 1
            }
            when (stateNew) {
                1 -> {
                    if (ProxyServiceManager.getState(manager) == 3) {
                        return
                    }
                    // Repeating the current state does nothing, so a duplicate report neither
                    // cancels the pending wait or ad nor refreshes status.
                    if (ProxyServiceManager.getState(manager) != stateNew) {
                        ProxyServiceManager.getIpDisposable(manager)?.dispose()
                        ProxyServiceManager.setIpDisposable(manager, null)
                        ProxyServiceManager.getLineDisposable(manager)?.dispose()
                        ProxyServiceManager.setLineDisposable(manager, null)

                        ProxyServiceManager.setState(manager, stateNew)
                        ProxyServiceManager.refreshStatus(manager)
                    }
                }
                2 -> {
                    if (ProxyServiceManager.getState(manager) == 3) {
                        // State 2 is not stored on this path; after 100 ms the controller is reset
                        // and the service stopped, and a RemoteException from stop is swallowed.
                        manager.postDelayed({
                            try {
                                ServiceController.reset()
                                ProxyServiceManager.getProxyService(manager)?.stop()
                            } catch (e: RemoteException) { }
                        }, 100L)
                        return
                    }
                    if (ProxyServiceManager.getState(manager) != 2) {
                        // With countryNotSupport, state 2 is stored at once and the not-supported
                        // tip is shown, so the wait-and-ad chain never starts.
                        if (countryNotSupport) {
                            ProxyServiceManager.setState(manager, 2)
                            ProxyServiceManager.refreshStatus(manager)
                            val countryMsg = "the vpn will stop because country is not support"
                            AppLogger.log(TAG, countryMsg)
                            CrashLogger.log(countryMsg)
                            manager.showNotSupportTip()
                        } else {
                            val connectMsg = "vpn have connect success and waitVPNConnectedAsync"
                            AppLogger.log(TAG, connectMsg)
                            CrashLogger.log(connectMsg)

                            // State 2 is not stored here; success or failure of the wait both lead
                            // to the LINK_AFTER ad, and the ad callbacks are what move state 1 to
                            // 2.
                            val d = NetworkListenerHelper.instance().waitVpnConnectedAsync(5000L)
                                .subscribe(::onVpnConnectSuccess, ::onVpnConnectFailed)

                            // Kept on the manager so a later change to state 1, 3 or 4 can dispose
                            // the wait before it finishes.
                            ProxyServiceManager.setIpDisposable(manager, d)
                        }
                    }
                }
                3 -> {
                    if (ProxyServiceManager.getState(manager) != stateNew) {
                        ProxyServiceManager.getIpDisposable(manager)?.dispose()
                        ProxyServiceManager.setIpDisposable(manager, null)
                        ProxyServiceManager.getLineDisposable(manager)?.dispose()
                        ProxyServiceManager.setLineDisposable(manager, null)

                        ProxyServiceManager.setState(manager, stateNew)
                        ProxyServiceManager.refreshStatus(manager)
                    }
                }
                4 -> {
                    // Because of the 500 ms delay and the recheck inside, the report is dropped if
                    // the manager is already in state 4 by then; refreshStatus is not called on
                    // this path.
                    manager.postDelayed({
                        if (ProxyServiceManager.getState(manager) != stateNew) {
                            ProxyServiceManager.getIpDisposable(manager)?.dispose()
                            ProxyServiceManager.setIpDisposable(manager, null)
                            ProxyServiceManager.getLineDisposable(manager)?.dispose()
                            ProxyServiceManager.setLineDisposable(manager, null)

                            ProxyServiceManager.setState(manager, 4)

                            ProxyServiceManager.stopVpnAsync(manager)
                        }
                    }, 500L)
                }
            }
        }

        /**
         * Success and failure of the wait end the same way: the ad manager is told the connect
         * finished and the LINK_AFTER ad is requested.
         */
        private fun onVpnConnectSuccess(result: Boolean) {
            AppLogger.log(TAG, "ProxyService Life Manager wait vpn connect Success")
            CrashLogger.log("ProxyService Life Manager wait vpn connect Success")
            AdsManager.getInstance().onVpnConnectFinished()
            showLinkAfterAd()
        }

        private fun onVpnConnectFailed(e: Throwable) {
            AppLogger.error(TAG, "ProxyService Life Manager wait vpn connect Failed", e)
            CrashLogger.log("ProxyService Life Manager wait vpn connect Failed", e)
            AdsManager.getInstance().onVpnConnectFinished()
            showLinkAfterAd()
        }

        private fun showLinkAfterAd() {
            AppLogger.log(TAG, "ProxyService Life Manager showLinkAfterAD")
            CrashLogger.log("ProxyService Life Manager showLinkAfterAD")

            // The subscription is stored as the line disposable so a change to state 1, 3 or 4
            // cancels an ad still pending.
            val showAd = AdsManager.getInstance().showAd(AdsShowType.LINK_AFTER, false)
            val d = showAd.subscribe(::onLinkAfterAdResult, ::onLinkAfterAdFailed)
            ProxyServiceManager.setLineDisposable(manager, d)
        }

        /**
         * When the IS_LINK_AFTER_AD_CAN_STOP_VPN preference is true, a failed ad leads to
         * onAdFailed after 500 ms; otherwise state 1 becomes 2 and the auto line check runs after
         * 500 ms, just as after a shown ad.
         */
        private fun onLinkAfterAdFailed(e: Throwable) {
            AppLogger.log(TAG, "ProxyService Life Manager AdsShowTypes.LINK_AFTER show Failed")
            CrashLogger.log("ProxyService Life Manager AdsShowTypes.LINK_AFTER show Failed")
            val stopAfterAd = LetsBaseApplication.preferences().getBoolean("IS_LINK_AFTER_AD_CAN_STOP_VPN", false)
            if (stopAfterAd) {
                manager.postDelayed({
                    onAdFailed()
                }, 500L)
                return
            }
            if (ProxyServiceManager.getState(manager) == 1) {
                ProxyServiceManager.setState(manager, 2)
                ProxyServiceManager.refreshStatus(manager)
            }
            manager.postDelayed({
                onLinkAfterAdShown()
            }, 500L)
        }

        /**
         * Consumer for the stopVPNServiceAsync result in onAdFailed; the value is not used.
         */
        private fun ignoreAdResult(result: Boolean) {  }

        /**
         * A false result moves state 1 to 2 but stops there without the line check; a true result
         * runs onLinkAfterAdShown after 500 ms.
         */
        private fun onLinkAfterAdResult(result: Boolean) {
            if (!result) {
                AppLogger.log(TAG, "ProxyService Life Manager AdsShowTypes.LINK_AFTER show start")
                CrashLogger.log("ProxyService Life Manager AdsShowTypes.LINK_AFTER show start")
                if (ProxyServiceManager.getState(manager) == 1) {
                    ProxyServiceManager.setState(manager, 2)
                    ProxyServiceManager.refreshStatus(manager)
                }
            } else {
                manager.postDelayed({
                    onLinkAfterAdShown()
                }, 500L)
            }
        }

        private fun onLinkAfterAdShown() {
            AppLogger.log(TAG, "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
            CrashLogger.log("ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
            checkAutoSelectLineNode()
        }

        /**
         * Runs only in state 2. A user-chosen line, meaning anything but "00", or a missing or
         * differing country code goes straight to loadLinkBoostNode. When the auto-connect country
         * equals the user's country ignoring case, e.g. "us" and "US", and an active
         * HomeBaseActivity is on top, a dialog offers to keep the node and boost later or change
         * it now by disconnecting; with no such activity nothing further happens.
         */
        private fun checkAutoSelectLineNode() {
            val config = LetsBaseApplication.preferences()
            // A null stored value falls back to "00", so it is handled as auto-select mode.
            val selectLineNode = config.getString("user_select_line_area", "00") ?: "00"
            if (ProxyServiceManager.getState(manager) != 2) {
                AppLogger.log(TAG, "ProxyService Life Manager checkAutoSelectLineNode failed: vpn status ${ProxyServiceManager.getState(manager)} not correct")
                CrashLogger.log("ProxyService Life Manager checkAutoSelectLineNode failed: vpn status ${ProxyServiceManager.getState(manager)} not correct")
                return
            }
            if (selectLineNode != "00") {
                AppLogger.log(TAG, "ProxyService Life Manager checkAutoSelectLineNode failed: not auto select line mode")
                CrashLogger.log("ProxyService Life Manager checkAutoSelectLineNode failed: not auto select line mode")
                loadLinkBoostNode()
                return
            }

            val selectLineCountryCode = config.getString("net_line_auto_connect_country_code", "")
            val userCurrentCountryCode = config.getString("user_current_country", "")
            val selectMsg = "ProxyService Life Manager checkAutoSelectLineNode start: selectLineCountryCode=$selectLineCountryCode userCurrentCountryCode=$userCurrentCountryCode"
            AppLogger.log(TAG, selectMsg)
            CrashLogger.log(selectMsg)

            if (Strings.isNullOrEmpty(selectLineCountryCode) || Strings.isNullOrEmpty(userCurrentCountryCode)) {
                AppLogger.log(TAG, "ProxyService Life Manager checkAutoSelectLineNode failed: country is null")
                CrashLogger.log("ProxyService Life Manager checkAutoSelectLineNode failed: country is null")
                loadLinkBoostNode()
                return
            }
            if (!selectLineCountryCode.equals(userCurrentCountryCode, true)) {
                AppLogger.log(TAG, "ProxyService Life Manager checkAutoSelectLineNode failed: country is not same")
                CrashLogger.log("ProxyService Life Manager checkAutoSelectLineNode failed: country is not same")
                loadLinkBoostNode()
                return
            }

            // get() may give null, which the check below treats the same as no usable activity.
            val activity = LetsBaseApplication.instance().topActivityRef().get() as? Activity
            if (activity == null || activity !is HomeBaseActivity || !activity.isPageActive) {
                AppLogger.log(TAG, "ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                CrashLogger.log("ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                return
            }
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_common_tip)
            // The dialog closes only through its two buttons, each of which dismisses it before
            // acting.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val tvTitle = dialog.findViewById<TextView>(R.id.title)
            val tvContent = dialog.findViewById<TextView>(R.id.content)
            val btnLater = dialog.findViewById<TextView>(R.id.left_btn)
            val btnRetry = dialog.findViewById<TextView>(R.id.right_btn)

            tvTitle.setText(R.string.dialog_title_tip)
            tvContent.setText(R.string.dialog_content_change_other_node)
            btnLater.setText(R.string.dialog_button_change_node_later)
            btnRetry.setText(R.string.dialog_button_change_node_now)
            btnLater.setOnClickListener {
                dialog.dismiss()
                loadLinkBoostNode()
            }
            btnRetry.setOnClickListener {
                dialog.dismiss()
                // Disconnects with false; no boost is loaded on this path.
                manager.disconnectVPN(false)
            }

            dialog.show()
        }

        /**
         * Whatever the type, dataStr is passed to resolveLinkInfo and its emitted value, or null
         * on error, is reported to VpnMetrics as a connect success.
         */
        override fun onDealSucceed(type: String, dataStr: String) {
            val msg = "ProxyService Life Manager ServiceCallback onDealSucceed: status=${type} jsonStr=${dataStr}"
            AppLogger.log(TAG, msg)

            when (type) {
                "connect" -> {
                }
                "disconnect" -> {
                }
            }
            ProxyServiceManager.resolveLinkInfo(manager, dataStr)
                .subscribe({ VpnMetrics.onVpnConnectSuccess(it) }, { VpnMetrics.onVpnConnectSuccess(null) })
        }

        /**
         * dataStr is parsed as a JSON object and errno defaults to 0 when absent. The failure is
         * posted on EventBus with the type, errno and full JSON, then reported to VpnMetrics;
         * malformed JSON or any other exception skips both.
         */
        override fun onDealFailed(type: String, dataStr: String) {
            val msg = "ProxyService Life Manager ServiceCallback onDealFailed: status=${type} jsonStr=${dataStr}"
            AppLogger.log(TAG, msg)
            try {
                val dataJson = JSONObject(dataStr)
                val errno = dataJson.optInt("errno")
                val ext = dataJson.optJSONObject("extension")
                ext?.optJSONObject("upgrade")

                when (type) {
                    "in-connection" -> {
                    }
                    "disconnect" -> {
                    }
                    "connect" -> {
                    }
                }
                EventBus.getDefault().post(ProxyDealFailedMessage(type, errno, dataJson))
                VpnMetrics.onVpnConnectFailed(errno)
            } catch (e: Exception) {
            }
        }

        /**
         * Only a non-null, non-empty node string is reported; the response and any error are both
         * dropped.
         */
        override fun onNodeChanged(newNodeInfoStr: String?) {
            if (newNodeInfoStr != null && !TextUtils.isEmpty(newNodeInfoStr)) {
                LinkRepository.instance().api().reportNodeChange(NodeChangeMessage.Request(newNodeInfoStr))
                    .subscribe(::onNodeChangeReported, ::onNodeChangedError)
            }
        }

        private fun onNodeChangeReported(response: NodeChangeMessage.Response) {  }

        private fun onNodeChangedError(e: Throwable) {  }

        /**
         * Acts only in state 1: it stores state 2, posts a failure message whose type is the
         * localized text and whose code is -88 with an empty JSON object, and stops the service,
         * ignoring its result and any error.
         */
        fun onAdFailed() {
            if (ProxyServiceManager.getState(manager) == 1) {
                ProxyServiceManager.setState(manager, 2)
                EventBus.getDefault().post(ProxyDealFailedMessage(LetsBaseApplication.instance().getString(R.string.failed_to_open_vpn_because_get_ad_failed), -88, JSONObject()))

                manager.stopVPNServiceAsync().subscribe(::ignoreAdResult, ::ignoreTimeoutError)
            }
        }

        private fun ignoreTimeoutError(e: Throwable) {  }

        /**
         * Boosts through LINK_BOOST_X only when the config is non-null and its
         * AdMob unit id for that type; load errors are ignored.
         */
        fun loadLinkBoostNode() {
            // The config is handled on the Android main thread, so boostVPNConnect is called from
            // there.
            AdsManager.getInstance().getAdConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::applyBoostNode, ::ignoreBoostError)
        }

        private fun applyBoostNode(config: AdsConfigData?) {
            if (config != null) {
                // For example, a config with no adsadmob section, or with a null or empty
                // LINK_BOOST_X id, starts no boost.
                if (!Strings.isNullOrEmpty(config.adsadmob?.getAdID(AdsShowType.LINK_BOOST_X))) {
                    manager.boostVPNConnect(AdsShowType.LINK_BOOST_X)
                }
            }
        }

        private fun ignoreBoostError(e: Throwable) {  }
    }
