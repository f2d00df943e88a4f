package com.dravovel.mcpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravovel.mcpp.stub.BackendServer;
import com.dravovel.mcpp.stub.SpeakerStandIn;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Host set-up and waiting shared by the start and the start-up and main screen tests. */
final class StartHost {
	/**
	 * Set by the first backend() call, so later calls skip discoverOnLoopback.
	 */
	private static boolean loopbackSet;

	private StartHost() {
	}

	/** Starts the backend stand-in and keeps the app's mDNS discovery on the loopback interface. */
	static BackendServer backend() {
		if (!loopbackSet) {
			SpeakerStandIn.discoverOnLoopback();
			loopbackSet = true;
		}
		return BackendServer.start();
	}

	/** Runs the main looper (and its delayed posts) until the value is there: at most about 10 s. */
	static <T> T await(Callable<T> value) throws Exception {
		// 100 rounds, each advancing looper time 100 ms and sleeping 100 ms, gives the bound of
		// about 10 s.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T v = value.call();
			// Both null and Boolean.FALSE mean "not yet", so a caller can return either a value or
			// a condition.
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting");
	}
}
