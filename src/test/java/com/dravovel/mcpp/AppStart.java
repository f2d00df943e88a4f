/*
 * Drives a cold start. The package manager's launch intent opens the splash, the intent the splash
 * starts opens the main screen, and the test waits until the embedded channel grid holds more than
 * one item. A screenshot is saved after each step, so the run leaves a visual record.
 */
package com.dravovel.mcpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.dravovel.mcpp.stub.SpeakerStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app in its host. Starts the stand-ins, launches the manifest's
 * launcher activity, lets the splash hand over to the main screen, and saves a PNG of each screen
 * reached into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StartHost.backend();
		// Starts a speaker under this name and address before the app is launched.
		new SpeakerStandIn("客厅音箱", "AA:BB:CC:00:11:22").start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity splash = launch(launch);
		// The splash must start another activity, and that intent becomes the main screen.
		Intent next = StartHost.await(() -> shadowOf(splash).getNextStartedActivity());
		save(splash, "1-splash");
		final Activity main = launch(next);
		StartHost.await(() -> {
			// the channel grid is the embedded ProgramMainActivity's
			GridView grid = ((ActivityGroup) main).getLocalActivityManager().getActivity("Module1")
					.findViewById(R.id.dragvMainPage);
			return grid.getAdapter().getCount() > 1;
		});
		save(main, "2-" + main.getClass().getSimpleName());
	}

	private static Activity launch(Intent intent) throws Exception {
		// The class comes from the intent's component, so any launcher activity works without
		// being named here.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void save(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// Drawing yields real pixels only because the class runs in NATIVE graphics mode. A
		// zero-sized decor view would make createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// A relative path, resolved against the test run's working directory.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
