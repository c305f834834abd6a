/*
 * Reports the device's brand and model straight from the system build values.
 */
package app.client.android.core.main.util

import android.os.Build

object DeviceInfo {
    fun getDeviceBrand(): String = Build.BRAND

    fun getDeviceType(): String = Build.MODEL
}
