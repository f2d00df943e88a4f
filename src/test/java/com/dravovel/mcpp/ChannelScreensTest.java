/*
 * Drives several channel screens through Robolectric. Each test builds an activity with the extras
 * its caller would pass, waits on the main looper for content loaded from the backend, then taps a
 * row or button and checks the next started intent, the app's statics or the activity's result.
 * ChannelSupport's per-test set-up supplies the backend server, mounted storage, a one-entry phone
 * device list and reset RuntimeVariable statics, and its waitFor, tapRow and nextActivity helpers
 * do the bounded polling. Several checks read statics in RuntimeVariable and MsmediaApplication
 * that the screens write, so the order of steps inside a test matters.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.SynthesizerPlayer;
import com.solvitor.msmedia.MgPdListActivity;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.NovelListActivity_new;
import com.solvitor.msmedia.ProgramLiveActivity;
import com.solvitor.msmedia.ProgramMainActivity;
import com.solvitor.msmedia.RoadConditionTimeActivtiy;
import com.solvitor.msmedia.SelectionsActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.EditPhotoActivity;
import com.welmemex.msmedia.NovelListActivity;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.bean.FavorBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The PD channel list, CTM tiles, road conditions, selections, picture confirm and traffic rows. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest extends ChannelSupport {

	@Test
	public void pdChannelListShowsTheChannelsOfItsTypeAndListens() {
		// nothing in the app starts it: the host does, with its extras
		Intent open = new Intent(app, MgPdListActivity.class).putExtra("livePdType", "1").putExtra("title", "直播频道");
		// setup() runs create, start and resume, so the channel request is already issued before
		// the first wait.
		MgPdListActivity page = Robolectric.buildActivity(MgPdListActivity.class, open).setup().get();
		// The intro text is checked at once because it is set during set-up, while the list rows
		// arrive later and need a wait.
		assertTrue(((TextView) page.findViewById(R.id.txtMgIntro)).getText().toString().contains("收听"));
		ListView list = page.findViewById(R.id.lstPd);
		// Polls because the adapter fills only after the backend response is handled on the main
		// looper; the expected two rows are the channels of the type passed as livePdType "1".
		waitFor(() -> list.getAdapter().getCount() == 2); // 新闻广播 and 交通广播 (pdtype 1)
		// A null convertView makes the adapter inflate a fresh row, so its listen button can be
		// clicked without the list being laid out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("交通广播", ((TextView) row.findViewById(R.id.txtPdName)).getText().toString());
		// One click both starts ProgramLiveActivity with the channel id and writes that id to the
		// static CurrentLiveChannelID, and the next two lines check each.
		row.findViewById(R.id.btnListen).performClick();
		assertEquals("103", nextActivity(ProgramLiveActivity.class).getStringExtra("channelID"));
		assertEquals("103", RuntimeVariable.CurrentLiveChannelID);
	}

	@Test
	public void ctmChannelIsAPlainColumnInTheDemoEdition() {
		// the grid opens the CTM tiles (CTMActivity) only in the HNDT edition; this build is the demo
		assertTrue(MsmediaApplication.isDemoVersion());
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		// tapRow waits until a grid tile shows the label, then delivers an item click on it.
		tapRow((GridView) main.findViewById(R.id.dragvMainPage), "商家资讯");
		Intent list = nextActivity(NovelListActivity.class);
		assertEquals("13781763610310", list.getStringExtra("channelID"));
		// The intent captured from the grid builds the list screen, so the channel id travels from
		// the tile into the WebView URL.
		NovelListActivity page = Robolectric.buildActivity(NovelListActivity.class, list).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.Business_information_list)).getLastLoadedUrl();
		// The URL doubles as the failure message, so a mismatch shows what was actually loaded.
		assertTrue(url, url.contains("/business/list/13781763610310/"));
	}

	@Test
	public void roadConditionsAreReadOut() {
		RoadConditionTimeActivtiy roads = Robolectric.buildActivity(RoadConditionTimeActivtiy.class).setup().get();
		ListView list = roads.findViewById(R.id.road_condition_list);
		// Asserted straight after set-up with no wait, so the road list is filled synchronously
		// with 20 entries.
		assertEquals(20, list.getAdapter().getCount());
		// The middle image starts speech synthesis; the toast reporting 100% buffering and
		// playback marks the end, after which the text given to the synthesizer is checked.
		roads.findViewById(R.id.mid_img).performClick();
		waitForToast("缓冲进度为100%，播放进度为100%");
		assertTrue(SynthesizerPlayer.getLastText().startsWith("沈海高速宁波方向"));
	}

	@Test
	public void selectionsOpenTheChosenEpisode() {
		// the episode list of 长篇小说 fills the selections, as the listen screens do
		Intent list = new Intent(app, NovelListActivity_new.class).putExtra("channelID", "201")
				.putExtra("c_name", "长篇小说").putExtra("icon", "").putExtra("wheretonovellist", 129);
		// Built only for its side effect of filling MsmediaApplication.favorBeans, which
		// SelectionsActivity then reads.
		Robolectric.buildActivity(NovelListActivity_new.class, list).setup();
		// More than one episode must load before the selections screen opens, since it shows
		// whatever favorBeans holds at that moment.
		waitFor(() -> MsmediaApplication.favorBeans.size() > 1);
		// as the episode player's 选集 opens it
		Intent open = new Intent(app, SelectionsActivity.class).putExtra("playType", 2).putExtra("channelID", "201")
				.putExtra("programName", "长篇小说");
		SelectionsActivity page = Robolectric.buildActivity(SelectionsActivity.class, open).setup().get();
		assertEquals("长篇小说", ((TextView) page.findViewById(R.id.selections_name)).getText().toString());
		ListView rows = page.findViewById(R.id.selections_list);
		// Each index starts at -1, meaning none found yet.
		int free = -1, priced = -1;
		// One pass: priced ends at the last priced episode and free at the first unpriced one;
		// with flags [true, false, false] that gives priced 0 and free 1. The test needs at least
		// one unpriced episode.
		for (int i = 0; i < MsmediaApplication.favorBeans.size(); i++) {
			if (MsmediaApplication.favorBeans.get(i).isPriceAble()) {
				priced = i;
			} else if (free < 0) {
				free = i;
			}
		}
		// The login check runs only when the backend returned a priced episode.
		if (priced >= 0) { // a priced episode asks for a login first
			tapRow(rows, MsmediaApplication.favorBeans.get(priced).getS_name());
			assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> "novel.to.login".equals(b.getAction())));
			// No activity may start for a priced episode, which also leaves the queue empty for
			// the nextActivity call after the free tap.
			assertEquals(null, shadowOf(app).getNextStartedActivity());
		}
		FavorBean episode = MsmediaApplication.favorBeans.get(free);
		tapRow(rows, episode.getS_name());
		// Tapping a free episode starts the episode player with the same channel id.
		assertEquals("201", nextActivity(NovelPlayActivity.class).getStringExtra("channelID"));
		// The tap copies the episode's segment id into a static and stores its index in favorBeans
		// as currentSpecialId, so list positions follow favorBeans order.
		assertEquals(episode.getSegmentID(), MsmediaApplication.segmentID);
		assertEquals(free, MsmediaApplication.currentSpecialId);
		// The selections page finishes itself once the episode is chosen.
		assertTrue(page.isFinishing());
	}

	@Test
	public void pictureConfirmReturnsOkOrCancel() throws IOException {
		// Writes an 8x8 JPEG to a temp file, so the "path" extra points at a decodable image.
		File pic = File.createTempFile("talk", ".jpg");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(pic));
		Intent open = new Intent(app, EditPhotoActivity.class).putExtra("path", pic.getPath());
		Activity edit = Robolectric.buildActivity(EditPhotoActivity.class, open).setup().get();
		// A non-null drawable shows the file was decoded and displayed.
		assertNotNull(((ImageView) edit.findViewById(R.id.editphotoimg)).getDrawable());
		edit.findViewById(R.id.editokbtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());

		// The first instance has finished, so a fresh one is built from the same intent to test
		// cancel.
		edit = Robolectric.buildActivity(EditPhotoActivity.class, open).setup().get();
		edit.findViewById(R.id.editcancelbtn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}

	@Test
	public void trafficTileShowsTimeAndTextRows() {
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		// The traffic tile opens NovelListActivity_new, whose rows carry a time and a text field.
		tapRow((GridView) main.findViewById(R.id.dragvMainPage), "交通信息");
		NovelListActivity_new traffic = Robolectric
				.buildActivity(NovelListActivity_new.class, nextActivity(NovelListActivity_new.class)).setup().get();
		ListView list = traffic.findViewById(R.id.novellist);
		// The null check keeps the condition false, rather than failing, until an adapter is
		// attached.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 1 is checked for the time and text of a traffic entry.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2013-05-02 17:30:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals("东二环内环东直门至建国门车辆排队", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// Playback that ends while the traffic list shows reaches the screen's receiver.
		traffic.sendBroadcast(new Intent("com.welmemex.msmedia.finish"));
		// Idling the looper lets the registered receiver handle the finish broadcast before the
		// count is read.
		shadowOf(Looper.getMainLooper()).idle();
		// After the receiver has run, the list holds exactly two rows.
		assertEquals(2, list.getAdapter().getCount());
	}
}
