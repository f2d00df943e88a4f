/*
 * Starts a SpeakerStandIn on loopback, lets LPlayService discover it and appends it to the device
 * list after the phone. It then plays a live channel, moves output to the speaker and back, and
 * checks the speaker's state, URL and volume along with the app's statics. The speaker is stopped
 * in finally, so a failed assertion does not leave it running.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dravovel.mcpp.stub.SpeakerStandIn;
import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.service.LPlayService;
import com.solvitor.msmedia.ProgramLiveActivity;
import com.solvitor.msmedia.ProgramMainActivity;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.view.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Moving the playing live channel from the phone to a wifi speaker on the live page and back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSwitchTest extends ChannelSupport {

	@Test
	public void liveMovesToTheSpeakerAndBack() throws Exception {
		SpeakerStandIn.discoverOnLoopback();
		// Discovery is bound to loopback and the mDNS group joined before the speaker starts, so
		// its announcement can be seen.
		SpeakerSupport.joinMdns();
		// The last MAC digit is nanoTime modulo 10, 0 to 9; a time ending in 7 gives
		// "00:33:33:00:00:07".
		SpeakerStandIn box = new SpeakerStandIn("Live Box", "00:33:33:00:00:0" + (System.nanoTime() % 10)).start();
		try {
			// the main screen's discovery lists the speaker after the phone
			LPlayService lplay = LPlayService.getInstance();
			lplay.startService();
			// Waits until the discovered device map holds the speaker's id.
			waitFor(() -> lplay.getDevices().containsKey(box.deviceId));
			Device device = lplay.getDevices().get(box.deviceId);
			DeviceDisplay speaker = new DeviceDisplay(device);
			speaker.setId(device.getId());
			speaker.setName(device.getName());
			speaker.setType(2);
			// The speaker entry, built with type 2 as the main screen builds it, lands after the
			// phone from phoneOnlyDeviceList, so its row is 1.
			RuntimeVariable.deviceAdapter.add(speaker);
			int row = RuntimeVariable.deviceAdapter.getPosition(speaker);

			// The player service starts before the live screen, as the main screen would start it.
			startPlayerService();
			ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
			tapRow((GridView) main.findViewById(R.id.dragvMainPage), "新闻广播");
			ProgramLiveActivity live = Robolectric
					.buildActivity(ProgramLiveActivity.class, nextActivity(ProgramLiveActivity.class)).setup().get();
			View play = live.findViewById(R.id.imgPlayController);
			// Playback is ready once play_status is 1 and the play control accepts clicks.
			waitFor(() -> RuntimeVariable.play_status == 1 && play.isClickable());

			// switching while the channel plays on the phone moves it to the speaker
			View devices = live.findViewById(R.id.imgWifiMusicBox);
			assertEquals(View.VISIBLE, devices.getVisibility());
			devices.performClick();
			// The device list popup is read as the app's latest popup window.
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			ListView rows = popup.getContentView().findViewById(R.id.lstWifiList);
			// The row position also serves as the item id.
			rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
			assertEquals(speaker, RuntimeVariable.currentDevice);
			assertEquals("playing", box.state);
			assertEquals(RuntimeVariable.LIVE_PLAY_URL, box.currUrl);
			// Moving to the speaker sets currentDevice, makes the speaker play LIVE_PLAY_URL and
			// swaps the device icon to wifi_onair.
			assertEquals(R.drawable.wifi_onair, shadowOf(((ImageView) devices).getDrawable()).getCreatedFromResId());

			play.performClick();
			waitFor(() -> !"playing".equals(box.state));
			// While the speaker is paused, play_status reads 2; resuming sets it back to 1.
			assertEquals(2, RuntimeVariable.play_status);
			play.performClick();
			waitFor(() -> "playing".equals(box.state));
			assertEquals(1, RuntimeVariable.play_status);

			live.findViewById(R.id.imgVolumeController).performClick();
			VerticalSeekBar bar = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.volumebar);
			bar.setProgress(30); // dragged
			// The seek bar's progress of 30 reaches the speaker as its volume.
			waitFor(() -> box.volume == 30);

			// back to the phone: the speaker stops and the phone plays again
			shadowOf(app).clearBroadcastIntents();
			// Row 0 is the phone: the speaker stops and the phone player is told to start.
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			assertEquals("stopped", box.state);
			waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> "player_start".equals(b.getAction())));
		} finally {
			box.stop();
		}
	}
}
