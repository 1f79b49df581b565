/*
 * Reads an identifier for this device from the platform's secure settings.
 */
package m8

import android.content.Context
import android.provider.Settings

object DeviceUtils {
    // The device's ANDROID_ID; a host without one gives an empty id.
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}
