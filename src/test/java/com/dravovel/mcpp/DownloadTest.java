/*
 * Tests favourites and downloads by driving DownFavorActivity, DownloadService and the listen
 * screen against the stub server, with MediaSupport supplying queued, base and the waiting
 * helpers. Download state lives in MsmediaApplication's static downloadlist for queued entries and
 * songBeans for finished songs, and finished files sit under LinkerData/download/downloaded/ with
 * each byte XORed with 0x12. Several tests put that state in place directly, through queued or the
 * local downloaded helper, then read it back from the screen or the static lists. Playback of a
 * finished song is checked through the MusicService intent a row tap starts, whose url points at a
 * decoded copy.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.NovelListActivity_new;
import com.welmemex.msmedia.DownFavorActivity;
import com.welmemex.msmedia.NovelListenActivity;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.bean.SongBean;
import com.welmemex.msmedia.database.DownloadDatabase;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.service.MusicService;
import com.welmemex.msmedia.util.HttpPostClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites, the download service, the downloads screen and offline playback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends MediaSupport {

	/**
	 * A list with no adapter yet counts as empty, so polling can start before any data arrives.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	@Test
	public void favouriteIsListedOpenedAndDeleted() {
		loggedInAs("1002");
		// The user marks an episode as favourite on the listen screen.
		Intent i = new Intent(app, NovelListActivity_new.class).putExtra("channelID", "201")
				.putExtra("c_name", "长篇小说").putExtra("icon", "").putExtra("wheretonovellist", 129);
		// Channel 201's list; tapping its first row starts the listen screen, which is built below
		// from the intent that tap started.
		NovelListActivity_new list = Robolectric.buildActivity(NovelListActivity_new.class, i).setup().get();
		ListView lv = list.findViewById(R.id.novellist);
		waitFor(() -> rows(lv) > 0);
		shadowOf(lv).performItemClick(0);
		NovelListenActivity listen = Robolectric.buildActivity(NovelListenActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Waits until the listen screen has published segment s1001 as favorBean, the item its
		// favourite button adds.
		waitFor(() -> MsmediaApplication.favorBean != null && "s1001".equals(MsmediaApplication.favorBean.getSegmentID()));
		listen.findViewById(R.id.favorImg).performClick();
		waitFor(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		// A second favourite, added as the listen screen adds one.
		new HttpPostClient().post(base() + "/favor/add/s1002",
				new BasicNameValuePair("token", MsmediaApplication.getToken()));

		// isSelector 1 opens the screen on its favourites side; the download tests pass 0.
		DownFavorActivity favours = Robolectric.buildActivity(DownFavorActivity.class,
				new Intent(app, DownFavorActivity.class).putExtra("isSelector", 1)).setup().get();
		ListView fl = favours.findViewById(R.id.favorlistview);
		waitFor(() -> rows(fl) == 2);
		assertEquals("共有2个收藏", ((TextView) favours.findViewById(R.id.favornumtxt)).getText().toString());
		// Row 0 holds the favourite added through the listen screen; tapping it must open the
		// player.
		View row = fl.getAdapter().getView(0, null, fl);
		assertEquals("晨曲 第一集", ((TextView) row.findViewById(R.id.favorNametxt)).getText().toString());
		shadowOf(fl).performItemClick(0);
		assertEquals(NovelPlayActivity.class.getName(),
				shadowOf(favours).getNextStartedActivity().getComponent().getClassName());

		// Both are deleted: the second is still found after the first is gone.
		((CheckBox) row.findViewById(R.id.favorcbox)).setChecked(true);
		((CheckBox) fl.getAdapter().getView(1, null, fl).findViewById(R.id.favorcbox)).setChecked(true);
		favours.findViewById(R.id.deletebtn).performClick();
		TextView count = favours.findViewById(R.id.favornumtxt);
		waitFor(() -> "共有0个收藏".equals(count.getText().toString()));
		assertEquals("取消收藏成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aDownloadTheServerDoesNotHaveLeavesTheQueue() {
		String url = base() + "/files/audio/none.mp3";
		queued("不存在(标质).mp3", 0, url);
		// Starts the service with the same extras as the successful download test: MSG 5, the URL
		// and isFirst 1.
		Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)
				.putExtra("MSG", 5).putExtra("strurl", url).putExtra("isFirst", 1)).create().startCommand(0, 1);
		// A failed download must drop the entry from the queue and add nothing to the finished
		// songs.
		waitFor(() -> MsmediaApplication.downloadlist.isEmpty());
		assertTrue(MsmediaApplication.songBeans.isEmpty());
	}

	@Test
	public void downloadedEpisodeIsStoredListedAndPlayedOffline() throws Exception {
		loggedInAs("1001");
		String url = base() + "/files/audio/low.mp3";
		// A queued download as the play screen's quality choice leaves it, and the start command it sends.
		queued("晨曲 第一集(标质).mp3", 0, url);
		DownFavorActivity downloads = Robolectric.buildActivity(DownFavorActivity.class,
				new Intent(app, DownFavorActivity.class).putExtra("isSelector", 0)).setup().get();
		TextView downloading = downloads.findViewById(R.id.downloadingnumtxt);
		TextView downloaded = downloads.findViewById(R.id.downloadednumtxt);
		// Before the service runs, the one queued entry counts as downloading.
		assertEquals("正在下载(1)", downloading.getText().toString());
		Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)
				.putExtra("MSG", 5).putExtra("strurl", url).putExtra("isFirst", 1)).create().startCommand(0, 1);
		// Finishing moves the entry across: downloaded reaches 1, downloading falls to 0, and a
		// toast names the file.
		waitFor(() -> "已下载(1)".equals(downloaded.getText().toString()));
		assertEquals("正在下载(0)", downloading.getText().toString());
		assertEquals("晨曲 第一集(标质).mp3已下载完成", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// Stored scrambled (XOR 0x12) under downloaded/.
		byte[] plain = Files.readAllBytes(new File("stubs/server/files/audio/low.mp3").toPath());
		byte[] stored = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"LinkerData/download/downloaded/晨曲 第一集(标质).mp3").toPath());
		// XOR with 0x12 applied twice restores a byte: 0x49 is stored as 0x5B and reads back as
		// 0x49, so undoing it must give the served bytes exactly.
		for (int k = 0; k < stored.length; k++) {
			stored[k] ^= 0x12;
		}
		assertArrayEquals(plain, stored);

		// Switches the screen to its finished list.
		downloads.findViewById(R.id.downloadedrtl).performClick();
		ListView done = downloads.findViewById(R.id.downlistedview);
		assertEquals(View.VISIBLE, done.getVisibility());
		shadowOf(done).performItemClick(0);
		// A row tap starts MusicService with play set to play and a url to a decoded copy, whose
		// bytes must equal the served file.
		Intent play = nextService(MusicService.class);
		assertEquals("play", play.getStringExtra("play"));
		File decoded = new File(play.getStringExtra("url"));
		assertArrayEquals(plain, Files.readAllBytes(decoded.toPath()));
		// Starting the service with that very intent must really play, and the screen then shows
		// the song's name.
		Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
		waitFor(() -> MusicService.player != null && MusicService.player.isPlaying());
		assertEquals("晨曲 第一集(标质).mp3", ((TextView) downloads.findViewById(R.id.playlocal_nameTxt)).getText().toString());
	}

	@Test
	public void selectedDownloadsLeaveTheQueue() {
		// Six queued entries, 第0集 to 第5集, all with the same URL.
		for (int k = 0; k < 6; k++) {
			queued("第" + k + "集(标质).mp3", 10, base() + "/files/audio/low.mp3");
		}
		DownFavorActivity downloads = Robolectric.buildActivity(DownFavorActivity.class,
				new Intent(app, DownFavorActivity.class).putExtra("isSelector", 0)).setup().get();
		ListView queue = downloads.findViewById(R.id.downlistview);
		// Rows are checked out of order, 5, 1 then 3; the delete must remove exactly those rows
		// however the indices of the rest shift as items go.
		for (int k : new int[] { 5, 1, 3 }) {
			((CheckBox) queue.getAdapter().getView(k, null, queue).findViewById(R.id.downloadcbox)).setChecked(true);
		}
		downloads.findViewById(R.id.deletebtn).performClick();
		List<Object> left = new ArrayList<Object>();
		for (HashMap<String, Object> item : MsmediaApplication.downloadlist) {
			left.add(item.get("name"));
		}
		// What is left is rows 0, 2 and 4 in their original order.
		assertEquals(Arrays.asList("第0集(标质).mp3", "第2集(标质).mp3", "第4集(标质).mp3"), left);
	}

	@Test
	public void aDeleteKeepsThePlayingSongAndEachRowPlaysItsOwnSong() throws Exception {
		// Four finished songs whose stored content is their own name, so the bytes handed to the
		// player tell which song a row plays.
		for (String name : new String[] { "甲", "乙", "丙", "丁" }) {
			downloaded(name + ".mp3", name);
		}
		DownFavorActivity downloads = Robolectric.buildActivity(DownFavorActivity.class,
				new Intent(app, DownFavorActivity.class).putExtra("isSelector", 0)).setup().get();
		downloads.findViewById(R.id.downloadedrtl).performClick();
		ListView done = downloads.findViewById(R.id.downlistedview);
		// After the tap on row 2, 丙 is the playing song.
		assertEquals("乙", played(done, 1));
		assertEquals("丙", played(done, 2));

		// With 丙 playing, a selection that holds it deletes nothing.
		check(done, 0, true);
		check(done, 2, true);
		// Rows 0 and 2 are checked, and row 2 holds the playing song, so the whole delete is
		// refused with a toast: songBeans stays at four with 甲 first.
		downloads.findViewById(R.id.deletebtn).performClick();
		assertEquals("请您停掉播放再删除！", String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, MsmediaApplication.songBeans.size());
		assertEquals("甲.mp3", MsmediaApplication.songBeans.get(0).getName());

		// 甲 alone is deleted, and the rows after it move up.
		check(done, 2, false);
		// With only row 0 checked the delete goes through and 乙, 丙 and 丁 remain, so row 1 now
		// plays 丙 and row 2 plays 丁.
		downloads.findViewById(R.id.deletebtn).performClick();
		assertEquals(3, MsmediaApplication.songBeans.size());
		assertEquals("丁", played(done, 2));
		assertEquals("丙", played(done, 1));
	}

	/** A finished download as the download service leaves it: scrambled under downloaded/ and listed. */
	private static void downloaded(String name, String content) throws Exception {
		// Scrambles the content as finished files are stored: each UTF-8 byte XORed with 0x12.
		byte[] b = content.getBytes("UTF-8");
		for (int k = 0; k < b.length; k++) {
			b[k] ^= 0x12;
		}
		File f = new File(Environment.getExternalStorageDirectory(), "LinkerData/download/downloaded/" + name);
		// Creates downloaded/ when no earlier download has made it.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b);
		SongBean song = new SongBean();
		song.setName(name);
		// The song is listed among the finished songs under its file name.
		MsmediaApplication.songBeans.add(song);
	}

	private static void check(ListView list, int row, boolean on) {
		((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.downloadedcbox)).setChecked(on);
	}

	/** Taps the row and reads the decoded file that the player is given. */
	private String played(ListView list, int row) throws Exception {
		shadowOf(list).performItemClick(row);
		Intent play = nextService(MusicService.class);
		// The player is given a path to the decoded file, so reading it back as UTF-8 gives the
		// content downloaded wrote, which is the song's own name.
		return new String(Files.readAllBytes(new File(play.getStringExtra("url")).toPath()), "UTF-8");
	}

	@Test
	public void theQueueOutlivesAStartThatDoesNotEndInExit() {
		// The queue as the last exit() stored it.
		queued("晨曲 第二集(标质).mp3", 30, base() + "/files/audio/low.mp3");
		// Saves the queue to the database as exit() would, before the restarts.
		new DownloadDatabase(app).saveDownloadData(MsmediaApplication.downloadlist);
		// Two starts of the app, the first one ended without exit() (swiped away, or killed).
		((MsmediaApplication) app).onCreate();
		((MsmediaApplication) app).onCreate();
		// After two onCreate calls the queue holds the one saved entry, neither lost nor loaded
		// twice.
		assertEquals(1, MsmediaApplication.downloadlist.size());
		assertEquals("晨曲 第二集(标质).mp3", MsmediaApplication.downloadlist.get(0).get("name"));
	}
}
