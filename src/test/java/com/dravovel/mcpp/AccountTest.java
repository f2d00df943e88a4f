/*
 * Drives the account screens end to end under Robolectric against a backend that setUp starts
 * before each test, using the typing, clicking and waiting helpers imported from AccountSupport.
 * Each test builds only its first activity by hand, then follows the app's own navigation with
 * next or nextController, so the intent the previous screen started decides which screen comes up.
 * Results are checked in three ways: toasts and dialogs, the result code an activity sets before
 * finishing, and state left in MsmediaApplication's static fields and preferences or in the
 * Accounts stub. Tests that change a password or profile work on the phone that register returns,
 * not on the PHONE account the other tests log in with.
 */
package com.dravovel.mcpp;

import static com.dravovel.mcpp.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.dravovel.mcpp.stub.Accounts;
import com.solvitor.msmedia.MsmediaApplication;
import com.welmemex.msmedia.ChangePwdActivity;
import com.welmemex.msmedia.EditPsinfoActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.PsInfoResultActivity;
import com.welmemex.msmedia.RegisterActivity;
import com.welmemex.msmedia.RegisterPhoneActivity;
import com.welmemex.msmedia.ResetPwdVerActivity;
import com.welmemex.msmedia.ResetpasswordActivity;
import com.welmemex.msmedia.ServiceRuleActivity;
import com.welmemex.msmedia.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Log in and out, register, terms, passwords, personal info. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Every test needs the backend running before its first screen is built, because the login,
	 * registration and profile results it checks come back from it.
	 */
	@Before
	public void setUp() {
		startBackend();
	}

	/**
	 * Opens the settings screen, taps its personinfo entry and returns the controller of the
	 * PsInfoResultActivity that tap started, so a caller can still drive that page's lifecycle, as
	 * editInfoAndPhoto does with pause and resume. Callers log in first; logInFromSettings shows
	 * that the same tap leads to LoginActivity when no one is logged in.
	 */
	private static ActivityController<PsInfoResultActivity> psInfo() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.personinfo);
		return nextController(s, PsInfoResultActivity.class);
	}

	@Test
	public void logInFromSettings() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.personinfo);
		// No one is logged in yet, so the personinfo tap must have started the login screen
		// instead of the info page.
		LoginActivity a = next(s, LoginActivity.class);
		type(a, R.id.login_phone_number, PHONE);
		type(a, R.id.login_password, "wrong1");
		click(a, R.id.login_lgbt);
		// A wrong password is reported in a dialog, not a toast, and the login screen stays open
		// for a second try with the same phone.
		waitForDialog("密码错误");
		type(a, R.id.login_password, PASSWORD);
		click(a, R.id.login_lgbt);
		waitForToast("登录成功！");
		waitFor(() -> a.isFinishing()); // the login thread sets the result, then finishes
		// 55 is the result code the login screen leaves after a successful login.
		assertEquals(55, shadowOf(a).getResultCode());
		// The uid is held both in memory and in preferences, so both copies are checked.
		assertEquals("1001", MsmediaApplication.uid);
		assertEquals("1001", MsmediaApplication.mPref.getString("uid", ""));
	}

	@Test
	public void registerByPhone() {
		RegisterPhoneActivity a = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		// Seven digits are too few for a phone number, so the register button refuses it with a
		// toast.
		type(a, R.id.newUser_input, "1380013");
		click(a, R.id.registerbtn);
		waitForToast("请输入正确的手机号!");
		// The PHONE account already exists, so the same button now reports it as registered.
		type(a, R.id.newUser_input, PHONE);
		click(a, R.id.registerbtn);
		waitForToast("已经注册过");
		// The stub must then hold the returned phone with this password, preferences must remember
		// the phone, and a login with it must succeed.
		String phone = register("abc123");
		assertTrue(Accounts.passwordIs(phone, "abc123"));
		assertEquals(phone, MsmediaApplication.mPref.getString("phone", ""));
		login(phone, "abc123");
	}

	@Test
	public void shortCodeOrPasswordIsRefused() {
		// The phone arrives as the extra that the earlier phone step passes to this screen.
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("phone", "13900000000")).setup().get();
		// Three digits fail the six-digit code check even though the two password fields match.
		type(r, R.id.newUser_input, "123");
		type(r, R.id.newPassword_input, "abc123");
		type(r, R.id.Confirm_input, "abc123");
		click(r, R.id.registerbtn);
		waitForToast("请输入六位验证码!");
		type(r, R.id.newUser_input, "123456");
		// Once the code has six digits, the three-character password is what gets refused.
		type(r, R.id.newPassword_input, "abc");
		type(r, R.id.Confirm_input, "abc");
		click(r, R.id.registerbtn);
		waitForToast("为了安全，请您设置六位以上密码!");
	}

	@Test
	public void serviceTerms() {
		RegisterPhoneActivity a = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		// The terms link opens ServiceRuleActivity; its WebView is polled until it reports a
		// loaded URL, which must be protocol.html under the app's base URL.
		click(a, R.id.checkclause);
		ServiceRuleActivity s = next(a, ServiceRuleActivity.class);
		String url = waitFor(() -> shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(MsmediaApplication.URL + "/protocol.html", url);
	}

	@Test
	public void forgotPassword() {
		String phone = register("abc123");
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(l, R.id.forgetpassword);
		ResetPwdVerActivity v = next(l, ResetPwdVerActivity.class);
		type(v, R.id.deviceoneet, phone);
		click(v, R.id.bingding_confirm);
		ResetpasswordActivity r = next(v, ResetpasswordActivity.class);
		// Types a code that cannot match: if the stub's last code for this phone is 000000 it
		// types 111111, otherwise 000000, so the error toast is certain.
		type(r, R.id.newUser_input, "000000".equals(Accounts.lastCode(phone)) ? "111111" : "000000");
		type(r, R.id.newPassword_input, "new456");
		type(r, R.id.Confirm_input, "new456");
		click(r, R.id.registerbtn);
		waitForToast("验证码错误");
		// The new password fields keep new456, so only the code is retyped before the second
		// submit.
		type(r, R.id.newUser_input, Accounts.lastCode(phone));
		click(r, R.id.registerbtn);
		waitForToast("重置成功");
		// 11 is the result code the reset screen leaves on success.
		assertEquals(11, shadowOf(r).getResultCode());
		assertTrue(Accounts.passwordIs(phone, "new456"));
	}

	@Test
	public void personalInfo() {
		login(PHONE, PASSWORD);
		PsInfoResultActivity p = psInfo().get();
		TextView nick = p.findViewById(R.id.nicknametxt);
		// The profile arrives after the page opens, so the nickname is waited for before the other
		// fields are read.
		waitFor(() -> "演示用户".equals(nick.getText().toString()));
		assertEquals("男", ((TextView) p.findViewById(R.id.sextxt)).getText().toString());
		assertEquals("demo@example.com", ((TextView) p.findViewById(R.id.mailtxt)).getText().toString());
		// The fetched nickname is also copied into application-wide state.
		assertEquals("演示用户", MsmediaApplication.getNickname());
	}

	@Test
	public void logOut() {
		login(PHONE, PASSWORD);
		// Queues a download in this session before logging out, so the test can check what becomes
		// of it over several logout and login cycles.
		MediaSupport.queued("晨曲 第二集(标质).mp3", 30, MsmediaApplication.URL + "/files/audio/low.mp3");
		PsInfoResultActivity p = psInfo().get();
		click(p, R.id.logout);
		waitForToast("注销成功");
		// 56 is the result code the info page leaves after a logout; the uid then falls back to -1
		// in memory and in preferences.
		assertEquals(56, shadowOf(p).getResultCode());
		assertEquals("-1", MsmediaApplication.uid);
		assertEquals("-1", MsmediaApplication.mPref.getString("uid", ""));
		// The queued download is kept for the user, once, however often they come and go.
		login(PHONE, PASSWORD);
		click(psInfo().get(), R.id.logout);
		waitForToast("注销成功");
		login(PHONE, PASSWORD);
		assertEquals(1, MsmediaApplication.downloadlist.size());
	}

	@Test
	public void changePassword() {
		String phone = register("abc123");
		login(phone, "abc123");
		PsInfoResultActivity p = psInfo().get();
		click(p, R.id.editpassword);
		ChangePwdActivity c = next(p, ChangePwdActivity.class);
		// abc124 differs from the real old password by one character, so the change is refused.
		type(c, R.id.oldpassword, "abc124");
		type(c, R.id.newpassword, "xyz789");
		type(c, R.id.newpassword_confirm, "xyz789");
		click(c, R.id.chgpwd_commit);
		waitForToast("密码错误");
		// Only the old password is corrected; both new password fields still hold xyz789.
		type(c, R.id.oldpassword, "abc123");
		click(c, R.id.chgpwd_commit);
		waitForToast("修改成功");
		assertTrue(Accounts.passwordIs(phone, "xyz789"));
	}

	@Test
	public void editInfoAndPhoto() {
		String phone = register("abc123");
		login(phone, "abc123");
		ActivityController<PsInfoResultActivity> pc = psInfo();
		PsInfoResultActivity p = pc.get();
		// Waits until the loaded profile is shown, so the edit starts from the server's values.
		waitFor(() -> "男".equals(((TextView) p.findViewById(R.id.sextxt)).getText().toString()));
		click(p, R.id.editpersoninfo);
		EditPsinfoActivity e = next(p, EditPsinfoActivity.class);
		// Tapping the photo opens a popup window; its photobtn starts a gallery pick for a result.
		click(e, R.id.editinfo_img);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.photobtn).performClick();
		Intent gallery = shadowOf(e).getNextStartedActivityForResult().intent;
		// Answers the pick with a content URI; the screen must then start a crop request.
		shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 120 by 120 bitmap in the data extra, which becomes the head
		// picture later found in the stub.
		shadowOf(e).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		type(e, R.id.newname, "小明");
		type(e, R.id.editinfo_email, "ming@example.com");
		((RadioButton) e.findViewById(R.id.editinfo_radio2)).setChecked(true);
		// With editinfo_radio2 checked the stub stores sex 2, which the info page shows as 女.
		click(e, R.id.editinfo_ensure);
		waitForToast("修改成功");
		waitFor(() -> e.isFinishing()); // the upload's answer marks the edit done, then finishes
		assertEquals("小明", Accounts.profile(phone).get("nickname"));
		assertEquals("2", Accounts.profile(phone).get("sex"));
		assertNotNull(Accounts.headPicture(phone));
		// Pausing and resuming the info page, as on returning from the edit screen, must bring up
		// the edited values.
		pc.pause().resume(); // back on the personal info page
		assertEquals("小明", ((TextView) p.findViewById(R.id.nicknametxt)).getText().toString());
		assertEquals("女", ((TextView) p.findViewById(R.id.sextxt)).getText().toString());
		PsInfoResultActivity again = psInfo().get(); // the photo now comes from the server's profile
		// Waits until the head picture in application state is an http URL taken from the server's
		// profile.
		waitFor(() -> MsmediaApplication.getHeadpic().startsWith("http"));
		ImageView head = again.findViewById(R.id.headpicimg);
		// The image view must no longer show the default editinfo_img drawable.
		assertNotEquals(R.drawable.editinfo_img, shadowOf(head.getDrawable()).getCreatedFromResId());
	}
}
