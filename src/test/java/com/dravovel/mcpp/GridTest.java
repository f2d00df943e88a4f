/*
 * Drives the main screen's channel grid under Robolectric and checks what the tiles show and where
 * each tap leads. Every test builds ProgramMainActivity afresh, waits through grid() for the
 * channel list, then taps tiles and reads the started intents with nextActivity. A channel tap
 * leaves its id and name in RuntimeVariable's static fields, where the test reads them back.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.solvitor.msmedia.MgFineProgramActivity;
import com.solvitor.msmedia.ProgramLiveActivity;
import com.solvitor.msmedia.ProgramMainActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.TopicSubscriptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The channel grid of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GridTest extends ChannelSupport {

	/**
	 * Waits for the list before handing the grid out: more than two tiles and 新闻广播 in the first
	 * row, so a tap made right after cannot hit an empty or half-filled adapter.
	 */
	private GridView grid(ProgramMainActivity main) {
		GridView grid = main.findViewById(R.id.dragvMainPage);
		// the subscribed channels, then the "+" tile
		waitFor(() -> grid.getAdapter().getCount() > 2 && rowText(grid, 0).contains("新闻广播"));
		return grid;
	}

	@Test
	public void gridShowsSubscribedChannelsWithNamesAndTheAddTile() {
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		GridView grid = grid(main);
		String names = "";
		// Joins every tile's text with a bar, e.g. 新闻广播|音乐广播|…|, so a single string holds the grid
		// and is printed when an assertion fails.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names += rowText(grid, i) + "|";
		}
		assertTrue(names, names.contains("音乐广播") && names.contains("长篇小说") && names.contains("精彩直播"));
		assertTrue(names, !names.contains("交通广播")); // not subscribed
		// the last tile is the "+" tile: it opens the subscriptions
		int last = grid.getAdapter().getCount() - 1;
		// The position doubles as the item id, and the row view comes fresh from the adapter
		// rather than from the laid-out grid.
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		nextActivity(TopicSubscriptionsActivity.class);
	}

	@Test
	public void aListTheServerCannotGiveIsReportedAndTheDialogCloses() {
		RuntimeVariable.PROGRAM_LOAD_URL = server.base() + "/channel/none"; // nothing cached either
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		// String.valueOf turns a missing toast into "null", so the wait keeps polling without
		// throwing until the loadingError text shows.
		waitFor(() -> main.getString(R.string.loadingError).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tilesOpenTheLivePageTheFineProgramListOrAskForLogin() {
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		GridView grid = grid(main);
		tapRow(grid, "新闻广播");
		nextActivity(ProgramLiveActivity.class);
		assertEquals("101", RuntimeVariable.CurrentLiveChannelID);
		assertEquals("新闻广播", RuntimeVariable.CurrentLiveChannelName);

		tapRow(grid, "精彩直播");
		Intent fine = nextActivity(MgFineProgramActivity.class);
		// getIntExtra falls back to 0, so a missing type extra fails this check.
		assertEquals(13, fine.getIntExtra("type", 0));
		assertEquals("main_MgFi_no", fine.getStringExtra("mark"));

		tapRow(grid, "精彩活动"); // needs a login
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("请登录"));
		nextActivity(LoginActivity.class);
	}

	@Test
	public void adBannerOpensTheStarBill() {
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		grid(main);
		main.findViewById(R.id.imgMainPageAdv).performClick();
		Intent stars = nextActivity(MgFineProgramActivity.class);
		assertEquals("303", stars.getStringExtra("channelID"));
		assertEquals("main_MgFi", stars.getStringExtra("mark"));
		// No started activity remains after the one checked above, so the banner opens exactly one
		// screen.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
