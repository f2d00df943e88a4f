/*
 * Drives the app's screens from tests the way a user would, typing into fields and clicking
 * buttons, then waits for what the app produces on its own threads. Every wait goes through
 * waitFor, which advances the main looper and polls a condition, so the helpers must be called
 * from the test thread. login and register combine the smaller steps into full flows.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravovel.mcpp.stub.Accounts;
import com.dravovel.mcpp.stub.BackendServer;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.RegisterActivity;
import com.welmemex.msmedia.RegisterPhoneActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account, settings and topic tests share: the stand-in, waiting for the app's background work, and the user's steps. */
final class AccountSupport {
	static final String PHONE = "13800138000", PASSWORD = "123456"; // the stand-in's seeded user
	/**
	 * Each run starts numbering at a different offset, and each registration takes the next
	 * number: a remainder of 1234567 makes the first number 13901234568.
	 */
	private static final AtomicLong phones = new AtomicLong(13900000000L + System.currentTimeMillis() % 10000000L);

	static void startBackend() {
		BackendServer.start();
	}

	/** Runs the main looper (and its clock) until what() gives a non-null, non-false value; 10 s at most. */
	static <T> T waitFor(Supplier<T> what) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advancing the looper's clock by 100 ms runs posted and delayed messages, such as
			// toasts and dialogs sent from background threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T t = what.get();
			// Boolean.FALSE counts as not ready, so boolean checks can be passed in directly.
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				// The real sleep gives the app's background threads time to deliver their answers.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitForToast(String text) {
		// Only the newest toast is checked, so an earlier matching toast does not count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The newest dialog once it shows this message. */
	static AlertDialog waitForDialog(String message) {
		return waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && message.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
		});
	}

	/** The activity the given one started next, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextController(from, type).get();
	}

	static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		// Robolectric hands out each started intent only once, so every call sees a fresh start.
		Intent i = waitFor(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Built from the captured intent so its extras reach the new screen; setup drives the
		// screen from create to visible.
		return Robolectric.buildActivity(type, i).setup();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Logs in on the login screen as a user does. */
	static LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_phone_number, phone);
		type(a, R.id.login_password, password);
		click(a, R.id.login_lgbt);
		waitForToast("登录成功！");
		return a;
	}

	/** Registers a new phone number (the code read from the stand-in's SMS outbox); returns the number. */
	static String register(String password) {
		String phone = String.valueOf(phones.incrementAndGet());
		RegisterPhoneActivity a = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		type(a, R.id.newUser_input, phone);
		click(a, R.id.registerbtn);
		RegisterActivity r = next(a, RegisterActivity.class);
		type(r, R.id.newUser_input, Accounts.lastCode(phone));
		type(r, R.id.newPassword_input, password);
		type(r, R.id.Confirm_input, password);
		click(r, R.id.registerbtn);
		// The positive button is pressed, and the flow then waits for the register screen to
		// report result code 11.
		waitForDialog("注册成功！").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(r).getResultCode() == 11);
		return phone;
	}
}
