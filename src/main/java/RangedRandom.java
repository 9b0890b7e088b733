import java.util.Random;

// Draws 15-bit values until one falls within [min, max].
public class RangedRandom extends Random {
    /**
     * next(15) yields 0 to 32767, so a range outside that never returns.
     */
    public int nextInRange(int min, int max) {
        int i = super.next(15);

        while (true) {
            if (i >= min && i <= max) {
                return i;
            } else {
                i = super.next(15);

            }
        }
    }
}
