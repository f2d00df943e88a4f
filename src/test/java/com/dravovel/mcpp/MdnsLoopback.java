/*
 * Registered as a run listener, it calls SpeakerStandIn.discoverOnLoopback once when the test run
 * starts, so mDNS discovery started by any later test uses the loopback interface.
 */
package com.dravovel.mcpp;

import com.dravovel.mcpp.stub.SpeakerStandIn;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Host set-up (surefire listener): lets jmdns, which is shared by the whole test JVM, use the
 * loopback interface where the speaker stand-in is announced. It must run before any test starts
 * the app's discovery (MainActivity_1.onResume), whatever the test order.
 */
public class MdnsLoopback extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		SpeakerStandIn.discoverOnLoopback();
	}
}
