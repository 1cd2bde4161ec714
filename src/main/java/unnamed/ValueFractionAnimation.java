/*
 * Adapts the platform ValueAnimator to the fraction animation contract. The animator runs from 0
 * to 1 with the given interpolator, and this object registers itself for lifecycle and update
 * callbacks and forwards them to the current FractionListener. A negative duration falls back to
 * 150 ms, matching the scheduled variant.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

@TargetApi(14)
public class ValueFractionAnimation implements
        Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener,
        FractionAnimation {

    private ValueAnimator animator;

    /**
     * A no-op default means forwarding never needs a null check, and setListener keeps it when
     * given null.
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

    public ValueFractionAnimation(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void start(long durationMs) {
        if (durationMs >= 0) {
            animator.setDuration(durationMs);
        } else {
            animator.setDuration(150L);
        }
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setListener(FractionListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        listener.onStart();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        listener.onEnd();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancelling also reports through here, so listeners see onEnd whether the run finishes or
        // is cancelled.
        listener.onEnd();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // getAnimatedFraction already has the interpolator applied, so no further mapping is
        // needed.
        listener.onUpdate(animator.getAnimatedFraction());
    }
}
