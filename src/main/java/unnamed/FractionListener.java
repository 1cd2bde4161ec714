/*
 * Receives an animation's start, each progress fraction, then its end.
 */
package unnamed;

public interface FractionListener {

    void onStart();

    void onUpdate(float fraction);

    void onEnd();
}
