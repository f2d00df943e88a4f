/*
 * Exercises the on-demand screens against the server set up by MediaSupport: episode lists with
 * paging, the gates that decide what picking an episode opens, channel and search web pages, a
 * business article with a buy button, and a special's episode list. openList builds the intent the
 * channel list screen reads. rows counts adapter rows so the waits can tell when a server reply
 * has filled a list. Login and MsmediaApplication.isSpecial are static, so each test sets what it
 * needs before building its activity.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.NovelListActivity_new;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.NovelListActivity;
import com.welmemex.msmedia.NovelListen3Activity;
import com.welmemex.msmedia.NovelListenActivity;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.NovelSpecialActivity;
import com.welmemex.msmedia.pulltorefresh.PullToRefreshView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** On-demand channel lists, opening an episode, web channel pages, articles and specials. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandTest extends MediaSupport {

	/** As ProgramMainActivity opens an on-demand channel. */
	private NovelListActivity_new openList(String cid, String name, int where) {
		// The icon address is built from base(), so it points at the same server as the list data.
		Intent i = new Intent(app, NovelListActivity_new.class).putExtra("channelID", cid)
				.putExtra("c_name", name).putExtra("icon", base() + "/files/lm.png").putExtra("wheretonovellist", where);
		return Robolectric.buildActivity(NovelListActivity_new.class, i).setup().get();
	}

	private static int rows(ListView lv) {
		// Returns 0 while the adapter is still null, so a wait can poll before the first reply has
		// set an adapter.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	@Test
	public void channelListShowsEpisodesAndLoadsMoreOnPullUp() {
		NovelListActivity_new list = openList("201", "长篇小说", 129);
		ListView lv = list.findViewById(R.id.novellist);
		waitFor(() -> rows(lv) == 4);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("晨曲 第二集", ((TextView) row.findViewById(R.id.novelnametxt)).getText().toString());
		assertEquals("2金币", ((TextView) row.findViewById(R.id.paystatetxt)).getText().toString());
		PullToRefreshView pull = list.findViewById(R.id.pulltorefresh);
		// Calls the footer handler directly, as a pull up at the end of the list would, to load
		// the next page. The count going from 4 to 5 shows one more episode arrived.
		list.onFooterRefresh(pull);
		waitFor(() -> rows(lv) == 5);
		// A pull down has nothing to refresh here: its bar goes away, and a pull up at the end still answers.
		drag(pull, 100, 300);
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		// Selecting the last row and letting the looper run puts the list at its end, so the next
		// upward drag counts as a pull up.
		lv.setSelection(4);
		playFor(Duration.ofMillis(100));
		drag(pull, 300, 100);
		// This toast says there is no more data, which shows the pull up was handled even though
		// the server had nothing left.
		assertEquals("没有更多数据", String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger drags over the pull view from one height to another and lets go. */
	private static void drag(PullToRefreshView pull, float fromY, float toY) {
		// All three events share one down time, with the move and up 50 ms apart. x stays at 100,
		// so only the vertical distance matters: fromY below toY is a downward pull, and the
		// reverse is an upward one.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void openingAnEpisodeFollowsItsGates() {
		NovelListActivity_new list = openList("201", "长篇小说", 129);
		ListView lv = list.findViewById(R.id.novellist);
		waitFor(() -> rows(lv) == 4);
		// A guest picking a priced episode is sent to log in first.
		shadowOf(lv).performItemClick(1);
		// getNextStartedActivity takes the next intent off the queue of started activities, so
		// each check here reads only the start caused by the click just before it.
		Intent login = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A logged-in user with no coins, consume type "1": the priced episode gets no stream and its screen closes.
		loggedInAs("1001");
		shadowOf(lv).performItemClick(1);
		// The listen screen is built from the recorded intent so its own start logic runs. The
		// purchase check after it confirms that s1002 was not bought for user 1001.
		NovelListenActivity screen = Robolectric.buildActivity(NovelListenActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(screen::isFinishing);
		assertFalse(server.content().bought("1001", "s1002"));
		// A free audio episode opens the listen screen.
		shadowOf(lv).performItemClick(0);
		Intent listen = shadowOf(list).getNextStartedActivity();
		assertEquals(NovelListenActivity.class.getName(), listen.getComponent().getClassName());
		assertEquals(1, listen.getIntExtra("playType", 0));
		// A web article opens the article screen with its page.
		NovelListActivity_new jokes = openList("203", "相声小品", 129);
		ListView lv2 = jokes.findViewById(R.id.novellist);
		waitFor(() -> rows(lv2) == 2);
		shadowOf(lv2).performItemClick(1);
		// A one-slot array lets the lambda store the intent it polls for, since a lambda can only
		// read effectively final locals.
		Intent[] article = new Intent[1];
		waitFor(() -> (article[0] = shadowOf(jokes).getNextStartedActivity()) != null);
		assertEquals(NovelListen3Activity.class.getName(), article[0].getComponent().getClassName());
		assertEquals(base() + "/files/intro/article.html", article[0].getStringExtra("html_url"));
	}

	@Test
	public void webChannelPagesLoadTheirAddresses() {
		Intent i = new Intent(app, NovelListActivity.class).putExtra("wheretonovellist", 129)
				.putExtra("channelID", "205").putExtra("c_name", "精彩活动");
		NovelListActivity page = Robolectric.buildActivity(NovelListActivity.class, i).setup().get();
		WebView web = page.findViewById(R.id.Business_information_list);
		// Only the address prefix is fixed by this test. The injs interface shows the page was
		// given a JavaScript bridge.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base() + "/business/list/205/"));
		assertTrue(shadowOf(web).getJavascriptInterface("injs") != null);

		Intent s = new Intent(app, NovelListActivity.class).putExtra("wheretonovellist", 130).putExtra("searchcon", "晨曲");
		NovelListActivity search = Robolectric.buildActivity(NovelListActivity.class, s).setup().get();
		WebView web2 = search.findViewById(R.id.Business_information_list);
		assertEquals(base() + "/search/9/?tag=%E6%99%A8%E6%9B%B2", shadowOf(web2).getLastLoadedUrl());
	}

	@Test
	public void businessArticleCanBeBought() {
		loggedInAs("1001");
		NovelListActivity_new list = openList("205", "精彩活动", 132);
		ListView lv = list.findViewById(R.id.novellist);
		waitFor(() -> rows(lv) == 1);
		shadowOf(lv).performItemClick(0);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
		NovelListen3Activity article = Robolectric.buildActivity(NovelListen3Activity.class, next[0]).setup().get();
		Button buy = article.findViewById(R.id.formcommitbtn);
		assertEquals(View.VISIBLE, article.findViewById(R.id.rlayCommitbtn).getVisibility());
		buy.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String first = ShadowToast.getTextOfLatestToast().toString();
		// Any non-empty toast text passes except 参与失败, so the test only requires that the purchase
		// was not refused.
		assertTrue(first, !first.isEmpty() && !"参与失败".equals(first));
	}

	@Test
	public void specialPageListsEpisodesAndOpensThePlayer() {
		MsmediaApplication.isSpecial = true; // as the channel grid sets it before opening a special
		Intent i = new Intent(app, NovelSpecialActivity.class).putExtra("channelID", "204")
				.putExtra("c_name", "经典专题").putExtra("icon", base() + "/files/lm.png").putExtra("playType", 1);
		NovelSpecialActivity special = Robolectric.buildActivity(NovelSpecialActivity.class, i).setup().get();
		ListView lv = special.findViewById(R.id.novelpart_list);
		waitFor(() -> rows(lv) == 2);
		assertEquals("专题 城市记忆", ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.novelitemtext)).getText().toString());
		// Tapping the intro header shows the intro panel and loads the special's intro page.
		// Tapping the list header switches back before a row is clicked.
		special.findViewById(R.id.novelintro_head_tx).performClick();
		assertEquals(View.VISIBLE, special.findViewById(R.id.novelintrollt).getVisibility());
		assertEquals(base() + "/files/intro/special.html",
				shadowOf((WebView) special.findViewById(R.id.novelintro_webview)).getLastLoadedUrl());
		special.findViewById(R.id.novellist_tx).performClick();
		shadowOf(lv).performItemClick(0);
		Intent play = shadowOf(special).getNextStartedActivity();
		assertEquals(NovelPlayActivity.class.getName(), play.getComponent().getClassName());
	}
}
