/*
 * Base for the media suites: setUpHost runs before each test to start the backend server, mount
 * external storage, make every media source prepare at once with a 5 s duration, and empty the
 * application-wide lists and player references that persist between tests in one JVM. Subclasses
 * then use the helpers to seed the download queue, set a logged-in uid, move the looper clock, and
 * wait on conditions or on services the app started.
 */
package com.dravovel.mcpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dravovel.mcpp.stub.BackendServer;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.service.MusicService;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Host set-up shared by the on-demand, download and radio tests: backend stand-in, mounted storage, media info, bounded waits. */
public abstract class MediaSupport {
	protected BackendServer server;
	protected Application app;

	@Before
	public void setUpHost() {
		server = BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source plays for 5 s and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ChannelSupport.phoneOnlyDeviceList(app);
		// A fresh process: the app's shared lists and players start empty (statics outlive a test).
		MsmediaApplication.downloadlist.clear();
		MsmediaApplication.songBeans.clear();
		MsmediaApplication.favorBeanList.clear();
		MsmediaApplication.currentSongBean = null;
		MsmediaApplication.pastSegmentID = "";
		MsmediaApplication.past_radio_segmentID = "-1";
		MsmediaApplication.radio_currentUrl = "";
		MsmediaApplication.currentPlay = 0;
		MsmediaApplication.isSpecial = false;
		RuntimeVariable.pollList.clear();
		RuntimeVariable.introList.clear();
		// Nulled so that no player object from an earlier test is reused by the services.
		MediaPlayService.mediaPlayer = null;
		MusicService.player = null;
	}

	/** A download in the queue, started (downstate 1), with the fields the play screens give it. */
	protected static void queued(String name, int progress, String url) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("name", name);
		item.put("sname", "");
		item.put("progress", progress);
		item.put("strurl", url);
		// downstate 1 marks the item started; uid and version are copied from the current
		// application values, so loggedInAs must come first if the item should belong to a user.
		item.put("downstate", 1);
		item.put("uid", MsmediaApplication.uid);
		item.put("version", MsmediaApplication.version);
		MsmediaApplication.downloadlist.add(item);
	}

	/** The state a login leaves (LoginActivity stores the uid). */
	protected void loggedInAs(String uid) {
		MsmediaApplication.uid = uid;
		RuntimeVariable.UID = uid;
	}

	protected String base() {
		return MsmediaApplication.URL;
	}

	/** Runs the main looper until the condition holds, for at most 15 s (the first test of a run also loads the sandbox). */
	protected static void waitFor(Callable<Boolean> condition) {
		ChannelSupport.waitFor(condition, 15000);
	}

	/** Moves the clock on, e.g. to let a 5 s track play to its end. */
	protected static void playFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** The next service the app started whose class is the given one (others are skipped). */
	protected Intent nextService(Class<?> cls) {
		// A one-slot array lets the lambda hand back the match, since a lambda cannot assign a
		// local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Each poll drains recorded service starts and drops those of other classes, so a
			// skipped intent is no longer there for later calls.
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				if (cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
