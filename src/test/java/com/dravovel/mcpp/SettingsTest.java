/*
 * Tests the settings hub and the screens it opens. It uses helpers statically imported from
 * AccountSupport and a backend started before each test. setUp builds a fresh SettingActivity for
 * each test; each test clicks one entry, builds the activity it started, and checks the effect on
 * files, dialogs, installed packages or the Accounts records. Robolectric keeps a static record of
 * shown dialogs and toasts, so dialog counts are taken relative to what was shown before.
 */
package com.dravovel.mcpp;

import static com.dravovel.mcpp.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovel.mcpp.stub.Accounts;
import com.solvitor.msmedia.MainActivity_1;
import com.solvitor.msmedia.MsmediaApplication;
import com.welmemex.msmedia.AboutusActivity;
import com.welmemex.msmedia.FeedbackActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.PsPlaylistActivity;
import com.welmemex.msmedia.SettingActivity;
import com.welmemex.msmedia.SkinManagerActivity;
import com.welmemex.msmedia.androidpn.NotificationSettingsActivity;
import com.welmemex.msmedia.bean.PluginBean;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings hub and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SettingActivity settings;

	@Before
	public void setUp() {
		startBackend();
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void settingsHub() {
		click(settings, R.id.psplaylist);
		PsPlaylistActivity p = next(settings, PsPlaylistActivity.class);
		assertEquals(0, ((ListView) p.findViewById(R.id.playlist_listview)).getAdapter().getCount());
		click(settings, R.id.superior);
		// Tapping the superior toggle swaps its image to the close drawable.
		assertEquals(R.drawable.close, shadowOf(((ImageView) settings.findViewById(R.id.superior)).getDrawable()).getCreatedFromResId());
		click(settings, R.id.personinfo);
		// Personal info is started for a result. The login result is handed back by hand below,
		// and settings then sets its own result code 55 and finishes.
		Intent toLogin = shadowOf(settings).getNextStartedActivityForResult().intent;
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(l, R.id.login_phone_number, PHONE);
		type(l, R.id.login_password, PASSWORD);
		click(l, R.id.login_lgbt);
		waitFor(() -> l.isFinishing()); // the login thread sets the result, then finishes
		shadowOf(settings).receiveResult(toLogin, shadowOf(l).getResultCode(), null);
		assertEquals(55, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void clearCache() throws Exception {
		// mkdirs and createNewFile make sure the picture cache holds a file, which must be gone
		// after the clear is confirmed.
		File cache = new File(Environment.getExternalStorageDirectory(), "LinkerData/Cach/picture/1.jpg");
		cache.getParentFile().mkdirs();
		assertTrue(cache.createNewFile());
		click(settings, R.id.clearcache);
		waitForDialog("确认清除缓存吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("清除成功");
		assertFalse(cache.exists());
	}

	@Test
	public void checkForUpdate() {
		ActivityController<MainActivity_1> main = Robolectric.buildActivity(MainActivity_1.class).setup();
		waitFor(() -> MsmediaApplication.isHaveNewversion);
		// Dialogs shown before the click are counted so that only later ones are checked below.
		int before = ShadowDialog.getShownDialogs().size();
		click(settings, R.id.detectversion);
		// Backing out of the check and checking again gives one answer.
		ShadowDialog.getLatestDialog().cancel();
		// Idling lets the cancel take effect before the check is started again.
		shadowOf(Looper.getMainLooper()).idle();
		click(settings, R.id.detectversion);
		AlertDialog d = waitForDialog("发现新版本，是否立即更新？");
		// Ten seconds of idle time give any late answer from the cancelled first check time to
		// show; the count below must still be one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Skips the earlier dialogs and counts only those whose message is the new-version prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().skip(before).filter(s -> "发现新版本，是否立即更新？"
				.equals(String.valueOf(shadowOf((AlertDialog) s).getMessage()))).count());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "LinkerData/download/apk/app.apk");
		// Confirming downloads the apk into the download folder. The wait ends once the file has
		// content and the latest alert dialog has closed.
		waitFor(() -> apk.length() > 0 && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		main.pause().stop().destroy(); // leaving the main screen ends its speaker discovery, as on a phone
	}

	@Test
	public void messageNotificationSettings() {
		click(settings, R.id.messagenotice);
		PreferenceActivity n = next(settings, NotificationSettingsActivity.class);
		assertEquals(3, n.getPreferenceScreen().getPreferenceCount());
	}

	@Test
	public void feedback() {
		click(settings, R.id.sfeedback);
		FeedbackActivity f = next(settings, FeedbackActivity.class);
		type(f, R.id.feedbackmailet, "no-mail");
		click(f, R.id.feedback_confirm);
		// The address is checked before the content: a bad address is refused first, then an empty
		// content.
		waitForToast("邮箱地址输入不正确");
		type(f, R.id.feedbackmailet, "me@example.com");
		click(f, R.id.feedback_confirm);
		waitForToast("反馈内容不能为空");
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < 140; i++) full.append('字');
		EditText content = f.findViewById(R.id.feedbackcontentet);
		content.setText(full);
		content.setSelection(140);
		// The inserted 141st character is rejected, so the content stays at 140 characters and the
		// counter shows none left.
		content.getText().insert(140, "多"); // the 141st character typed
		assertEquals(full.toString(), content.getText().toString());
		assertEquals("(剩余0)", ((TextView) f.findViewById(R.id.tv_num)).getText().toString());
		type(f, R.id.feedbacktitleet, "建议");
		type(f, R.id.feedbackcontentet, "希望增加更多节目");
		click(f, R.id.feedback_confirm);
		waitForToast("发送成功");
		List<Map<String, String>> kept = Accounts.feedback();
		// The last kept feedback record must hold the content and address that were sent.
		assertEquals("希望增加更多节目", kept.get(kept.size() - 1).get("content"));
		assertEquals("me@example.com", kept.get(kept.size() - 1).get("mailaddr"));
	}

	@Test
	public void aboutUs() {
		click(settings, R.id.aboutus);
		AboutusActivity a = next(settings, AboutusActivity.class);
		TextView partner = a.findViewById(R.id.hzsidtxt);
		// The partner id fills in after the screen opens, so it is waited on before any field is
		// checked.
		waitFor(() -> partner.getText().length() > 0);
		assertEquals("合作商ID:13743044141060", partner.getText().toString());
		assertEquals("版本号:1.0", ((TextView) a.findViewById(R.id.versionNumtxt)).getText().toString());
		assertEquals("设备ID：020000000000", ((TextView) a.findViewById(R.id.deviceidtxt)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.versionContent)).getText().toString().startsWith("本应用提供直播电台"));
	}

	@Test
	public void skins() {
		PackageInfo skin = new PackageInfo();
		skin.packageName = "com.example.skin.blue";
		skin.sharedUserId = "a.b.c";
		skin.applicationInfo = new ApplicationInfo();
		skin.applicationInfo.packageName = skin.packageName;
		skin.applicationInfo.nonLocalizedLabel = "蓝色皮肤";
		// a skin package is built with the app's resource table
		skin.applicationInfo.sourceDir = skin.applicationInfo.publicSourceDir = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
		// Installed so the skin grid lists it as a second entry after the built-in skin.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(skin);
		click(settings, R.id.skinmanager);
		SkinManagerActivity s = next(settings, SkinManagerActivity.class);
		GridView grid = s.findViewById(R.id.skin_listview);
		// Waits until both skins are listed and the built-in one at index 0 is marked current with
		// isCurrent 1.
		waitFor(() -> grid.getAdapter().getCount() == 2 && ((PluginBean) grid.getItemAtPosition(0)).getIsCurrent() == 1);
		assertEquals("广播收听", ((PluginBean) grid.getItemAtPosition(0)).getLabel());
		assertEquals("蓝色皮肤", ((PluginBean) grid.getItemAtPosition(1)).getLabel());
		// Clicking row 1 makes the blue skin current, and MsmediaApplication.context then reports
		// that skin's package name.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(1, ((PluginBean) grid.getItemAtPosition(1)).getIsCurrent());
		assertEquals("com.example.skin.blue", MsmediaApplication.getCurrentSkinPackagename());
		assertEquals("com.example.skin.blue", MsmediaApplication.context.getPackageName());
	}
}
