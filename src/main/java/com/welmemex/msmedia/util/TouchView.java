/*
 * Turns one-finger drags into translations and two-finger pinches into scaling. Both accumulate in
 * a single Matrix that is applied to the image after every move.
 */
package com.welmemex.msmedia.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片视图（全屏查看图片）。
 */
public class TouchView extends ImageView {
	private Matrix matrix = new Matrix();
	private float lastX, lastY, lastDist;

	public TouchView(Context context) {
		super(context);
		// The MATRIX scale type is required for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Continues the drag from the finger that stays down, so lifting one finger does not
			// make the image jump.
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = distance(event);
				// Distances of 10 pixels or less are skipped so that near-touching fingers cannot
				// yield a wild ratio. Going from 100 to 150 pixels scales by 1.5 about the
				// midpoint.
				if (lastDist > 10f && dist > 10f) {
					float s = dist / lastDist;
					matrix.postScale(s, s, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastDist = dist;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			setImageMatrix(matrix);
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
