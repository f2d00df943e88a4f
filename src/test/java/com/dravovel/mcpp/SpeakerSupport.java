package com.dravovel.mcpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravovel.mcpp.stub.SpeakerStandIn;
import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.service.JmDNSNetworkTopoListener;
import com.solvitor.lplay.service.LPlayService;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.JmmDNS;
import javax.jmdns.impl.NetworkTopologyEventImpl;

/** Host set-up and waits shared by the speaker tests. */
final class SpeakerSupport {
	/**
	 * Counts speakers made so far, giving each a distinct name and id byte.
	 */
	private static int boxes;

	/**
	 * A speaker with a name and id of its own: speakers of earlier tests may still sit in the
	 * mDNS caches until their goodbye is reaped.
	 */
	static SpeakerStandIn speaker() throws IOException {
		SpeakerStandIn.discoverOnLoopback();
		joinMdns();
		boxes++;
		// The fourth id byte is the counter and the last two come from nanoTime bits, so the third
		// box gets 00:11:22:03 followed by two time-derived bytes.
		String id = String.format("00:11:22:%02x:%02x:%02x", boxes, (int) (System.nanoTime() >> 8) & 0xff,
				(int) (System.nanoTime() >> 16) & 0xff);
		return new SpeakerStandIn("Test Box " + boxes, id).start();
	}

	/**
	 * Host set-up: jmdns is loaded once per test JVM, the app once per Robolectric sandbox (AppStart
	 * has one of its own). JmmDNS tells only the topology listeners it already has of an address it
	 * finds, so the app's discovery in a later sandbox would never browse. Hands that sandbox's
	 * listener the loopback address on a JmDNS of its own, as a fresh JmmDNS would.
	 */
	static void joinMdns() throws IOException {
		LPlayService.getInstance().startService();
		final JmDNSNetworkTopoListener topo = JmDNSNetworkTopoListener.getInstance();
		InetAddress lo = InetAddress.getLoopbackAddress();
		// No interfaces yet means discovery has not found an address, and this sandbox's listener
		// will receive that event itself.
		if (JmmDNS.Factory.getInstance().getInterfaces().length == 0)
			return; // not found yet: the event comes to this listener too
		try {
			// A notification server port for loopback within 1 s shows the listener already knows
			// the address.
			if (waitFor(() -> topo.getNotificationServerPort(lo.getHostAddress()) >= 0, 1000))
				return;
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		// Otherwise the listener is told of loopback directly, on a JmDNS created for it.
		topo.inetAddressAdded(new NetworkTopologyEventImpl(JmDNS.create(lo, "phone"), lo));
	}

	/** Polls until cond holds or ms pass, running the main looper in between. */
	static boolean waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			// The deadline is checked only after a failed condition, so the condition is always
			// evaluated at least once.
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return true;
	}

	/** The speaker as the app's own discovery (LPlayService) found it, or null within 15 s. */
	static Device discovered(final SpeakerStandIn sp) throws InterruptedException {
		final LPlayService service = LPlayService.getInstance();
		service.startService();
		// The wait's result is ignored; a missing device shows up as the null returned below.
		waitFor(() -> service.getDevices().containsKey(sp.deviceId), 15000);
		return service.getDevices().get(sp.deviceId);
	}
}
