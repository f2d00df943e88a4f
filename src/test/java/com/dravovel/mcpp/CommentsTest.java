/*
 * Exercises the comment screen opened for segment s1001: sending text, a held voice clip and a
 * camera photo, and what tapping other users' voice and picture rows does. ChannelSupport supplies
 * the app, the stub server whose stored comments are read back, the login helper and the polling
 * waitFor. Sending depends on session state, a program ID in RuntimeVariable.CurrentLiveProgramID
 * and a logged-in user, so each test sets these before it sends. The stub's comment list for a
 * segment is read newest first, the same order as the screen's rows.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solvitor.msmedia.CommentInteractiveActivity;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.EditPhotoActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.ShowPictrueDialog;
import com.welmemex.msmedia.util.TouchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The on-demand comments screen, its rows, the full-screen picture. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends ChannelSupport {

	/** As the play-control dialog of the episode player opens it (flag 2). */
	private CommentInteractiveActivity openComments() {
		// segmentID is the only extra; the server lists are read back under the same s1001.
		Intent i = new Intent(app, CommentInteractiveActivity.class).putExtra("segmentID", "s1001");
		return Robolectric.buildActivity(CommentInteractiveActivity.class, i).setup().get();
	}

	private void send(CommentInteractiveActivity screen, String text) {
		((EditText) screen.findViewById(R.id.edtMessage)).setText(text);
		// The click sends whatever the message field holds at that moment.
		screen.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void commentsAskForLoginThenSendTextAndVoice() {
		CommentInteractiveActivity screen = openComments();
		send(screen, "好听");
		// the screen sends only after a live program has been loaded in this session
		assertEquals("当前没有可用节目信息！", ShadowToast.getTextOfLatestToast());
		// Set by hand in place of a program loaded earlier; the next refusal is then the login
		// prompt.
		RuntimeVariable.CurrentLiveProgramID = "101-3";
		send(screen, "好听");
		waitFor(() -> "请先登录...".equals(ShadowToast.getTextOfLatestToast()));
		// The login prompt must also start LoginActivity.
		nextActivity(LoginActivity.class);

		loggedInAs("1001");
		send(screen, "好听");
		ListView list = screen.findViewById(R.id.lstLiveInteractive);
		// Success is checked by the toast, by the text in the newest row, and by the flashComment
		// broadcast below.
		waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() > 0
				&& rowText(list, 0).contains("好听"));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(b -> "com.welmemex.msmedia.flashComment".equals(b.getAction())));

		// hold to talk: the clip goes up as the "music" file
		screen.findViewById(R.id.img_mic_pencil).performClick();
		View hold = screen.findViewById(R.id.btnTalk);
		// Down and up on the same point two seconds apart make a two-second hold of the talk
		// button; the release sends the recording.
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
		// The newest stored comment must be type 3, the voice type, under the logged-in uid 1001.
		waitFor(() -> "3".equals(server.content().comments("s1001").get(0).get("type").getAsString()));
		assertEquals("1001", server.content().comments("s1001").get(0).get("r_uid").getAsString());
	}

	@Test
	public void rowsShowThePictureFullScreenAndPlayTheVoice() throws IOException {
		// Every media file reports a 3000 ms duration and no preparation delay, so clips can play
		// under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		loggedInAs("1001");
		RuntimeVariable.CurrentLiveProgramID = "101-3"; // a live program was loaded earlier
		// another listener's picture and voice comments
		File pic = File.createTempFile("pic", ".png");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(pic));
		// Posts go straight to the add endpoint for s1001 through the app's HTTP service; the last
		// argument is the type, 3 for voice and 2 for a picture.
		String add = MsmediaApplication.URL + "/comment/add/s1001";
		MsmediaApplication app3 = (MsmediaApplication) app;
		File firstClip = File.createTempFile("clip", ".amr");
		// A clip holding only the AMR header line.
		new FileOutputStream(firstClip).write("#!AMR\n".getBytes());
		assertTrue(app3.getHttpService().postContent(add, firstClip.getPath(), "", MsmediaApplication.getToken(), 3));
		assertTrue(app3.getHttpService().postContent(add, pic.getPath(), "", MsmediaApplication.getToken(), 2));
		File clip = File.createTempFile("clip", ".amr");
		new FileOutputStream(clip).write("#!AMR\n".getBytes());
		assertTrue(app3.getHttpService().postContent(add, clip.getPath(), "", MsmediaApplication.getToken(), 3));

		CommentInteractiveActivity screen = openComments();
		send(screen, "图和声音都收到了");
		ListView list = screen.findViewById(R.id.lstLiveInteractive);
		// Three posted comments plus the sent text make at least four rows, with the text, sent
		// last, as row 0. The rest run newest first: row 1 is the second clip, row 2 the picture,
		// row 3 the first clip, the same order as in all.
		waitFor(() -> list.getAdapter().getCount() >= 4 && rowText(list, 0).contains("收到了"));
		List<JsonObject> all = server.content().comments("s1001");
		View voiceRow = list.getAdapter().getView(1, null, list);
		View picRow = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.commentRecordtxt).getVisibility());
		assertEquals(View.VISIBLE, picRow.findViewById(R.id.commentPicimg).getVisibility());

		voiceRow.findViewById(R.id.commentRecordtxt).performClick();
		// The tapped clip is downloaded into the cache under the last path segment of its URL; a
		// music_url ending in /a/b.amr is cached as b.amr.
		String music = all.get(1).get("music_url").getAsString();
		File cached = new File(Environment.getExternalStorageDirectory(),
				"LinkerData/Cach/download/" + music.substring(music.lastIndexOf('/') + 1));
		waitFor(() -> cached.length() > 0);
		// Paused, it gives way to the other clip when that one is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		voiceRow.findViewById(R.id.commentRecordtxt).performClick();
		// Tapping row 3 must fetch the first clip into the same cache folder.
		list.getAdapter().getView(3, null, list).findViewById(R.id.commentRecordtxt).performClick();
		String other = all.get(3).get("music_url").getAsString();
		File otherCached = new File(cached.getParentFile(), other.substring(other.lastIndexOf('/') + 1));
		waitFor(() -> otherCached.length() > 0);

		picRow.findViewById(R.id.commentPicimg).performClick();
		Intent full = nextActivity(ShowPictrueDialog.class);
		// The full-screen dialog gets the picture's server URL as bitmap_path.
		assertEquals(all.get(2).get("pic_url").getAsString(), full.getStringExtra("bitmap_path"));
		ShowPictrueDialog shown = Robolectric.buildActivity(ShowPictrueDialog.class, full).setup().get();
		TouchView picture = shown.findViewById(R.id.imageview);
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != null); // fetched off the UI thread
	}

	@Test
	public void commentsSendAPhotoFromTheCameraAfterItsPreview() {
		loggedInAs("1001");
		RuntimeVariable.CurrentLiveProgramID = "101-3"; // a live program was loaded earlier
		CommentInteractiveActivity screen = openComments();
		screen.findViewById(R.id.imgCamera).performClick();
		// The camera button starts an image capture for a result; the test answers with a 640 by
		// 480 bitmap in the data extra.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));

		// The shot is not sent at once: it first opens in EditPhotoActivity, and the result of its
		// OK button, fed back to the comment screen, starts the upload.
		Intent preview = nextActivity(EditPhotoActivity.class);
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, preview).setup().get();
		edit.findViewById(R.id.editokbtn).performClick();
		shadowOf(screen).receiveResult(preview, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitForToast("发送成功!");
		// Type 2 marks the newest stored comment as a picture.
		assertEquals("2", server.content().comments("s1001").get(0).get("type").getAsString());
	}
}
