/*
 * Shows two switchable lists of subscribable channels, a "pd" list and an "lm" list, each with its
 * own bean list, adapter and server URL. onCreate reads the program name and a ranking flag, and
 * initView picks both URLs from that flag. listChange then shows one list and, if its bean list is
 * empty, starts ListAsnycTask, which sends the token and apiSecretKey through HttpPostClient and
 * hands the JSON to parseJson on the UI thread. The click handlers and the tasks share listIndex,
 * index, the refresh counters, the success flags and listIndexChange. onResume reloads the order
 * list and the shown list when MsmediaApplication.getChannal is set.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.TopicSubscriptionsAdapter;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 专题订阅页面
 * 
 */
public class TopicSubscriptionsActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Log tag used by every Log call here, including the static getHttpBitmap.
	 */
	protected static final String TAG = "TopicSubscriptionsActivity";
	MsmediaApplication app;
	private ListView pdlistview;// pdlistview
	private ListView lmlistview;// lmlistview
	private ImageView backimg;// 返回
	private TextView topic_name;// 标题
	private TextView itemLeft_title;
	private TextView itemRight_title;
	private EditText search_et;
	private Button searchconfirm_btn;
	private LinearLayout optionorderll;
	private RelativeLayout search_Rlt;
	/**
	 * Both lists are passed by reference to their adapters in listChange, so parseJson clears and
	 * refills them in place and notifyDataSetChanged then redraws.
	 */
	List<TopicSubscriptionsBean> pdlist = new ArrayList<TopicSubscriptionsBean>();
	List<TopicSubscriptionsBean> lmlist = new ArrayList<TopicSubscriptionsBean>();
	private TopicSubscriptionsAdapter pdtsadapter;
	private TopicSubscriptionsAdapter lmtsadapter;
	private String url_API;
	private String c_icon;
	private RelativeLayout pdlistviewrtl;
	private RelativeLayout lmlistviewrtl;
	/**
	 * Selected tab: 0 for pd, 1 for lm. ListAsnycTask returns the value it reads here as its
	 * result, so this decides which list the downloaded JSON is parsed into.
	 */
	private int listIndex = 0;
	private String pdURL;
	private String lmURL;
	private String programName;// 传递过来的节目名称
	/**
	 * 0 selects the normal list URLs and 1 the ranking URLs; any other value leaves pdURL and
	 * lmURL null.
	 */
	private int orderNum;// 是否是排行传递过来的标志位
	/**
	 * Counts finished loads of each list. parseJson refills a non-empty list only while its
	 * counter is still 0.
	 */
	private int pdListRefleshTimes = 0;
	private int lmListRefleshTimes = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * Set false when the response is null or the JSON fails to parse, and true after a full parse;
	 * onPostExecute shows a failure toast when it is false.
	 */
	boolean getPDList = true;
	boolean getLMList = true;
	/**
	 * Cleared in doInBackground and set again in onPostExecute, so tab clicks are ignored while a
	 * list is loading.
	 */
	private boolean listIndexChange = true;// 可以重新刷新数据
	private String searchURL = MsmediaApplication.URL + "/search/9/0";
	/**
	 * Last list passed to listChange; onResume reloads this one.
	 */
	private int index = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_subscriptions);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);

		Intent intent = getIntent();
		programName = intent.getStringExtra("programName");
		orderNum = intent.getIntExtra("orderNum", 0);
		Bundle bundle = getIntent().getExtras();
		// When "programName" is missing or empty, the title falls back to the "name" extra.
		if ("".equals(programName) || programName == null) {
			programName = bundle.getString("name");
		}
		initView();
		// 点击事件
		itemLeft_title.setOnClickListener(this);
		itemRight_title.setOnClickListener(this);
		backimg.setOnClickListener(this);
		searchconfirm_btn.setOnClickListener(this);
		// Opens the sub-list screen for entries whose type is not "lm", passing the channel id as
		// "sonlist_url". The size check ignores taps while the list is empty.
		lmlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (lmlist.size() > 0) {
					String typeStr = lmlist.get(position).getType();
					String channal_id = lmlist.get(position).getId();
					String channal_name = lmlist.get(position).getTitle();

					if (!"lm".equals(typeStr)) {
						Intent intent = new Intent(
								TopicSubscriptionsActivity.this,
								SonTopicSubscriptionsAvtivity.class);
						intent.putExtra("sonlist_url", channal_id);
						intent.putExtra("sonlist_name", channal_name);
						startActivity(intent);
					}
				}
			}
		});

		// Relaxes the thread policy for this thread so network calls made on it are not rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);// 允许在主线程访问网络
		// The government version starts on the lm tab, and listIndex is set to 1 so it matches the
		// tab shown; otherwise listIndex keeps its default 0.
		if (MsmediaApplication.isZfVersion()) {
			listIndex = 1;
			listChange(1); // 如果是政府版，默认去显示栏目列表
		} else {
			listChange(0);
		}
	}

	/**
	 * Runs once per set flag, because getChannal is cleared here. Both lists are emptied so that
	 * listChange(index) sees size 0 and fetches the shown list again.
	 */
	@Override
	protected void onResume() {// 回到主界面 如果栏目的个数发生变化
		super.onResume();
		if (MsmediaApplication.getChannal) {
			String url = MsmediaApplication.URL + "/channel/order/list";
			ListExistChannalTask task = new ListExistChannalTask();
			task.execute(new String[] { url });
			MsmediaApplication.getChannal = false;
			pdlist.clear();
			lmlist.clear();
			listChange(index);
		}
	}

	private void initView() {
		pdlistview = (ListView) findViewById(R.id.pdlistview);
		lmlistview = (ListView) findViewById(R.id.lmlistview);
		backimg = (ImageView) findViewById(R.id.backimg);
		itemLeft_title = (TextView) findViewById(R.id.itemLeft_title);
		itemRight_title = (TextView) findViewById(R.id.itemRight_title);
		optionorderll = (LinearLayout) findViewById(R.id.optionorderll);
		pdlistviewrtl = (RelativeLayout) findViewById(R.id.pdlistviewrtl);
		lmlistviewrtl = (RelativeLayout) findViewById(R.id.lmlistviewrtl);
		// In the government version the pd list is hidden and the tab bar is taken out of
		// linear_top, leaving only the lm list.
		if (MsmediaApplication.isZfVersion()) {
			pdlistview.setVisibility(View.INVISIBLE);
			pdlistviewrtl.setVisibility(View.INVISIBLE);
			optionorderll.setVisibility(View.INVISIBLE);
			LinearLayout linearTop = (LinearLayout) findViewById(R.id.linear_top);
			linearTop.removeView(optionorderll);
		}

		search_et = (EditText) findViewById(R.id.search_et);
		searchconfirm_btn = (Button) findViewById(R.id.searchconfirm_btn);
		search_Rlt = (RelativeLayout) findViewById(R.id.search_Rlt);

		topic_name = (TextView) findViewById(R.id.topic_name);
		topic_name.setText(programName);

		// 排行榜
		if (orderNum == 0) {
			pdURL = MsmediaApplication.URL + "/channel/pd/list";
			lmURL = MsmediaApplication.URL + "/channel/list";
		} else if (orderNum == 1) {

			pdURL = MsmediaApplication.URL + "/channel/rank/pd";
			lmURL = MsmediaApplication.URL + "/channel/rank/lm";
		}

	}

	/**
	 * 解析json数据
	 * 
	 * @param listindex
	 * @param jsonDate
	 */
	private void parseJson(int listindex, String jsonDate) {
		// Parses only into a list that is empty or has not finished a load yet. For example, with
		// 5 pd items and pdListRefleshTimes at 1 it returns at once and keeps the old data.
		// onPostExecute raises the counter after this call, so the first load always gets through.
		switch (listindex) {
		case 0:
			if (pdlist == null || pdlist.size() == 0
					|| pdListRefleshTimes == 0) {
				pdlist.clear();
			} else {
				return;
			}
			break;
		case 1:
			if (lmlist == null || lmlist.size() == 0
					|| lmListRefleshTimes == 0) {
				lmlist.clear();
			} else {
				return;
			}
			break;
		}

		try {
			// =======================解析list列表=======================
			JSONObject jsonObject = new JSONObject(jsonDate);
			// Expects a root object with a "con" array. Each element needs c_name, c_icon,
			// channelID, type, order and delete, plus lm_type for list 1. A missing key throws and
			// ends the loop; items already added stay in the list and the success flag is set
			// false.
			JSONArray jsonArray = jsonObject.getJSONArray("con");

			Log.i(TAG, "    jsonArray =" + jsonArray.toString());

			for (int i = 0; i < jsonArray.length(); i++) {

				jsonObject = (JSONObject) jsonArray.opt(i);
				TopicSubscriptionsBean tslist = new TopicSubscriptionsBean();

				String title = jsonObject.getString("c_name");
				tslist.setTitle(title);
				// The field is overwritten on each item, so after the loop it holds the last
				// item's icon.
				c_icon = jsonObject.getString("c_icon");
				// Every item gets the same local drawable, while the remote icon address is kept
				// separately in imageUrl.
				tslist.setTsImage(R.drawable.search_add);
				tslist.setId(jsonObject.getString("channelID"));
				tslist.setImageUrl(c_icon);
				tslist.setType(jsonObject.getString("type"));
				// Subscribed and deletable are true only when "order" or "delete" is the string
				// "1".
				tslist.setSubscribeFlag(CollectionUtil.stringsEquals("1",
						jsonObject.getString("order")));

				String isDelete = jsonObject.getString("delete");
				tslist.setDeleteAble(CollectionUtil.stringsEquals("1", isDelete));

				switch (listindex) {
				case 0:

					pdlist.add(tslist);

					break;
				case 1:

					String lm_type = jsonObject.getString("lm_type");
					tslist.setLm_Type(lm_type);
					lmlist.add(tslist);

					break;

				}

			}
			if (listindex == 0) {
				getPDList = true;
			}
			if (listindex == 1) {
				getLMList = true;
			}

		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
			if (listindex == 0) {
				getPDList = false;
			}
			if (listindex == 1) {
				getLMList = false;
			}

		}
	}

	/**
	 * 通过http协议获取图片资源的方法
	 * 
	 * @param urlString
	 *            图片的网络地址
	 * @return 出现异常则返回空，否则返回Bitmap
	 */
	public static Bitmap getHttpBitmap(String urlString) {
		// Waits at most 6 seconds to connect and decodes only a 200 response. Any exception is
		// logged and null is returned. The stream is closed in finally whether decoding worked or
		// not.
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(6000);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			if (connection.getResponseCode() == 200) {
				is = connection.getInputStream();
			}
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			}
		}
		return bitmap;
	}

	/**
	 * Posts the pairs as a UTF-8 form with a new DefaultHttpClient. It returns the body for a 200
	 * response, and null for any other status or a logged exception.
	 */
	public String getJsonData(String URL, List<NameValuePair> paramas) {
		HttpPost httpPost = new HttpPost(URL);
		String jsondata = null;
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(paramas, "UTF-8");
			httpPost.setEntity(httpEntity);
			HttpResponse httpresponse = new DefaultHttpClient()
					.execute(httpPost);
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpentity2 = httpresponse.getEntity();
				jsondata = EntityUtils.toString(httpentity2);
			}
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, "exception", e1);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "exception", e);
		} catch (IOException e) {
			Log.e(TAG, "exception", e);
		}
		return jsondata;
	}

	/**
	 * 切换listview
	 * 
	 * @param listindex
	 */

	private void listChange(int listindex) {

		// Records the list for onResume but leaves listIndex alone, so callers must set listIndex
		// themselves. A new adapter is built on each switch, but the fetch runs only when the list
		// is empty, so switching back reuses data that is already loaded.
		index = listindex;
		switch (listindex) {
		case 0:

			pdlistviewrtl.setVisibility(View.VISIBLE);
			lmlistviewrtl.setVisibility(View.GONE);
			itemLeft_title.setBackgroundResource(R.drawable.img_channel_pressed);
			itemRight_title.setBackgroundResource(R.drawable.img_column);
			pdtsadapter = new TopicSubscriptionsAdapter(this, pdlist, this, 0,
					pdlistview, app.dsHolder, "pd");
			pdlistview.setAdapter(pdtsadapter);
			if (pdlist.size() == 0) {
				ListAsnycTask pdTask = new ListAsnycTask();
				// "normal" makes the task add the token pair to the request.
				pdTask.execute(new String[] { pdURL, "normal" });
			}
			break;

		case 1:

			pdlistviewrtl.setVisibility(View.GONE);
			lmlistviewrtl.setVisibility(View.VISIBLE);
			itemLeft_title.setBackgroundResource(R.drawable.img_channel);
			itemRight_title.setBackgroundResource(R.drawable.img_column_pressed);
			lmtsadapter = new TopicSubscriptionsAdapter(this, lmlist, this, 1,
					lmlistview, app.dsHolder, "lm");
			lmlistview.setAdapter(lmtsadapter);
			if (lmlist.size() == 0) {
				ListAsnycTask lmTask = new ListAsnycTask();
				lmTask.execute(new String[] { lmURL, "normal" });
			}
			break;

		}

	}

	/**
	 * view点击事件
	 * 
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 点击搜索框查询小说列表
		case R.id.searchconfirm_btn:
			// Non-empty search text is passed to NovelListActivity under "searchcon", with 130
			// under "wheretonovellist". Empty text only shows a prompt.
			String contents = search_et.getText().toString();
			if (CollectionUtil.isNotEmptyString(contents)) {
				Bundle bundle = new Bundle();
				bundle.putInt("wheretonovellist", 130);
				bundle.putString("searchcon", contents);
				Intent intent = new Intent(TopicSubscriptionsActivity.this,
						NovelListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				RomoteFileLoader.showMsg(TopicSubscriptionsActivity.this,
						"请您输入搜索内容！");
			}

			break;

		case R.id.backimg:
			finish();
			break;
		case R.id.itemLeft_title:
			// Ignored while a load runs or when the tab is already selected; otherwise the tab
			// switches and loads if needed.
			if (listIndexChange) {
				if (listIndex == 0) {
				} else {
					listIndex = 0;
					listChange(0);
				}
			}

			break;
		case R.id.itemRight_title:
			if (listIndexChange) {
				if (listIndex == 1) {

				} else {
					listIndex = 1;
					listChange(1);
				}
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back sets result code 800 before finishing. Returning false leaves other keys to their
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK/* 点击的是back */)) {
			setResult(800);
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed first so its window is not left attached to a finished activity.
		dismissProgressDialog();
		super.onDestroy();

		// Removes the entry that onCreate added to the application's activity list.
		if (app != null) {
			app.activities.remove(this);
		}
	}

	/**
	 * onPreExecute shows the loading dialog, and doInBackground fetches. onPostExecute parses into
	 * the list named by the result, raises that counter, shows a toast on failure, redraws the
	 * adapter of the current tab, re-enables tab clicks and closes the dialog.
	 */
	class ListAsnycTask extends AsyncTask<String, Integer, Integer> {
		String type = "normal";
		String json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On a null response parsing is skipped; doInBackground has already set the failure
			// flag.
			if (json != null) {
				parseJson(result, json);
			}
			// The counter rises even after a failure. Because a failed load leaves the list empty,
			// parseJson still accepts the next attempt.
			switch (result) {
			case 0:
				pdListRefleshTimes = pdListRefleshTimes + 1;
				if (!getPDList) {
					Toast.makeText(TopicSubscriptionsActivity.this, "获取列表失败",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 1:
				if (!getLMList) {
					Toast.makeText(TopicSubscriptionsActivity.this, "获取列表失败",
							Toast.LENGTH_SHORT).show();
				}
				lmListRefleshTimes = lmListRefleshTimes + 1;
				break;
			}
			// Redraws the adapter of the tab selected now, which can differ from the list just
			// filled.
			switch (listIndex) {
			case 0:
				pdtsadapter.notifyDataSetChanged();
				break;
			case 1:
				lmtsadapter.notifyDataSetChanged();
				break;
			}

			listIndexChange = true;
			dismissProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... strURL) {
			type = strURL[1];
			// Tab clicks are blocked from here until onPostExecute runs.
			listIndexChange = false;
			BasicNameValuePair bp = null;
			// Any type other than "normal" sends a null token pair.
			if ("normal".equals(type)) {
				bp = new BasicNameValuePair("token",
						MsmediaApplication.getToken());
			}

			BasicNameValuePair bp1 = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			String jsondata = new HttpPostClient().post(strURL[0], bp, bp1);
			if (jsondata == null) {
				if (listIndex == 0) {
					getPDList = false;
				}
				if (listIndex == 1) {
					getLMList = false;
				}
			} else {
				Log.i(TAG, "jsonDate = " + jsondata);
				json = jsondata;
			}
			// Returns listIndex as read at this point, not the list the task was started for.
			return listIndex;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Fetches the subscription order list. doInBackground returns 0 when
	 * RuntimeVariable.connectionStates is non-zero or the response is null; otherwise it returns
	 * what JsonParser.parseJsondata gives for the JSON with the argument 8.
	 */
	class ListExistChannalTask extends AsyncTask<String, Void, Integer> {
		int orderlistResult = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 0 shows a network failure message, and 1 redraws the current tab's adapter. Other
			// values do nothing.
			if (result == 0) {
				RomoteFileLoader.showMsg(TopicSubscriptionsActivity.this,
						"获取网络资源失败");

			} else if (result == 1) {
				if (listIndex == 0) {
					pdtsadapter.notifyDataSetChanged();
				}
				if (listIndex == 1) {
					lmtsadapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		protected Integer doInBackground(String... strURL) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair bp = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			BasicNameValuePair apiKey = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			params.add(bp);
			String jsondata = new HttpPostClient().post(strURL[0], bp, apiKey);
			if (RuntimeVariable.connectionStates != 0) {
				Log.i("mainpic", "connectState:"
						+ RuntimeVariable.connectionStates);
				orderlistResult = 0;
			} else {
				if (jsondata != null) {
					Log.i("json-main", jsondata);
					orderlistResult = new JsonParser().parseJsondata(jsondata,
							8);
				}
			}
			return orderlistResult;
		}

	}

	/**
	 * Closes any earlier dialog first so that only one is shown. It is indeterminate and can be
	 * cancelled with back, but not by touching outside.
	 */
	private void showProgressDialog() {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading), true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Safe to call before any dialog was shown, as in onDestroy, thanks to the null check.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
