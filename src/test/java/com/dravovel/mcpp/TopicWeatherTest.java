/*
 * Robolectric tests that drive the app's search, topic subscription, weather, road map and sign-up
 * screens against a stub backend started before each test. Each test builds a screen, clicks or
 * types through the statically imported AccountSupport helpers, then uses next or nextController
 * to get the activity that the click started. Lists and toasts fill in asynchronously, so checks
 * wait with waitFor or waitForToast before asserting. The expected titles, counts, temperatures
 * and city codes are the stub backend's fixed data. topicsFromMenu reaches the subscriptions
 * screen the way a user does, and title and find locate list rows by their title.
 */
package com.dravovel.mcpp;

import static com.dravovel.mcpp.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.map.MapView;
import com.dravovel.mcpp.stub.BackendServer;
import com.solvitor.msmedia.MenuActivity;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.bean.MenuBean;
import com.welmemex.msmedia.GDMapActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.NovelListActivity;
import com.welmemex.msmedia.SearchActivity;
import com.welmemex.msmedia.SignUpActivity;
import com.welmemex.msmedia.SonTopicSubscriptionsAvtivity;
import com.welmemex.msmedia.TopicSubscriptionsActivity;
import com.welmemex.msmedia.WeatherActivity;
import com.welmemex.msmedia.WeatherSettingActivity;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.downloadversion.ConfigManager;
import com.welmemex.msmedia.util.KillAllActivity;
import com.welmemex.msmedia.util.WeatherPic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search, topic subscriptions, weather, map, sign-up. */
@RunWith(RobolectricTestRunner.class)
public class TopicWeatherTest {
	@Before
	public void setUp() {
		// Runs before every test, so each screen built below loads its data from the stub backend.
		startBackend();
	}

