/*
 * Zooms a gallery thumbnail into a large container that hosts a fragment above the activity's
 * content. The constructor adds a GalleryFrameLayout to android.R.id.content, with a hidden
 * vertical container inside it holding the fragment above a tappable gap. zoomIn measures the
 * thumbnail and the content view, then animates the container's margins and size from one
 * rectangle to the other, or jumps there directly. zoomOut hides the container at once through
 * resetState. The open and animating flags, also set by ZoomAnimatorListener, decide what
 * handleBackPress does, and ZoomCallback hears each zoom in and out.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsavex.common.anim.zoom.GalleryFrameLayout;

public class ZoomTransition {
	public float scale;
	/**
	 * Duration in milliseconds of the container animation.
	 */
	private final int animDuration = 350;
	boolean open = false;
	boolean animating = false;
	private int gapHeight;

	private final Activity activity;
	private ValueAnimator animator;

	private View overlayView;
	GalleryFrameLayout galleryLayout;
	ImageView thumbnail;
	LinearLayout zoomContainer;

	private Rect sourceBounds = new Rect();
	Rect targetBounds = new Rect();

	public ZoomTransition(Activity activity, int gapId, Fragment fragment) {
		this.activity = activity;
		// Read before attachFragment because createZoomContainer sizes the gap view from it.
		gapHeight = this.activity.getResources().getDimensionPixelSize(gapId);

		updateScale(activity.getResources().getConfiguration());
		attachFragment(fragment);

		animator = new ValueAnimator();
		// The update listener is added once; the end and cancel listeners are replaced on each
		// zoomIn.
		animator.addUpdateListener(updateListener);

		animator.setInterpolator(new AccelerateDecelerateInterpolator());

		animator.setDuration(animDuration);
	}

	ZoomCallback listener;
	public interface ZoomCallback {
		void onZoomOut();
		void onZoomIn();
	}

	public void updateScale(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			scale = 0.90f;
		} else {
			scale = 0.60f;
		}
	}

	/**
	 * Both create methods return early once their view exists, so a later call does not swap in a
	 * new fragment.
	 */
	public void attachFragment(Fragment fragment) {
		createGalleryLayout();
		createZoomContainer(fragment);
	}

	private static final FrameLayout.LayoutParams WRAP_PARAMS =
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * One static params object, shared by the gallery layout of every instance.
	 */
	private static final FrameLayout.LayoutParams MATCH_PARAMS =
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

	private void createGalleryLayout() {
		if (galleryLayout != null) return;
		View decorView = activity.getWindow().getDecorView();
		ViewGroup mainContainer = decorView.findViewById(android.R.id.content);

		galleryLayout = new GalleryFrameLayout(activity, this);
		galleryLayout.setId(R.id.gallery_item_fragment_id);
		galleryLayout.setLayoutParams(MATCH_PARAMS);

		mainContainer.addView(galleryLayout);
	}


	private void createZoomContainer(Fragment fragment) {
		if (zoomContainer != null) return;
		zoomContainer = new LinearLayout(activity);
		zoomContainer.setId(R.id.gallery_zoom_item);
		// Its own params: the container's margins and size are animated, which must not move the
		// gallery layout that shares MATCH_PARAMS.
		zoomContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		zoomContainer.setOrientation(LinearLayout.VERTICAL);

		FrameLayout fr = new FrameLayout(activity);
		fr.setId(R.id.gallery_zoom_item_sub);
		// Zero height with weight 1 lets the fragment frame take all the height left above the
		// fixed gap.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		fr.setLayoutParams(lp);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		// commit is scheduled, so the fragment's view attaches on a later main-thread pass.
		ft.replace(fr.getId(), fragment).commit();
		zoomContainer.addView(fr);

		View gap = new View(activity);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gapHeight);
		gap.setLayoutParams(lp2);
		zoomContainer.addView(gap);

		gap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomOut(true, true);
			}
		});

		galleryLayout.addView(zoomContainer);
		// Hidden until zoomIn makes it visible.
		zoomContainer.setVisibility(View.GONE);
	}

	public LinearLayout getZoomContainer() {
		return zoomContainer;
	}

	public View getOverlayView() {
		if (overlayView == null) {
			// With no overlay set, each call returns a new detached view that is not stored.
			return new View(activity);
		} else {
			return overlayView;
		}
	}

	public void removeOverlay() {
		if (overlayView != null) {
			galleryLayout.removeView(overlayView);
		}
	}

	public void updateContainerSize(float ar) {
		zoomContainer.getLayoutParams().width = targetBounds.width();
		zoomContainer.getLayoutParams().height = targetBounds.height();
	}

	public void zoomIn(ImageView thumbnail, boolean anim) {
		if (animating) {
			// Cancelling fires the previous run's onAnimationCancel, which clears open and hides
			// the container before this call sets them again.
			animator.cancel();
		}
		this.open = true;
		galleryLayout.setBackgroundColor(0x88000000 );
		if (thumbnail != null) {
			this.thumbnail = thumbnail;
		}
		Drawable thumbnailDrawable = this.thumbnail.getDrawable();
		Rect rect = thumbnailDrawable.getBounds();
		float ar = (float) rect.width() / rect.height();

		computeTargetBounds(ar);
		// The container takes the target size before it is shown; during an animation the update
		// listener overrides it each frame.
		updateContainerSize(ar);

		zoomContainer.setVisibility(View.VISIBLE);

		if (anim) {
			animating = true;
			setupAnimatorValues();

			// Drops the previous zoomIn's adapter so only this run's handlers react.
			animator.removeAllListeners();
			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// ValueAnimator also calls onAnimationEnd after a cancel, and the cancel
					// handler has already cleared animating, so a cancelled run skips the overlay
					// and onZoomIn.
					if (animating) {
						animating = false;
						animateOverlay(targetBounds);
						if (listener != null) {
							listener.onZoomIn();
						}
					}

				}

				@Override
				public void onAnimationCancel(Animator animation) {
					animating = false;
					open = false;
					ZoomTransition.this.thumbnail.setAlpha(1f);
					zoomContainer.setVisibility(View.GONE);
					galleryLayout.setBackgroundColor(Color.TRANSPARENT);
				}

			});
			animator.start();
		} else {
			// The cast holds because createZoomContainer gave the container
			// FrameLayout.LayoutParams, which carry margins.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) zoomContainer.getLayoutParams();
			layoutParams.leftMargin = targetBounds.left;
			layoutParams.topMargin = targetBounds.top;
			layoutParams.width = targetBounds.width();
			layoutParams.height = targetBounds.height();
			zoomContainer.setLayoutParams(layoutParams);

			if (listener != null) {
				listener.onZoomIn();
			}
		}
	}


	public void animateToOffset(int yOffset) {
		animator.setIntValues(sourceBounds.top, targetBounds.top + yOffset);
	}

	public void zoomOut(boolean anim, boolean keyBoard) {
		if (animating) {
			animator.cancel();
		}
		removeOverlay();
		// Zooming out is never animated; resetState runs at once and fires onZoomOut.
		open = false;

		resetState();
	}

	/**
	 * Restores the thumbnail, hides the zoom container and notifies the listener.
	 */
	final void resetState() {
		// Needs a thumbnail from an earlier zoomIn.
		thumbnail.setAlpha(1f);
		zoomContainer.setVisibility(View.GONE);
		galleryLayout.setBackgroundColor(Color.TRANSPARENT);

		if (listener != null) {
			listener.onZoomOut();
		}
	}

	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// Names match the holders built in setupAnimatorValues; ofInt makes each value an
			// Integer.
			int w = (int) animation.getAnimatedValue("W");
			int h = (int) animation.getAnimatedValue("H");
			int x = (int) animation.getAnimatedValue("X");
			int y = (int) animation.getAnimatedValue("Y");

			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) zoomContainer.getLayoutParams();
			lp.leftMargin = x;
			lp.topMargin = y;
			lp.width = w;
			lp.height = h;

			zoomContainer.setLayoutParams(lp);
		}

	};

	private void computeTargetBounds(float ar) {
		Point globalOffset = new Point();

		// The target image's bounds on the screen
		thumbnail.getGlobalVisibleRect(sourceBounds);

		// The desired bounds of the zoomContainer
		View container = activity.getWindow().getDecorView().findViewById(android.R.id.content);

		// targetBounds becomes the content view's visible rectangle, and globalOffset receives
		// that view's screen offset.
		container.getGlobalVisibleRect(targetBounds, globalOffset);

		// Both rectangles move into content-relative coordinates, the frame the container's
		// margins use. E.g. content at screen (0,80) and a thumbnail at (40,300) give a source of
		// (40,220) and a target top of 0.
		sourceBounds.offset(-globalOffset.x, -globalOffset.y);

		targetBounds.offset(-globalOffset.x, -globalOffset.y);
	}

	private void setupAnimatorValues() {

		PropertyValuesHolder width = PropertyValuesHolder.ofInt("W", sourceBounds.width(), targetBounds.width());
		PropertyValuesHolder height = PropertyValuesHolder.ofInt("H", sourceBounds.height(), targetBounds.height());

		PropertyValuesHolder left = PropertyValuesHolder.ofInt("X", sourceBounds.left, targetBounds.left);
		PropertyValuesHolder top = PropertyValuesHolder.ofInt("Y", sourceBounds.top, targetBounds.top);

		// Order is irrelevant because the update listener reads each value by name.
		animator.setValues(top, width, height, left);
	}

	public Rect getTargetBounds() {
		// A copy, so callers cannot change the stored bounds.
		return new Rect(targetBounds);
	}



	private void animateOverlay(Rect targetBounds) {
		if (overlayView == null) {
			return;
		}
		overlayView.getLayoutParams().width = targetBounds.width();

		// The overlay starts 100dp above the target's bottom edge, invisible, then slides down to
		// that edge while fading in over 200 ms.
		float y = targetBounds.bottom - DensityUtils.dpToPx(100f, activity);

		overlayView.setY(y);
		overlayView.setAlpha(0);

		galleryLayout.removeView(overlayView);
		// Re-added at index 0 so it is drawn behind the zoom container.
		galleryLayout.addView(overlayView, 0);


		overlayView.animate().y(targetBounds.bottom).alpha(1).setStartDelay(0).setDuration(200)
				.setInterpolator(new AccelerateDecelerateInterpolator())
				.start();
	}

	public boolean isOpen() {
		return this.open;
	}

	public boolean isAnimating() {
		return this.animating;
	}

	public boolean handleBackPress() {
		if (animating) {
			// During an animation Back only cancels it; for a zoomIn run the cancel handler then
			// closes the zoom.
			animator.cancel();
			return true;
		}
		if (open) {
			zoomOut(false, true);
			return true;
		}
		return false;
	}

	public void setListener(ZoomCallback listener) {
		this.listener = listener;
	}
}
