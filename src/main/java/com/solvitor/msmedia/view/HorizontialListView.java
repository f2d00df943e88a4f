/*
 * Lays every adapter item side by side in one row and rebuilds all child views whenever the
 * adapter is set or reports a change. Touches go to a GestureDetector first: drags move scrollX,
 * which onLayout subtracts from each child's left edge, and a tap finds the child under the
 * finger. scrollX is clamped to the content width and reset to 0 on every rebuild.
 */
package com.solvitor.msmedia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 水平排列、可左右滑动的列表；点击某一项时调用performItemClick(该项视图, 位置, id)。
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int scrollX;
	private GestureDetector detector;
	/**
	 * Any data change rebuilds every child and jumps back to the start.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the distance moved since the last event and is positive when the finger
				// moves left, so the row follows the finger.
				scrollTo(scrollX + (int) dx);
				return true;
			}

			// A child's index equals its adapter position, because fillViews adds one child per
			// item in order.
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	/**
	 * Views are never recycled: getView always gets a null convertView. Children without layout
	 * params get a WRAP_CONTENT width and a MATCH_PARENT height.
	 */
	private void fillViews() {
		removeAllViewsInLayout();
		scrollX = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollTo(getChildAt(position).getLeft() + scrollX);
		}
	}

	/**
	 * Clamps x to 0 through total width minus view width; children 600 wide in a 400 view allow 0
	 * to 200. Content narrower than the view gives a negative bound, and max keeps 0. Widths are
	 * the measured ones, so before the first measure they count as 0.
	 */
	private void scrollTo(int x) {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		scrollX = Math.max(0, Math.min(x, width - getWidth()));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children get unlimited width and at most this view's height, so each keeps its natural
		// width.
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.UNSPECIFIED, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every child is placed, left to right, starting from -scrollX; children off screen are
		// laid out too.
		int x = -scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector handles an event, super.dispatchTouchEvent is skipped, so the children
		// don't get that event.
		return detector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}
}
