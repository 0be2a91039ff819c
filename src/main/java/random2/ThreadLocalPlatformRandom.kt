/*
 * Backs AbstractRandom with the calling thread's ThreadLocalRandom, fetched anew on each access so
 * no generator instance is shared across threads.
 */
package random2

import random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalPlatformRandom : AbstractRandom() {
    override val impl: Random get() = ThreadLocalRandom.current()
    override fun nextInt(fromInclusive: Int, untilExclusive: Int): Int = ThreadLocalRandom.current().nextInt(fromInclusive, untilExclusive)

    override fun nextLong(fromInclusive: Long, untilExclusive: Long): Long = ThreadLocalRandom.current().nextLong(fromInclusive, untilExclusive)
}
