/*
 * Robolectric tests that drive AccountDataSource calls against the shared Backend from falconapi
 * and check the answers, the stored values and the analytics events they cause. Each test logs in
 * with its own device id, so the backend's device records do not mix. failure runs a blocking call
 * and returns what it threw, unwrapped.
 */
package app

import app.TestSupport.app
import app.TestSupport.events
import app.TestSupport.waitFor
import app.account.datasource.AccountDataSource
import app.client.android.core.main.data.source.LoadAccountRequestValue
import app.messages.GidRidChangedMessage
import com.google.firebase.analytics.FirebaseAnalytics
import falconapi.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.exception.UseCaseException
import world.letsgo.booster.android.lib.push.FireBaseCloudMessageService

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val source = AccountDataSource.getInstance()

    private fun loginEvent() = FirebaseAnalytics.getInstance(app).events.last { it.first == "API_Success_Login" }.second!!

    /** blockingFirst wraps checked exceptions in a RuntimeException. */
    private fun failure(call: () -> Any): Throwable? = runCatching(call).exceptionOrNull()?.let { it.cause ?: it }

    @Test
    fun loginRegistersDevicesAndKnowsAReturner() {
        val first = source.login("", 0, "api-device-1").blockingFirst()
        val second = source.login("", 0, "api-device-2").blockingFirst()
        assertEquals(0, first.statusCode)
        // A new device gets status 0 and the backend's login tip.
        assertEquals(Backend.shared.loginTip, first.loginTip)
        assertNotEquals(first.account.gearId, second.account.gearId)
        waitFor("login event") { events().contains("API_Success_Login") }
        val again = source.login("", 0, "api-device-2").blockingFirst()
        // Logging in again with a known device gives status 1, no tip and the same gearId, and the
        // login event marks it as a returner.
        assertEquals(1, again.statusCode)
        assertEquals("", again.loginTip)
        // The stored register time, in seconds, must lie within the last minute.
        assertTrue(System.currentTimeMillis() / 1000 - LetsBaseApplication.MK.decodeLong("APP_ACCOUNT_REGISTER_TIMER", 0L) in 0L..60L)
        assertEquals(second.account.gearId, again.account.gearId)
        waitFor("returner") { loginEvent().getBoolean("Returner") }
        // The login also stores the user's country.
        assertEquals("US", LetsBaseApplication.MK.decodeString("user_current_country", ""))
    }

    @Test
    fun accountImageAndLogCallsReturnWhatTheBackendHolds() {
        source.login("", 0, "api-device-3").blockingFirst()
        val device = Backend.shared.device("api-device-3")!!
        val account = source.loadAccount(LoadAccountRequestValue()).blockingFirst()
        // The loaded account carries the backend device's gid as gearId and a name built from it,
        // so gid 7 gives user7.
        assertEquals(device.gid.toString(), account.account.gearId)
        assertEquals("user${device.gid}", account.account.name)
        assertEquals(2, account.account.level)
        Backend.shared.dialogImages["welcome"] = Triple("gif", byteArrayOf(1, 2, 3), "http://localhost/w")
        assertEquals("gif", source.getDialogImage("welcome").blockingFirst().json.optString("type"))
        // Cleared right away so later tests see no seeded image.
        Backend.shared.dialogImages.clear()
        // uploadLog returns the backend's log level, and the backend keeps the uploaded text.
        assertEquals("normal", source.uploadLog("line one").blockingFirst().logLevel)
        assertEquals(listOf("line one"), device.logs)
    }

    @Test
    fun badStatusesBecomeUseCaseExceptionsWithErrorEvents() {
        // An empty device id fails with code 1001 and sends an API_Error_Login event.
        val loginError = failure { source.login("", 0, "").blockingFirst() }
        assertTrue(loginError is UseCaseException)
        assertEquals(1001, (loginError as UseCaseException).code)
        waitFor("login error event") { events().contains("API_Error_Login") }
        source.login("", 0, "api-device-4").blockingFirst()
        // Once logged in, an unknown image key fails with code 404.
        val imageError = failure { source.getDialogImage("missing").blockingFirst() }
        assertEquals(404, (imageError as UseCaseException).code)
    }

    @Test
    fun changedIdsAreStoredAndPostedOnce() {
        val posted = TestSupport.posted(GidRidChangedMessage::class.java) {
            GidRidChangedMessage.checkIdChanged("""{"gid":"41","rid":"42"}""")
            // Repeating the same ids posts nothing more, and the call with a blank gid neither
            // posts nor changes an id, so rid stays 42.
            GidRidChangedMessage.checkIdChanged("""{"gid":"41","rid":"42"}""")
            GidRidChangedMessage.checkIdChanged("""{"gid":"","rid":"43"}""")
        }
        assertEquals(1, posted.size)
        assertEquals(41L, LetsBaseApplication.instance().getGid())
        assertEquals(42L, LetsBaseApplication.instance().getRid())
        // A stored change also sets the Firebase user id to the gid.
        assertEquals("41", FirebaseAnalytics.getInstance(app).userId)
    }

    @Test
    fun pushTokenIsStoredAndSentWithTheAccount() {
        Robolectric.buildService(FireBaseCloudMessageService::class.java).create().get().onNewToken("token-1")
        // onNewToken stores the push token, and a later account load sends it to the backend's
        // device record.
        assertEquals("token-1", LetsBaseApplication.MK.decodeString("userFcmToken", ""))
        source.login("", 0, "api-device-5").blockingFirst()
        source.loadAccount(LoadAccountRequestValue()).blockingFirst()
        assertEquals("token-1", Backend.shared.device("api-device-5")!!.pushToken)
    }
}
