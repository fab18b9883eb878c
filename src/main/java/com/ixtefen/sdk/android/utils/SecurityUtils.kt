/*
 * Provides string-level crypto helpers: AES encryption and decryption with Base64 text, a random
 * password, an HMAC-SHA256 hex digest and an MD5 hex digest. Both AES methods build their cipher
 * through createAESCipher, so the same key string must be given to each. Errors never propagate:
 * AES and HMAC return an empty string, and MD5 returns Result.Failure.
 */
package com.ixtefen.sdk.android.utils

import android.annotation.SuppressLint
import android.util.Base64
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.toSha256
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object SecurityUtils {

    private const val HMAC_SHA256 = "HmacSHA256"

    @SuppressLint("GetInstance")
    @JacocoExcludeGenerated
    private fun createAESCipher(mode: Int, key: String): Cipher = Cipher
        .getInstance("AES/ECB/PKCS5Padding")
        .also { it.init(mode, SecretKeySpec(key.toSha256(), "AES")) }

    /**
     * Yields 46 symbols: 10 digits, 26 lowercase letters and 10 special characters.
     */
    private fun createStringSymbols() = buildString {
        for (i in 48..57) append(i.toChar()) // Numbers
        for (i in 97..122) append(i.toChar()) // Small Letters
        for (i in 0..9) append("!@#$%^&*()"[i]) // Special Chars
    }.toCharArray()

    @JacocoExcludeGenerated
    private fun generateRandomString(length: Int = 64): String {
        val output = CharArray(length)
        SecureRandom().let { r ->
            val symbols = createStringSymbols()
            for (i in 0 until length) {
                // Each position draws uniformly from the 46 symbols.
                output[i] = symbols[r.nextInt(symbols.size)]
            }
        }
        return String(output)
    }

    @JacocoExcludeGenerated
    fun decryptAES(cipherText: String, secretKey: String): String = runCatching {
        val cipher = createAESCipher(Cipher.DECRYPT_MODE, secretKey)
        val bytes = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT))
        // A wrong key, bad padding or invalid Base64 throws inside runCatching and yields an empty
        // string.
        String(bytes)
    }.getOrDefault("")

    @JacocoExcludeGenerated
    fun encryptAES(plainText: String, secretKey: String): String = runCatching {
        val cipher = createAESCipher(Cipher.ENCRYPT_MODE, secretKey)
        val bytes = cipher.doFinal(plainText.toByteArray())
        // Base64.DEFAULT inserts line breaks into the output, and the Base64.DEFAULT decoding in
        // decryptAES accepts them.
        Base64.encodeToString(bytes, Base64.DEFAULT)
    }.getOrDefault("")

    fun generate64charPassword(): String = HexUtils.toHexBinary(
        generateRandomString()
            .toSha256()
    )

    fun hmacSha256Digest(key: String, message: String): String = try {
        val secretKey = SecretKeySpec(key.toByteArray(), HMAC_SHA256)
        val mac = Mac.getInstance(HMAC_SHA256)
        mac.init(secretKey)
        val digest = mac.doFinal(message.toByteArray())
        buildString {
            digest.forEach { b ->
                val hex = Integer.toHexString(0xFF and b.toInt())
                // Pads single-digit bytes, e.g. 0x0A gives "a" and is written as "0a", so each
                // byte takes exactly two characters.
                if (hex.length == 1) append('0')
                append(hex)
            }
        }
    } catch (e: Exception) {
        Logger.w(e, false)
        ""
    }

    fun md5(content: String): Result<String> = runCatching {
        val algorithm = MessageDigest.getInstance("MD5")
        val bytes = algorithm.digest(content.toByteArray())
        buildString {
            bytes.forEach { b ->
                val hex = Integer.toHexString(0xFF and b.toInt() or 0x100)
                append(hex.substring(1, 3))
            }
        }
    }.getOrNull()
        ?.takeIf { it.isNotEmpty() }
        ?.let { Result.Success(it) }
        ?: Result.Failure(CommonError.MD5_ERROR)
}
