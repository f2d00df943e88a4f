/*
 * Exercises the main screen and its hosted channel grid: the grid filled from the server, the side
 * menu, the output-device and volume popups, the player bar's commands to the live page, tile-drag
 * broadcasts and the back-key exit flow. Each test starts from openMainScreen, which resets the
 * play statics, builds the activity and declines the update dialog, and ends in closeMainScreen,
 * which tears the activity down unless the test already did. Messages from other parts of the app
 * are simulated by receive, and what the screen sends out is read back from the broadcasts
 * Robolectric recorded.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvitor.msmedia.MainActivity_1;
import com.solvitor.msmedia.PlayerPageActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.constants.RuntimeVariable.CurrentPlayType;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.SettingActivity;
import com.welmemex.msmedia.TopicSubscriptionsActivity;
import com.solvitor.msmedia.WifiMusicBoxListActivity;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.util.Configure;
import com.welmemex.msmedia.view.VerticalSeekBar;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Application app;
	private ActivityController<MainActivity_1> controller;
	private MainActivity_1 main;

	@Before
	public void openMainScreen() throws Exception {
		// Called before the activity is built so its setup fetches find the server running; the
		// same call later supplies base().
		StartHost.backend();
		app = RuntimeEnvironment.getApplication();
		// Statics outlive a test, so play state is reset before the screen reads it.
		RuntimeVariable.play_status = 0;
		RuntimeVariable.currentPlayType = CurrentPlayType.NO_PLAY;
		controller = Robolectric.buildActivity(MainActivity_1.class).setup();
		main = controller.get();
		// the server offers a newer version at every start: the user declines it
		AlertDialog update = StartHost.await(() -> ShadowAlertDialog.getLatestAlertDialog());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@After
	public void closeMainScreen() {
		// Skipped when the test already destroyed the screen, so it is not torn down twice.
		if (!main.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private void idle() {
		// One second of main-looper time lets posted work, such as showing or hiding the menu,
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String nextScreen() {
		// Each call consumes one recorded start, so calls must follow the order of the clicks that
		// caused them.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private void receive(String from, String key, Object value) {
		HashMap<String, Object> contents = new HashMap<String, Object>();
		contents.put(key, value);
		// For example receive("livepage", "play_states", 20) sends action
		// broadcast.originator.livepage carrying {play_states=20}, then runs the looper so the
		// screen handles it.
		app.sendBroadcast(new Intent("broadcast.originator." + from).putExtra("broadcast_key", contents));
		idle();
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> lastCommandToLivePage() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks backward so the most recent message from the main page wins; null when the main
		// page has sent none.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("broadcast.originator.mainpage".equals(sent.get(i).getAction())) {
				return (HashMap<String, Object>) sent.get(i).getSerializableExtra("broadcast_key");
			}
		}
		return null;
	}

	private void clickItem(ListView list, int position) {
		// The row is built from the adapter and the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void gridShowsTheChannelsSubscribedOnTheServer() throws Exception {
		// The grid lives in the embedded activity registered as Module1, reached through the local
		// activity manager.
		final GridView grid = main.getLocalActivityManager().getActivity("Module1")
				.findViewById(R.id.dragvMainPage);
		// The load is asynchronous, so the first tile is read only after at least two tiles have
		// arrived.
		StartHost.await(() -> grid.getAdapter().getCount() > 1);
		assertEquals("新闻广播", ((InformationBean) grid.getAdapter().getItem(0)).getC_name());
	}

	@Test
	public void sideMenuOpensAndItsEntriesOpenTheirScreens() {
		main.findViewById(R.id.imgMenu).performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
		ListView menu = main.findViewById(R.id.lstMenu);
		// Each click is followed at once by nextScreen, which takes exactly the start that click
		// caused; rows 0 and 2 both lead to login here.
		clickItem(menu, 0);
		assertEquals(LoginActivity.class.getName(), nextScreen());
		clickItem(menu, 1);
		Intent subscriptions = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicSubscriptionsActivity.class.getName(), subscriptions.getComponent().getClassName());
		assertEquals("订    阅", subscriptions.getStringExtra("name"));
		clickItem(menu, 2);
		assertEquals(LoginActivity.class.getName(), nextScreen());
		clickItem(menu, 3);
		assertEquals(SettingActivity.class.getName(), nextScreen());
		// Tapping the area outside the list closes the menu, leaving it INVISIBLE rather than
		// GONE.
		main.findViewById(R.id.menuLLt).performClick();
		idle();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.menu).getVisibility());
	}

	@Test
	public void devicePopupListsThePhoneAndLeadsToTheSpeakerList() {
		main.findViewById(R.id.imgWifiMusicBox).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.lstWifiList);
		// The first row of the device list is the phone itself, built as a plain TextView.
		TextView phone = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("手机喇叭", phone.getText().toString());
		list.performItemClick(phone, 0, 0);
		// Selection is shown by a red text colour and by currentDevice taking type 1.
		assertEquals(main.getResources().getColor(R.color.red), phone.getCurrentTextColor());
		assertEquals(1, RuntimeVariable.currentDevice.getType());
		// speakers found on the network join this list: SpeakerScreensTest
		popup.getContentView().findViewById(R.id.btnWifiList).performClick();
		assertEquals(WifiMusicBoxListActivity.class.getName(), nextScreen());
	}

	@Test
	public void volumePopupAndVolumeKeysWorkOnThePhone() {
		AudioManager am = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		main.findViewById(R.id.imgMainVolumeController).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		VerticalSeekBar bar = popup.getContentView().findViewById(R.id.volumebar);
		bar.setProgress(50);
		// The bar runs from 0 to 100 and scales by integer division: with a maximum of 15,
		// progress 50 gives 50*15/100 = 7.
		assertEquals(50 * max / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// while playing, the volume keys bring the bar to the phone's volume
		RuntimeVariable.play_status = 1;
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		// The stream is already at its maximum, so one VOLUME_UP brings the bar to 100, its top.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(100, bar.getProgress());
	}

	@Test
	public void playerBarPlaysLiveOnThePhoneAndMirrorsThePlayersAnswers() {
		RuntimeVariable.currentPlayType = CurrentPlayType.LIVE;
		// A LIVE play type with a URL pointing at a short audio file on the backend makes the
		// bar's play button issue a start.
		RuntimeVariable.LIVE_PLAY_URL = StartHost.backend().base() + "/files/audio/low.mp3";
		main.findViewById(R.id.imgPlayController).performClick();
		// The start goes to the live page as status 20 with the URL; the second click, once
		// playing, sends 21.
		assertEquals(20, lastCommandToLivePage().get("play_states"));
		assertEquals(RuntimeVariable.LIVE_PLAY_URL, lastCommandToLivePage().get("url"));
		RuntimeVariable.CurrentLiveProgramName = "早间新闻";
		// The live page's echo of 20 is what makes the bar show CurrentLiveProgramName, set just
		// before it.
		receive("livepage", "play_states", 20);
		TextView program = main.findViewById(R.id.txtPlayingProgram);
		assertEquals("早间新闻", program.getText().toString());
		main.findViewById(R.id.imgPlayController).performClick();
		assertEquals(21, lastCommandToLivePage().get("play_states"));
		// Status 50 from the player service makes the bar toast a failure and reset the program
		// label.
		receive("accplayerservice", "play_states", 50);
		assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
		assertEquals("没有播放", program.getText().toString());
	}

	@Test
	public void tappingTheProgramOpensTheNowPlayingPageOfItsPlayType() {
		RuntimeVariable.currentPlayType = CurrentPlayType.LIVE;
		// The screen opened follows currentPlayType: LIVE leads to the player page and ON_DEMAND
		// to the novel play page, whether the label or the logo is tapped.
		main.findViewById(R.id.txtPlayingProgram).performClick();
		assertEquals(PlayerPageActivity.class.getName(), nextScreen());
		RuntimeVariable.currentPlayType = CurrentPlayType.ON_DEMAND;
		main.findViewById(R.id.imgPlayLogo).performClick();
		assertEquals(NovelPlayActivity.class.getName(), nextScreen());
	}

	@Test
	public void draggingATileShowsTheDeleteBar() {
		// The drag states run 1 to 4: 1 shows the delete bar and hides the top bar, 2 and 3 set
		// and clear Configure.isDelDark, 4 brings the top bar back.
		receive("programmainpage", "img_del_state", 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlayDel).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.topRlayout).getVisibility());
		receive("programmainpage", "img_del_state", 2);
		assertTrue(Configure.isDelDark);
		receive("programmainpage", "img_del_state", 3);
		assertFalse(Configure.isDelDark);
		receive("programmainpage", "img_del_state", 4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.topRlayout).getVisibility());
	}

	@Test
	public void backTwiceWhilePlayingOffersToKeepPlayingInTheBackground() {
		RuntimeVariable.play_status = 1;
		// With play_status 1, the first back only warns and the second asks how to exit.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在播放，退出程序还是后台运行？", shadowOf(dialog).getMessage().toString());
		// The negative button sends the app to the home screen by starting a HOME-category intent,
		// leaving the main screen running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	@Test
	public void closingTheMainScreenWithThePhoneAsOutputStopsCleanly() {
		// Destroying with the phone as output must complete without throwing; closeMainScreen then
		// skips its own teardown.
		controller.pause().stop().destroy();
		assertTrue(main.isDestroyed());
	}
}
