package util.sparseint

/**
 * Fixed-size store of ten int values backed by a raw [IntArray]; [presenceMask] records
 * which slots have been set.
 */
class PresenceIntArray {
  private var presenceMask = 0
  private val values = IntArray(10)

  /**
   * Reads the raw value without checking presence: an unset slot gives 0, and an id outside 0..9
   * throws.
   */
  fun get(id: Int): Int {
    return values[id]
  }

  fun getSlot1(): Int {
    // Bit 1 of the mask marks slot 1; -1 is returned while it is unset.
    return if ((presenceMask and 2) != 0) values[1] else -1
  }

  fun getSlot7(): Int {
    return if ((presenceMask and 128) != 0) values[7] else 65535
  }

  fun getSlot4(): Int {
    return if ((presenceMask and 16) != 0) values[4] else Int.MAX_VALUE
  }

  fun getSlot5OrDefault(defaultValue: Int): Int {
    return if ((presenceMask and 32) != 0) values[5] else defaultValue
  }

  fun contains(id: Int): Boolean {
    // Ids 0..9 report false until put sets their bit.
    return (1 shl id) and presenceMask != 0
  }

  fun putAll(other: PresenceIntArray) {
    for (i in 0 until 10) {
      if (other.contains(i)) {
        put(i, other.get(i))
      }
    }
  }

  // Ids outside the storage are ignored.
  fun put(id: Int, value: Int): PresenceIntArray {
    if (id < 0 || id >= values.size) {
      return this
    }

    // Setting a slot twice keeps one bit, so size counts distinct slots rather than puts.
    presenceMask = presenceMask or (1 shl id)
    values[id] = value
    return this
  }

  val size: Int
    get() = Integer.bitCount(presenceMask)

  companion object
}
