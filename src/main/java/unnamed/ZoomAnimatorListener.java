/*
 * Clears ZoomTransition's animating flag when an animation stops: a finished one resets the zoom
 * state and notifies, while a cancelled one only restores the thumbnail's opacity.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ZoomAnimatorListener extends AnimatorListenerAdapter {
	final ZoomTransition owner;
	ZoomAnimatorListener(ZoomTransition owner) {
		this.owner = owner;
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		owner.animating = false;
		owner.resetState();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		owner.animating = false;
		owner.thumbnail.setAlpha(1);
	}
}
