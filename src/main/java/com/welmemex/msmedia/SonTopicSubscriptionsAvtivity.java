/*
 * Shows the child channels of one parent channel, taking its id from "sonlist_url" and its title
 * from "sonlist_name". SubscribeAsyncTask posts the token and apiSecretKey to the child-list
 * address, and parseJson turns the "con" array of the reply into beans in the list that the
 * adapter displays. Tapping an entry whose type is not "lm" opens another instance of this screen
 * for that child, so deeper levels stack up one activity each. When MsmediaApplication.getChannal
 * is set, onResume reloads both the subscription order list and the child list.
 */
package com.welmemex.msmedia;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.TopicSubscriptionsAdapter;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 用于父专题的二级列表
public class SonTopicSubscriptionsAvtivity extends Activity {
	private final String TAG = this.getClass().getSimpleName();
	MsmediaApplication app;
	private ListView tsublst;
	List<TopicSubscriptionsBean> list = new ArrayList<TopicSubscriptionsBean>();
	private TopicSubscriptionsAdapter tsadapter;
	private String url_API;
	private String c_icon;
	private ImageView backimg;
	private TextView topic_name;
	private RelativeLayout searchrtl;
	private RelativeLayout search_Rlt;
	private ProgressBar topic_progress;
	String strURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.son_topic_subscriptions);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);

		tsublst = (ListView) findViewById(R.id.tb_list);
		backimg = (ImageView) findViewById(R.id.backimg);
		topic_name = (TextView) findViewById(R.id.topic_name);
		search_Rlt = (RelativeLayout) findViewById(R.id.search_Rlt);
		searchrtl = (RelativeLayout) findViewById(R.id.searchrtl);
		searchrtl.setVisibility(View.GONE);
		topic_progress = (ProgressBar) findViewById(R.id.topic_progress);
		// Stays empty when the Intent has no extras; an empty id then skips building the address,
		// adapter, listeners and first request.
		String sonUrl = "";
		if (getIntent().getExtras() != null) {
			sonUrl = getIntent().getStringExtra("sonlist_url");
			topic_name.setText(getIntent().getStringExtra("sonlist_name"));
		}

		// permitAll relaxes StrictMode for the main thread, so blocking network I/O on that thread
		// is not flagged.
		StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(threadPolicy);

		if (!"".equals(sonUrl)) {
			// For sonUrl "12" this gives MsmediaApplication.URL + "/channel/son_channel/list/12".
			strURL = MsmediaApplication.URL + "/channel/son_channel/list/"
					+ sonUrl;
			tsadapter = new TopicSubscriptionsAdapter(this, list, 1, tsublst,
					app.dsHolder, "lm");
			tsublst.setAdapter(tsadapter);
			tsublst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Guards against taps before any data has been parsed into the list.
					if (list.size() > 0) {
						String typeStr = list.get(position).getType();
						String channal_id = list.get(position).getId();
						String channal_name = list.get(position).getTitle();
						// Entries of type "lm" do nothing here; any other type drills down, and
						// its channelID becomes the next screen's "sonlist_url".
						if (!"lm".equals(typeStr)) {
							Intent intent = new Intent(
									SonTopicSubscriptionsAvtivity.this,
									SonTopicSubscriptionsAvtivity.class);
							intent.putExtra("sonlist_url", channal_id);
							intent.putExtra("sonlist_name", channal_name);
							startActivity(intent);
						}
					}
				}
			});
			SubscribeAsyncTask ssynctask = new SubscribeAsyncTask();
			ssynctask.execute(strURL);

			backimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SonTopicSubscriptionsAvtivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The two tasks run independently and may finish in either order, and each ends by
		// refreshing the same adapter.
		if (MsmediaApplication.getChannal) {
			String url = MsmediaApplication.URL + "/channel/order/list";
			ListExistChannalTask listChannal = new ListExistChannalTask();
			listChannal.execute(url);
			SubscribeAsyncTask ssynctask = new SubscribeAsyncTask();
			ssynctask.execute(strURL);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key returns false without calling super.onKeyDown, and the back key finishes the
		// screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private class SubscribeAsyncTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Written on the background thread and read in onPostExecute. It stays null when the post
		 * fails, so the list shown before is kept.
		 */
		private String loadedJson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			topic_progress.setVisibility(View.GONE);
			if (loadedJson != null) {
				// The list is cleared only when a new reply arrived, so a failed refresh keeps the
				// earlier entries, and the adapter is redrawn in both cases.
				list.clear();
				parseJson(loadedJson);
			}
			tsadapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(String... strURL) {
			NameValuePair tokenPair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			NameValuePair apiSecretKey = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			HttpPostClient client = new HttpPostClient();
			String jsondata = client.post(strURL[0], tokenPair, apiSecretKey);
			if (jsondata != null) {
				Log.i(TAG, "jsonDate = " + jsondata);

				loadedJson = jsondata;
			}
			// The result is never read; onPostExecute relies only on loadedJson.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	class ListExistChannalTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Stays 0 when no reply arrives, which onPostExecute reports as a network failure.
		 */
		int orderlistResult = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				RomoteFileLoader.showMsg(SonTopicSubscriptionsAvtivity.this,
						"获取网络资源失败");
			} else if (result == 1) {
				tsadapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(String... strURL) {
			String jsondata;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair tokenPair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			params.add(tokenPair);
			HttpPostClient client = new HttpPostClient();
			jsondata = client.post(strURL[0], tokenPair);
			// A non-zero connectionStates counts as failure even when a reply arrived, and the
			// reply is then not parsed.
			if (RuntimeVariable.connectionStates != 0) {
				Log.i(TAG, "connectState:" + RuntimeVariable.connectionStates);
				return 0;
			}
			if (jsondata != null) {
				Log.i(TAG, jsondata);
				JsonParser parser = new JsonParser();
				// Result 1 refreshes the adapter and 0 shows the failure message; any other value
				// changes nothing on screen.
				orderlistResult = parser.parseJsondata(jsondata, 8);
			}
			return orderlistResult;
		}

	}

	private void parseJson(String jsonDate) {
		JSONArray jsonArray;
		try {
			JSONObject jsonobject = new JSONObject(jsonDate);
			// Each element of "con" must hold c_name, c_icon, channelID, type, order and delete. A
			// missing key throws, which ends the loop but keeps the beans already added.
			jsonArray = jsonobject.getJSONArray("con");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				TopicSubscriptionsBean tslist = new TopicSubscriptionsBean();

				tslist.setTitle(jsonObject.getString("c_name"));
				c_icon = jsonObject.getString("c_icon");
				// Every bean gets the same local drawable, and the remote icon address is kept
				// separately through setImageUrl.
				tslist.setTsImage(R.drawable.search_add);
				tslist.setId(jsonObject.getString("channelID"));
				tslist.setImageUrl(c_icon);
				tslist.setType(jsonObject.getString("type"));
				// The strings "1" in "order" and "delete" become the subscribed and deletable
				// flags; any other value gives false.
				tslist.setSubscribeFlag(CollectionUtil.stringsEquals("1",
						jsonObject.getString("order")));
				String isDelete = jsonObject.getString("delete");
				tslist.setDeleteAble(CollectionUtil
						.stringsEquals("1", isDelete));
				list.add(tslist);
			}

		} catch (JSONException e) {
			Log.e(TAG, "parseJson", e);
		}

	}

	// 根据URL下载图片
	public static Bitmap getHttpBitmap(String url) {
		// Returns null on any failure, including a bad URL, a timeout or an undecodable stream.
		Bitmap bitmap = null;
		try {
			URL myFileURL = new URL(url);
			// Only the connect timeout is set to 6000 ms; reading uses the connection's default.
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
			conn.setConnectTimeout(6000);
			// 设置运行输入
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据
			InputStream is = conn.getInputStream();
			// 解析得到图片

			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			Log.w("error", e);
		}
		return bitmap;
	}

	// 以POST方式请求URL并返回响应内容
	public String getJsonData(String URL, List<NameValuePair> paramas) {
		// The pairs are sent as a UTF-8 form body. Only a 200 status returns the body text; any
		// other status or any exception returns null.
		HttpPost httpPost = new HttpPost(URL);
		HttpResponse httpResponse = null;
		String jsondata = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramas, "UTF-8"));
			httpResponse = new DefaultHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				jsondata = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return jsondata;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this screen back out of the application's activity list that onCreate added it to.
		if (app != null) {
			app.activities.remove(this);
		}
	}
}
