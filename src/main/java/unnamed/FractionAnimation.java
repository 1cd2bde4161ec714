/*
 * Contract for an animation that reports progress as a fraction over a duration.
 */
package unnamed;

public interface FractionAnimation {

    void start(long durationMs);

    void cancel();

    void setListener(FractionListener listener);
}
