package random

import platform.Platform
import java.io.Serializable

public abstract class Random2 {

    // ----------------------------------- Companion -----------------------------------
    public companion object Default: Random2(), Serializable {
        /**
         * Resolved once when the companion initializes. Every Default call delegates to this
         * instance.
         */
        private val defaultImpl: Random2 = Platform.implementations.defaultRandom()

        private object Serialized : Serializable {
            private const val serialVersionUID = 0L

            private fun readResolve(): Any = Random2
        }

        /**
         * Serialized replaces the companion in the stream and resolves back to it, so Default
         * stays a single instance.
         */
        private fun writeReplace(): Any = Serialized

        /**
         * Requests the next [bitCount] number of random bits from the
         * default Random number generator.
         *
         * @return An Int number represented by [bitCount] number of rightmost bits.
         */
        public override fun nextBits(bitCount: Int): Int = defaultImpl.nextBits(bitCount)

        /**
         * Returns a random Int number from the default Random number generator.
         *
         * @see [Random2.nextInt]
         */
        public override fun nextInt(): Int = defaultImpl.nextInt()

        /**
         * Returns a number from the default Random number generator
         * in the range starting from 0 (inclusive) up to [until] (exclusive).
         *
         * @see [Random2.nextInt]
         */
        public override fun nextInt(until: Int): Int = defaultImpl.nextInt(until)

        /**
         * Returns a number from the default Random number generator
         * in the range from [from] (inclusive) to [until] (exclusive).
         *
         * @see [Random2.nextInt]
         */
        public override fun nextInt(from: Int, until: Int): Int =
            defaultImpl.nextInt(from, until)

        /**
         * Returns a random Long number from the default Random number generator.
         *
         * @see [Random2.nextInt]
         */
        public override fun nextLong(): Long = defaultImpl.nextLong()

        /**
         * Returns a number from the default Random number generator
         * in the range from [from] (inclusive) to [until] (exclusive).
         *
         * @see [Random2.nextInt]
         */
        public override fun nextLong(from: Long, until: Long): Long =
            defaultImpl.nextLong(from, until)

        /**
         * Returns a random Boolean value from the default Random number generator.
         *
         * @see [Random2.nextInt]
         */
        public override fun nextBoolean(): Boolean = defaultImpl.nextBoolean()

        /**
         * Returns a random Double number between 0 (inclusive) and 1 (exclusive) from the default Random number generator.
         *
         * @see [Random2.nextInt]
         */
        public override fun nextDouble(): Double = defaultImpl.nextDouble()

    }

    // ----------------------------------- Abstract methods -----------------------------------

    /**
     * Returns a random Int number from this Random number generator.
     *
     * This function must return a Int number between
     * [Int.MIN_VALUE] (inclusive) and Int.MAX_VALUE (inclusive)
     * and every number must have (ideally) equal probability of being returned.
     */
    abstract public fun nextInt(): Int

    /**
     * Returns the next random Boolean value from this Random number generator.
     *
     * @see [nextInt]
     */
    abstract public fun nextBoolean(): Boolean

    /**
     * Returns the next random Double number between 0 (inclusive) and 1 (exclusive) from this Random number generator.
     *
     * @see [nextInt]
     */
    abstract public fun nextDouble(): Double

    /**
     * Returns the next random Long number from this Random number generator.
     *
     * @see [nextInt]
     */
    abstract  public fun nextLong(): Long

    /**
     * Returns the next random Int number from this Random number generator,
     * ensuring that it's between 0 (inclusive) and [until] (exclusive).
     *
     * @see [nextInt]
     */
    abstract public fun nextInt(until: Int): Int

    /**
     * Requests the next [bitCount] number of random bits from this Random number generator.
     *
     * @param bitCount number of bits to fill with random noise.
     * @return An Int number represented by [bitCount] number of rightmost bits.
     */
    abstract public fun nextBits(bitCount: Int): Int

    /**
     * Returns the next random Int number from this Random number generator,
     * ensuring that it's between [from] (inclusive) and [until] (exclusive).
     *
     * @param until the exclusive upper bound for the random number to be generated
     *
     * @see [nextInt]
     */
    public open fun nextInt(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        // May wrap: from = -2, until = Int.MAX_VALUE is a span of 2^31 + 1, stored as -2147483647.
        val n = until - from

        // Int.MIN_VALUE here means a span of exactly 2^31, e.g. from = Int.MIN_VALUE, until = 0.
        return if (n > 0 || n == Int.MIN_VALUE) {
            // n and -n keeps the lowest set bit. For example, 8 and -8 is 8, and Int.MIN_VALUE
            // also passes.
            val rnd = if ((n and -n) == n)  // n is a power of 2
                // No rejection is needed here. n = 8 takes nextBits(3), giving 0..7, and
                // Int.MIN_VALUE takes 31 bits.
                nextBits(n.countTrailingZeroBits())
            else {
                var v: Int
                // Retries while bits lies in the incomplete top block, which keeps every remainder
                // equally likely. With n = 10, bits = 2147483647 gives v = 7, and 2147483640 + 9
                // overflows, so that draw is rejected.
                do {
                    // Drops the sign bit so bits is 0..Int.MAX_VALUE.
                    val bits = nextInt().ushr(1)
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
                v
            }
            from + rnd
        } else {
            // A span above 2^31 has wrapped negative, so full Ints are drawn until one falls
            // inside. Each draw succeeds with probability over one half.
            while (true) {
                val rnd = nextInt()
                if (rnd in from until until) return rnd
            }
        }
    }

    /**
     * Returns the next random Long number from this Random number generator,
     * ensuring that it's between [from] (inclusive) and [until] (exclusive).
     *
     * @param until the exclusive upper bound for the random number to be generated
     *
     * @see [nextLong]
     */
    public open fun nextLong(from: Long, until: Long): Long {
        checkLongRangeBounds(from, until)

        // Wraps like the Int case. A span of 2^63 or more goes to the final loop.
        val n = until - from

        return if (n > 0) {
            val rnd = if ((n and -n) == n) {  // n is a power of 2
                // A power of two has a single set bit, so exactly one of nLow and nHigh is
                // non-zero.
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()
                // A span below 2^32 uses nextBits directly, and 2^32 is one unsigned Int. Larger
                // spans put nextBits(k) above a full unsigned low Int; for example, 2^40 uses 8
                // high bits.
                when {
                    nLow != 0 -> nextBits(nLow.countTrailingZeroBits()).toLong() and 0xFFFFFFFFL // ensuring no sign-extension of nLow
                    nHigh == 1 -> nextInt().toLong() and 0xFFFFFFFFL // ensuring no sign-extension for both int parts
                    else -> (nextBits(nHigh.countTrailingZeroBits()).toLong() shl 32) + (nextInt().toLong() and 0xFFFFFFFFL) // ensuring no sign-extension for nextInt().toLong()
                }
            } else {
                var v: Long
                do {
                    // Same rejection as nextInt, over 0..Long.MAX_VALUE.
                    val bits = nextLong().ushr(1)
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
                v
            }
            from + rnd
        } else {
            // Each full Long lands in a span of at least 2^63 with probability at least one half.
            while (true) {
                val rnd = nextLong()
                if (rnd in from until until) return rnd
            }
        }
    }
}
