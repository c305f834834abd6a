/*
 * Hosts a Google banner ad inside a frame layout. showAd records the ad type and unit id, then
 * waits on the main thread for AdsManager to finish Google ads setup. After that, showAdView
 * builds either a fixed-size AdManagerAdView or an adaptive AdView, makes it the only child and
 * starts loading. One shared listener reports each load outcome to AdEventTracker using the
 * recorded type and id. The host must forward onPause, onResume and onDestroy, and onDestroy
 * cancels any setup still pending.
 */
package world.letsgo.booster.android.lib.ads

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import app.ads.toAdException
import app.ads.AdEventTracker
import app.ads.AdsManager
import world.letsgo.booster.android.lib.present.model.AdsShowType
import app.core.android.common.module.config.show.AdsShowWay
import app.notify.AppLogger
import app.notify.CrashLogger
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import io.reactivex.rxjava3.disposables.Disposable
import com.google.common.base.Strings
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class BannerAdsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the unit id of the last accepted request. showAd ignores a call that repeats it, and
     * the listener reads it for tracking.
     */
    private var adId: String? = null
    private var adsShowTypes: AdsShowType? = null
    private var adView: AdView? = null
    private var adManagerAdView: AdManagerAdView? = null
    /**
     * Holds the pending setup subscription. It is disposed when a new id arrives or on onDestroy,
     * so a stale setup result never builds a view.
     */
    private var adSubscription: Disposable? = null
    /**
     * One listener instance is attached to whichever kind of ad view gets created.
     */
    private val adListener: BannerAdListener = BannerAdListener()

    init {
        initView()
    }

    fun initView() {
    }

    /**
     * Returns an anchored adaptive size whose width is in dp, found by dividing pixels by density.
     */
    private fun getAdaptiveBannerSize(context: Context): AdSize {
        val density: Float
        val adWidth: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val currentDisplay: Display = display
            val outMetrics = DisplayMetrics()
            currentDisplay.getRealMetrics(outMetrics)
            density = resources.displayMetrics.density
            adWidth = outMetrics.widthPixels
        } else {
            val windowManager = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            density = resources.displayMetrics.density
            adWidth = outMetrics.widthPixels
        }
        // For example, 1080 px at density 2.75 gives 392.7, which toInt truncates to 392 dp.
        val screenWidth = (adWidth / density).toInt()
        val viewWidth = (width / density).toInt()
        // Use the screen width while the view has no width of its own yet
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, if (viewWidth != 0) viewWidth else screenWidth)
    }

    /**
     * Disposes the subscription before tearing down the views, so a setup that finishes late
     * cannot add a new ad after destroy.
     */
    fun onDestroy() {
        AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView onDestroy")
        CrashLogger.log("BannerAdsView AdManagerAdView onDestroy")
        if (adSubscription != null) {
            adSubscription!!.dispose()
        }
        adSubscription = null
        removeAllViews()
        if (adManagerAdView != null) {
            adManagerAdView!!.destroy()
        }
        adManagerAdView = null
        if (adView != null) {
            adView!!.destroy()
        }
        adView = null
    }

    /**
     * Each branch of showAdView replaces only its own field, so both fields can be non-null here,
     * and each one that is set gets paused.
     */
    fun onPause() {
        AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView onPause")
        CrashLogger.log("BannerAdsView AdManagerAdView onPause")
        if (adManagerAdView != null) {
            adManagerAdView!!.pause()
        }
        if (adView != null) {
            adView!!.pause()
        }
    }

    fun onResume() {
        AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView onResume")
        CrashLogger.log("BannerAdsView AdManagerAdView onResume")
        if (adManagerAdView != null) {
            adManagerAdView!!.resume()
        }
        if (adView != null) {
            adView!!.resume()
        }
    }

    /**
     * A null or empty id does nothing. The type and id are stored before setup completes, so
     * listener callbacks for this load see them.
     */
    fun showAd(adsShowTypes: AdsShowType, adId: String) {
        if (Strings.isNullOrEmpty(adId)) {
            return
        }
        if (adId != this.adId) {
            this.adsShowTypes = adsShowTypes
            this.adId = adId
            if (adSubscription != null) {
                adSubscription!!.dispose()
            }
            adSubscription = null
            // observeOn moves the result to the main thread, because showAdView adds and removes
            // child views.
            adSubscription = AdsManager.getInstance().initGoogleAds()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { status -> showAdAfterInit(adsShowTypes, adId, status) },
                    { throwable -> onInitFailed(throwable) })
        }
    }

    private fun showAdAfterInit(showType: AdsShowType, adId: String, result: InitializationStatus) {
        AppLogger.log(
            "DLetsAdsBannerAdsView",
            "BannerAdsView showAd initGoogleAds success and begin showAdView"
        )
        CrashLogger.log("BannerAdsView showAd initGoogleAds success and begin showAdView")
        showAdView(showType, adId)
    }

    private fun onInitFailed(throwable: Throwable) {
        AppLogger.error("DLetsAdsBannerAdsView", "BannerAdsView showAd initGoogleAds Failed", throwable)
        CrashLogger.log("BannerAdsView showAd initGoogleAds Failed", throwable)
    }

    private fun showAdView(adsShowTypes: AdsShowType, adId: String) {
        AppLogger.log(
            "DLetsAdsBannerAdsView",
            "BannerAdsView showAdView adsShowTypes=$adsShowTypes adId=$adId"
        )
        // BANNER_STYLE_AD uses AdManagerAdView at the fixed AdSize.BANNER.
        // BANNER_ADAPTIVE_STYLE_AD uses AdView with a size computed from width. Any other show way
        // leaves the current children untouched.
        when (adsShowTypes.showWay) {
            AdsShowWay.BANNER_STYLE_AD -> {
                if (adManagerAdView != null) {
                    adManagerAdView!!.destroy()
                }
                adManagerAdView = null
                AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView init")
                CrashLogger.log("BannerAdsView AdManagerAdView init")
                // Built from the application context, not from this view's context.
                val adView = AdManagerAdView(LetsBaseApplication.getAppContext())
                // Software layering applies only when the API level is exactly KITKAT.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    adView.setLayerType(
                        View.LAYER_TYPE_SOFTWARE,
                        null
                    )
                }
                adView.setAdUnitId(adId)
                adView.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                // Clearing the children first keeps a single ad view inside this layout.
                removeAllViews()
                addView(adView)
                adView.setAdSizes(AdSize.BANNER)
                adView.setAdListener(adListener)
                adView.loadAd(AdManagerAdRequest.Builder().build())
                adManagerAdView = adView
            }
            AdsShowWay.BANNER_ADAPTIVE_STYLE_AD -> {
                if (adView != null) {
                    adView!!.destroy()
                }
                adView = null
                AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView init")
                CrashLogger.log("BannerAdsView AdManagerAdView init")
                adView = AdView(LetsBaseApplication.getAppContext())
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    adView!!.setLayerType(
                        View.LAYER_TYPE_SOFTWARE,
                        null
                    )
                }
                adView!!.setAdUnitId(adId)
                adView!!.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                removeAllViews()
                addView(adView)
                // The size is computed after addView. getAdaptiveBannerSize uses this layout's own
                // width and falls back to the screen width while that width is still zero.
                adView!!.setAdSize(getAdaptiveBannerSize(adView!!.context))
                adView!!.setAdListener(adListener)
                adView!!.loadAd(AdRequest.Builder().build())
            }
            else -> {
            }
        }
    }

    /**
     * Turns ad callbacks into log lines and tracking events. Only the load and failure callbacks
     * report to AdEventTracker.
     */
    private inner class BannerAdListener : AdListener() {
        override fun onAdClosed() {
            AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView onAdClosed")
            CrashLogger.log("BannerAdsView AdManagerAdView onAdClosed")
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            val ad = loadAdError.toAdException()
            AppLogger.error(
                "DLetsAdsBannerAdsView",
                "BannerAdsView AdManagerAdView onAdFailedToLoad [id = $adId]", ad
            )
            CrashLogger.log(
                "BannerAdsView AdManagerAdView onAdFailedToLoad [id = $adId]",
                ad
            )
            // These are copied to locals so that the null check holds. If showAd never stored both
            // values, the failure is logged but not tracked.
            val adsShowType = adsShowTypes
            val adId = adId
            if (adsShowType == null || adId == null) {
                return
            }
            // A request-sent event is recorded for every failure. No-fill and connection errors
            // are then tracked as a success that carries the exception, and any other error is
            // tracked as failed.
            AdEventTracker.trackAdRequestSent(adsShowType, adId)
            if (ad.isNoFillOrConnectionError()) {
                AdEventTracker.trackAdRequestSuccess(-1L, adsShowType, adId, ad)
            } else {
                AdEventTracker.trackAdRequestFailed(-1L, adsShowType, adId, ad)
            }
        }

        override fun onAdLoaded() {
            AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView onAdLoaded")
            CrashLogger.log("BannerAdsView AdManagerAdView onAdLoaded")
            val adsShowType = adsShowTypes
            val adId = adId
            if (adsShowType == null || adId == null) {
                return
            }
            // A successful load records request-sent and then success, with no exception attached.
            AdEventTracker.trackAdRequestSent(adsShowType, adId)
            AdEventTracker.trackAdRequestSuccess(-1L, adsShowType, adId, null)
        }

        override fun onAdOpened() {
            AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView onAdOpened")
            CrashLogger.log("BannerAdsView AdManagerAdView onAdOpened")
        }

        override fun onAdClicked() {
            AppLogger.log("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView onAdClicked")
            CrashLogger.log("BannerAdsView AdManagerAdView onAdClicked")
        }
    }
}
