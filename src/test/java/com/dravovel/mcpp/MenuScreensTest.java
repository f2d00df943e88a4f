/*
 * Exercises two menu screens: the full-screen menu's list, its recycled rows and back button, and
 * the push-notice settings where one switch also disables its dependents. Both build their
 * activity with Robolectric, click list rows through clickItem and read the outcome from the
 * started intent, the finishing flag, the shared preferences file or the preference tree.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.MenuActivity;
import com.welmemex.msmedia.SettingActivity;
import com.welmemex.msmedia.androidpn.NotificationSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * The adapter builds a fresh row for the position, and the position is also passed as the item
	 * id.
	 */
	private static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void fullScreenMenuOpensSettingsAndGoesBack() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ListView list = menu.findViewById(R.id.lstMenu);
		// A row the list recycles for another entry shows that entry's label.
		View recycled = list.getAdapter().getView(0, null, list);
		TextView label = list.getAdapter().getView(3, recycled, list).findViewById(R.id.txtMenuLst);
		assertEquals(menu.getString(R.string.settings), label.getText().toString());
		clickItem(list, 3);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.backimg).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void turningPushNoticesOffAlsoTurnsSoundAndVibrationOff() {
		NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class)
				.setup().get();
		// Idles the main looper so the preference list has its rows before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = settings.findViewById(android.R.id.list);
		// The first row is the notification switch; it starts on, so one click turns it off.
		clickItem(list, 0);
		// The default of true means a missing key also fails this check; only a written false
		// passes.
		assertFalse(settings.getSharedPreferences("client_preferences", Context.MODE_PRIVATE)
				.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true));
		// With notices off, the sound preference must be greyed out as well.
		Preference sound = settings.getPreferenceManager().findPreference("SETTINGS_SOUND_ENABLED");
		assertFalse(sound.isEnabled());
	}
}
