/*
 * Adapts the java.util.Random held in impl to Random2. Each call reads impl once. nextInt(from,
 * until) and nextLong(from, until) keep Random2's default algorithms, built on these overrides.
 */
package random

public abstract class AbstractRandom: Random2() {
    
    public abstract val impl: java.util.Random

    public override fun nextBits(bitCount: Int): Int =
        takeUpperBits(impl.nextInt(), bitCount)

    public override fun nextInt(): Int =
        impl.nextInt()

    public override fun nextInt(until: Int): Int =
        impl.nextInt(until)

    public override fun nextLong(): Long =
        impl.nextLong()

    public override fun nextBoolean(): Boolean =
        impl.nextBoolean()

    public override fun nextDouble(): Double =
        impl.nextDouble()

}
