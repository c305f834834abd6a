/*
 * Robolectric tests for event tracking, ad error mapping, the advertising id lookup, the native ad
 * skip button and lifecycle-bound disposal. The analytics property gets the FirebaseAnalytics
 * instance of the test app, whose recorded events and user properties the tests read. Some paths
 * send in the background, so those checks poll with waitFor instead of asserting at once.
 */
package app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Parcel
import android.widget.Button
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.TestSupport.app
import app.core.android.common.R as CommonR
import app.TestSupport.settle
import app.TestSupport.waitFor
import app.ads.AdvertisingIdProvider
import app.ads.toAdException
import app.analytics.EventParams
import app.analytics.EventTracker
import app.analytics.UserAnalytics
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.rxjava3.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import world.letsgo.booster.android.lib.ads.NativeAdsView
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.pages.base.AutoDisposable

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val analytics get() = FirebaseAnalytics.getInstance(app)

    @Test
    fun firebaseDestinationGetsSubParamsAndTheIds() {
        LetsBaseApplication.instance().setGid(11L)
        LetsBaseApplication.instance().setRid(22L)
        val params = EventParams()
        params["Position"] = 1
        params["Flag"] = true
        // Sub params under the same number as the send call override the top level: Position is
        // sent as 2, while Flag comes from the top level.
        params.getSubParams()[3] = EventParams().also { it["Position"] = 2 }
        EventTracker.sendEvent(params, 3, "Test_Event")
        val bundle = analytics.events.last { it.first == "Test_Event" }.second!!
        assertEquals(2, bundle.getInt("Position"))
        assertTrue(bundle.getBoolean("Flag"))
        // User carries the rid and Device carries the gid set above, both as strings.
        assertEquals("22", bundle.getString("User"))
        assertEquals("11", bundle.getString("Device"))
        // Sending with 9 puts nothing into the Firebase events.
        EventTracker.sendEvent(params, 9, "Nowhere")
        assertFalse(analytics.events.any { it.first == "Nowhere" })
    }

    @Test
    fun analyticsSwitchSilencesTheAnalyticsDestination() {
        EventTracker.sendEvent(EventParams(), 2, "Switch_On")
        // With analytics_enabled false, the event sent with 2 no longer writes its "key = ..."
        // line under the DI log tag.
        LetsBaseApplication.MK.encode("analytics_enabled", false)
        EventTracker.sendEvent(EventParams(), 2, "Switch_Off")
        val logged = ShadowLog.getLogsForTag("DI").map { it.msg }
        assertTrue(logged.any { it.contains("key = Switch_On") })
        assertFalse(logged.any { it.contains("key = Switch_Off") })
    }

    @Test
    fun trackEventStampsAndSendsInTheBackground() {
        val params = EventTracker.trackEvent(EventParams(), 3, "Async_Event")
        // trackEvent stamps the params before returning, while the send itself can only be checked
        // by polling.
        assertTrue(params.containsKey("Stamp"))
        waitFor("async event") { analytics.events.any { it.first == "Async_Event" } }
        UserAnalytics.setUserProperty("Link", "SG")
        waitFor("user property") { analytics.userProperties["Link"] == "SG" }
    }

    @Test
    fun adErrorsMapToTheirNames() {
        // A known code maps to its AdRequest constant's name; an unknown one maps to UNKNOWN_ERROR
        // followed by the code.
        val noFill = LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "none", "ads").toAdException()
        assertEquals("ERROR_CODE_NO_FILL", noFill.errorCode)
        assertTrue(noFill.isNoFillOrConnectionError())
        val other = LoadAdError(42, "odd", "ads").toAdException()
        assertEquals("UNKNOWN_ERROR_42", other.errorCode)
        assertFalse(other.isNoFillOrConnectionError())
    }

    @Test
    fun advertisingIdComesFromThePlayServicesBinder() {
        val pm = shadowOf(app.packageManager)
        // The Play Store package is installed and a Binder is registered for the advertising id
        // intent, so observeAdId binds to this Binder.
        pm.installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        val service = object : Binder() {
            // Answers every transaction after checking the interface token: no exception, then the
            // id string.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                reply!!.writeNoException()
                reply.writeString("ad-id-1")
                return true
            }
        }
        val intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName("com.google.android.gms", "AdIdService"), service)
        var adId: String? = null
        AdvertisingIdProvider.observeAdId().subscribe({ adId = it }, { })
        // The id arrives asynchronously, hence the poll.
        waitFor("ad id") { adId != null }
        assertEquals("ad-id-1", adId)
    }

    @Test
    fun nativeAdSkipButtonCallsTheListener() {
        val view = NativeAdsView(app)
        var skipped = 0
        view.setOnSkipADListener(object : NativeAdsView.SkipAdListener {
            override fun onSkip() {
                skipped++
            }
        })
        // Clicking the skip button in the inflated layout calls the listener exactly once.
        view.findViewById<Button>(CommonR.id.ad_skip_button).performClick()
        assertEquals(1, skipped)
    }

    @Test
    fun autoDisposableDisposesWithTheLifecycle() {
        val owner = object : LifecycleOwner {
            // createUnsafe skips LifecycleRegistry's main-thread checks.
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        val disposables = AutoDisposable()
        // Adding before bindLifecycle fails.
        assertTrue(runCatching { disposables.addDisposable(Disposable.empty()) }.isFailure)
        owner.registry.currentState = Lifecycle.State.CREATED
        disposables.bindLifecycle(owner.lifecycle)
        val work = Disposable.empty()
        disposables.addDisposable(work)
        // Moving to DESTROYED disposes everything added after binding.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertTrue(work.isDisposed)
    }
}
