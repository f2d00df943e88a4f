package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravovel.mcpp.stub.BackendServer;
import com.google.gson.JsonObject;
import com.solvitor.msmedia.MainActivity_1;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.SplashActivity;
import com.welmemex.msmedia.service.AppStatusService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void newProcess() {
		// the app keeps its picture cache map for the life of its process; each test is a new one
		RuntimeVariable.programBitmaps.clear();
	}

	private static SplashActivity runSplash() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the main looper until the splash has started its next activity.
		Intent next = StartHost.await(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(MainActivity_1.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return splash;
	}

	private static int shownWidth(SplashActivity splash) {
		ImageView img = splash.findViewById(R.id.imgSplash);
		return ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void splashShowsTheServersPictureStartsTheStatusServiceAndOpensTheMainScreen() throws Exception {
		StartHost.backend();
		SplashActivity splash = runSplash();
		// the server's splash.png is 48x80; the built-in default picture is 24x24
		assertEquals(48, shownWidth(splash));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppStatusService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void nextStartShowsTheCachedSplashWhileTheNewOneIsFetched() throws Exception {
		BackendServer server = StartHost.backend();
		JsonObject splashData = server.data().getAsJsonObject("splash");
		String pic = splashData.get("pic").getAsString();
		// The first run caches the server's 48-wide picture; the server is then pointed at a
		// different file.
		runSplash();
		try {
			splashData.addProperty("pic", server.base() + "/files/live.png");
			// the splash saved by the first start is shown, the new one is kept for the next start
			assertEquals(48, shownWidth(runSplash()));
			// The third run shows what the second one fetched, 24 wide.
			assertEquals(24, shownWidth(runSplash()));
		} finally {
			// Restored so later tests using the shared backend data see the original picture.
			splashData.addProperty("pic", pic);
		}
	}
}
