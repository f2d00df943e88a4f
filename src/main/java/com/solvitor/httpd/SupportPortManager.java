/*
 * All callers share one static counter starting at 18100. Each candidate is probed by binding and
 * closing a ServerSocket, and synchronized keeps two callers from getting the same number.
 */
package com.solvitor.httpd;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Hands out local TCP ports for the phone's own servers (notification and streaming).
 */
public class SupportPortManager {
	private static int nextPort = 18100;

	/**
	 * Returns the next port from the counter that is free to bind; a port is never handed out
	 * twice.
	 */
	public static synchronized int getNextPort() {
		while (true) {
			// The counter moves past every port tried, busy or free, so a busy port is never
			// probed again.
			int port = nextPort++;
			try {
				new ServerSocket(port).close();
				return port;
			} catch (IOException e) {
				// in use, try the next one
			}
		}
	}
}
