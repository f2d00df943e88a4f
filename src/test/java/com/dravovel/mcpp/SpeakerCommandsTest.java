package com.dravovel.mcpp;

import static org.junit.Assert.*;

import com.dravovel.mcpp.stub.SpeakerStandIn;
import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.lplay.model.WifiInfo;
import com.solvitor.lplay.notification.DeviceNotificationListener;
import com.solvitor.lplay.service.JmDNSNetworkTopoListener;
import com.solvitor.lplay.service.LPlayService;
import com.solvitor.lplay.streaming.StreamingServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speaker calls other code makes through LPlayService, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerCommandsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SpeakerStandIn speaker;
	private Device device;
	/**
	 * The shared instance, the same one SpeakerSupport.discovered uses to find the device.
	 */
	private final LPlayService service = LPlayService.getInstance();

	@Before
	public void setUp() throws Exception {
		speaker = SpeakerSupport.speaker();
		device = SpeakerSupport.discovered(speaker);
		assertNotNull("speaker not discovered", device);
	}

	@After
	public void tearDown() {
		if (speaker != null)
			speaker.stop();
	}

	@Test
	public void playlistAndPlayMode() {
		assertTrue(service.addToList(device, "http://127.0.0.1:18080/a.mp3", "al", "ar", false, -1));
		// Added with true and index 0, b.mp3 must come before a.mp3 in the playlist string, which
		// the indexOf comparison checks.
		assertTrue(service.addToList(device, "http://127.0.0.1:18080/b.mp3", null, null, true, 0));
		assertTrue(service.getPlaylists(device).indexOf("b.mp3") < service.getPlaylists(device).indexOf("a.mp3"));
		// Index 1 is then a.mp3, as the current URL confirms.
		assertTrue(service.playatList(device, 1));
		assertEquals("http://127.0.0.1:18080/a.mp3", service.getPlaybackInfo(device).currUrl);
		assertTrue(service.repeatList(device));
		// With repeat_list, moving on from the last of two items (index 1) wraps to index 0.
		assertTrue(service.nextItem(device));
		assertEquals(0, speaker.current);
		assertEquals(PlaybackInfo.PLAYMODE.repeat_list, service.getPlaybackInfo(device).playMode);
		assertTrue(service.randomPlayList(device));
		assertEquals(PlaybackInfo.PLAYMODE.random_list, service.getPlaybackInfo(device).playMode);
		assertTrue(service.removeFromList(device, "http://127.0.0.1:18080/b.mp3"));
		assertTrue(service.cleanList(device));
		assertFalse(service.getPlaylists(device).contains("a.mp3"));
	}

	@Test
	public void otherCalls() {
		assertTrue(service.connectTo(device));
		assertTrue(service.play(device, "http://127.0.0.1:18080/a.mp3"));
		assertTrue(service.mute(device));
		assertTrue(service.isMute(device));
		assertTrue(service.setVolume(device, 35));
		assertEquals(35, service.getVolume(device));
		assertTrue(service.seek(device, 60));
		PlaybackInfo pos = service.getPosition(device);
		assertNotNull("GET /scrub", pos);
		// A 5 s tolerance around the 60 s seek target.
		assertEquals(60, pos.positionSeconds, 5);
		assertTrue(service.changeRate(device, 0));
		assertTrue(service.seekPercentage(device, 0.5));
		assertEquals(90, service.getPosition(device).positionSeconds, 0.01);
		assertTrue(service.fadeInnOut(device, true));
		assertEquals(PlaybackInfo.PLAYEFFECT.fadeinnout, service.getPlaybackInfo(device).playEffect);
		assertTrue(service.setDeviceName(device, "Kitchen"));
		LPlayDeviceConnection c = (LPlayDeviceConnection) device.connection;
		// getServerInfo is called before the name check, so the name read is the speaker's reply
		// after the rename.
		assertTrue(c.getServerInfo());
		assertEquals("Kitchen", device.getName());
		assertTrue(c.checkUpgrade());
		assertTrue(service.setWifiMode(device, "Home", "secret", "wpa2-psk", 1));
		WifiInfo wifi = service.getWifiMode(device, null, null, 0);
		assertEquals("Home", wifi.ssid);
		assertEquals("wpa2-psk", wifi.encryptionMode);
		assertTrue(wifi.connected);
		assertEquals(1, wifi.keyIndex);
		assertEquals("secret", speaker.key);
		assertTrue(service.pause(device));
		assertEquals(PlaybackInfo.PLAYSTATE.paused, service.getPlaybackInfo(device).state);
		assertTrue(service.stop(device));
		assertEquals("stopped", speaker.state);
	}

	@Test
	public void pushedEventReachesListeners() throws Exception {
		// Copy-on-write lists, since the listener may be called on another thread while waitFor
		// polls from this one.
		final List<PlaybackInfo> got = new CopyOnWriteArrayList<PlaybackInfo>();
		final List<Device> from = new CopyOnWriteArrayList<Device>();
		service.addDeviceNotificationListener(new DeviceNotificationListener() {
			public void playbackInfoNotified(Device d, PlaybackInfo info) {
				from.add(d);
				got.add(info);
			}
		});
		assertTrue(service.setVolume(device, 20));
		// The volume change must come back as a pushed event within 5 s.
		assertTrue(SpeakerSupport.waitFor(() -> !got.isEmpty(), 5000));
		assertEquals(20, got.get(0).volume, 0);
		// The listener receives the very Device object discovery produced.
		assertSame(device, from.get(0));
	}

	/** The NotificationServer's answers to what it can't take. */
	@Test
	public void badEventsAreRefused() throws Exception {
		// The notification server's port for the loopback address.
		int port = JmDNSNetworkTopoListener.getInstance().getNotificationServerPort("127.0.0.1");
		// A non-numeric real is refused with 400, and so is any path other than /event. A body
		// that is not a plist at all is still accepted with 200.
		assertEquals(400, post(port, "/event", "<plist><dict><key>volume</key><real>loud</real></dict></plist>"));
		assertEquals(400, post(port, "/other", ""));
		assertEquals(200, post(port, "/event", "not a plist"));
		// A plain GET with no body gets 500.
		assertEquals(500, ((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/event").openConnection()).getResponseCode());
	}

	/**
	 * setDoOutput switches the connection to POST. The status is read without reading the response
	 * body.
	 */
	private static int post(int port, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return c.getResponseCode();
	}

	@Test
	public void streamingServerServesAFolder() throws Exception {
		File dir = tmp.newFolder("music");
		Files.write(new File(dir, "a.mp3").toPath(), "0123456789".getBytes("UTF-8"));
		StreamingServer streaming = new StreamingServer();
		// The returned root URL ends so that a file name can be appended directly.
		String root = streaming.startService(dir, InetAddress.getByName("127.0.0.1"));
		assertTrue(service.play(device, root + "a.mp3"));
		HttpURLConnection c = (HttpURLConnection) new URL(speaker.currUrl).openConnection();
		// From byte 4 of the ten-byte file, the partial (206) answer must be bytes 4 to 9,
		// "456789".
		c.setRequestProperty("Range", "bytes=4-");
		assertEquals(206, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertEquals("456789", new String(in.readAllBytes(), "UTF-8"));
		}
		// The root itself is refused with 403 rather than listed.
		assertEquals(403, ((HttpURLConnection) new URL(root).openConnection()).getResponseCode());
		// After stopService, any IOException when opening the file counts as success.
		streaming.stopService(dir);
		try {
			new URL(root + "a.mp3").openConnection().getInputStream();
			fail("still serving after stopService");
		} catch (java.io.IOException expected) {
		}
	}
}
