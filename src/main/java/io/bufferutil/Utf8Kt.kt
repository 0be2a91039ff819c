/*
 * Holds UTF-8 and hex helpers. The public utf8Size and hexDigitValue delegate to private scanners
 * that validate input while counting, while writeSegmentRange forwards a byte range into a buffer.
 */
package io.bufferutil

import S8.e_2
import S8.h_2

@PublishedApi
internal val HEX_CHARS = charArrayOf(
  '0', '1', '2', '3', '4', '5', '6', '7',
  '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Returns the number of UTF-16 chars taken by the first `limit` code points of `s`, or -1 if the
 * bytes hold malformed UTF-8 before that point, a control character other than '\n' and '\r', or
 * the replacement character.
 */
private fun utf8SizePrefix(
  s: ByteArray,
  limit: Int
): Int {
  // length counts UTF-16 chars and codePoints counts decoded code points; the limit test runs
  // before each code point is counted.
  var length = 0
  var codePoints = 0

  var i = 0
  val len = s.size
  while (i < len) {
    val c = s[i].toInt()

    when {
      // A non-negative signed byte is one ASCII byte, so it always adds exactly one char.
      c >= 0 -> {
        /* 0xxxxxxx */
        if (codePoints++ == limit) return length
        if (c != '\n'.code && c != '\r'.code && (c in 0..31 || c in 127..159) || c == 0xfffd) {
          return -1
        }
        length += if (c < 0x10000) 1 else 2
        i++

        // Fast-path contiguous runs of ASCII bytes.
        while (i < len && s[i] >= 0) {
          val c1 = s[i].toInt()
          i++
          if (codePoints++ == limit) return length
          if (c1 != '\n'.code && c1 != '\r'.code && (c1 in 0..31 || c1 in 127..159) || c1 == 0xfffd) {
            return -1
          }
          length += if (c1 < 0x10000) 1 else 2
        }
      }
      // The signed shift tests the lead bits 110; for example, 0xC3 is -61, and -61 shr 5 is -2.
      c shr 5 == -2 -> {
        /* 110xxxxx */
        if (len <= i + 1) {
          if (codePoints == limit) return length
          return -1
        }

        val c2 = s[i + 1].toInt()
        if (c2 and 0xc0 != 0x80) {
          if (codePoints == limit) return length
          return -1
        }
        // The xor strips the sign extension and marker bits. For "é" (C3 A9), c is -61 and c2 is
        // -87, which yields 0xE9.
        val codePoint = c2 xor 0xf80 xor (c shl 6)
        // A two-byte form of a value below 0x80 is overlong and rejected.
        if (codePoint < 0x80) {
          if (codePoints == limit) return length
          return -1
        }
        if (codePoints++ == limit) return length
        if (codePoint != '\n'.code && codePoint != '\r'.code && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd) {
          return -1
        }
        length += if (codePoint < 0x10000) 1 else 2
        i += 2
      }
      // A lead byte of 1110xxxx starts a three-byte sequence, which needs two continuation bytes
      // of the form 10xxxxxx.
      c shr 4 == -2 -> {
        /* 1110xxxx */
        if (len <= i + 2) {
          if (codePoints == limit) return length
          return -1
        }

        val c2 = s[i + 1].toInt()
        if (c2 and 0xc0 != 0x80) {
          if (codePoints == limit) return length
          return -1
        }
        val c3 = s[i + 2].toInt()
        if (c3 and 0xc0 != 0x80) {
          if (codePoints == limit) return length
          return -1
        }
        val codePoint = c3 xor (-0x01e080) xor (c2 shl 6) xor (c shl 12)
        if (codePoint < 0x800) {
          if (codePoints == limit) return length
          return -1
        }
        // Surrogate code points are not valid when encoded directly in UTF-8.
        if (codePoint in 0xd800..0xdfff) {
          if (codePoints == limit) return length
          return -1
        }
        if (codePoints++ == limit) return length
        if (codePoint != '\n'.code && codePoint != '\r'.code && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd) {
          return -1
        }
        length += if (codePoint < 0x10000) 1 else 2
        i += 3
      }
      // A lead byte of 11110xxx starts a four-byte sequence. After decoding, values above
      // 0x10FFFF, surrogates and overlong forms below 0x10000 are all rejected.
      c shr 3 == -2 -> {
        /* 11110xxx */
        if (len <= i + 3) {
          if (codePoints == limit) return length
          return -1
        }

        val c2 = s[i + 1].toInt()
        if (c2 and 0xc0 != 0x80) {
          if (codePoints == limit) return length
          return -1
        }
        val c3 = s[i + 2].toInt()
        if (c3 and 0xc0 != 0x80) {
          if (codePoints == limit) return length
          return -1
        }
        val c4 = s[i + 3].toInt()
        if (c4 and 0xc0 != 0x80) {
          if (codePoints == limit) return length
          return -1
        }
        val codePoint =
          c4 xor 0x381f80 xor (c3 shl 6) xor (c2 shl 12) xor (c shl 18)
        if (codePoint > 0x10ffff) {
          if (codePoints == limit) return length
          return -1
        } else if (codePoint in 0xd800..0xdfff) {
          if (codePoints == limit) return length
          return -1
        } else if (codePoint < 0x10000) {
          if (codePoints == limit) return length
          return -1
        }
        if (codePoints++ == limit) return length
        if (codePoint != '\n'.code && codePoint != '\r'.code && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd) {
          return -1
        }
        // Code points at or above 0x10000 take two UTF-16 chars, a surrogate pair.
        length += if (codePoint < 0x10000) 1 else 2
        i += 4
      }
      else -> {
        if (codePoints == limit) return length
        return -1
      }
    }
  }
  // If the input holds fewer than limit code points, the full char count is returned.
  return length
}

/**
 * Passes l() of this receiver, together with offset and byteCount unchanged, to buffer.Y.
 */
fun h_2.writeSegmentRange(
  buffer: e_2,
  offset: Int,
  byteCount: Int
) {
  buffer.Y(l(), offset, byteCount)
}

/**
 * limit counts code points. For example, the bytes C3 A9 0A with limit 1 return 1, stopping before
 * the '\n'.
 */
fun utf8Size(
  bs: ByteArray,
  limit: Int
): Int = utf8SizePrefix(bs, limit)

/**
 * Accepts both letter cases, so 'B' and 'b' both give 11; any other char throws
 * IllegalArgumentException.
 */
private fun parseHexDigit(char: Char): Int {
  return if (char in '0'..'9') {
    char - '0'
  } else if (char in 'a'..'f') {
    char - 'a' + 10
  } else if (char in 'A'..'F') {
    char - 'A' + 10
  } else {
    throw IllegalArgumentException("Unexpected hex digit: $char")
  }
}

fun hexDigitValue(char: Char): Int = parseHexDigit(char)
