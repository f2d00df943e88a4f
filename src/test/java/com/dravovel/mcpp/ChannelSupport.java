/*
 * Gives each test a fresh host: before every test it starts the backend server, marks external
 * storage mounted, installs a device list holding only the phone and resets the app's statics, and
 * after it destroys the player service if a test started one. Statics in RuntimeVariable and
 * MsmediaApplication outlive a test in the same JVM, which is why setUpHost clears them
 * explicitly. The waiting helpers all rest on waitFor, which alternates idling the main looper
 * with polling a condition, so work the screens post to the main thread gets to run; tapRow,
 * nextActivity and waitForToast build on it.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravovel.mcpp.stub.BackendServer;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.MsmediaApplication;
import com.welmemex.msmedia.service.AACPlayerService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Host set-up shared by the channel, live and comment tests: backend stand-in, mounted storage, the phone device, bounded waits. */
@Config(shadows = { ShadowParcelledBroadcast.class, ShadowRecordingMediaRecorder.class })
public abstract class ChannelSupport {
	// Started anew in every setUpHost; subclasses read what the app uploaded through
	// server.content().
	protected BackendServer server;
	protected Application app;
	// Stays null unless startPlayerService ran, which is what stopPlayer tests for.
	protected ServiceController<AACPlayerService> player;

	@Before
	public void setUpHost() {
		server = BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		// With storage reported mounted, screens that write under external storage, such as the
		// download cache CommentsTest reads, can go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		phoneOnlyDeviceList(app);
		// A fresh process: the app's shared state starts empty (statics outlive a test).
		RuntimeVariable.play_status = 0;
		RuntimeVariable.currentPlayType = RuntimeVariable.CurrentPlayType.NO_PLAY;
		// Chained assignment: both ids become the empty string.
		RuntimeVariable.CurrentLiveChannelID = RuntimeVariable.LivePastChannelID = "";
		RuntimeVariable.CurrentLiveProgramID = RuntimeVariable.livePastId = RuntimeVariable.LivePastProgramID = "";
		RuntimeVariable.pollList.clear();
		RuntimeVariable.introList.clear();
		RuntimeVariable.commentBeans.clear();
		RuntimeVariable.wonderfulLiveList.clear();
		RuntimeVariable.liveDate.clear();
		// Every test starts under the uid "-1", and tests that need a signed-in user call
		// loggedInAs again.
		loggedInAs("-1");
	}

	@After
	public void stopPlayer() {
		if (player != null) {
			// destroy runs the service's onDestroy, so its playback does not carry into the next
			// test.
			player.destroy();
		}
	}

	/** The state a login leaves (LoginActivity stores the uid). */
	protected static void loggedInAs(String uid) {
		// The same id goes into both statics, so the two never disagree.
		MsmediaApplication.uid = uid;
		RuntimeVariable.UID = uid;
	}

	/** The live stream service as the main screen starts it (MainActivity_1.init). */
	protected void startPlayerService() {
		// create then startCommand with flags 0 and start id 1 runs onCreate and onStartCommand;
		// the controller is kept so stopPlayer can destroy it.
		player = Robolectric.buildService(AACPlayerService.class, new Intent(app, AACPlayerService.class)).create()
				.startCommand(0, 1);
	}

	/** The output device list that the main screen (MainActivity_1) builds: the phone first. */
	static void phoneOnlyDeviceList(Application app) {
		// The phone entry wraps no Device (null) and has type 1, while DeviceSwitchTest gives a
		// discovered speaker type 2.
		DeviceDisplay phone = new DeviceDisplay(null);
		phone.setName("手机喇叭");
		phone.setType(1);
		// A new adapter per call drops the previous test's entries, so the phone is always at
		// position 0; DeviceSwitchTest appends a speaker after it and taps row 0 to return.
		RuntimeVariable.deviceAdapter = new ArrayAdapter<DeviceDisplay>(app, android.R.layout.simple_list_item_1);
		RuntimeVariable.deviceAdapter.add(phone);
		RuntimeVariable.currentDevice = phone;
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		waitFor(condition, 10000);
	}

	/** Runs the main looper until the condition holds, for at most ms milliseconds. */
	static void waitFor(Callable<Boolean> condition, long ms) {
		// The deadline is real time, not looper time, so background work such as requests to the
		// backend gets real time to finish while the loop sleeps 50 ms between polls.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Idling first delivers posted results, so the condition reads up-to-date views.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// An exception from the condition, such as a null adapter or an index past the end
				// while a list fills, is swallowed and counted as not yet, so conditions can skip
				// their own null checks.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(50);
			} catch (Exception e) {
				// not ready yet
			}
		}
		// Integer division rounds down: 10000 ms prints "10 s" and 500 ms prints "0 s".
		fail("condition not reached in " + ms / 1000 + " s");
	}

	protected static void waitForToast(String text) {
		// Only the most recent toast is compared, so the awaited text must be the latest one shown
		// when a poll runs.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity the app started next, checked for its class. */
	protected Intent nextActivity(Class<?> cls) {
		// A one-element array lets the lambda hand back the intent it pulled, which a local
		// variable could not.
		Intent[] found = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call consumes one start,
		// and tests expecting several starts read them in order.
		waitFor(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Only the target class is checked; the extras are left to the caller.
		assertEquals(cls.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	/** Waits until the list shows a row with this text, then taps it. */
	protected static void tapRow(AdapterView<?> list, String text) {
		// Holds the matching position found inside the lambda; -1 means none yet.
		int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// A row matches when either its item's string form or the texts of its views
				// contain the text; the first match in adapter order wins, so a label that
				// contains another one can be hit first.
				if (String.valueOf(list.getAdapter().getItem(i)).contains(text) || rowText(list, i).contains(text)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		View row = list.getAdapter().getView(at[0], null, list);
		// The inflated row, position and id go to the list's item click listener, as a real tap
		// would deliver them.
		list.performItemClick(row, at[0], list.getAdapter().getItemId(at[0]));
	}

	/** All the texts a row shows. */
	protected static String rowText(AdapterView<?> list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	protected static String texts(View v) {
		// Any TextView, buttons and edit fields included, returns its own text.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Groups join their children's texts, each followed by a space, so a row with
				// TextViews "A" and "B" yields "A B "; other views add nothing.
				sb.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return sb.toString();
	}

	/** The embedded child activity of a tabbed screen. */
	protected static Activity child(ActivityGroup group, String id) {
		// Looks up the child activity registered under this id in the group's
		// LocalActivityManager.
		return group.getLocalActivityManager().getActivity(id);
	}
}
