/*
 * Robolectric tests of the startup update check against StartHost's stub backend. One accepts the
 * offered version and expects the downloaded package to be handed to the installer. The other
 * makes the server's version equal the app's and expects no offer. Each test stores its
 * ActivityController so tearDown can close the screen.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.solvitor.msmedia.MainActivity_1;
import com.solvitor.msmedia.MsmediaApplication;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private ActivityController<MainActivity_1> controller;

	/** Leaving the main screen ends its speaker discovery listener, as on a phone. */
	@After
	public void tearDown() {
		// Stays null when a test fails before buildActivity returns, so there is then no screen to
		// close.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	@Test
	public void newerVersionOnTheServerIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		StartHost.backend();
		final MainActivity_1 main = (controller = Robolectric.buildActivity(MainActivity_1.class).setup()).get();
		AlertDialog offer = StartHost.await(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("版本更新", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, so the dialog read next is the
		// download's progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent install = StartHost.await(() -> shadowOf(main.getApplication()).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Equal lengths with the server's app.apk show the whole file was downloaded before the
		// intent was sent.
		assertEquals(new File("stubs/server/files/app.apk").length(), new File(install.getData().getPath()).length());
		assertFalse(progress.isShowing());
	}

	@Test
	public void noOfferWhenTheServerHasNoNewerVersion() throws Exception {
		JsonObject version = StartHost.backend().data().getAsJsonObject("version");
		String newest = version.get("version").getAsString();
		// The backend data is edited in place, so the server now reports exactly the app's own
		// version.
		version.addProperty("version", MsmediaApplication.APPVersion);
		try {
			// Set true first, so the wait below ends only after the check has run and cleared the
			// flag.
			MsmediaApplication.isHaveNewversion = true;
			controller = Robolectric.buildActivity(MainActivity_1.class).setup();
			StartHost.await(() -> !MsmediaApplication.isHaveNewversion);
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown == null || !shown.isShowing());
		} finally {
			// Puts the server's version back for the tests that follow.
			version.addProperty("version", newest);
		}
	}
}
