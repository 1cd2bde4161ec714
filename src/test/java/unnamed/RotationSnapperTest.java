/*
 * Checks RotationSnapper.update, which hands its result to a callback stored in last: 93 passes
 * unchanged at first, snaps to 90 once the angle has been 80, and 270 comes back as -90.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RotationSnapperTest {

    private float last;

    @Test
    public void rotationSnapsToRightAngleOnlyAfterLeavingIt() {
        RotationSnapper snapper = new RotationSnapper();
        snapper.update(93f, 0f, angle -> last = angle);
        assertEquals("no snap before the angle was ever far from a right angle", 93f, last, 0f);
        snapper.update(80f, 0f, angle -> last = angle);
        assertEquals(80f, last, 0f);
        snapper.update(93f, 0f, angle -> last = angle);
        assertEquals(90f, last, 0f);
        snapper.update(270f, 0f, angle -> last = angle);
        assertEquals("normalized into [-180, 180]", -90f, last, 0f);
    }
}
