/*
 * Holds one global switch, a mutable static flag that starts false.
 */
package unnamed;

public class DebugFlags {

    public static boolean enabled;
}
