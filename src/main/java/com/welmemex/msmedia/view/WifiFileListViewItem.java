/*
 * A TextView list item that declares a checked-state attribute array, a checked flag starting
 * false, and a saved-state array; only the single-Context constructor is defined.
 */
package com.welmemex.msmedia.view;

import android.content.Context;
import android.widget.TextView;

public class WifiFileListViewItem extends TextView{
	private final int[] STATE_CHECKED = { android.R.attr.state_checked };

	private boolean mChecked = false;

	private int[] mSavedState; // 列表项的状态存储

	public WifiFileListViewItem(Context context) {
		super(context);
	}
}
