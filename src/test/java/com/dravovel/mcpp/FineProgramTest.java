/*
 * Checks the MgFineProgramActivity page in its several types, 16 recommended, 17 stars, 14
 * category and -2 sub-channel, reached either from a tile of the main grid or from a hand-built
 * intent, plus the channel search and singer sign-up screens it leads to. Each test waits for rows
 * from the stub server, taps a row by its text and checks the intent that tap started, in most
 * cases NovelSpecialActivity with a channel ID and the on-demand play type. Effects on the server
 * side, such as a new sign-up application, are read back from the stub server.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.ChannelSearchResultActivity;
import com.solvitor.msmedia.MgFineProgramActivity;
import com.solvitor.msmedia.ProgramMainActivity;
import com.solvitor.msmedia.SingerSignUpActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.NovelSpecialActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The fine-program and sub-channel lists, channel search, singer sign-up. */
@RunWith(RobolectricTestRunner.class)
public class FineProgramTest extends ChannelSupport {

	/**
	 * Opens the main page, taps the grid tile with this text and builds the fine-program page from
	 * the intent that tap started, so the page gets exactly the extras the grid gives it.
	 */
	private MgFineProgramActivity fromGrid(String tile) {
		ProgramMainActivity main = Robolectric.buildActivity(ProgramMainActivity.class).setup().get();
		tapRow((GridView) main.findViewById(R.id.dragvMainPage), tile);
		return Robolectric.buildActivity(MgFineProgramActivity.class, nextActivity(MgFineProgramActivity.class))
				.setup().get();
	}

	/**
	 * Waits until the list has exactly count rows and its last row shows non-blank text, so the
	 * rows are filled and not only counted; count must be at least 1, since row count - 1 is read.
	 */
	private static ListView loaded(MgFineProgramActivity page, int count) {
		ListView list = page.findViewById(R.id.fineProgramlist);
		waitFor(() -> list.getAdapter().getCount() == count && rowText(list, count - 1).trim().length() > 0);
		return list;
	}

	@Test
	public void recommendedListIsSortedBySupportsAndLeadsToSignUp() {
		MgFineProgramActivity page = fromGrid("精品推荐"); // type 16
		ListView list = loaded(page, 2);
		assertTrue(rowText(list, 0).contains("主播小王")); // 20 supports before 6
		assertTrue(rowText(list, 1).contains("经典专题"));
		WebView intro = page.findViewById(R.id.wvIntro);
		// The intro WebView loads fd.html from the server's intro files.
		waitFor(() -> (server.base() + "/files/intro/fd.html").equals(shadowOf(intro).getLastLoadedUrl()));
		tapRow(list, "经典专题");
		Intent special = nextActivity(NovelSpecialActivity.class);
		// The special page gets the tapped row's channel, 204, and the on-demand play type.
		assertEquals("204", special.getStringExtra("channelID"));
		assertEquals(RuntimeVariable.CurrentPlayType.ON_DEMAND.getType(), special.getIntExtra("playType", 0));

		page.findViewById(R.id.imgSignup).performClick();
		SingerSignUpActivity signUp = Robolectric
				.buildActivity(SingerSignUpActivity.class, nextActivity(SingerSignUpActivity.class)).setup().get();
		// Each step holds the toast expected while one field is still empty, that field's view id
		// as text, and the value then typed into it; the fields are filled in the order name, age,
		// region, phone, so each submit fails on the next empty one.
		String[][] steps = { { "用户名不能为空", "" + R.id.edtName, "小明" }, { "年龄不能为空", "" + R.id.edtAge, "20" },
				{ "地区不能为空", "" + R.id.edtRegion, "长沙" }, { "手机号码不能为空", "" + R.id.edtPhoneNum, "13900000001" } };
		for (String[] step : steps) {
			signUp.findViewById(R.id.btnSubmit).performClick();
			// Submit must name the first field that is still empty.
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
			((EditText) signUp.findViewById(Integer.parseInt(step[1]))).setText(step[2]);
		}
		// Counts the applications first, so the new one is found at index before.
		int before = server.live().applications().size();
		signUp.findViewById(R.id.btnSubmit).performClick();
		waitForToast("报名成功");
		// A successful sign-up closes the screen.
		assertTrue(signUp.isFinishing());
		List<Map<String, String>> apps = server.live().applications();
		assertEquals(before + 1, apps.size());
		assertEquals("13900000001", apps.get(before).get("telephone"));
		assertEquals("301", apps.get(before).get("activeid")); // the page's channel
	}

