/*
 * Checks the live channel page and the player service under Robolectric: loading a channel, play
 * and pause, the volume popup, and how stream errors close the page. The service communicates
 * through broadcasts; the tests register a receiver for its echo actions, send it command maps
 * under broadcast_key, and watch RuntimeVariable's static play state. openLive mirrors a user's
 * path from the grid, while the error tests set the current channel id straight in RuntimeVariable
 * before building the page.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvitor.msmedia.ProgramLiveActivity;
import com.solvitor.msmedia.ProgramMainActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The live channel page and the live stream service. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends ChannelSupport {

	/** From the channel grid: tap the tile, the live page opens and loads the channel. */
	private ActivityController<ProgramLiveActivity> openLive(String name) {
		// The service must be running before the page opens, since the page's play step waits for
		// its echo.
		startPlayerService();
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.dragvMainPage);
		tapRow(grid, name);
		// Returns the controller rather than the activity, so a test can still drive the page's
		// lifecycle.
		return Robolectric.buildActivity(ProgramLiveActivity.class, nextActivity(ProgramLiveActivity.class)).setup();
	}

	@Test
	public void livePageLoadsTheChannelAndPlaysAndPauses() {
		ProgramLiveActivity live = openLive("新闻广播").get();
		TextView program = live.findViewById(R.id.txtPlayingProgram);
		// Waits for both playing state and the program title, because the title is filled after
		// the schedule arrives.
		waitFor(() -> RuntimeVariable.play_status == 1
				&& program.getText().toString().equals(RuntimeVariable.CurrentLiveProgramName));
		assertTrue(program.getText().toString().endsWith("新闻"));
		assertEquals("新闻广播", ((TextView) live.findViewById(R.id.txtLiveChannelName)).getText().toString());
		assertEquals(server.base() + "/live/101.aac", RuntimeVariable.LIVE_PLAY_URL);
		assertEquals(RuntimeVariable.CurrentPlayType.LIVE, RuntimeVariable.currentPlayType);
		assertFalse(RuntimeVariable.programScheduleBeans.isEmpty());

		// pause, then play again: the button waits for the service's echo each time
		live.findViewById(R.id.imgPlayController).performClick();
		// The button stays unclickable until the service echoes the new state, so each click waits
		// for it to become clickable again.
		waitFor(() -> RuntimeVariable.play_status == 0 && live.findViewById(R.id.imgPlayController).isClickable());
		live.findViewById(R.id.imgPlayController).performClick();
		waitFor(() -> RuntimeVariable.play_status == 1 && live.findViewById(R.id.imgPlayController).isClickable());
	}

	@Test
	public void volumePopupSetsThePhoneVolume() {
		ProgramLiveActivity live = openLive("新闻广播").get();
		live.findViewById(R.id.imgVolumeController).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		VerticalSeekBar bar = popup.getContentView().findViewById(R.id.volumebar);
		// Progress maps onto the music stream: the bar's maximum gives the stream's maximum and 0
		// gives 0.
		bar.setProgress(bar.getMax()); // dragged to the top
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(0);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void serviceTakesStartCommandsAndReportsAStreamError() {
		// Collects every intent the service broadcasts on the three actions below, so has() can
		// look for an echo later.
		List<Intent> heard = new ArrayList<Intent>();
		IntentFilter f = new IntentFilter("player_start");
		f.addAction("player_error");
		f.addAction("broadcast.originator.accplayerservice");
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				heard.add(i);
			}
		}, f);
		startPlayerService();
		// the radio page's command (MmsPlayerActivity): start this url
		player.withIntent(new Intent().putExtra("RADIO_MSG", 20).putExtra("url", server.base() + "/live/102.aac"))
				.startCommand(0, 2);
		waitFor(() -> has(heard, "player_start") && RuntimeVariable.play_status == 1);

		// a stream that cannot be opened: error echo, live state cleared
		RuntimeVariable.CurrentLiveChannelID = "102";
		HashMap<String, Object> contents = new HashMap<String, Object>();
		contents.put("play_states", 20);
		// A URL the server has no stream for, so opening it must fail.
		contents.put("url", server.base() + "/live/none.aac");
		app.sendBroadcast(new Intent("broadcast.originator.livepage").putExtra("broadcast_key", contents));
		waitFor(() -> has(heard, "player_error"));
		assertEquals(0, RuntimeVariable.play_status);
		assertEquals("", RuntimeVariable.CurrentLiveChannelID);
		assertEquals(RuntimeVariable.CurrentPlayType.NO_PLAY, RuntimeVariable.currentPlayType);
	}

	@Test
	public void livePageClosesWhenTheStreamFails() {
		ProgramLiveActivity live = openLive("新闻广播").get();
		waitFor(() -> RuntimeVariable.play_status == 1);
		HashMap<String, Object> contents = new HashMap<String, Object>();
		contents.put("play_states", 50);
		// The live page listens on the service's action; this map stands in for the service
		// reporting a failed stream.
		app.sendBroadcast(new Intent("broadcast.originator.accplayerservice").putExtra("broadcast_key", contents));
		waitFor(() -> live.isFinishing());
		assertEquals("出现错误，播放停止！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChannelTheServerNoLongerHasIsReportedAndClosed() {
		// The page is built without an intent, so it takes its channel from this static id; 999 is
		// a channel the server does not list.
		RuntimeVariable.CurrentLiveChannelID = "999";
		ProgramLiveActivity live = Robolectric.buildActivity(ProgramLiveActivity.class).setup().get();
		waitFor(() -> live.isFinishing());
		assertEquals("节目加载失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Scans the heard intents in order and returns true on the first matching action; an empty
	 * list gives false.
	 */
	private static boolean has(List<Intent> heard, String action) {
		for (Intent i : heard) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