	/** Side menu → 主题订阅. */
	private static ActivityController<TopicSubscriptionsActivity> topicsFromMenu() {
		// Opens the side menu and clicks every entry whose MenuBean type is 3, the entry that
		// leads to the subscriptions screen.
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ListView menu = m.findViewById(R.id.lstMenu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MenuBean) menu.getItemAtPosition(i)).getType() == 3) menu.performItemClick(null, i, i);
		// Returns the controller rather than the activity, so callers can pause and resume the
		// screen to make it reload.
		return nextController(m, TopicSubscriptionsActivity.class);
	}

	private static String title(ListView l, int position) {
		// The cast assumes the list's adapter holds TopicSubscriptionsBean rows; any other item
		// type throws ClassCastException.
		return ((TopicSubscriptionsBean) l.getItemAtPosition(position)).getTitle();
	}

	/**
	 * Returns the first row with an exactly equal title, so duplicate titles resolve to the lowest
	 * index. A missing title fails the test with that title in the message.
	 */
	private static int find(ListView l, String title) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (title.equals(title(l, i))) return i;
		throw new AssertionError(title + " not listed");
	}

	@Test
	public void search() {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView rows = s.findViewById(R.id.search_list);
		// The stub returns two search rows; clicking position 1 opens the ranking list titled 排行榜.
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(null, 1, 1);
		TopicSubscriptionsActivity t = next(s, TopicSubscriptionsActivity.class);
		assertEquals("排行榜", ((TextView) t.findViewById(R.id.topic_name)).getText().toString());
		ListView pd = t.findViewById(R.id.pdlistview);
		waitFor(() -> pd.getAdapter().getCount() == 3);
		assertEquals("新闻广播", title(pd, 0)); // most supported first
		// An empty query only raises a toast and starts no new screen, so the test can type into
		// the same activity afterwards.
		click(s, R.id.searchconfirm_btn);
		waitForToast("请输入搜索内容！");
		type(s, R.id.search_et, "相声");
		click(s, R.id.searchconfirm_btn);
		NovelListActivity n = next(s, NovelListActivity.class);
		// The search text reaches the novel list as the tag query parameter of the URL its WebView
		// loads.
		String url = waitFor(() -> shadowOf((WebView) n.findViewById(R.id.Business_information_list)).getLastLoadedUrl());
		assertEquals("相声", Uri.parse(url).getQueryParameter("tag"));
	}

	@Test
	public void topicSubscriptionsBothTabs() {
		TopicSubscriptionsActivity t = topicsFromMenu().get();
		assertEquals("订    阅", ((TextView) t.findViewById(R.id.topic_name)).getText().toString());
		ListView pd = t.findViewById(R.id.pdlistview), lm = t.findViewById(R.id.lmlistview);
		waitFor(() -> pd.getAdapter().getCount() == 3);
		find(pd, "交通广播");
		// Clicking the right tab title fills the second list and hides the first list's container.
		click(t, R.id.itemRight_title);
		waitFor(() -> lm.getAdapter().getCount() > 0);
		assertEquals(View.GONE, t.findViewById(R.id.pdlistviewrtl).getVisibility());
		find(lm, "交通信息");
		find(lm, "节目分类");
	}

	@Test
	public void subTopics() {
		TopicSubscriptionsActivity t = topicsFromMenu().get();
		ListView lm = t.findViewById(R.id.lmlistview);
		waitFor(() -> ((ListView) t.findViewById(R.id.pdlistview)).getAdapter().getCount() > 0);
		click(t, R.id.itemRight_title);
		waitFor(() -> lm.getAdapter().getCount() > 0);
		int i = find(lm, "节目分类");
		lm.performItemClick(null, i, i);
		SonTopicSubscriptionsAvtivity son = next(t, SonTopicSubscriptionsAvtivity.class);
		assertEquals("节目分类", ((TextView) son.findViewById(R.id.topic_name)).getText().toString());
		ListView children = son.findViewById(R.id.tb_list);
		waitFor(() -> children.getAdapter().getCount() == 2);
		find(children, "长篇小说");
		find(children, "相声小品");
	}

	@Test
	public void subscribeAndUnsubscribe() {
		// Creates an account and returns its phone number, but leaves the user logged out for the
		// first click below.
		String phone = register("abc123");
		ActivityController<TopicSubscriptionsActivity> tc = topicsFromMenu();
		TopicSubscriptionsActivity t = tc.get();
		ListView pd = t.findViewById(R.id.pdlistview);
		waitFor(() -> pd.getAdapter().getCount() == 3);
		// getView with a null convertView builds a fresh row, whose ImageView carries the
		// subscribe click handler.
		ImageView add = pd.getAdapter().getView(find(pd, "交通广播"), null, pd).findViewById(R.id.ts_rname);
		add.performClick(); // logged out: the login screen first
		waitForToast("请登录...");
		LoginActivity l = next(t, LoginActivity.class);
		type(l, R.id.login_phone_number, phone);
		type(l, R.id.login_password, "abc123");
		click(l, R.id.login_lgbt);
		waitForToast("登录成功！");
		// Pausing and resuming makes the screen reload its list now that the user is logged in.
		tc.pause().resume();
		waitFor(() -> pd.getAdapter().getCount() == 3 && !t.isFinishing());
		String uid = MsmediaApplication.uid;
		int row = find(pd, "交通广播");
		// The row is built again because the earlier view reflects the logged-out state.
		add = pd.getAdapter().getView(row, null, pd).findViewById(R.id.ts_rname);
		// A tag of "1" marks a topic that is not subscribed; a successful subscribe switches it to
		// "2".
		assertEquals("1", add.getTag());
		add.performClick();
		// Copied into a variable that is not reassigned so the lambda below can capture it.
		ImageView icon = add;
		waitFor(() -> "2".equals(icon.getTag()));
		assertEquals(R.drawable.search_add_sucess, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The stub records the subscription for the logged-in uid under topic id "103".
		assertTrue(BackendServer.start().subscriptions().has(uid, "103"));
		icon.performClick();
		waitForToast("取消订阅成功");
		assertEquals("1", icon.getTag());
		assertTrue(!BackendServer.start().subscriptions().has(uid, "103"));
	}

	@Test
	public void weatherDisplay() {
		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		TextView city = w.findViewById(R.id.citynametxt);
		// With no city chosen, the screen shows 北京 once the stub's forecast arrives.
		waitFor(() -> "北京".equals(city.getText().toString()));
		assertEquals("3℃~-6℃", ((TextView) w.findViewById(R.id.temprature1)).getText().toString());
		assertEquals("晴  北风3-4级", ((TextView) w.findViewById(R.id.describe1)).getText().toString());
		assertTrue(((TextView) w.findViewById(R.id.next2txt)).getText().toString().startsWith("2℃~-7℃  星期"));
		// Heavy snow, sleet and showers get their own icons, not light snow's or light rain's.
		WeatherPic pics = new WeatherPic();
		// The first element of the returned array is the icon resource being checked.
		assertEquals(R.drawable.weather_small5, pics.getWeatherPic("暴雪")[0]);
		assertEquals(R.drawable.weather_small6, pics.getWeatherPic("雨夹雪")[0]);
		assertEquals(R.drawable.weather_small11, pics.getWeatherPic("阵雨")[0]);
		assertEquals(R.drawable.weather_small4, pics.getWeatherPic("小雪")[0]);
	}

	@Test
	public void weatherCitySetting() {
		ActivityController<WeatherActivity> wc = Robolectric.buildActivity(WeatherActivity.class).setup();
		click(wc.get(), R.id.weather_setting);
		WeatherSettingActivity s = next(wc.get(), WeatherSettingActivity.class);
		click(s, R.id.province);
		ListView provinces = s.findViewById(R.id.province_listView);
		assertEquals(View.VISIBLE, provinces.getVisibility());
		provinces.performItemClick(null, 20, 20); // 浙江
		// Choosing a province fills the city field with that province's first city.
		assertEquals("杭州", ((TextView) s.findViewById(R.id.city)).getText().toString());
		click(s, R.id.city_change);
		assertEquals("杭州", ((TextView) s.findViewById(R.id.locationCity)).getText().toString());
		// Confirming saves the chosen city's code through ConfigManager, which WeatherActivity
		// reads when it resumes.
		assertEquals("101210101", new ConfigManager(s).getCityNumber());
		wc.pause().resume(); // back on the weather page
		waitFor(() -> "杭州".equals(((TextView) wc.get().findViewById(R.id.citynametxt)).getText().toString()));
		assertEquals("11℃~5℃", ((TextView) wc.get().findViewById(R.id.temprature1)).getText().toString());
	}

	@Test
	public void weatherFailureIsReported() {
		WeatherSettingActivity s = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
		((ListView) s.findViewById(R.id.province_listView)).performItemClick(null, 4, 4); // 黑龙江: no forecast there
		click(s, R.id.city_change);
		// The city code is saved even though fetching its forecast fails; the failure only shows
		// as a toast.
		assertEquals("101050101", new ConfigManager(s).getCityNumber());
		waitForToast("获取天气信息失败，请您检查网络");
	}

	@Test
	public void roadConditionMap() {
		GDMapActivity m = Robolectric.buildActivity(GDMapActivity.class).setup().get();
		// The layout inflates the map library's MapView, so the map screen builds without error.
		assertTrue(m.findViewById(R.id.mapView) instanceof MapView);
	}

	@Test
	public void signUpPage() {
		String page = MsmediaApplication.URL + "/files/intro/activity.html";
		KillAllActivity.allActivity.clear(); // started alone, as the manifest starts it
		SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, new Intent().putExtra("URL", page)).setup().get();
		assertEquals("我要报名", ((TextView) s.findViewById(R.id.topnametxt)).getText().toString());
		// The 我要报名 page hides its own sign-up button and shows the page URL passed in the intent.
		assertEquals(View.GONE, s.findViewById(R.id.sign_up).getVisibility());
		assertEquals(page, shadowOf((WebView) s.findViewById(R.id.Business_information_list)).getLastLoadedUrl());
		s.findViewById(R.id.pp_buckmain).performClick(); // 返回主页
		// The return button finishes this activity, which was started with no other activity
		// registered.
		assertTrue(s.isFinishing());
	}
}
