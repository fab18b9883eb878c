/*
 * Picks a TextFile: encrypted only when it is requested and the device runs Android 6 or above,
 * and plain otherwise.
 */
package com.ixtefen.sdk.android.security

import com.ixtefen.sdk.android.BuildEnv
import java.io.File

object TextFileFactory {

    fun createTextFile(
        file: File,
        encrypted: Boolean
    ): TextFile {
        // A request for encryption on older devices therefore gets a plain file.
        return if (encrypted && BuildEnv.Version.isAndroid6orAbove()) {
            CryptoTextFile(file)
        } else {
            NormalTextFile(file)
        }
    }

}
