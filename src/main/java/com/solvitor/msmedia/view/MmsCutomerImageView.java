/*
 * An ImageView that adds the Serializable marker and the three standard constructors, each
 * forwarding to ImageView unchanged.
 */
package com.solvitor.msmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.Serializable;

public class MmsCutomerImageView extends ImageView implements Serializable {
	/**
	 * Fixes the serialized-form id, so it stays stable across builds.
	 */
	private static final long serialVersionUID = 8917152870134726056L;

	public MmsCutomerImageView(Context context) {
		super(context);
	}

	public MmsCutomerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MmsCutomerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
