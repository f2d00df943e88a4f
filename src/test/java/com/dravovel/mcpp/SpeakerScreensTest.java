package com.dravovel.mcpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravovel.mcpp.stub.BackendServer;
import com.dravovel.mcpp.stub.SpeakerStandIn;
import com.solvitor.msmedia.MainActivity_1;
import com.solvitor.msmedia.WifiMusicBoxListActivity;
import com.solvitor.msmedia.WifiMusicBoxSettingActivity;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.constants.RuntimeVariable;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** The speaker (and a second one) as the main screen, the speaker list and the speaker settings show it. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerScreensTest {
	private SpeakerStandIn speaker;
	private ActivityController<MainActivity_1> controller;
	private MainActivity_1 main;

	@Before
	public void setUp() throws Exception {
		SpeakerStandIn.discoverOnLoopback();
		BackendServer server = BackendServer.start();
		// setup() runs create, start and resume, which starts the main screen's discovery.
		controller = Robolectric.buildActivity(MainActivity_1.class).setup();
		main = controller.get();
		speaker = SpeakerSupport.speaker();
		// The app's discovery puts the speaker into the main screen's device list.
		assertTrue("speaker not discovered", SpeakerSupport.waitFor(() -> row(speaker.name) >= 0, 15000));
		// The live channel a user picked before (the channel page sets it).
		RuntimeVariable.LIVE_PLAY_URL = server.base() + "/files/audio/live.mp3";
		RuntimeVariable.play_status = 0; // a fresh process: nothing plays yet
	}

	@After
	public void tearDown() {
		// leaving the main screen ends its discovery listener, as on a phone
		if (main != null && !main.isDestroyed())
			controller.pause().stop().destroy();
		if (speaker != null)
			speaker.stop();
	}

	@Test
	public void discoveredSpeakerIsInTheDevicePopup() {
		ListView list = (ListView) devicePopup().findViewById(R.id.lstWifiList);
		assertEquals(speaker.name, list.getAdapter().getItem(row(speaker.name)).toString());
		// Discovered speakers are rows of type 2, the type row() filters on.
		assertEquals(2, RuntimeVariable.deviceAdapter.getItem(row(speaker.name)).getType());
	}

	@Test
	public void speakerThatLeavesIsDropped() throws Exception {
		// Let the app's resolver queries settle first: an answer after the goodbye would renew the record.
		SpeakerSupport.waitFor(() -> false, 2000);
		// The row must disappear within 30 s of the withdrawal.
		speaker.withdraw();
		assertTrue(SpeakerSupport.waitFor(() -> row(speaker.name) < 0, 30000));
	}

	@Test
	public void speakerListAndItsGear() {
		devicePopup().findViewById(R.id.btnWifiList).performClick();
		// Robolectric only records started activities, so each next screen is built by hand from
		// the recorded Intent.
		Intent toList = shadowOf(main).getNextStartedActivity();
		assertEquals(WifiMusicBoxListActivity.class.getName(), toList.getComponent().getClassName());
		WifiMusicBoxListActivity listScreen = Robolectric.buildActivity(WifiMusicBoxListActivity.class, toList).setup().get();
		ListView list = (ListView) listScreen.findViewById(R.id.lstWifiMusicBox);
		int pos = row(speaker.name);
		// Row views are built straight from the adapter, not taken from a laid-out ListView.
		View item = list.getAdapter().getView(pos, null, list);
		assertEquals(speaker.name, ((TextView) item.findViewById(R.id.txtWifiMusicBox)).getText().toString());
		// On this screen the first row's view is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).getVisibility());
		item.findViewById(R.id.imgWifiMusicBoxSetting).performClick();
		Intent toSetting = shadowOf(listScreen).getNextStartedActivity();
		assertEquals(WifiMusicBoxSettingActivity.class.getName(), toSetting.getComponent().getClassName());
		// The setting screen is told the speaker's adapter position, not its id.
		assertEquals(pos, toSetting.getIntExtra("devicePosition", -1));
		// a rename holds: the next visit of the gear shows the new name and the row keeps it
		WifiMusicBoxSettingActivity s = Robolectric.buildActivity(WifiMusicBoxSettingActivity.class, toSetting).setup().get();
		((EditText) s.findViewById(R.id.edtMusicboxName)).setText("Kitchen");
		s.findViewById(R.id.btnSave).performClick();
		// 操作成功 is the toast a successful save shows.
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		item.findViewById(R.id.imgWifiMusicBoxSetting).performClick();
		// A second click builds a fresh setting screen, so the name it shows is read back rather
		// than left in the edit box.
		s = Robolectric.buildActivity(WifiMusicBoxSettingActivity.class, shadowOf(listScreen).getNextStartedActivity()).setup().get();
		assertEquals("Kitchen", ((EditText) s.findViewById(R.id.edtMusicboxName)).getText().toString());
		// The renamed speaker keeps its position in the shared adapter.
		assertEquals(pos, row("Kitchen"));
		listScreen.findViewById(R.id.imgBack).performClick();
		assertTrue(listScreen.isFinishing());
	}

	@Test
	public void renameAndJoinAWifiNetwork() {
		// Opened directly with the speaker's row position, without going through the list screen.
		Intent i = new Intent(main, WifiMusicBoxSettingActivity.class).putExtra("devicePosition", row(speaker.name));
		WifiMusicBoxSettingActivity s = Robolectric.buildActivity(WifiMusicBoxSettingActivity.class, i).setup().get();
		assertEquals(speaker.deviceId, ((EditText) s.findViewById(R.id.edtMusicboxID)).getText().toString());
		WifiManager wifi = (WifiManager) s.getSystemService(Context.WIFI_SERVICE);
		// Two scan results: an open Cafe at -80 dBm and a WPA2 Home at -40 dBm. The spinner must
		// pick Home, and the security field must show wpa2-psk.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:02", "[ESS]", -80, 2412),
				ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
		s.findViewById(R.id.imgMusicboxSearch).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.llayWifiSetting).getVisibility());
		// The scan-results broadcast is delivered only once the main looper is idled on the next
		// line.
		s.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Spinner ssids = (Spinner) s.findViewById(R.id.spnWifiID);
		assertEquals("Home", ssids.getSelectedItem().toString());
		assertEquals("wpa2-psk", ((EditText) s.findViewById(R.id.edtWifiSecType)).getText().toString());
		((EditText) s.findViewById(R.id.edtMusicboxName)).setText("Kitchen");
		((EditText) s.findViewById(R.id.edtWifiPassword)).setText("secret");
		s.findViewById(R.id.btnSave).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Kitchen", speaker.name);
		assertEquals("Home", speaker.ssid);
		assertEquals("wpa2-psk", speaker.encryption);
		assertEquals("secret", speaker.key);
		// Joining a network switches the speaker to Client mode.
		assertEquals("Client", speaker.wifiMode);
		assertTrue(s.isFinishing());
		// Once it joins the other network, the renamed speaker is no longer listed.
		assertEquals(-1, row("Kitchen"));
	}

	@Test
	public void playPauseVolumeStopFromTheMainScreen() throws Exception {
		ListView list = (ListView) devicePopup().findViewById(R.id.lstWifiList);
		int pos = row(speaker.name);
		// Clicking a row with its own view makes that speaker RuntimeVariable.currentDevice.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertEquals(speaker.name, RuntimeVariable.currentDevice.getName());
		main.findViewById(R.id.imgPlayController).performClick();
		assertEquals("playing", speaker.state);
		// The play button plays the live URL set in setUp.
		assertEquals(RuntimeVariable.LIVE_PLAY_URL, speaker.currUrl);
		// Posted main-looper work runs between the two clicks so the second click acts as pause.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.imgPlayController).performClick();
		assertEquals("paused_playback", speaker.state);
		main.findViewById(R.id.imgMainVolumeController).performClick();
		PopupWindow volume = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((SeekBar) volume.getContentView().findViewById(R.id.volumebar)).setProgress(30);
		assertEquals(30, speaker.volume);
		// Destroying the main screen stops what its speaker plays.
		controller.pause().stop().destroy();
		assertEquals("stopped", speaker.state);
	}

	@Test
	public void speakerToSpeakerStopsTheFirst() throws Exception {
		SpeakerStandIn second = SpeakerSupport.speaker();
		try {
			assertTrue(SpeakerSupport.waitFor(() -> row(second.name) >= 0, 15000));
			ListView list = (ListView) devicePopup().findViewById(R.id.lstWifiList);
			int pos = row(speaker.name);
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
			main.findViewById(R.id.imgPlayController).performClick();
			assertEquals("playing", speaker.state);
			shadowOf(Looper.getMainLooper()).idle();
			pos = row(second.name);
			// Picking a second speaker while the first plays moves playback: the second plays and
			// the first is stopped.
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
			assertEquals("playing", second.state);
			assertEquals("stopped", speaker.state);
		} finally {
			second.stop();
		}
	}

	/** Opens the output-device popup of the main screen and returns its content. */
	private View devicePopup() {
		main.findViewById(R.id.imgWifiMusicBox).performClick();
		// Takes the application's latest popup window, so it must follow the click that opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Returns the shared adapter index of the first type-2 row with exactly that name, or -1;
	 * because the adapter is shared, it works from any screen.
	 */
	private static int row(String name) {
		for (int i = 0; i < RuntimeVariable.deviceAdapter.getCount(); i++) {
			DeviceDisplay d = RuntimeVariable.deviceAdapter.getItem(i);
			if (d.getType() == 2 && name.equals(d.getName()))
				return i;
		}
		return -1;
	}
}
