/*
 * Robolectric tests for how errors are described and how UpdateInfo is read from JSON and sent
 * through a Parcel.
 */
package app

import android.os.Parcel
import app.error.describe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import world.letsgo.booster.android.lib.data.bean.UpdateInfo
import world.letsgo.booster.android.lib.exception.BaseException

@RunWith(RobolectricTestRunner::class)
class DataModelTest {
    @Test
    fun describeNamesTheKindOfError() {
        assertEquals("client -20", BaseException(-20, "x").describe())
        // The cases pin the boundaries: negative codes read as client, 299 as status, 300 as http,
        // and any other Throwable as unknown with its message.
        assertEquals("status 299", BaseException(299, null).describe())
        assertEquals("http 300", BaseException(300, null).describe())
        assertEquals("unknown: boom", IllegalStateException("boom").describe())
    }

    @Test
    fun updateInfoReadsJsonAndSurvivesAParcel() {
        val info = UpdateInfo.fromJson(JSONObject("""{"version":"2.1.0","desc":"fixes","url":"http://localhost/a.apk","size":42}"""))
        assertEquals("2.1.0", info.versionName)
        // A missing md5 reads as an empty string.
        assertEquals("", info.md5)
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        // The parcel must be rewound before reading back what was written.
        parcel.setDataPosition(0)
        assertEquals(info, UpdateInfo.CREATOR.createFromParcel(parcel))
    }
}
