package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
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

/** Issue 8, J9: moving the live channel from the phone to a wifi speaker on the live page. */
@RunWith(RobolectricTestRunner.class)
public class Area3DeviceSwitchTest extends Area3Support {

	@Test
	public void livePlaysPausesAndSetsVolumeOnTheSpeaker() throws Exception {
		SpeakerStandIn.discoverOnLoopback();
		Area2Support.joinMdns();
		SpeakerStandIn box = new SpeakerStandIn("Area3 Box", "00:33:33:00:00:0" + (System.nanoTime() % 10)).start();
		try {
			// the main screen's discovery lists the speaker after the phone
			LPlayService lplay = LPlayService.getInstance();
			lplay.startService();
			waitFor(() -> lplay.getDevices().containsKey(box.deviceId));
			Device device = lplay.getDevices().get(box.deviceId);
			DeviceDisplay speaker = new DeviceDisplay(device);
			speaker.setId(device.getId());
			speaker.setName(device.getName());
			speaker.setType(2);
			RuntimeVariable.deviceAdapter.add(speaker);
			int row = RuntimeVariable.deviceAdapter.getPosition(speaker);

			startPlayerService();
			ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
			tapRow((GridView) main.findViewById(R.id.dragvMainPage), "新闻广播");
			ProgramLiveActivity live = Robolectric
					.buildActivity(ProgramLiveActivity.class, nextActivity(ProgramLiveActivity.class)).setup().get();
			View play = live.findViewById(R.id.imgPlayController);
			waitFor(() -> RuntimeVariable.play_status == 1 && play.isClickable());
			play.performClick(); // stop on the phone first
			waitFor(() -> RuntimeVariable.play_status == 0 && play.isClickable());

			View devices = live.findViewById(R.id.imgWifiMusicBox);
			assertEquals(View.VISIBLE, devices.getVisibility());
			devices.performClick();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			ListView rows = popup.getContentView().findViewById(R.id.lstWifiList);
			rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
			assertEquals(speaker, RuntimeVariable.currentDevice);

			play.performClick();
			waitFor(() -> "playing".equals(box.state));
			assertEquals(RuntimeVariable.LIVE_PLAY_URL, box.currUrl);
			assertEquals(1, RuntimeVariable.play_status);
			play.performClick();
			waitFor(() -> !"playing".equals(box.state));
			assertEquals(2, RuntimeVariable.play_status);

			live.findViewById(R.id.imgVolumeController).performClick();
			VerticalSeekBar bar = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.volumebar);
			bar.setProgress(30); // dragged
			waitFor(() -> box.volume == 30);
		} finally {
			box.stop();
		}
	}
}
