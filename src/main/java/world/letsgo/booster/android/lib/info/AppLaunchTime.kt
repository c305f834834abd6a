/*
 * Records the launch time in epoch milliseconds; it stays null until markLaunch runs.
 */
package world.letsgo.booster.android.lib.info

/** When this process started the app. */
object AppLaunchTime {
    private var launchStamp: Long? = null

    fun markLaunch() {
        launchStamp = System.currentTimeMillis()
    }

    fun getLaunchStamp(): Long? = launchStamp
}
