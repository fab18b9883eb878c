package com.ixtefen.sdk.android.exts

import java.io.File

/**
 * True for the encrypted sibling that CryptoTextFile keeps, e.g. "log_crypto.txt".
 */
val File.isCrypto: Boolean
    get() = nameWithoutExtension.endsWith("_crypto")
