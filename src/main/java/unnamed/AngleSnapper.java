/*
 * Snaps a rotation angle onto multiples of 90 degrees: update folds the angle into -180..180, arms
 * snapping once it lies 8 or more degrees from a right angle, and pulls it onto that right angle
 * when it next comes within 8; every call reports the result to the listener, and reset clears the
 * flag and accumulated drag.
 */
package unnamed;

public class AngleSnapper {

    private boolean snapped = false;

    private float accumulated = 0f;

    public interface AngleListener {
        void onAngleChanged(float angle);
    }

    public void update(float angle, float diff, AngleListener listener) {
        accumulated += diff;
        if (Math.abs(accumulated) > 8f) {
            accumulated = 1000f;
            angle += diff;
        }
        angle = normalizeAngle(angle);
        float off = nearestOffset(angle);
        if (Math.abs(off) >= 8f)
            snapped = true;
        if (angle != applySnap(angle)) {
            angle = applySnap(angle);
            snapped = false;
            // Keeps only the offset's sign, as 4 or -4; off is non-zero here because a zero offset
            // leaves the angle unchanged.
            off = Math.abs(off) * 4f / off;
            accumulated = off;
        }
        listener.onAngleChanged(angle);
    }

    public void reset() {
        this.snapped = false;
        this.accumulated = 0f;
    }

    private float normalizeAngle(float angle) {
        float newAngle = angle % 360f;
        // Example: 270 becomes -90 and -200 becomes 160.
        if (Math.abs(newAngle) > 180)
            newAngle = newAngle - ((360f * newAngle) / Math.abs(newAngle));
        return newAngle;
    }

    private float applySnap(float angle) {
        float off = nearestOffset(angle);
        if (snapped) {
            if (Math.abs(off) < 8f)
                return angle - off;
        }
        return angle;
    }

    private float nearestOffset(float angle) {
        int near = Math.round(angle / 90);
        float off = angle - (near * 90);
        return off;
    }
}
