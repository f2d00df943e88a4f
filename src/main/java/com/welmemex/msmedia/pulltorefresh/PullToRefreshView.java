/*
 * Vertical LinearLayout that adds a hidden header bar above and a footer bar below its inflated
 * child. onInterceptTouchEvent takes over a drag that starts at the child's top or bottom edge.
 * onTouchEvent, on release, shows the matching bar and calls its listener. While refreshing is
 * set, no new pull is handled until the owner calls the matching complete method.
 */
package com.welmemex.msmedia.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical container around one list, scroll view or web view: pulling down at the top shows
 * the header and asks the header listener to refresh; pulling up at the bottom shows the footer
 * and asks the footer listener for more. The owner calls on...RefreshComplete when done.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Raw pixels, since it is compared with MotionEvent coordinates. A drag is intercepted at half
	 * this distance (30) and triggers a refresh at the full 60.
	 */
	private static final int PULL_DISTANCE = 60;
	private TextView header;
	private TextView footer;
	private float lastY;
	/**
	 * Set when a refresh starts and cleared by either complete method. Either one clears it,
	 * whichever bar was shown.
	 */
	private boolean refreshing;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * The bars are added only after inflation, so the child declared in XML ends up between the
	 * header at index 0 and the footer at the end. A view built only with new never gets bars, and
	 * header stays null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = makeBar("正在刷新…");
		footer = makeBar("正在加载…");
		addView(header, 0);
		addView(footer);
	}

	private TextView makeBar(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 10, 0, 10);
		tv.setVisibility(View.GONE);
		tv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		if (header != null) {
			header.setVisibility(View.GONE);
		}
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		if (footer != null) {
			footer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the first child that is neither bar, or null when there is none. A null child counts
	 * as being at both the top and the bottom.
	 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != header && v != footer) {
				return v;
			}
		}
		return null;
	}

	private boolean atTop(View v) {
		if (v instanceof AbsListView) {
			AbsListView lv = (AbsListView) v;
			// An empty list counts as at the top. Otherwise the first item must be the first
			// position and sit no higher than the top padding.
			return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0
					&& lv.getChildAt(0).getTop() >= lv.getPaddingTop());
		}
		// Views that are not lists are at the top once they have not scrolled down.
		return v == null || v.getScrollY() <= 0;
	}

	private boolean atBottom(View v) {
		if (v instanceof AbsListView) {
			AbsListView lv = (AbsListView) v;
			int n = lv.getChildCount();
			// The last item must be visible and end inside the bottom padding. An empty list
			// counts as at the bottom.
			return n == 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1
					&& lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
		}
		// canScrollVertically(1) is false when the view cannot scroll further down.
		return v == null || !v.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Records where the gesture began. DOWN itself is never taken, so the child still gets
		// normal taps and scrolls.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = e.getY();
			return false;
		}
		if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			// lastY changes only on DOWN, so dy is the whole distance moved since the finger went
			// down.
			float dy = e.getY() - lastY;
			View c = content();
			return (dy > PULL_DISTANCE / 2 && atTop(c))
					|| (dy < -PULL_DISTANCE / 2 && atBottom(c));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// On release, dy is again measured from DOWN. With DOWN at 100 and UP at 170, dy is 70 >
		// 60 and the header refresh runs. UP at 140 gives 40 and does nothing.
		if (e.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = e.getY() - lastY;
			if (dy > PULL_DISTANCE && headerListener != null) {
				refreshing = true;
				header.setVisibility(View.VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (dy < -PULL_DISTANCE && footerListener != null) {
				refreshing = true;
				footer.setVisibility(View.VISIBLE);
				footerListener.onFooterRefresh(this);
			}
		}
		// Returning true keeps MOVE and UP events coming to this view after it has intercepted.
		return true;
	}
}
