/*
 * Shadows ImageView's setAnimation. When the view has a parent that is not a View, the animation
 * is first initialized with the view's own width and height as both object and parent size.
 * Robolectric's usual handling follows.
 */
package com.dravovel.mcpp;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Host set-up: Robolectric's animation runner sizes an animation by the view's parent and casts
 * that parent to View. A view added with WindowManager.addView (DragGrid's drag image) is a
 * window's root, whose parent is the ViewRootImpl, so the cast fails. Android allows animating it;
 * here such an animation is sized by the view itself before Robolectric runs it.
 */
@Implements(ImageView.class)
public class ShadowWindowRootAnimation extends ShadowView {

	@Override
	protected void setAnimation(Animation animation) {
		// Animations that are already initialized, null, or set on views with no parent or with an
		// ordinary View parent go straight through unchanged.
		if (animation != null && !animation.isInitialized() && realView.getParent() != null
				&& !(realView.getParent() instanceof View)) {
			animation.initialize(realView.getWidth(), realView.getHeight(), realView.getWidth(), realView.getHeight());
		}
		super.setAnimation(animation);
	}
}
