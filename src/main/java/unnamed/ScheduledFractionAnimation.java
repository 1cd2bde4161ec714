/*
 * Drives a fraction animation from a background scheduler. Start records the start time and runs a
 * tick about every 33 ms, and each tick turns elapsed uptime into an interpolated fraction until
 * the duration passes. onStart runs on the caller's thread, while onUpdate and the tick's end
 * report run on the executor thread.
 */
package unnamed;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledFractionAnimation implements FractionAnimation {

    /**
     * 1000 / 30 is 33.33, which rounds to 33 ms, roughly 30 frames per second.
     */
    private static final int FRAME_INTERVAL_MS = Math.round(1000f / 30f);
    private Interpolator interpolator;
    ScheduledExecutorService executor;
    long durationMs;
    long startTime;
    boolean running = false;

    /**
     * A no-op default lets callbacks run without null checks, and setListener ignores null so this
     * default stays in place.
     */
    private FractionListener listener = new FractionListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float fraction) {
        }

        @Override
        public void onEnd() {
        }
    };

    public ScheduledFractionAnimation(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void start(long durationMs) {
        if (durationMs >= 0) {
            this.durationMs = durationMs;
        } else {
            this.durationMs = 150L;
        }

        running = true;
        listener.onStart();
        startTime = SystemClock.uptimeMillis();
        // Each start shuts down the previous run's executor and creates a new single-thread one.
        if (executor != null) executor.shutdown();
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(tick, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel() {
        running = false;
        // The executor is only created in start, so cancel must follow a start.
        executor.shutdown();
        listener.onEnd();
    }

    @Override
    public void setListener(FractionListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long dt = SystemClock.uptimeMillis() - startTime;
            if (dt > durationMs) {
                running = false;
                listener.onEnd();
                executor.shutdown();
                return;
            }
            // With a 300 ms duration and 150 ms elapsed, the input is 0.5. A zero duration feeds 1
            // while no time has passed.
            float fraction = interpolator.getInterpolation(durationMs == 0 ? 1f : dt / ((float) durationMs));
            fraction = Math.min(fraction, 1);
            listener.onUpdate(fraction);
        }
    };

}
