/*
 * Checks the speaker screens against SpeakerStandIn, whose fields record what each screen's
 * commands set. setUp discovers the speaker, wraps it as the current DeviceDisplay and builds the
 * device adapter the screens read, with a type-1 entry at position 0 and the speaker at position
 * 1. tearDown stops the speaker after each test. Each test drives one screen's widgets and
 * compares the recorded name, network, volume, play state or position.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravovel.mcpp.stub.SpeakerStandIn;
import com.solvitor.lplay.model.Device;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.WifiMusicBoxSettingActivity;
import com.welmemex.msmedia.FileBrowserActivity;
import com.welmemex.msmedia.OapControlActivity;
import com.welmemex.msmedia.WifiSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The remote-control, Wi-Fi form and file browser screens drive the current speaker. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreensTest {
	private SpeakerStandIn speaker;

	@Before
	public void setUp() throws Exception {
		speaker = SpeakerSupport.speaker();
		Device device = SpeakerSupport.discovered(speaker);
		// Turns a failed discovery into a clear message here, instead of a null failure deeper in
		// a screen.
		assertNotNull("speaker not discovered", device);
		// The state choosing the speaker on the main screen leaves: it is the current device.
		DeviceDisplay box = new DeviceDisplay(device);
		box.setName(device.getName());
		box.setId(device.getId());
		box.setType(2);
		RuntimeVariable.currentDevice = box;
		// Position 0 holds a DeviceDisplay with no device and type 1. That puts the speaker at
		// position 1, the devicePosition the settings test passes.
		RuntimeVariable.deviceAdapter = new ArrayAdapter<DeviceDisplay>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1);
		RuntimeVariable.deviceAdapter.add(new DeviceDisplay(null));
		RuntimeVariable.deviceAdapter.getItem(0).setType(1);
		RuntimeVariable.deviceAdapter.add(box);
	}

	/** The speaker settings' refusals: no name, no network chosen; and an open network (no encryption) is joined. */
	@Test
	public void settingsRefusalsAndOpenNetwork() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WifiMusicBoxSettingActivity.class).putExtra("devicePosition", 1);
		WifiMusicBoxSettingActivity s = Robolectric.buildActivity(WifiMusicBoxSettingActivity.class, i).setup().get();
		EditText name = (EditText) s.findViewById(R.id.edtMusicboxName);
		// An empty name is the first thing refused.
		name.setText("");
		s.findViewById(R.id.btnSave).performClick();
		assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("Den");
		s.findViewById(R.id.imgMusicboxSearch).performClick();
		s.findViewById(R.id.btnSave).performClick();
		assertEquals("请选择无线网络", ShadowToast.getTextOfLatestToast());
		// Even though the save was refused for lack of a network, the speaker already reports the
		// new name.
		assertEquals("Den", speaker.name);
		WifiManager wifi = (WifiManager) s.getSystemService(Context.WIFI_SERVICE);
		// A scan result whose only capability is [ESS] has no encryption, so joining it stores an
		// empty encryption string.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Open", "00:00:00:00:00:03", "[ESS]", -50, 2412)));
		s.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Idling delivers the scan broadcast, so the screen lists the network Open before the
		// save.
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.btnSave).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Open", speaker.ssid);
		assertEquals("", speaker.encryption);
	}

	@After
	public void tearDown() {
		if (speaker != null)
			speaker.stop();
	}

	@Test
	public void remoteControl() {
		// Volume 40 set on the speaker must appear on the seek bar, so the screen reads the level
		// when it starts.
		speaker.volume = 40;
		speaker.playlist.add("http://127.0.0.1:18080/files/audio/low.mp3");
		speaker.playlist.add("http://127.0.0.1:18080/files/audio/high.mp3");
		OapControlActivity oap = Robolectric.buildActivity(OapControlActivity.class).setup().get();
		assertEquals(40, ((SeekBar) oap.findViewById(R.id.volumebar)).getProgress());
		oap.findViewById(R.id.button_wifi_play).performClick();
		assertEquals("播放", ShadowToast.getTextOfLatestToast());
		assertEquals("playing", speaker.state);
		oap.findViewById(R.id.button_wifi_play).performClick();
		assertEquals("paused_playback", speaker.state);
		// After next, the speaker is at index 0 and playing again, although it had been paused.
		oap.findViewById(R.id.button_next_item).performClick();
		assertEquals(0, speaker.current);
		assertEquals("playing", speaker.state);
		oap.findViewById(R.id.button_random).performClick();
		assertEquals("random", speaker.playmode);
		oap.findViewById(R.id.button_volume_down).performClick();
		assertEquals(50, speaker.volume);
		oap.findViewById(R.id.button_wifi_setting).performClick();
		Intent next = shadowOf(oap).getNextStartedActivity();
		assertEquals(WifiSettingsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wifiForm() {
		WifiSettingsActivity w = Robolectric.buildActivity(WifiSettingsActivity.class).setup().get();
		((EditText) w.findViewById(R.id.text_ssid)).setText("Home");
		((RadioButton) w.findViewById(R.id.button_wifisetting_psk2)).setChecked(true);
		((EditText) w.findViewById(R.id.text_password)).setText("secret");
		// Choosing the psk2 button sends encryption wpa2-psk along with the SSID and password, and
		// the screen then finishes.
		w.findViewById(R.id.button_wifisetting_ok).performClick();
		assertEquals("Home", speaker.ssid);
		assertEquals("wpa2-psk", speaker.encryption);
		assertEquals("secret", speaker.key);
		assertTrue(w.isFinishing());
	}

	@Test
	public void fileBrowser() {
		speaker.playlist.add("http://127.0.0.1:18080/files/audio/low.mp3");
		speaker.playlist.add("http://127.0.0.1:18080/files/audio/high.mp3");
		FileBrowserActivity f = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		ListView list = (ListView) f.findViewById(R.id.filelist);
		assertEquals(2, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("http://127.0.0.1:18080/files/audio/high.mp3", row.getText().toString());
		// Selecting row 1 and pressing the start-30 button plays that URL from 30 seconds in. The
		// position may differ from 30 by up to 2 seconds.
		list.performItemClick(row, 1, 0);
		f.findViewById(R.id.button_filebrowser_start_30).performClick();
		assertEquals("http://127.0.0.1:18080/files/audio/high.mp3", speaker.currUrl);
		assertEquals(30, speaker.position(), 2);
	}
}
