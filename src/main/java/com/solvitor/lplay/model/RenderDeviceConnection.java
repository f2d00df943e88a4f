/*
 * Abstract connection that stamps itself with a new random session ID from sessionIDGen as it is
 * constructed.
 */
package com.solvitor.lplay.model;

import java.util.Random;

public abstract class RenderDeviceConnection extends DeviceConnection {
	public RenderDeviceConnection(Device device) {
		super(device);
		setSessionID(sessionIDGen(null));
	}
	
	public static String sessionIDGen(String header) {
		Random gen = new Random();
		// Groups print 8,4,4,4,12 hex digits; negative values print unsigned, keeping widths.
		// Non-empty header adds "header-" in front.
		String sessionIDStr = (
				((header != null && header.length() > 0) ? header + "-" : "") +
				String.format("%08x-%04x-%04x-%04x-%04x%08x",
					gen.nextInt(),
					(short)(gen.nextFloat() * 0x10000),
					(short)(gen.nextFloat() * 0x10000),
					(short)(gen.nextFloat() * 0x10000),
					(short)(gen.nextFloat() * 0x10000),
					gen.nextInt()
				)
			);
		return sessionIDStr;
	}
}
