package io.bufferutil

import S8.D_2
import S8.e_2
import S8.x_2
import java.io.EOFException

internal val HEX_DIGITS = "0123456789abcdef".toByteArray()

/**
 * Returns true if the range within this buffer starting at `segmentPos` in `segment` is equal to
 * `bytes[bytesOffset..bytesLimit)`.
 */
internal fun rangeEquals(
    segment: D_2,
    segmentPos: Int,
    bytes: ByteArray,
    bytesOffset: Int,
    bytesLimit: Int
): Boolean {
    var segment = segment
    var segmentPos = segmentPos
    var segmentLimit = segment.c
    var segmentData = segment.a

    var i = bytesOffset
    while (i < bytesLimit) {
        // No bounds check: the segments must hold every byte up to bytesLimit, or the next segment
        // read fails.
        if (segmentPos == segmentLimit) {
            segment = segment.f!!
            segmentData = segment.a
            segmentPos = segment.b
            segmentLimit = segment.c
        }

        if (segmentData[segmentPos] != bytes[i]) return false
        segmentPos++
        i++
    }

    return true
}

// - Buffer

@Throws(EOFException::class)
internal fun e_2.readUtf8Line(newline: Long): String {
    // newline is the index of '\n'. For "ab\r\n", newline is 3, so "ab" is read and both
    // terminator bytes are skipped.
    return if (newline > 0 && s(newline - 1) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = o(newline - 1L)
        skip(2L)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = o(newline)
        skip(1L) // Skip '\n'.
        result
    }
}

/**
 * Try to exactly match `options` by looking at the immediate bytes of the buffer. This returns the
 * index of the matching option, or -1 if no option matched (-2 if [selectTruncated] is set and the
 * buffer is a prefix of at least one option).
 */
internal fun e_2.selectPrefix(options: x_2, selectTruncated: Boolean = false): Int {
    val head = c
    // An empty buffer is a prefix of every option, so it counts as truncated.
    if (head == null) {
        return if (selectTruncated) -2 else -1
    }
    var s: D_2? = head
    var data = head.a
    var pos = head.b
    var limit = head.c

    val trie = options.m()
    var triePos = 0

    var prefixIndex = -1

    navigateTrie@while (true) {
        // Each node starts with two ints: a negative count for a scan of that many bytes or a
        // positive choice count, then an option index or -1.
        val scanOrSelect = trie[triePos++]

        val possiblePrefixIndex = trie[triePos++]
        // Remembers the deepest option that is a full prefix, returned if a longer match fails.
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        val nextStep: Int

        if (s == null) {
            break@navigateTrie
        } else if (scanOrSelect < 0) {
            // Scan: take multiple bytes from the buffer and the trie, looking for any mismatch.
            val scanByteCount = -1 * scanOrSelect
            val trieLimit = triePos + scanByteCount
            while (true) {
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[triePos++]) return prefixIndex // Fail 'cause we found a mismatch.
                val scanComplete = triePos == trieLimit

                // Advance to the next buffer segment if this one is exhausted.
                if (pos == limit) {
                    s = s!!.f
                    pos = s!!.b
                    data = s.a
                    limit = s.c
                    // Segments form a ring; coming back to head means the buffer is used up.
                    if (s === head) {
                        if (!scanComplete) break@navigateTrie // We were exhausted before the scan completed.
                        s = null // We were exhausted at the end of the scan.
                    }
                }

                if (scanComplete) {
                    nextStep = trie[triePos]
                    break
                }
            }
        } else {
            // Select: take one byte from the buffer and find a match in the trie.
            val selectChoiceCount = scanOrSelect
            val byte = data[pos++].toInt() and 0xff
            val selectLimit = triePos + selectChoiceCount
            while (true) {
                if (triePos == selectLimit) return prefixIndex // Fail 'cause we didn't find a match.

                if (byte == trie[triePos]) {
                    // Next steps are stored in a block of selectChoiceCount entries after the
                    // choice bytes.
                    nextStep = trie[triePos + selectChoiceCount]
                    break
                }

                triePos++
            }

            // Advance to the next buffer segment if this one is exhausted.
            if (pos == limit) {
                s = s.f
                pos = s!!.b
                data = s.a
                limit = s.c
                if (s === head) {
                    s = null // No more segments! The next trie node will be our last.
                }
            }
        }

        // A non-negative step is an option index; a negative one is the trie position of the next
        // node.
        if (nextStep >= 0) return nextStep // Found a matching option.
        triePos = -nextStep // Found another node to continue the search.
    }

    // We break out of the loop above when we've exhausted the buffer without exhausting the trie.
    if (selectTruncated) return -2 // The buffer is a prefix of at least one option.
    return prefixIndex // Return any matches we encountered while searching for a deeper match.
}
