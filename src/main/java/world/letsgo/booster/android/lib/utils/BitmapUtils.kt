/*
 * Decodes image bytes into a Bitmap, giving null when BitmapFactory cannot decode them.
 */
package world.letsgo.booster.android.lib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtils {
    fun bytesToBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
