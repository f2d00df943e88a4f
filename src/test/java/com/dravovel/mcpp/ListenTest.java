/*
 * Plays episodes through MediaPlayService from the listen screen (NovelListenActivity) and the
 * play screen (NovelPlayActivity), checks the lyrics and the end of playback, and queues a
 * standard-quality download from the play screen. The screens send their commands as service
 * intents. run delivers those commands by hand to a single controller, so play, pause and resume
 * reach the same instance, and the assertions read that instance's static mediaPlayer.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.NovelListActivity_new;
import com.welmemex.msmedia.NovelListenActivity;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.NovelSpecialActivity;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.service.MediaPlayService;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Listening and playing an episode (MediaPlayService, lyrics) and choosing a download. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest extends MediaSupport {

	/** Feeds a command the screen sent to the playback service, as the system would. */
	private ServiceController<MediaPlayService> run(ServiceController<MediaPlayService> sc, Intent command) {
		// The first command creates the service; later commands reuse the controller that was
		// passed in, all with start id 1.
		if (sc == null) {
			sc = Robolectric.buildService(MediaPlayService.class, command).create();
		}
		return sc.withIntent(command).startCommand(0, 1);
	}

	/** From the channel list to the listen screen of its first episode. */
	private NovelListenActivity openFirstEpisode() {
		Intent i = new Intent(app, NovelListActivity_new.class).putExtra("channelID", "201")
				.putExtra("c_name", "长篇小说").putExtra("icon", "").putExtra("wheretonovellist", 129);
		NovelListActivity_new list = Robolectric.buildActivity(NovelListActivity_new.class, i).setup().get();
		ListView lv = list.findViewById(R.id.novellist);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		shadowOf(lv).performItemClick(0);
		// The listen screen is built from the intent the tap on episode 0 started.
		return Robolectric.buildActivity(NovelListenActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void listenScreenPlaysPausesAndShowsLyrics() {
		NovelListenActivity listen = openFirstEpisode();
		Intent play = nextService(MediaPlayService.class);
		assertEquals("play", play.getStringExtra("play"));
		// The stream URL points at the stub server's audio files.
		assertTrue(play.getStringExtra("url").startsWith(base() + "/files/audio/"));
		ServiceController<MediaPlayService> sc = run(null, play);
		TextView total = listen.findViewById(R.id.totaltime);
		// The total time ends in "05"; the 6-second playFor further down runs past it.
		waitFor(() -> MediaPlayService.mediaPlayer.isPlaying() && total.getText().toString().endsWith("05"));
		assertEquals("晨曲 第一集", ((TextView) listen.findViewById(R.id.nameTxt)).getText().toString());
		// The episode has lyrics: they are fetched into the cache and the lyric panel shows.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "LinkerData/Cach/mp3/s1001.lrc").exists());
		assertEquals(View.VISIBLE, listen.findViewById(R.id.programll).getVisibility());

		listen.findViewById(R.id.novel_play_pause).performClick();
		Intent pause = nextService(MediaPlayService.class);
		assertEquals("pause", pause.getStringExtra("play"));
		// The pause only takes effect once the pause command has been fed to the same service.
		run(sc, pause);
		assertFalse(MediaPlayService.mediaPlayer.isPlaying());

		// Playing on to the end: the screen is told the episode finished.
		listen.findViewById(R.id.novel_play_pause).performClick();
		run(sc, nextService(MediaPlayService.class));
		assertTrue(MediaPlayService.mediaPlayer.isPlaying());
		playFor(Duration.ofSeconds(6));
		// When the episode finishes, currentPlay drops to 0 and the run time resets to 00:00:00.
		waitFor(() -> MsmediaApplication.currentPlay == 0);
		assertEquals("00:00:00", ((TextView) listen.findViewById(R.id.runtime)).getText().toString());
	}

	@Test
	public void playScreenPlaysAndQueuesAStandardQualityDownload() {
		loggedInAs("1001");
		// A connected Wi-Fi network is made active before any screen opens, so the screens see a
		// live connection.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent i = new Intent(app, NovelSpecialActivity.class).putExtra("channelID", "204")
				.putExtra("c_name", "经典专题").putExtra("icon", "").putExtra("playType", 1);
		NovelSpecialActivity special = Robolectric.buildActivity(NovelSpecialActivity.class, i).setup().get();
		ListView lv = special.findViewById(R.id.novelpart_list);
		// The special page lists two episodes; tapping row 0 starts the play screen.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		shadowOf(lv).performItemClick(0);
		NovelPlayActivity player = Robolectric.buildActivity(NovelPlayActivity.class,
				shadowOf(special).getNextStartedActivity()).setup().get();
		run(null, nextService(MediaPlayService.class));
		waitFor(() -> MediaPlayService.mediaPlayer.isPlaying());
		assertEquals("专题 城市记忆", ((TextView) player.findViewById(R.id.nameTxt)).getText().toString());

		// A tap on the picture opens the play control dialog; its download button offers the streams.
		player.onSingleTapUp(null);
		// The latest dialog is the play control dialog that the tap opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.img_download).performClick();
		PopupWindow choice = shadowOf(app).getLatestPopupWindow();
		assertTrue(choice.isShowing());
		// The low-stream choice names the file with the (标质) suffix and sends MSG 5 to
		// DownloadService.
		choice.getContentView().findViewById(R.id.low_stream_rtl).performClick();
		Intent download = nextService(DownloadService.class);
		assertEquals(5, download.getIntExtra("MSG", 0));
		// The new entry sits at index 0 of the queue and carries the same strurl as the start
		// command.
		HashMap<String, Object> queued = MsmediaApplication.downloadlist.get(0);
		assertEquals("专题 城市记忆(标质).mp3", queued.get("name"));
		assertEquals(download.getStringExtra("strurl"), queued.get("strurl"));
	}
}
