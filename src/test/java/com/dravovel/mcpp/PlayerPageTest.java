/*
 * Covers the 精彩直播 live list, the player page it opens, the page's control dialog and the
 * interactive live screen. openPlayer goes from the grid tile through the list to
 * PlayerPageActivity and waits until RuntimeVariable shows a live stream of the chosen channel
 * playing. Its controller is kept in playerScreen so a test can take the page through pause, stop
 * and destroy and check that its timed progress tick has stopped. Other tests tap the channel
 * panel, the control dialog and the interactive button and check the started intents, volume and
 * visible views.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvitor.msmedia.InteractLiveActivity;
import com.solvitor.msmedia.LiveInteractiveActivity;
import com.solvitor.msmedia.LivePollActivity;
import com.solvitor.msmedia.MgFineProgramActivity;
import com.solvitor.msmedia.PlayerPageActivity;
import com.solvitor.msmedia.ProgramMainActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The live list of 精彩直播, the player page, its control dialog, interactive live. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPageTest extends ChannelSupport {

	/**
	 * Set by openPlayer and used to end the page's lifecycle; it holds the last page opened.
	 */
	private ActivityController<PlayerPageActivity> playerScreen;

	/** Grid tile 精彩直播 → the live list → a channel → the player page, playing. */
	private PlayerPageActivity openPlayer(String channel) {
		startPlayerService();
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		tapRow((GridView) main.findViewById(R.id.dragvMainPage), "精彩直播");
		MgFineProgramActivity lives = Robolectric
				.buildActivity(MgFineProgramActivity.class, nextActivity(MgFineProgramActivity.class)).setup().get();
		// The live list shows its intro web view when reached from the grid.
		assertEquals(View.VISIBLE, lives.findViewById(R.id.wvIntro).getVisibility());
		tapRow((ListView) lives.findViewById(R.id.fineProgramlist), channel);
		playerScreen = Robolectric.buildActivity(PlayerPageActivity.class, nextActivity(PlayerPageActivity.class))
				.setup();
		PlayerPageActivity player = playerScreen.get();
		// All three must hold, e.g. channel 101 needs LIVE_CURRENT_PLAY_URL equal to the server
		// base plus /live/101.aac.
		waitFor(() -> RuntimeVariable.play_status == 1
				&& RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.LIVE
				&& server.base().concat("/live/").concat(RuntimeVariable.CurrentLiveChannelID).concat(".aac")
						.equals(RuntimeVariable.LIVE_CURRENT_PLAY_URL));
		return player;
	}

	@Test
	public void playerPageShowsTheChannelAndScheduleAndSwitchesChannel() {
		PlayerPageActivity player = openPlayer("新闻广播");
		assertEquals("正在播放", ((TextView) player.findViewById(R.id.txt_top_title)).getText().toString());
		assertEquals("新闻广播", ((TextView) player.findViewById(R.id.txt_pro_nub)).getText().toString());
		assertEquals("101", RuntimeVariable.CurrentLiveChannelID);

		// This button opens the channel panel, and a channel tap in it closes the panel again.
		player.findViewById(R.id.imgbtn_control_trun).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.lin_control_trun).getVisibility());
		tapRow((ListView) player.findViewById(R.id.lv_control_trun), "音乐广播");
		assertEquals(View.GONE, player.findViewById(R.id.lin_control_trun).getVisibility());
		waitFor(() -> (server.base() + "/live/102.aac").equals(RuntimeVariable.LIVE_CURRENT_PLAY_URL)
				&& RuntimeVariable.play_status == 1);
		assertEquals("音乐广播", ((TextView) player.findViewById(R.id.txt_pro_nub)).getText().toString());

		// pause
		player.findViewById(R.id.imgbtn_play).performClick();
		waitFor(() -> RuntimeVariable.play_status == 0);

		// leaving the screen ends its one-minute progress tick
		SeekBar progress = player.findViewById(R.id.seekBar_control);
		playerScreen.pause().stop().destroy();
		// Picks a value the tick would have to change, always within 0 to 100 and never the
		// current one: 30 gives 80, 60 gives 110 % 101 = 9.
		int left = (progress.getProgress() + 50) % 101;
		progress.setProgress(left);
		// 61 seconds covers one full minute, so a tick still running would have moved the bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(left, progress.getProgress());
	}

	@Test
	public void aChannelTheServerNoLongerHasStillReachesThePlayStep() {
		RuntimeVariable.CurrentLiveChannelID = "999";
		// Built with no intent, the page takes the channel from this static id, which the server
		// does not list.
		PlayerPageActivity player = Robolectric.buildActivity(PlayerPageActivity.class).setup().get();
		ListView bill = player.findViewById(R.id.list_channel_bill);
		// Once the step runs, the schedule list has an adapter, and for this channel it is empty.
		waitFor(() -> bill.getAdapter() != null);
		assertEquals(0, bill.getAdapter().getCount());
	}

	@Test
	public void controlDialogSetsTheVolumeAndSpeakOpensInteractiveLive() {
		PlayerPageActivity player = openPlayer("新闻广播");
		// The control dialog is opened by tapping the flipper's current view, with a down and an
		// up 50 ms apart.
		View info = ((android.widget.ViewFlipper) player.findViewById(R.id.vf_control)).getCurrentView();
		long t = SystemClock.uptimeMillis();
		info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		SeekBar volume = dialog.findViewById(R.id.seekBar_dialog);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The dialog's bar at its maximum gives the music stream its maximum volume.
		volume.setProgress(volume.getMax()); // dragged to the end
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		dialog.findViewById(R.id.img_speak).performClick();
		nextActivity(InteractLiveActivity.class);
	}

	@Test
	public void interactiveLiveShowsItsPollsAndInteractionTabs() {
		PlayerPageActivity player = openPlayer("新闻广播");
		// This button opens the interactive live screen directly, without the dialog.
		player.findViewById(R.id.img_control_live).performClick();
		InteractLiveActivity live = Robolectric
				.buildActivity(InteractLiveActivity.class, nextActivity(InteractLiveActivity.class)).setup().get();
		assertEquals(View.VISIBLE, live.findViewById(R.id.llayLivetag).getVisibility());
		LivePollActivity polls = (LivePollActivity) child(live, "poll");
		ListView list = polls.findViewById(R.id.lstLivePoll);
		// Waits for a first poll row with more than one character of text, so the list holds
		// loaded data.
		waitFor(() -> list.getAdapter().getCount() > 0 && rowText(list, 0).length() > 1);
		live.findViewById(R.id.imgInter).performClick();
		assertTrue(child(live, "interactive") instanceof LiveInteractiveActivity);
	}
}
