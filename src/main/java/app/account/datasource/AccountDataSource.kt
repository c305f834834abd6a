/*
 * Sends four kinds of account requests (device login, account refresh, dialog image fetch and log
 * upload) and returns each as an RxJava Observable whose work starts on the io scheduler. Each
 * public method wraps a builder that puts together a JSON request of method, classify, uri and
 * optional body and passes it to ApiAgentTools.createRequest. A matching handler parses the reply
 * body and emits a value when "status" is accepted, or a UseCaseException carrying status, error
 * text and the full JSON otherwise; transport errors are passed on unchanged. Login first fetches
 * an ApiAgent from APIAgentManager to compute a fingerprint. State is shared through
 * LetsBaseApplication.MK: a successful login stores the country that the next account refresh
 * reads back.
 */
package app.account.datasource

import app.analytics.EventParams
import app.analytics.EventTracker
import app.analytics.UserAnalytics
import app.install.InstallTracker
import app.client.android.core.main.data.model.Account
import app.api.model.DialogInfo
import app.client.android.core.main.data.source.GetDialogImgResponseValue
import app.client.android.core.main.data.source.LoadAccountRequestValue
import app.client.android.core.main.data.source.LoadAccountResponseValue
import app.client.android.core.main.data.source.LogUploadResponseValue
import app.client.android.core.main.data.source.LoginResponseValue
import app.error.describe
import app.messages.InterComSupportChangeMessage
import app.notify.CrashLogger
import app.client.android.core.main.util.DeviceCheckTools
import app.client.android.core.main.util.DeviceInfo
import app.client.android.core.main.util.NetworkUtils
import app.notify.settings.NotificationSettings
import falconapi.ApiAgent
import falconapi.ApiResult
import java.util.Locale
import org.json.JSONObject
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.exception.UseCaseException
import org.greenrobot.eventbus.EventBus
import com.google.common.base.Strings
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observable

/**
 * Holds only one piece of mutable state, isFirstTimeCall; all other inputs come from the MK store,
 * device helpers and the server replies.
 */
class AccountDataSource {
    /**
     * Read and cleared by loadAccount at call time, so only the Observable returned by the very
     * first loadAccount call on this instance reports API_Call/Success/Error events.
     */
    var isFirstTimeCall = true

    companion object {
        @Volatile
        private var instance: AccountDataSource? = null

        fun getInstance(): AccountDataSource {
            if (null == instance) {
                synchronized(AccountDataSource::class.java) {
                    if (null == instance) {
                        instance = AccountDataSource()
                    }
                }
            }
            return instance!!
        }
    }

