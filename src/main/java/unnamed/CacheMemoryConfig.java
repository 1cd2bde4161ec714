/*
 * Maps the process's maximum heap size to one of four fixed memory levels, each bundling a cache
 * budget, a maximum bitmap size and an entry limit. The level is chosen once, when the class
 * initialises, by taking Runtime.maxMemory in megabytes and picking the nearest threshold. The
 * static block then logs the chosen level.
 */
package unnamed;

import android.util.Log;

public class CacheMemoryConfig {

    private static final String TAG = "csd";

    public enum MemoryLevel {
        LEVEL_1(64, 1, 640, 6),
        LEVEL_2(128, 4, 1024, 10),
        LEVEL_3(256, 6, 1024, 10),
        LEVEL_4(512, 8, 2048, 10);

        public final int heapThresholdMb;
        public final int cacheMb;
        public final int maxBitmapSize;
        public final int maxEntries;

        MemoryLevel(int heapThresholdMb, int cacheMb, int maxBitmapSize, int maxEntries) {
            this.heapThresholdMb = heapThresholdMb;
            this.cacheMb = cacheMb;
            this.maxBitmapSize = maxBitmapSize;
            this.maxEntries = maxEntries;
        }

        public int getCacheBytes() {
            return cacheMb * 1024 * 1024;
        }

        // Picks the level whose heap threshold is closest to the given heap size.
        public static MemoryLevel forHeapMb(int heapMb) {
            // Seeding with LEVEL_1 and replacing only on a strictly smaller gap sends ties to the
            // lower level. For example, 96 MB is 32 from both 64 and 128, so LEVEL_1 wins.
            MemoryLevel result = LEVEL_1;
            int minDiff = Math.abs(LEVEL_1.heapThresholdMb - heapMb);

            for (MemoryLevel level : MemoryLevel.values()) {
                int diff = Math.abs(level.heapThresholdMb - heapMb);
                if (diff < minDiff) {
                    result = level;
                    minDiff = diff;
                }
            }
            return result;
        }
    }

    /**
     * Static initialisers run in textual order, so this field is set before the static block below
     * logs it.
     */
    public static final MemoryLevel memoryLevel = MemoryLevel.forHeapMb((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024));

    public static String getAuthority() {
        return "com.solsavex.textmaster.fileprovider";
    }

    static {
        Log.d(TAG, "Loaded memory type :: " + memoryLevel);
    }
}
