/*
 * Reuses the horizontal SeekBar by swapping width and height wherever the base class sees them: in
 * measurement, in size changes and in drawing, where the canvas is rotated so the track runs
 * bottom to top. Touches are mapped to progress here instead, and changes are reported through
 * this class's own listener interface rather than SeekBar's.
 */
package com.welmemex.msmedia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the bottom is 0, the top is getMax(). Every progress change, from the
 * user or from setProgress, is reported to its own listener.
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener;

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar vBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar vBar);

		void onStopTrackingTouch(VerticalSeekBar vBar);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-running onSizeChanged makes the base class place the thumb again for the new value.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (listener != null) {
			listener.onProgressChanged(this, getProgress(), false);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are handed over swapped, so the base class lays the track along the
		// view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base class measured a horizontal bar against swapped specs; swapping the result back
		// gives an upright view.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After the canvas turns a quarter turn counter-clockwise, shifting by the height brings
		// the drawing back into view, with progress growing upward.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled bar leaves the gesture to other views.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture stops tracking without moving the progress.
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float y = Math.max(0, Math.min(h, event.getY() - getPaddingTop()));
		// The top of the track is getMax() and the bottom is 0: max 100, inner height 200 and y 50
		// give 100 - 25 = 75.
		int progress = h <= 0 ? 0 : getMax() - (int) (getMax() * y / h);
		// Calls super so the override does not also report this change as not from the user.
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (listener != null) {
			listener.onProgressChanged(this, getProgress(), true);
		}
	}
}
