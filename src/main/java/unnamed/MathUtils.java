/*
 * Shared numeric helpers: a linear interpolation and one process-wide random source created when
 * the class loads.
 */
package unnamed;

import java.util.Random;

public final class MathUtils {

    static final int MAX_SIZE = (int) Math.sqrt(16384.0);
    private static final float STEP = 1.0f / (MAX_SIZE - 1);

    public static Random random = new XorShiftRandom();


    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }


}