	@Test
	public void starPagesSwitchBetweenTheDjGridAndTheBill() {
		MgFineProgramActivity page = fromGrid("明星主播"); // type 17, from the grid: the DJ grid first
		GridView djs = page.findViewById(R.id.grdStarsDJ);
		// The DJ grid is visible without any tap.
		assertEquals(View.VISIBLE, djs.getVisibility());
		waitFor(() -> djs.getAdapter().getCount() == 2);
		assertTrue(rowText(djs, 0).contains("主播小王"));
		// The bill button hides the grid and shows the list, whose first row contains 20.
		page.findViewById(R.id.imgStarsBill).performClick();
		assertEquals(View.GONE, djs.getVisibility());
		ListView bill = loaded(page, 2);
		assertEquals(View.VISIBLE, bill.getVisibility());
		assertTrue(rowText(bill, 0).contains("20"));
		tapRow(bill, "主播小李");
		// Tapping a bill row opens that DJ's special page, channel 402.
		assertEquals("402", nextActivity(NovelSpecialActivity.class).getStringExtra("channelID"));
	}

	@Test
	public void categoryListSearchesAndOpensColumns() {
		// an "fd" tile of lm_type 14 as the grid opens it (节目分类, not subscribed by default)
		Intent open = new Intent(app, MgFineProgramActivity.class).putExtra("channelID", "304")
				.putExtra("c_name", "节目分类").putExtra("icon", "").putExtra("type", 14).putExtra("mark", "main_MgFi_no");
		MgFineProgramActivity page = Robolectric.buildActivity(MgFineProgramActivity.class, open).setup().get();
		// Type 14 shows the search bar.
		assertEquals(View.VISIBLE, page.findViewById(R.id.rlaySearch).getVisibility());
		ListView list = loaded(page, 2);
		tapRow(list, "相声小品"); // an "lm" column opens its special page
		assertEquals("203", nextActivity(NovelSpecialActivity.class).getStringExtra("channelID"));

		((EditText) page.findViewById(R.id.edtSearch)).setText("小说");
		// The search opens the result screen, titled with the query in quotes.
		page.findViewById(R.id.imgPerformSearch).performClick();
		ChannelSearchResultActivity result = Robolectric
				.buildActivity(ChannelSearchResultActivity.class, nextActivity(ChannelSearchResultActivity.class))
				.setup().get();
		assertEquals("\"小说\"的搜索结果", ((TextView) result.findViewById(R.id.txtTopic)).getText().toString());
		ListView found = result.findViewById(R.id.lstSearchResult);
		// A search hit opens its channel's special page on demand, just as a column row does.
		tapRow(found, "长篇小说");
		Intent special = nextActivity(NovelSpecialActivity.class);
		assertEquals("201", special.getStringExtra("channelID"));
		assertEquals(RuntimeVariable.CurrentPlayType.ON_DEMAND.getType(), special.getIntExtra("playType", 0));
	}

	@Test
	public void subChannelListOpensOnDemand() {
		// type -2, as the category list opens a column that is not "lm"
		Intent open = new Intent(app, MgFineProgramActivity.class).putExtra("channelID", "302")
				.putExtra("c_name", "精彩直播").putExtra("type", -2);
		MgFineProgramActivity page = Robolectric.buildActivity(MgFineProgramActivity.class, open).setup().get();
		ListView list = loaded(page, 2);
		// A sub-channel row opens its channel on demand: 音乐广播 goes to channel 102.
		tapRow(list, "音乐广播");
		Intent special = nextActivity(NovelSpecialActivity.class);
		assertEquals("102", special.getStringExtra("channelID"));
		assertEquals(RuntimeVariable.CurrentPlayType.ON_DEMAND.getType(), special.getIntExtra("playType", 0));
	}
}
