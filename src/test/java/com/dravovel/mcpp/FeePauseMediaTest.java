/*
 * Runs three flows against the stub server. First, an episode charged per view asks for
 * confirmation through a fee dialog, which the fee settings can switch off. Second, a download is
 * paused and continued from the button on its row in the downloading list while the server holds
 * back ranged reads. Third, a picture and a voice clip are sent from the radio's interactive
 * panel. server.data() sets what the server reports as consumeType. plainFeesAgain restores the
 * value 1 on both the server and MsmediaApplication after every test. The class-level Config
 * installs ShadowRecordingMediaRecorder as a shadow.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovel.mcpp.stub.Reply;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.NovelListActivity_new;
import com.solvitor.msmedia.ProgramMainActivity;
import com.welmemex.msmedia.DownFavorActivity;
import com.welmemex.msmedia.EditPhotoActivity;
import com.welmemex.msmedia.FeeSettingActivity;
import com.welmemex.msmedia.MmsPlayerActivity;
import com.welmemex.msmedia.NovelListenActivity;
import com.welmemex.msmedia.RLInteractiveActivity;
import com.welmemex.msmedia.service.AACPlayerService;
import com.welmemex.msmedia.service.DownloadService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The fee reminder on a priced episode, pause and continue of a download, picture and voice on the radio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRecordingMediaRecorder.class })
public class FeePauseMediaTest extends MediaSupport {

	// @After runs even when a test fails, so no later test starts with the per-view setting left
	// over from the fee test.
	@After
	public void plainFeesAgain() {
		server.data().addProperty("consumeType", "1");
		MsmediaApplication.consumeType = "1";
	}

	// String.valueOf turns a missing toast into the text "null", so comparisons against it never
	// meet a null.
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pricedEpisodeAsksFirstWhileTheFeeReminderIsOn() {
		server.data().addProperty("consumeType", "2"); // the server charges per view
		loggedInAs("1001");
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		waitFor(() -> "2".equals(MsmediaApplication.consumeType)); // the grid's list has come from the server
		// tapRow is the static helper of ChannelSupport; this class extends MediaSupport, so it is
		// called through the class name.
		ChannelSupport.tapRow((GridView) main.findViewById(R.id.dragvMainPage), "长篇小说");
		NovelListActivity_new list = Robolectric.buildActivity(NovelListActivity_new.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = list.findViewById(R.id.novellist);
		// The list holds four episodes; row 1 is the priced one.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		shadowOf(lv).performItemClick(1); // 2金币
		// The dialog that carries show_fee_txt is the fee reminder; any other dialog would fail
		// this check.
		AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(fee.isShowing() && fee.findViewById(R.id.show_fee_txt) != null);
		// playFor with zero duration is called after each button press so the press has taken
		// effect before the checks run.
		fee.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		playFor(java.time.Duration.ZERO);
		assertTrue(!fee.isShowing() && shadowOf(list).getNextStartedActivity() == null);
		shadowOf(lv).performItemClick(1);
		// Confirming the same row a second time is what starts the listen screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		playFor(java.time.Duration.ZERO);
		Intent listen = shadowOf(list).getNextStartedActivity();
		assertEquals(NovelListenActivity.class.getName(), listen.getComponent().getClassName());
		// The balance is 0 coins: the charge is refused, the stream withheld, and the screen closes.
		NovelListenActivity screen = Robolectric.buildActivity(NovelListenActivity.class, listen).setup().get();
		waitFor(screen::isFinishing);
		// The coin balance is still 0 after the refused charge, so nothing was taken.
		assertEquals(0, server.content().coins("1001"));

		// With the reminder switched off the episode opens at once.
		Robolectric.buildActivity(FeeSettingActivity.class).setup().get().findViewById(R.id.feesetting_onoff_img).performClick();
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(lv).performItemClick(1);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(NovelListenActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadIsPausedAndContinuedFromTheDownloadingList() throws Exception {
		MsmediaApplication.isDdContinue = false;
		byte[] audio = Files.readAllBytes(new File("stubs/server/files/audio/low.mp3").toPath());
		// The latch has a count of 1: every ranged request waits until countDown below releases
		// it. await gives up after 10 seconds, so the handler cannot block the server
		// indefinitely.
		CountDownLatch link = new CountDownLatch(1);
		// A slow link: the parts of this file arrive only once the test lets them.
		server.handle("/slowfiles/", r -> {
			// Requests without a Range header are answered at once; only the part requests are
			// held back.
			if (r.header("Range") != null) {
				link.await(10, TimeUnit.SECONDS);
			}
			return Reply.bytes(audio, "audio/mpeg").ranged();
		});
		String url = base() + "/slowfiles/slow.mp3";
		queued("慢速(标质).mp3", 0, url);
		DownFavorActivity downloads = Robolectric.buildActivity(DownFavorActivity.class,
				new Intent(app, DownFavorActivity.class).putExtra("isSelector", 0)).setup().get();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)
				.putExtra("MSG", 5).putExtra("strurl", url).putExtra("isFirst", 1)).create().startCommand(0, 1);
		// An updatebar broadcast shows the download is running before pause is pressed.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> "android.intent.action.updatebar".equals(b.getAction())));
		ListView lv = downloads.findViewById(R.id.downlistview);
		// The row's state button toggles: the first click pauses (toast and MSG 6), the second
		// continues (toast and MSG 7).
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.downloadstate).performClick();
		assertEquals("已暂停", toast());
		Intent pause = nextService(DownloadService.class);
		assertEquals(6, pause.getIntExtra("MSG", 0));
		// Start ids 2 and 3 follow the first command's 1, so the pause and continue commands reach
		// the same running service instance.
		service.withIntent(pause).startCommand(0, 2);
		// The held parts are released only after the pause, so they reach a loader that is already
		// paused.
		link.countDown();
		// For 2.5 seconds of wall time, the main looper is advanced and the thread sleeps in 100
		// ms steps, about 25 rounds. This lets both the loader threads and the main-thread
		// handlers run.
		long end = System.currentTimeMillis() + 2500; // the paused loader lets its parts go
		while (System.currentTimeMillis() < end) {
			playFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View row = lv.getAdapter().getView(0, null, lv);
		// Still 0% and nothing downloaded: the parts released after the pause were not counted.
		assertEquals("0%", ((TextView) row.findViewById(R.id.downloadInfotxt)).getText().toString());
		assertEquals("已下载(0)", ((TextView) downloads.findViewById(R.id.downloadednumtxt)).getText().toString());

		row.findViewById(R.id.downloadstate).performClick();
		assertEquals("继续下载", toast());
		Intent resume = nextService(DownloadService.class);
		assertEquals(7, resume.getIntExtra("MSG", 0));
		service.withIntent(resume).startCommand(0, 3);
		// Continuing finishes the file: the downloaded count reaches 1 and the in-progress count
		// drops to 0.
		waitFor(() -> "已下载(1)".equals(((TextView) downloads.findViewById(R.id.downloadednumtxt)).getText().toString()));
		assertEquals("正在下载(0)", ((TextView) downloads.findViewById(R.id.downloadingnumtxt)).getText().toString());
	}

	@Test
	public void radioInteractionSendsAPictureAndAVoiceClip() throws Exception {
		loggedInAs("1003");
		MmsPlayerActivity radio = Robolectric.buildActivity(MmsPlayerActivity.class, new Intent(app, MmsPlayerActivity.class)
				.putExtra("fromwhere", "first").putExtra("channelID", "102").putExtra("c_name", "音乐广播")).setup().get();
		// The stream service the radio starts is taken off the started list here and not run.
		nextService(AACPlayerService.class);
		radio.findViewById(R.id.InteractiveImg).performClick();
		// The interactive panel lives inside the radio as the embedded activity "Module4" of its
		// LocalActivityManager.
		RLInteractiveActivity talk = (RLInteractiveActivity) radio.getLocalActivityManager().getActivity("Module4");
		// The panel shows a loading dialog first; the sends wait until it has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String pid = MsmediaApplication.getidPlayID;
		// The comment count is taken first because earlier tests may have left comments on this
		// play id. Entry 0 is read below as the newest one.
		int before = server.live().comments(pid).size();

		// A picture from the gallery, after its preview.
		talk.findViewById(R.id.phototxt).performClick();
		// Activities the embedded panel starts are recorded on the host radio activity, so the
		// requests are read from it.
		IntentForResult gallery = shadowOf(radio).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// This URI is registered below with PNG bytes, so the content resolver serves a real image
		// for it.
		Uri picked = Uri.parse("content://media/external/images/media/8");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 640x480 ARGB bitmap is encoded as PNG; the quality value 100 does not change PNG
		// output.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// Host set-up: the ActivityGroup hands the result to the embedded activity that asked (see LiveTabsTest).
		shadowOf(talk).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
		// The chosen picture first goes to EditPhotoActivity for a preview. That activity's result
		// code and intent are passed back to the panel as the answer to its request.
		IntentForResult preview = shadowOf(radio).getNextStartedActivityForResult();
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, preview.intent).setup().get();
		edit.findViewById(R.id.editokbtn).performClick();
		shadowOf(talk).callOnActivityResult(preview.requestCode, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> server.live().comments(pid).size() == before + 1);
		// Type "2" marks the picture comment; the voice clip below is sent as type "3".
		assertEquals("2", server.live().comments(pid).get(0).get("type").getAsString());
		waitFor(() -> "发送成功".equals(toast()));

		// Hold to record, let go after a second: the clip is sent.
		talk.findViewById(R.id.recordImg).performClick();
		View hold = talk.findViewById(R.id.recordbtn);
		assertEquals(View.VISIBLE, hold.getVisibility());
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN starts recording and opens the dialog that shows the running time.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.recordtime);
		// The clip is held until the dialog counts one second.
		waitFor(() -> "录音时间：1秒".equals(time.getText().toString()));
		// The up event is stamped 1500 ms after the down, so the clip is 1.5 seconds long.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> server.live().comments(pid).size() == before + 2);
		assertEquals("3", server.live().comments(pid).get(0).get("type").getAsString());
		// r_uid carries the logged-in user 1003 as the sender.
		assertEquals("1003", server.live().comments(pid).get(0).get("r_uid").getAsString());
	}
}
