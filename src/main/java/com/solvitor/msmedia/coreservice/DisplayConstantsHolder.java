/*
 * Reads the display metrics of the given context's resources once, in the constructor, and keeps
 * the density, the pixel width and height, and a width*height text in public fields for callers.
 */
package com.solvitor.msmedia.coreservice;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 用来存放显示的一些常量
 * 
 */
public class DisplayConstantsHolder {

	private Context context;
	public DisplayMetrics merics;
	public float density;
	public int widthPixels;
	public int heightPixels;
	public String screenResolutionDesc;

	public DisplayConstantsHolder(Context context) {
		this.context = context;
		merics = this.context.getResources().getDisplayMetrics();
		// 设备密度
		density = merics.density;
		// 设备宽度 单位为像素
		widthPixels = merics.widthPixels;
		// 设备高度 单位为像素
		heightPixels = merics.heightPixels;
		// Builds the resolution text as width, "*", height; for example, 1080 by 1920 pixels gives
		// "1080*1920".
		screenResolutionDesc = new StringBuilder(String.valueOf(widthPixels))
				.append("*").append(heightPixels).toString();
	}

}
