/*
 * Exercises drag and drop on the channel grid that MainActivity_1 embeds as "Module1". Dropping a
 * tile on another swaps the two tiles and their positions in PlaystateDatabase, and the new order
 * survives a restart. Dropping a tile on the bar above the grid unsubscribes it, but this is
 * refused when logged out, for the playing channel and for a fixed tile. openGrid starts the main
 * screen and declines its update offer, and closeMain tears the screen down after each test. The
 * class-level Config installs ShadowWindowRootAnimation as a shadow.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.solvitor.msmedia.MainActivity_1;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.database.PlaystateDatabase;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Dragging tiles of the main screen's channel grid to reorder or delete them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWindowRootAnimation.class)
public class GridDragTest extends ChannelSupport {
	/**
	 * The controller is kept so closeMain can close whichever main screen openGrid opened last.
	 */
	private ActivityController<MainActivity_1> main;

	/** The main screen, its update offer declined, and its embedded channel grid once loaded. */
	private GridView openGrid(String first) throws Exception {
		StartHost.backend();
		main = Robolectric.buildActivity(MainActivity_1.class).setup();
		// openGrid cannot go on until the update offer appears; its negative button declines it.
		AlertDialog update = StartHost.await(() -> ShadowAlertDialog.getLatestAlertDialog());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GridView grid = child(main.get(), "Module1").findViewById(R.id.dragvMainPage);
		// More than two laid-out children and the expected first tile mean getChildAt returns real
		// tiles with positions.
		waitFor(() -> grid.getChildCount() > 2 && rowText(grid, 0).contains(first));
		return grid;
	}

	@After
	public void closeMain() {
		// It is called by @After and also partway through the first test. After that call main
		// points to the reopened screen, so @After closes the second one.
		main.pause().stop().destroy();
	}

	private static void touch(GridView grid, int action, float x, float y) {
		// Down time and event time are both the current uptime. After each event the main looper
		// idles for 2 seconds, which lets the long-press timeout run out after ACTION_DOWN and
		// lets animations finish.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		grid.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Long-presses the tile, holds until its image lifts, drags it to (x, y) and lets go. */
	private static void drag(GridView grid, int tile, float x, float y) {
		View from = grid.getChildAt(tile);
		// An offset of 5 px from the tile's top-left corner puts the touch inside the tile.
		touch(grid, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5);
		touch(grid, MotionEvent.ACTION_MOVE, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
	}

	/** Dragged above the grid, onto the delete bar. */
	private static void dragToDelete(GridView grid, int tile) {
		// y = -5 lies 5 px above the grid's top edge, where the delete bar is; x = 20 stays near
		// the left edge.
		drag(grid, tile, 20, -5);
	}

	@Test
	public void draggingATileOntoAnotherSwapsThemAndTheirKeptPositions() throws Exception {
		loggedInAs("1001");
		// the positions the subscriptions of this user left (TopicSubscriptionsAdapter.PositionTask)
		PlaystateDatabase positions = new PlaystateDatabase(app);
		// Channels 101 and 102 start at positions 0 and 1; the drop must swap them to 1 and 0.
		positions.setPosition("1001", "101", 0);
		positions.setPosition("1001", "102", 1);
		GridView grid = openGrid("新闻广播");
		View to = grid.getChildAt(1);
		// The drop point is 10 px inside tile 1's left edge and halfway down its height.
		drag(grid, 0, to.getLeft() + 10, to.getTop() + to.getHeight() / 2);
		waitFor(() -> rowText(grid, 0).contains("音乐广播") && rowText(grid, 1).contains("新闻广播"));
		assertEquals(1, positions.orderPosition("1001", "101"));
		assertEquals(0, positions.orderPosition("1001", "102"));
		assertNull(shadowOf(app).getNextStartedActivity()); // the drop opens nothing

		// kept for next time: a fresh start of the main screen shows the new order, the rest in the
		// server's order and the "+" tile last
		closeMain();
		// The reopened grid must now start with the moved tile.
		GridView again = openGrid("音乐广播");
		assertEquals("新闻广播", rowText(again, 1).trim());
		assertEquals("长篇小说", rowText(again, 2).trim());
		// Item 10 is the "+" tile; the grid holds 11 items, so index 10 is the last one.
		assertEquals("addButton", ((InformationBean) again.getAdapter().getItem(10)).getType());
	}

	@Test
	public void draggingATileOntoTheDeleteBarUnsubscribesIt() throws Exception {
		loggedInAs("3105"); // a user of its own: the server keeps each user's subscriptions
		GridView grid = openGrid("新闻广播");
		// After the delete, the tile at index 4 moves up to index 3.
		assertEquals("交通信息", rowText(grid, 3).trim());
		dragToDelete(grid, 3);
		waitFor(() -> rowText(grid, 3).contains("经典专题"));
		// The server no longer holds subscription 202 for this user.
		assertEquals(false, server.subscriptions().has("3105", "202"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void deleteIsRefusedLoggedOutForThePlayingChannelAndForAFixedTile() throws Exception {
		// No user is logged in at first, so the first delete is refused with a login toast.
		GridView grid = openGrid("新闻广播");
		dragToDelete(grid, 3);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

		loggedInAs("3106");
		// the live page plays 音乐广播
		RuntimeVariable.CurrentLiveChannelID = "102";
		RuntimeVariable.play_status = 1;
		dragToDelete(grid, 1);
		assertEquals("请先暂停播放!", ShadowToast.getTextOfLatestToast());

		dragToDelete(grid, 0); // 新闻广播 can't be deleted
		assertEquals("该资讯无法删除!", ShadowToast.getTextOfLatestToast());
		// All three refusals leave the grid at its 11 items.
		assertEquals(11, grid.getAdapter().getCount());
	}
}
