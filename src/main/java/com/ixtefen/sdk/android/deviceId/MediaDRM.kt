/*
 * Opens a MediaDrm session for the scheme given by widevineUUID and reads two properties from it.
 * The device unique ID comes back as lowercase hex and the vendor as a string. Each getter returns
 * an empty string when the drm could not be created, the property is empty, or the read throws.
 * Callers close it to release the session.
 */
package com.ixtefen.sdk.android.deviceId

import android.media.MediaDrm
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.UUID

internal class MediaDRM : AutoCloseable {

    private val widevineUUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

    private val drm: MediaDrm?

    init {
        // If construction throws, drm stays null and both getters return empty strings.
        drm = try {
            MediaDrm(widevineUUID)
        } catch (throwable: Exception) {
            null
        }
    }

    private fun bytesToHex(bs: ByteArray): String = bs.joinToString(separator = "") { formatByte(it) }

    /**
     * Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as ff.
     */
    private fun formatByte(b: Byte): CharSequence =
        String.format(LocaleUtils.locale, "%02x", Integer.valueOf(b.toInt() and 0xFF))

    override fun close() {
        if (BuildEnv.Version.isAndroid9orAbove()) {
            drm?.release()
        } else {
            drm?.release()
        }
    }

    val UID: String
        get() {
            return try {
                val propertyByteArray = drm?.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID) ?: byteArrayOf()
                if (propertyByteArray.isNotEmpty()) bytesToHex(propertyByteArray) else ""
            } catch (throwable: Exception) {
                ""
            }
        }

    val vendor: String
        get() {
            return try {
                drm?.getPropertyString("vendor") ?: ""
            } catch (throwable: Exception) {
                ""
            }
        }
}
