/*
 * Supplies random numbers from the calling thread's ThreadLocalRandom, fetched on every call, so
 * each thread draws from its own generator.
 */
package random

import randomcore.JavaBackedRandom
import java.util.concurrent.ThreadLocalRandom
import java.util.Random as JavaRandom

/**
 * Random source that delegates every call to [ThreadLocalRandom].
 */
class RandomSource : JavaBackedRandom() {
    override fun javaRandom(): JavaRandom = ThreadLocalRandom.current()
    /**
     * Bounds follow ThreadLocalRandom: until is exclusive and must be positive or exceed from,
     * else IllegalArgumentException.
     */
    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
