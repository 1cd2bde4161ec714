/*
 * Adjusts a rotation angle before passing it to a listener: the angle is wrapped into about −180
 * to 180 degrees and, while snapping is armed, pulled onto the nearest multiple of 90 when it lies
 * within snapThreshold. Snapping arms once the angle is at least the threshold away from a right
 * angle; reset clears it.
 */
package unnamed;

public class RotationSnapper {

    public interface Listener {
        void onRotate(float angle);
    }

    private float snapThreshold = 8.0f;
    private float snapStep = 8.0f;

    private boolean snapping = false;
    private float accumulated = 0.0f;


    public RotationSnapper() {

    }

    /**
     * Normalizes the angle, snaps it to a multiple of 90 degrees
     * when close enough and passes the result to the listener.
     *
     * @param angle angle candidate
     */
    public void update(float angle, float delta, Listener listener) {

        accumulated += delta;
        if (Math.abs(accumulated) > snapStep) {
            accumulated = 1000.0f;
            angle += delta;
        }


        angle = normalizeAngle(angle);

        float rem = remainder(angle);

        if (Math.abs(rem) >= snapThreshold) {
            snapping = true;
        }

        if (angle != snapAngle(angle)) {
            angle = snapAngle(angle);
            snapping = false;
            accumulated = snapStep / 2.0f * Math.abs(rem) / rem;
        }

        listener.onRotate(angle);
    }

    public void reset() {
        snapping = false;
        accumulated = 0.0f;
    }

    private float normalizeAngle(float angle) {

        angle = angle % 360.0f;
        if (Math.abs(angle) > 180.0f) {
            // Moves the angle by 360 toward zero according to its sign; 270 becomes −90 and −200
            // becomes 160.
            angle -= 360.0f * angle / Math.abs(angle);
        }

        return angle;
    }


    private float snapAngle(float angle) {
        float rem = remainder(angle);
        return snapping && Math.abs(rem) < snapThreshold ? (angle - rem) : angle;
    }

    private float remainder(float angle) {
        // Offset from the nearest multiple of 90; 95 gives 5 and 140 gives −40.
        return angle - Math.round(angle / 90) * 90;
    }


}
