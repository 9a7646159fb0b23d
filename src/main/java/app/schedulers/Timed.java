/*
 * A value stamped with a time and its TimeUnit, held in final fields and compared on all three.
 */
package app.schedulers;

import java.util.concurrent.TimeUnit;

public final class Timed {
    final Object value;
    final long time;
    final TimeUnit unit;

    public Timed(Object value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        this.unit = (TimeUnit)r7.a_2.e(unit, "unit is null");
    }

    public long time() {
        return this.time;
    }

    public Object value() {
        return this.value;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Timed)) {
            return false;
        } else {
            Timed otherTimed = (Timed)other;
            return r7.a_2.c(this.value, otherTimed.value) && this.time == otherTimed.time && r7.a_2.c(this.unit, otherTimed.unit);
        }
    }

    public int hashCode() {
        int result = this.value != null ? this.value.hashCode() : 0;
        // Folds the 64-bit time into an int by XOR-ing it with a shifted copy of itself before
        // adding it to the 31-based hash.
        result = result * 31 + (int)(this.time >>> 31 ^ this.time);
        result = result * 31 + this.unit.hashCode();
        return result;
    }

    /**
     * Gives, for example, Timed[time=5, unit=SECONDS, value=x] for value "x", time 5 and SECONDS.
     */
    public String toString() {
        return "Timed[time=" + this.time + ", unit=" + this.unit + ", value=" + this.value + "]";
    }
}
