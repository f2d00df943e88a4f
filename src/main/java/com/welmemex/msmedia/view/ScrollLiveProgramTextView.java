/*
 * A TextView that also carries any data object and its position, so code handed the view can find
 * which item it shows. The three constructors pass their arguments straight to TextView. The two
 * extra fields are set and read only through the plain accessors.
 */
package com.welmemex.msmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollLiveProgramTextView extends TextView {
	// 数据对象
	private Object element;

	// 数据位置
	private int position;

	public ScrollLiveProgramTextView(Context context) {
		super(context);
	}

	public ScrollLiveProgramTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollLiveProgramTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public Object getElement() {
		return element;
	}

	public int getPosition() {
		return position;
	}

	public void setElement(Object element) {
		this.element = element;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
