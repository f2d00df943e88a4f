/*
 * Covers the personal-info branch of settings: the bound-device list, binding and unbinding a
 * device, fee records, the gold purchase page, the fee-reminder and voice switches, and the
 * speaker list. Unlike the channel tests it does not extend ChannelSupport and instead uses the
 * static helpers of AccountSupport, checking account state through Accounts. Each test logs in,
 * reaches PsInfoResultActivity from SettingActivity through psInfo and follows one button from
 * there. Results passed between activities are relayed by hand with receiveResult, since each
 * activity is built on its own.
 */
package com.dravovel.mcpp;

import static com.dravovel.mcpp.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovel.mcpp.stub.Accounts;
import com.solvitor.msmedia.MainActivity_1;
import com.solvitor.msmedia.MsmediaApplication;
import com.welmemex.msmedia.BingListActivity;
import com.welmemex.msmedia.BingdingActivity;
import com.welmemex.msmedia.BingdingVerActivity;
import com.solvitor.msmedia.WifiMusicBoxListActivity;
import com.welmemex.msmedia.CancelBingActivity;
import com.welmemex.msmedia.FeeRecordActivity;
import com.welmemex.msmedia.FeeSettingActivity;
import com.welmemex.msmedia.PsGoldenActivity;
import com.welmemex.msmedia.PsInfoResultActivity;
import com.welmemex.msmedia.SettingActivity;
import com.welmemex.msmedia.downloadversion.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** Bound devices, fee records, gold, fee reminder, my devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeeTest {
	@Before
	public void setUp() {
		// Each test starts the backend anew, so accounts registered in one test do not leak into
		// the next.
		startBackend();
	}

	/** Settings → personal info, logged in as the given user. */
	private static PsInfoResultActivity psInfo(String phone, String password) {
		// Logging in before the settings screen is built lets that screen see the signed-in user.
		login(phone, password);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.personinfo);
		return next(s, PsInfoResultActivity.class);
	}

	private static View row(BingListActivity b, int position) {
		ListView l = b.findViewById(R.id.devicebinglist);
		// Inflates a fresh row at the position, without the list being laid out.
		return l.getAdapter().getView(position, null, l);
	}

	private static String prompt(BingListActivity b) {
		// Trimmed so the startsWith checks ignore surrounding whitespace.
		return ((TextView) b.findViewById(R.id.prompt_txt)).getText().toString().trim();
	}

	@Test
	public void boundDevices() {
		PsInfoResultActivity p = psInfo(PHONE, PASSWORD);
		click(p, R.id.bingdevice);
		BingListActivity b = next(p, BingListActivity.class);
		// The prompt is rewritten only after the device list loads, hence the wait.
		waitFor(() -> prompt(b).startsWith("这是您注册时的设备"));
		View r = row(b, 0);
		// The account's single row is its registration device, and on that row the cancel button
		// is hidden.
		assertEquals("设备1:   020000000000", ((TextView) r.findViewById(R.id.index_txt)).getText().toString());
		assertEquals(View.GONE, r.findViewById(R.id.cancelbing).getVisibility());
	}

	@Test
	public void bindDevice() {
		// Registers a new account with this password and returns its phone number.
		String phone = register("abc123");
		PsInfoResultActivity p = psInfo(phone, "abc123");
		click(p, R.id.bingdevice);
		// The list's controller is kept, because the list later receives a result and the unbind
		// test cycles it through pause and resume.
		ActivityController<BingListActivity> bc = nextController(p, BingListActivity.class);
		click(bc.get(), R.id.devicebing_btn);
		BingdingActivity d = next(bc.get(), BingdingActivity.class);
		type(d, R.id.deviceoneet, "020000000000");
		click(d, R.id.bingding_confirm);
		// A device number already bound is refused with a toast, and the field is retyped with
		// another number.
		waitForToast("该设备已经绑定过，请输入其他设备号！");
		type(d, R.id.deviceoneet, "a5a5a5a5a5a5");
		click(d, R.id.bingding_confirm);
		BingdingVerActivity v = next(d, BingdingVerActivity.class);
		// Types the verification code the server last issued to this phone.
		type(v, R.id.deviceoneet, Accounts.lastCode(phone));
		click(v, R.id.bingding_confirm);
		waitForToast("绑定成功！");
		// Result code 12 travels up the chain by hand: verification to binding, then binding to
		// the list, each fed the intent the parent started for a result.
		assertEquals(12, shadowOf(v).getResultCode());
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, 12, null);
		assertEquals(12, shadowOf(d).getResultCode());
		shadowOf(bc.get()).receiveResult(shadowOf(bc.get()).getNextStartedActivityForResult().intent, 12, null);
		// Once the list gets 12 it reloads, and the prompt reports two bound devices.
		waitFor(() -> prompt(bc.get()).startsWith("您已经绑定了2个设备"));
		assertEquals(2, Accounts.devices(phone).size());
	}

	@Test
	public void unbindDevice() {
		String phone = register("abc123");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo other = ShadowWifiInfo.newInstance();
		// A second MAC address is prepared for one login from another phone.
		shadowOf(other).setMacAddress("02:00:00:00:00:bb"); // logs in once from another phone
		WifiInfo own = wifi.getConnectionInfo();
		shadowOf(wifi).setConnectionInfo(other);
		login(phone, "abc123");
		// The own connection info is restored before any screen opens, so the screens run as this
		// device; with the other login on record, the registration row shows its cancel button,
		// unlike in boundDevices.
		shadowOf(wifi).setConnectionInfo(own);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.personinfo);
		PsInfoResultActivity p = next(s, PsInfoResultActivity.class);
		click(p, R.id.bingdevice);
		ActivityController<BingListActivity> bc = nextController(p, BingListActivity.class);
		waitFor(() -> prompt(bc.get()).startsWith("这是您注册时的设备"));
		View r = row(bc.get(), 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.cancelbing).getVisibility());
		r.findViewById(R.id.cancelbing).performClick();
		CancelBingActivity c = next(bc.get(), CancelBingActivity.class);
		click(c, R.id.cancelbing_confirm);
		waitForToast("解绑成功！");
		assertTrue(c.isFinishing());
		// Cycling the list through pause and resume refreshes it; the prompt then reports no bound
		// device.
		bc.pause().resume();
		waitFor(() -> prompt(bc.get()).startsWith("您还未绑定任何设备"));
		assertTrue(Accounts.devices(phone).isEmpty());
	}

	@Test
	public void feeRecords() {
		PsInfoResultActivity p = psInfo(PHONE, PASSWORD);
		click(p, R.id.fee_record_rtl);
		FeeRecordActivity f = next(p, FeeRecordActivity.class);
		// This waitFor returns the polled value, here the URL once the WebView has loaded one.
		String url = waitFor(() -> shadowOf((WebView) f.findViewById(R.id.webView)).getLastLoadedUrl());
		// The record page is the base URL plus the consume-record path for user 1001.
		assertEquals(MsmediaApplication.URL + "/buy/getConsumeRecord/1001", url);
	}

	@Test
	public void buyGoldPage() {
		PsInfoResultActivity p = psInfo(PHONE, PASSWORD);
		click(p, R.id.buygoldcoin);
		PsGoldenActivity g = next(p, PsGoldenActivity.class);
		assertEquals("金币购买", ((TextView) g.findViewById(R.id.psgoldenintro)).getText().toString());
		// The progress view going away marks the page as loaded.
		waitFor(() -> g.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	@Test
	public void feeReminderAndVoiceSwitches() {
		PsInfoResultActivity p = psInfo(PHONE, PASSWORD);
		click(p, R.id.fee_setting_rtl);
		FeeSettingActivity f = next(p, FeeSettingActivity.class);
		ImageView fee = f.findViewById(R.id.feesetting_onoff_img);
		// getCreatedFromResId names the drawable resource shown, so the switch is checked to start
		// in its on state.
		assertEquals(R.drawable.feesetting_on, shadowOf(fee.getDrawable()).getCreatedFromResId());
		// Voice is read before toggling, so the check holds whichever state it starts in.
		boolean voice = new ConfigManager(f).getVoice();
		click(f, R.id.feesetting_onoff_img);
		click(f, R.id.voicesetting_onoff_img);
		// Turning the fee switch off clears the app-wide fee setting.
		assertFalse(MsmediaApplication.getFeeSetting());
		assertEquals(R.drawable.feesetting_off, shadowOf(fee.getDrawable()).getCreatedFromResId());
		assertEquals(!voice, new ConfigManager(f).getVoice());
	}

	@Test
	public void manageMyDevices() {
		ActivityController<MainActivity_1> main = Robolectric.buildActivity(MainActivity_1.class).setup(); // the main screen keeps the speaker list
		PsInfoResultActivity p = psInfo(PHONE, PASSWORD);
		click(p, R.id.managemydevicertl);
		WifiMusicBoxListActivity b = next(p, WifiMusicBoxListActivity.class);
		// Only the list view's presence is checked, not the speakers in it.
		assertTrue(b.findViewById(R.id.lstWifiMusicBox) instanceof ListView);
		main.pause().stop().destroy(); // leaving the main screen ends its speaker discovery, as on a phone
	}
}