    fun loadAccount(request: LoadAccountRequestValue) : Observable<LoadAccountResponseValue> {
        // The flag is captured before being cleared, so clearing it does not affect this call's
        // callbacks; it is cleared when the Observable is built, not when it is subscribed.
        val completeFirstFlag = isFirstTimeCall
        isFirstTimeCall = false

        // Falls back to "00" when no country is stored, which does not contain "cn" and so takes
        // the non-cn path below.
        val country = LetsBaseApplication.MK.decodeString("user_current_country", "00")
        var pushToken = ""
        // the stored push token is only sent for users outside "cn"
        if (NotificationSettings.isNotificationsEnabled()) {
            // contains with ignoreCase matches any stored value holding "cn" in any case; for
            // example "CN" skips the token, while "US" or "00" read userFcmToken.
            if (!country.contains("cn", ignoreCase = true))
                pushToken = LetsBaseApplication.MK.decodeString("userFcmToken", "")
        }
        // This stays 0 until the doOnSubscribe callback sets it. The elapsed "Time" in the later
        // callbacks is only a real duration when that callback ran first.
        var startApiTime = 0L
        // The create block runs on an io thread because of subscribeOn; it only starts the
        // request, and the emitter is completed later from the request's own callbacks.
        return Observable.create<LoadAccountResponseValue> { e ->
            requestLoadAccount(request, country, "loadAccount", pushToken, e)
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe {
                startApiTime = System.currentTimeMillis()
                if (completeFirstFlag) {
                    // The same params object is sent twice, once with code 3 and once with code 2,
                    // under the same event name.
                    val eventParams = EventParams()
                    eventParams.put("origin", "main")
                    EventTracker.trackEvent(eventParams, 3, "API_Call_Info")
                    EventTracker.trackEvent(eventParams, 2, "API_Call_Info")
                }
            }
            .doOnNext {
                if (completeFirstFlag) {
                    val eventParams = EventParams()
                    eventParams.put("origin", "main")
                    // Elapsed milliseconds since subscription; for example, subscribing at 1000
                    // and receiving the reply at 1450 reports Time 450.
                    eventParams.put("Time", System.currentTimeMillis() - startApiTime)
                    eventParams.put("Result", "Success")
                    EventTracker.trackEvent(
                        eventParams,
                        3,
                        "API_Success_Info"
                    )
                    EventTracker.trackEvent(
                        eventParams,
                        2,
                        "API_Success_Info"
                    )
                }
            }
            .doOnNext {
            }
            .doOnError { t ->
                if (completeFirstFlag) {
                    val eventParams = EventParams()
                    eventParams.put("origin", "main")
                    eventParams.put("Time", System.currentTimeMillis() - startApiTime)
                    // describe() turns the throwable into the text appended after "Error: ".
                    eventParams.put("Result", "Error: " + t.describe())
                    EventTracker.trackEvent(
                        eventParams,
                        3,
                        "API_Error_Info"
                    )
                    EventTracker.trackEvent(
                        eventParams,
                        2,
                        "API_Error_Info"
                    )
                }
            }
    }

    /**
     * func names the request for ApiAgentTools.createRequest; pushToken is empty when
     * notifications are off or the country contains "cn".
     */
    private fun requestLoadAccount(
        request: LoadAccountRequestValue,
        country: String,
        func: String,
        pushToken: String,
        e: ObservableEmitter<LoadAccountResponseValue>
    ) {
        val reqParamBody = JSONObject()
        reqParamBody.put("brand", DeviceInfo.getDeviceBrand())
        reqParamBody.put("type", DeviceInfo.getDeviceType())
        // push_token is always sent, even as an empty string, while push_channel is only added
        // when notifications are enabled.
        reqParamBody.put("push_token", pushToken)
        if (NotificationSettings.isNotificationsEnabled()) {
            // Uses the same "cn" test as loadAccount: "jpush" for countries containing cn, "fcm"
            // for all others.
            reqParamBody.put("push_channel", if (country.contains("cn", true)) "jpush" else "fcm")
        }
        val apps = request.checkApps
        if (apps != null) {
            reqParamBody.put("apps", apps)
        }
        // A stored value of 0 (the default when nothing was ever stored) means no first connection
        // is recorded, so country and is_connected are left out of the body.
        val firstConnectedTime = LetsBaseApplication.MK.decodeLong("first_connected_succeed_tip", 0L)
        if (firstConnectedTime != 0L) {
            reqParamBody.put("country", country)
            reqParamBody.put("is_connected", 1)
        }
        // mcc_mnc is only added when the operator lookup returns non-null.
        NetworkUtils.getDeviceNetworkOperator()?.apply {
            reqParamBody.put("mcc_mnc", this)
        }
        // For example, if getAPIVersion() returned "v2", the PATCH goes to "v2/device".
        val uriPath = LetsBaseApplication.INSTANCE.getAPIVersion() + "/device"
        val reqParam = JSONObject()
        reqParam.put("method", "PATCH")
        reqParam.put("classify", "general")
        reqParam.put("uri", uriPath)
        // The inner body is sent as a JSON string inside the outer request object, not as a nested
        // object.
        reqParam.put("body", reqParamBody.toString())

        ApiAgentTools.createRequest(func, reqParam, true, false).subscribe({
            handleLoadAccountResult(e, it)
        }, {
            forwardAccountError(e, it)
        })
    }

    /**
     * Only status 0 counts as success here; any other status, including a missing one (optInt
     * returns 0 for a missing key), is decided by that value alone.
     */
    private fun handleLoadAccountResult(e: ObservableEmitter<LoadAccountResponseValue>, it: ApiResult) {
        val resultBody = it.body
        val resultBodyJson = JSONObject(resultBody)
        val resultBodyStatus = resultBodyJson.optInt("status")
        val resultBodyError = resultBodyJson.optString("error")

        if (resultBodyStatus == 0) {
            val domain = resultBodyJson.optJSONObject("domain")
            val builder = Account()
            builder.gearId = resultBodyJson.optString("gid")
            builder.regId = resultBodyJson.optString("rid")
            builder.name = resultBodyJson.optString("username")
            builder.edate = resultBodyJson.optLong("edate")
            // help falls back to an empty string when the reply has no "domain" object; snihost
            // stays null in that case.
            builder.code = domain?.optString("help") ?: ""
            val snihost = domain?.optJSONArray("snihost")
            var logLevel =resultBodyJson.optString("log_level")
            val level = resultBodyJson.optString("level")
            // Case-insensitive mapping: "Platinum" gives 3, "STANDARD" gives 2, and any other or
            // missing value gives 0.
            if (level.equals("platinum", true)) {
                builder.level = 3
            } else if (level.equals("standard", true)) {
                builder.level = 2
            } else {
                builder.level = 0
            }
            val registerTime = resultBodyJson.optLong("register_time")
            // Overwrites the stored register time on every successful refresh; a missing field
            // stores 0.
            LetsBaseApplication.MK.encode("APP_ACCOUNT_REGISTER_TIMER", registerTime)

            // Posted before the result is emitted, so EventBus subscribers are notified even
            // before downstream observers see the account.
            EventBus.getDefault().post(InterComSupportChangeMessage())
            val loginDialog = DialogInfo.parseFromJson(resultBodyJson)
            val dialogImage = resultBodyJson.optString("dialog_image")
            // The final true is passed to the response constructor as is; the whole reply JSON is
            // kept alongside the parsed fields.
            val result = LoadAccountResponseValue(resultBodyJson, builder, dialogImage, snihost, logLevel, loginDialog, true)

            // suc
            e.onNext(result)
        } else {
            // error
            val ue = UseCaseException(resultBodyStatus, resultBodyError, resultBodyJson)
            // The error string is empty when the reply has no "error" field.
            e.onError(ue)
        }
    }

    private fun forwardAccountError(e: ObservableEmitter<LoadAccountResponseValue>, it: Throwable) {
        e.onError(it)
    }

    /**
     * dialogImage is appended to the path as given, so it must already be a valid path segment.
     */
    fun getDialogImage(dialogImage: String) : Observable<GetDialogImgResponseValue> {
        return Observable.create<GetDialogImgResponseValue> { e ->
            requestDialogImage(dialogImage, "loadRemoteDialogImgResources", e)
        }.subscribeOn(Schedulers.io())
    }

    private fun requestDialogImage(dialogImage: String, func: String, e: ObservableEmitter<GetDialogImgResponseValue>) {
        // For example, dialogImage "promo" with API version "v2" requests "v2/app/dialog/promo".
        val uriPath = LetsBaseApplication.INSTANCE.getAPIVersion() + "/app/dialog/" + dialogImage
        val reqParam = JSONObject()
        reqParam.put("method", "GET")
        reqParam.put("classify", "general")
        reqParam.put("uri", uriPath)

        ApiAgentTools.createRequest(func, reqParam, true, false).subscribe({
            handleDialogImageResult(e, it)
        }, {
            forwardDialogError(e, it)
        })
    }

    private fun handleDialogImageResult(e: ObservableEmitter<GetDialogImgResponseValue>, it: ApiResult) {
        val resultBody = it.body
        val resultBodyJson = JSONObject(resultBody)
        val resultBodyStatus = resultBodyJson.optInt("status")
        val resultBodyError = resultBodyJson.optString("error")
        if (resultBodyStatus == 0) {
            // suc
            val result = GetDialogImgResponseValue(resultBodyJson)
            e.onNext(result)
        } else {
            // error
            val ue = UseCaseException(resultBodyStatus, resultBodyError, resultBodyJson)
            e.onError(ue)
        }
    }

    private fun forwardDialogError(e: ObservableEmitter<GetDialogImgResponseValue>, it: Throwable) {
        e.onError(it)
    }

    fun uploadLog(log: String) : Observable<LogUploadResponseValue> {
        // The doOnSubscribe, doOnNext and doOnError callbacks are empty, so log uploads report no
        // events.
        return Observable.create<LogUploadResponseValue> { e ->
            requestLogUpload("logUpload", log, e)
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe {
            }
            .doOnNext {
            }
            .doOnError {
            }
    }

    /**
     * The log text is wrapped in a JSON body under "log" and POSTed to the app log path.
     */
    private fun requestLogUpload(func: String, log: String, e: ObservableEmitter<LogUploadResponseValue>) {
        val reqParamBody = JSONObject()
        reqParamBody.put("log", log)
        val uriPath = LetsBaseApplication.INSTANCE.getAPIVersion() + "/app/log"
        val reqParam = JSONObject()
        reqParam.put("method", "POST")
        reqParam.put("classify", "general")
        reqParam.put("uri", uriPath)
        reqParam.put("body", reqParamBody.toString())

        ApiAgentTools.createRequest(func, reqParam, true, false).subscribe({
            handleLogUploadResult(e, func, it)
        }, {
            forwardLogError(e, it)
        })
    }

    private fun handleLogUploadResult(e: ObservableEmitter<LogUploadResponseValue>, func: String, it: ApiResult) {
        // The transport code and error are only used for the crash log line on a failed status.
        val resultCode = it.code.toInt()
        val resultBody = it.body
        val resultError = it.error
        val resultBodyJson = JSONObject(resultBody)
        val resultBodyStatus = resultBodyJson.optInt("status")
        val resultBodyError = resultBodyJson.optString("error")
        if (resultBodyStatus == 0) {
            // suc
            val logLevel = resultBodyJson.optString("log_level")
            val loginDialog = DialogInfo.parseFromJson(resultBodyJson)
            // A successful upload can also return a log level and dialog info parsed from the same
            // reply.
            val result = LogUploadResponseValue(logLevel, loginDialog)
            e.onNext(result)
        } else {
            // error
            CrashLogger.log("$func error: $resultError $resultCode body:$resultBody")
            val ue = UseCaseException(resultBodyStatus, resultBodyError, resultBodyJson)
            e.onError(ue)
        }
    }

    private fun forwardLogError(e: ObservableEmitter<LogUploadResponseValue>, it: Throwable) {
        e.onError(it)
    }

    /**
     * The doOnNext steps run in order for each emitted value: the login is stored first, then
     * reported.
     */
    fun login(alias: String, root: Int, androidId: String) : Observable<LoginResponseValue> {
        return Observable.create<LoginResponseValue> { e ->
            requestLoginAgent(androidId, "loginapi", alias, root, e)
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe {
            }
            .doOnNext {
                // next
            }
            .doOnNext { a ->
                storeLoginSuccess(a)
            }
            .doOnNext { a ->
                reportLoginSuccess(a)
            }
            .doOnError { t ->
                reportLoginError(t)
            }
    }

    private fun requestLoginAgent(androidId: String, func: String, alias: String, root: Int, e: ObservableEmitter<LoginResponseValue>) {
        // The agent is fetched asynchronously; both a failure here and a later request failure go
        // through forwardInitError.
        APIAgentManager.getInstance().getAPIAgentAsync().subscribe({
            buildLoginRequest(androidId, func, alias, root, e, it)
        }, {
            forwardInitError(e, it)
        })
    }

    /**
     * it is the ApiAgent from APIAgentManager and may be null, in which case no fingerprint is
     * computed.
     */
    private fun buildLoginRequest(androidId: String, func: String, alias: String, root: Int, e: ObservableEmitter<LoginResponseValue>, it: ApiAgent?) {
        var fingerPrint: String? = null
        if (it != null) {
            fingerPrint = it.getFingerPrint(LetsBaseApplication.INSTANCE.getPackageResourcePath(), androidId)
        }
        val reqParamBody = JSONObject()
        // the alias is only sent along with a 32-character fingerprint
        var tempAlias = alias
        // For example, a 32-character fingerprint with an empty alias sends the device type, a
        // non-empty alias is sent unchanged, and a missing or wrong-length fingerprint sends "".
        if (fingerPrint == null || fingerPrint.length != 32) {
            tempAlias = ""
        } else if (alias.isEmpty()) {
            tempAlias = DeviceInfo.getDeviceType()
        }
        reqParamBody.put("alias", tempAlias)
        reqParamBody.put("root", root)
        reqParamBody.put("client_id", androidId)
        reqParamBody.put("brand", DeviceInfo.getDeviceBrand())
        reqParamBody.put("type", DeviceInfo.getDeviceType())
        // With org.json, putting a null value removes the key, so "fingerprint" is left out of the
        // body when no agent was available.
        reqParamBody.put("fingerprint", fingerPrint)

        // True when either check reports an emulator or a dual-app environment.
        val virtualDevice = DeviceCheckTools.checkIsEmulator(LetsBaseApplication.INSTANCE.getApplicationContext()) || DeviceCheckTools.checkIsDualApp(LetsBaseApplication.INSTANCE.getApplicationContext())
        reqParamBody.put("virtual", virtualDevice)

        val uriPath = LetsBaseApplication.INSTANCE.getAPIVersion() + "/device"
        val reqParam = JSONObject()
        reqParam.put("method", "POST")
        reqParam.put("classify", "init")
        reqParam.put("uri", uriPath)
        reqParam.put("body", reqParamBody.toString())

        // This request uses the "init" classify and different createRequest flags from the other
        // calls.
        ApiAgentTools.createRequest(func, reqParam, false, true).subscribe({
            handleLoginResult(e, it)
        }, {
            forwardInitError(e, it)
        })
    }

    private fun handleLoginResult(e: ObservableEmitter<LoginResponseValue>, it: ApiResult) {
        val resultBody = it.body
        val resultBodyJson = JSONObject(resultBody)
        val resultBodyStatus = resultBodyJson.optInt("status")
        val resultBodyError = resultBodyJson.optString("error")

        // Statuses 0, 1 and 2 are all accepted as a login; reportLoginSuccess later treats 1 as a
        // returning user.
        if (resultBodyStatus == 1 || resultBodyStatus == 0 || resultBodyStatus == 2) {
            val builder = Account()
            val gid = resultBodyJson.optString("gid")
            val rid = resultBodyJson.optString("rid")
            builder.gearId = gid
            builder.regId = rid
            builder.name = resultBodyJson.optString("username")
            // edate is read with optInt here and widened to Long, whereas loadAccount reads it
            // with optLong.
            builder.edate = resultBodyJson.optInt("edate").toLong()
            val level = resultBodyJson.optString("level")
            if (level.equals("platinum", true)) {
                builder.level = 3
            } else if (level.equals("standard", true)) {
                builder.level = 2
            } else {
                builder.level = 0
            }
            val registerTime = resultBodyJson.optLong("register_time")
            LetsBaseApplication.MK.encode("APP_ACCOUNT_REGISTER_TIMER", registerTime)
            EventBus.getDefault().post(InterComSupportChangeMessage())

            // DialogInfo
            val loginDialog = DialogInfo.parseFromJson(resultBodyJson)
            val country = resultBodyJson.optString("country")
            // The status is kept in the result so the success report can tell 0, 1 and 2 apart.
            val result = LoginResponseValue(resultBodyJson, resultBodyStatus, builder, resultBodyError, loginDialog, country)
            // suc
            e.onNext(result)
        } else {
            // error
            val ue = UseCaseException(resultBodyStatus, resultBodyError, resultBodyJson)
            e.onError(ue)
        }
    }

    private fun forwardInitError(e: ObservableEmitter<LoginResponseValue>, it: Throwable) {
        e.onError(it)
    }

    private fun reportLoginSuccess(a: LoginResponseValue) {
        // Strings.isNullOrEmpty guards both null and "", so an empty country leaves the stored
        // country unchanged.
        if (!Strings.isNullOrEmpty(a.country)) {
            UserAnalytics.setUserProperty("Link", a.country)
            // Stored uppercased; loadAccount's "cn" test ignores case, so "cn" and "CN" behave the
            // same there.
            LetsBaseApplication.MK.encode("user_current_country", a.country.uppercase(Locale.getDefault()))
        }
        val eventParams = EventParams()
        eventParams.put("Returner", a.statusCode == 1)
        InstallTracker.firstInstallTime?.let {
            // Milliseconds since the recorded first install; omitted when no install time is
            // known.
            eventParams.put("Time", System.currentTimeMillis() - it)
        }
        if (!Strings.isNullOrEmpty(a.country)) {
            eventParams.put("UserCountry", a.country.uppercase(Locale.getDefault()))
        } else {
            // "-" stands in the event for a missing country.
            eventParams.put("UserCountry", "-")
        }
        EventTracker.trackEvent(
            eventParams,
            3,
            "API_Success_Login"
        )
        // status 0 marks a newly registered user
        if (a.statusCode == 0) {
            EventTracker.trackEvent(
                EventParams(),
                2,
                "API_Success_Login"
            )
        }
    }

    private fun storeLoginSuccess(a: LoginResponseValue) {
        LetsBaseApplication.MK.encode("Login_Success", true)
        // The tip is only stored when non-empty, so an earlier stored tip is not overwritten by an
        // empty one.
        if (a.loginTip.isNotEmpty())
            LetsBaseApplication.MK.encode("new_user_first_login_tip", a.loginTip)
    }

    private fun reportLoginError(t: Throwable) {
        val eventParams = EventParams()
        eventParams.put("Result", "Error: " + t.describe())
        // Time is only added when a first install time is known, as in the success report.
        InstallTracker.firstInstallTime?.apply {
            eventParams.put("Time", System.currentTimeMillis() - this)
        }
        // Errors are reported with both codes 3 and 2, unlike success, where code 2 is only sent
        // for status 0.
        EventTracker.trackEvent(eventParams, 3, "API_Error_Login")
        EventTracker.trackEvent(eventParams, 2, "API_Error_Login")
    }

}
