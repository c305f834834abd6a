/*
 * Loads the ad unit config from the backend and caches it, starts the ads SDK, and loads and shows
 * interstitial ads on the top activity. showAd goes through getAdConfig first. The first show
 * after start, or after onVpnConnectFinished, costs an API call, and later shows reuse the cached
 * config. An ad's start and dismissal come back as Boolean emissions, which boostVPNConnect reads.
 */
package app.ads

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.present.job.apiCall
import world.letsgo.booster.android.lib.present.model.AdsConfigData
import world.letsgo.booster.android.lib.present.model.AdsShowType

/**
 * The ads: the config (an ad unit per show type, from the backend), the ads SDK's start, and the
 * full-screen ads shown around the VPN connect.
 */
class AdsManager private constructor() {
    /** The last config loaded; the ads depend on the connection, so a new VPN connection drops it. */
    private var config: AdsConfigData? = null

    /**
     * Emits the SDK's status once initialization finishes. Nothing starts until the Observable is
     * subscribed.
     */
    fun initGoogleAds(): Observable<InitializationStatus> = Observable.create { emitter ->
        MobileAds.initialize(LetsBaseApplication.getAppContext()) { emitter.onNext(it) }
    }

    fun getAdConfig(): Observable<AdsConfigData> {
        // With a cached config it emits that config at once, on the caller's thread. Otherwise it
        // fetches ads/config and builds the units from the answer's admob object, with null units
        // when that object is absent. The result is delivered on the main thread and cached only
        // after a successful answer, so a failed fetch is tried again next time.
        val loaded = config ?: return apiCall("adsConfig", "GET", "ads/config")
            .map { AdsConfigData(it.optJSONObject("admob")?.let { units -> AdsConfigData.AdUnits(units) }).also { config = it } }
            .observeOn(AndroidSchedulers.mainThread())
        return Observable.just(loaded)
    }

    /**
     * Dropping the cache makes the next getAdConfig fetch again.
     */
    fun onVpnConnectFinished() {
        config = null
    }

    /**
     * Shows the full-screen ad of the type on the top page; emits false when it starts showing and
     * true once it is dismissed (false alone when the config has no unit for it, no page can show
     * it or it fails to load).
     */
    fun showAd(type: AdsShowType, isReward: Boolean): Observable<Boolean> {
        // The config is fetched or reused first. The unit is null when the config has no admob
        // units or no unit for this type.
        return getAdConfig().flatMap { config ->
            val unit = config.adsadmob?.getAdID(type)
            val activity = LetsBaseApplication.instance().topActivityRef().get() as? Activity
            if (unit == null || activity == null || activity.isFinishing) {
                Observable.just(false)
            } else {
                Observable.create { emitter ->
                    AdEventTracker.trackAdRequestSent(type, unit)
                    InterstitialAd.load(activity, unit, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            AdEventTracker.trackAdRequestSuccess(-1L, type, unit, null)
                            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdShowedFullScreenContent() {
                                    emitter.onNext(false)
                                }

                                override fun onAdDismissedFullScreenContent() {
                                    // Only this emission tells the caller the ad ran to its end,
                                    // and boostVPNConnect grants the boost on it.
                                    emitter.onNext(true)
                                }
                            }
                            ad.show(activity)
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            AdEventTracker.trackAdRequestFailed(-1L, type, unit, error.toAdException())
                            emitter.onNext(false)
                        }
                    })
                }
            }
        }
    }

    companion object {
        private val instance = AdsManager()

        fun getInstance(): AdsManager = instance
    }
}
