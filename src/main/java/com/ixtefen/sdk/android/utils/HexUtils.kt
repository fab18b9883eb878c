/*
 * Encodes bytes as upper-case hex with two characters per byte, and decodes hex in either case
 * back to bytes. Odd lengths and non-hex characters are rejected with IllegalArgumentException.
 */
package com.ixtefen.sdk.android.utils

/**
 * Converts between hexBinary text and byte arrays.
 */
object HexUtils {

  private val hexCode = "0123456789ABCDEF".toCharArray()

  fun parseHexBinary(s: String): ByteArray {
    val len = s.length

    // "111" is not a valid hex encoding.
    if (len % 2 != 0) {
      throw IllegalArgumentException("hexBinary needs to be even-length: $s")
    }

    val out = ByteArray(len / 2)

    for (i in 0 until len step 2) {
      val h = hexToBin(s[i])
      val l = hexToBin(s[i + 1])
      if (h == -1 || l == -1) {
        throw IllegalArgumentException("contains illegal character for hexBinary: $s")
      }

      // The high nibble times 16 plus the low nibble, so "1f" gives 1*16+15 = 31.
      out[i / 2] = (h * 16 + l).toByte()
    }

    return out
  }

  fun toHexBinary(data: ByteArray): String {

    val b = StringBuilder(data.size * 2)
    for (byteData in data) {
      // toInt sign-extends a negative byte, but masking with 0xF keeps only each nibble, so byte
      // -1 encodes as "FF".
      val i: Int = byteData.toInt()
      b.append(hexCode[i shr 4 and 0xF])
      b.append(hexCode[i and 0xF])
    }
    return b.toString()
  }

  private fun hexToBin(ch: Char): Int {
    return when (ch) {
      in '0'..'9' -> ch.code - '0'.code
      in 'A'..'F' -> ch.code - 'A'.code + 10
      in 'a'..'f' -> ch.code - 'a'.code + 10
      else -> -1
    }
  }
}
