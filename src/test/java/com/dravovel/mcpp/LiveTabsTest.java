/*
 * Walks the tabs of the live channel page: the schedule, its channel strip, polls, the intro list
 * and the interaction tab with text, voice and picture sending. Each test reaches
 * ProgramLiveActivity through a real tap flow, then pulls the embedded tab activity out with
 * child(live, tag) and works on its views. Results are checked on RuntimeVariable's static state,
 * on the intents queued by the shadow application and on the comments the server has recorded.
 * Embedded activities that ask for a result are answered through returnResult, and login is
 * stubbed with loggedInAs before the steps that need it.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvitor.msmedia.LiveInfoWebActivity;
import com.solvitor.msmedia.LiveInteractiveActivity;
import com.solvitor.msmedia.LiveMessageActivity;
import com.solvitor.msmedia.LivePollActivity;
import com.solvitor.msmedia.LivePollInfoWebActivity;
import com.solvitor.msmedia.MgFineProgramActivity;
import com.solvitor.msmedia.MgPdListActivity;
import com.solvitor.msmedia.PlayBillActivity;
import com.solvitor.msmedia.PlayerPageActivity;
import com.solvitor.msmedia.ProgramLiveActivity;
import com.solvitor.msmedia.ProgramMainActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.view.HorizontialListView;
import com.welmemex.msmedia.EditPhotoActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.NovelSpecialActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The tabs of the live channel page. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabsTest extends ChannelSupport {

	/** From the channel grid to the live page of a channel, playing. */
	private ProgramLiveActivity openLive(String channel) {
		// The service is started before the page opens, so the wait below for play_status 1, which
		// the tests treat as playing, can be met.
		startPlayerService();
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		tapRow((GridView) main.findViewById(R.id.dragvMainPage), channel);
		// The intent the grid tap queued is the one the live page is built from, so it carries the
		// channel chosen above.
		ProgramLiveActivity live = Robolectric
				.buildActivity(ProgramLiveActivity.class, nextActivity(ProgramLiveActivity.class)).setup().get();
		waitFor(() -> RuntimeVariable.play_status == 1);
		return live;
	}

	@Test
	public void scheduleTabMarksTheProgramOnAirAndOpensItsReplay() {
		ProgramLiveActivity live = openLive("新闻广播");
		PlayBillActivity bill = (PlayBillActivity) child(live, "palyList");
		ListView list = bill.findViewById(R.id.lstPlayList);
		// Both counts must agree and be non-zero, so the rows are read only after the schedule
		// beans have been fully handed to the list.
		waitFor(() -> list.getAdapter().getCount() == RuntimeVariable.programScheduleBeans.size()
				&& list.getAdapter().getCount() > 0);
		// Starts at -1 and takes the last row whose live symbol is visible; if several are
		// visible, the later one wins.
		int onAir = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.imgLiveSybol).getVisibility() == View.VISIBLE) {
				onAir = i;
			}
		}
		assertTrue(rowText(list, onAir).contains(RuntimeVariable.CurrentLiveProgramName));
		WebView intro = bill.findViewById(R.id.wvProgramIntro);
		// The intro web view must have loaded the channel's intro page from the server.
		assertEquals(server.base() + "/files/intro/channel.html", shadowOf(intro).getLastLoadedUrl());

		// A tap on the on-air row opens its replay, carrying the program id and the REPLAY play
		// type.
		list.performItemClick(list.getAdapter().getView(onAir, null, list), onAir, onAir);
		Intent replay = nextActivity(NovelSpecialActivity.class);
		assertEquals(RuntimeVariable.CurrentLiveProgramID, replay.getStringExtra("channelID"));
		assertEquals(RuntimeVariable.CurrentPlayType.REPLAY.getType(), replay.getIntExtra("playType", 0));
	}

	@Test
	public void channelStripOfTheScheduleTabSwitchesTheLiveChannel() {
		startPlayerService();
		// the live list of 精彩直播 fills the strip; the PD list's 收听 opens the live page
		Intent lives = new Intent(app, MgFineProgramActivity.class).putExtra("channelID", "302")
				.putExtra("c_name", "精彩直播").putExtra("type", 13);
		MgFineProgramActivity fine = Robolectric.buildActivity(MgFineProgramActivity.class, lives).setup().get();
		tapRow((ListView) fine.findViewById(R.id.fineProgramlist), "新闻广播");
		// Consumes the queued player-page intent so the next nextActivity call finds the live page
		// instead.
		nextActivity(PlayerPageActivity.class); // (its page is left unopened here)
		Intent pd = new Intent(app, MgPdListActivity.class).putExtra("livePdType", "1").putExtra("title", "直播");
		MgPdListActivity pds = Robolectric.buildActivity(MgPdListActivity.class, pd).setup().get();
		ListView pdList = pds.findViewById(R.id.lstPd);
		waitFor(() -> pdList.getAdapter().getCount() > 0);
		// The 收听 button of the first PD row is pressed, not the row itself, since the button
		// starts the live page.
		pdList.getAdapter().getView(0, null, pdList).findViewById(R.id.btnListen).performClick();
		ProgramLiveActivity live = Robolectric
				.buildActivity(ProgramLiveActivity.class, nextActivity(ProgramLiveActivity.class)).setup().get();

		PlayBillActivity bill = (PlayBillActivity) child(live, "palyList");
		HorizontialListView strip = bill.findViewById(R.id.hlstLiveProgram);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Lets the main looper run 100 ms of posted work so the strip has laid out its children
		// before getChildAt is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		View music = strip.getChildAt(1);
		assertTrue(texts(music).contains("音乐广播"));
		// Touches the centre of the second child: with left 100 and width 80, x is 140.
		float x = music.getLeft() + music.getWidth() / 2f, y = music.getTop() + music.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point act as a tap on the custom horizontal list.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The channel id is switched at once, while the stream URL and playing state follow
		// asynchronously and are waited for.
		assertEquals("102", RuntimeVariable.CurrentLiveChannelID);
		waitFor(() -> (server.base() + "/live/102.aac").equals(RuntimeVariable.LIVE_CURRENT_PLAY_URL)
				&& RuntimeVariable.play_status == 1);
		assertEquals("音乐广播", ((TextView) live.findViewById(R.id.txtLiveChannelName)).getText().toString());
	}

	@Test
	public void pollsTabShowsTheBadgeAsksForLoginThenOpensTheVotePage() {
		ProgramLiveActivity live = openLive("新闻广播");
		TextView badge = live.findViewById(R.id.txtPolling);
		// The badge must be visible and hold a positive count before the tab is opened.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && Integer.parseInt(badge.getText().toString()) > 0);
		live.findViewById(R.id.imgPoll).performClick();
		// Opening the polls tab hides the badge.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		LivePollActivity polls = (LivePollActivity) child(live, "poll");
		ListView list = polls.findViewById(R.id.lstLivePoll);
		// Without a login the poll tap only toasts and sends the user to the login screen.
		tapRow(list, "你最爱听哪个时段？");
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		nextActivity(LoginActivity.class);

		loggedInAs("1001");
		tapRow(list, "新闻热线听众见面会");
		Intent vote = nextActivity(LivePollInfoWebActivity.class);
		// The vote page's data is the interactive-info URL, then a1/, then the current token, so
		// it depends on loggedInAs having set that token.
		assertEquals(RuntimeVariable.LIVE_INTERACTIVE_INFO_URL + "a1/" + com.solvitor.msmedia.MsmediaApplication.getToken(),
				vote.getStringExtra("data"));
		LivePollInfoWebActivity page = Robolectric.buildActivity(LivePollInfoWebActivity.class, vote).setup().get();
		assertEquals("新闻热线听众见面会", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
		assertKeysReachThePage(page);
	}

	/** A key other than back, as typing in the page's form gives, reaches the page's focused view. */
	private static void assertKeysReachThePage(Activity page) {
		List<Integer> heard = new ArrayList<Integer>();
		// Idles first so the page's focus has settled before findFocus is called.
		shadowOf(Looper.getMainLooper()).idle();
		// The listener's return value is List.add's true, which marks the key as handled by the
		// focused view.
		page.getWindow().getDecorView().findFocus().setOnKeyListener((v, code, e) -> heard.add(code));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(Collections.singletonList(KeyEvent.KEYCODE_DEL), heard);
	}

	@Test
	public void infoTabOpensTheIntroPage() {
		ProgramLiveActivity live = openLive("新闻广播");
		live.findViewById(R.id.imgIntro).performClick();
		LiveMessageActivity info = (LiveMessageActivity) child(live, "introduction");
		ListView list = info.findViewById(R.id.lstLiveMessage);
		tapRow(list, "今日要闻");
		Intent page = nextActivity(LiveInfoWebActivity.class);
		assertEquals(server.base() + "/files/intro/notice.html", page.getStringExtra("url"));
		LiveInfoWebActivity web = Robolectric.buildActivity(LiveInfoWebActivity.class, page).setup().get();
		assertEquals("今日要闻", ((TextView) web.findViewById(R.id.txtTitle)).getText().toString());
		assertKeysReachThePage(web);
	}

	@Test
	public void interactionTabSendsTextAndVoiceOnceLoggedIn() {
		ProgramLiveActivity live = openLive("音乐广播");
		live.findViewById(R.id.imgInter).performClick();
		// Opening the interaction tab hides the player bar.
		assertEquals(View.GONE, live.findViewById(R.id.player).getVisibility());
		LiveInteractiveActivity talk = (LiveInteractiveActivity) child(live, "interactive");
		EditText text = talk.findViewById(R.id.edtMessage);
		text.setText("早上好");
		talk.findViewById(R.id.btnSubmit).performClick();
		// The first submit happens before any login, so it only toasts and queues the login
		// screen.
		waitFor(() -> "请先登录...".equals(ShadowToast.getTextOfLatestToast()));
		nextActivity(LoginActivity.class);

		loggedInAs("1001");
		talk.findViewById(R.id.btnSubmit).performClick();
		waitForToast("发送成功!");
		String pid = RuntimeVariable.CurrentLiveProgramID;
		List<JsonObject> sent = server.live().comments(pid);
		// The server keeps the newest comment at index 0.
		assertEquals("早上好", sent.get(0).get("r_con").getAsString()); // newest first
		// A successful send clears the input box.
		assertEquals("", text.getText().toString());

		// hold to talk, let go: the clip is sent
		talk.findViewById(R.id.img_mic_pencil).performClick();
		View hold = talk.findViewById(R.id.btnTalk);
		assertEquals(View.VISIBLE, hold.getVisibility());
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Releasing 2000 ms after the press gives a clip long enough to be sent.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
		// Waits until the server's list for the program holds one entry more than sent.size().
		waitFor(() -> server.live().comments(pid).size() == sent.size() + 1);
		// The newest entry is the voice clip, which the server records with type 3.
		assertEquals("3", server.live().comments(pid).get(0).get("type").getAsString());
	}

	/**
	 * Host set-up: Android's ActivityGroup hands a result to the embedded activity that asked for it
	 * (act.onActivityResult); Robolectric's result delivery does not pass through that routing, so
	 * the result is given to that activity here as the group does.
	 */
	private static void returnResult(Activity asker, IntentForResult asked, int code, Intent data) {
		// The request code comes from the recorded start, so the child matches the answer to its
		// own request.
		shadowOf(asker).callOnActivityResult(asked.requestCode, code, data);
	}

	@Test
	public void interactionTabSendsAPictureFromTheGalleryAfterItsPreview() throws Exception {
		// Logs in first, so the send after the preview is not stopped by the login check.
		loggedInAs("1001");
		ProgramLiveActivity live = openLive("音乐广播");
		live.findViewById(R.id.imgInter).performClick();
		LiveInteractiveActivity talk = (LiveInteractiveActivity) child(live, "interactive");
		talk.findViewById(R.id.imgAtlas).performClick();
		// The gallery request is recorded on the host live page, not on the embedded interaction
		// activity.
		IntentForResult gallery = shadowOf(live).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// the gallery hands back a picture the user picks
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A 640 by 480 PNG is encoded so the content resolver can hand back real image bytes for
		// the picked URI.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Registers those bytes for the picked URI, so reading it through the resolver yields the
		// PNG.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		returnResult(talk, gallery, Activity.RESULT_OK, new Intent().setData(picked));

		IntentForResult preview = shadowOf(live).getNextStartedActivityForResult();
		assertEquals(EditPhotoActivity.class.getName(), preview.intent.getComponent().getClassName());
		// The preview gets a path to a file the page wrote from the picked image, and that file
		// must not be empty.
		assertTrue(new File(preview.intent.getStringExtra("path")).length() > 0);
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, preview.intent).setup().get();
		edit.findViewById(R.id.editokbtn).performClick();
		// The edit page's own result code and intent are passed on, as the group would route them
		// after the OK button.
		returnResult(talk, preview, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitForToast("发送成功!");
		JsonObject sent = server.live().comments(RuntimeVariable.CurrentLiveProgramID).get(0);
		// The picture is recorded with type 2.
		assertEquals("2", sent.get("type").getAsString());
	}
}
