/*
 * Checks that AppStatusService, while this app's only listed process has background importance,
 * posts a foreground notification with the text 后台运行中 whose tap intent opens SplashActivity, and
 * that it removes the notification once that process reports foreground importance. The process
 * list is faked through the shadow ActivityManager, and the service is created, started and
 * destroyed by hand.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.welmemex.msmedia.SplashActivity;
import com.welmemex.msmedia.service.AppStatusService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppStatusServiceTest {

	@Test
	public void inTheBackgroundTheOngoingNoticeShowsAndBringsTheAppBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A process entry named after the app's package, with pid 1 and no package list; only its
		// importance changes during the test.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		final ServiceController<AppStatusService> service = Robolectric.buildService(AppStatusService.class)
				.create().startCommand(0, 1);
		try {
			// The notice may come later, so StartHost.await polls until the shadow reports one and
			// returns it.
			Notification notice = StartHost.await(() -> shadowOf(service.get()).getLastForegroundNotification());
			assertEquals("后台运行中", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent back = shadowOf(notice.contentIntent).getSavedIntent();
			assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());

			// back in the foreground, the notice goes
			process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			// The list is set again with the changed entry before waiting for the notice to go.
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
					.setProcesses(Collections.singletonList(process));
			StartHost.await(() -> shadowOf(service.get()).getLastForegroundNotification() == null);
		} finally {
			// Destroyed even when an assertion fails.
			service.destroy();
		}
	}
}
