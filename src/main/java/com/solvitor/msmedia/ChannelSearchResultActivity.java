/*
 * Shows the results of a keyword search within one channel. The channel id and keyword arrive in
 * the launching intent's extras. A background task sends the keyword to the channel find endpoint
 * for that id, and the parsed entries are collected into a separate list off the UI thread. When
 * the task finishes, the UI thread copies them into the adapter's list and refreshes the view.
 * Tapping a result opens the special screen for that entry in on-demand play mode.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvitor.msmedia.adapter.ChannelSearchAdapter;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.NovelSpecialActivity;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelSearchResultActivity extends Activity implements
		View.OnClickListener {

	private final String TAG = this.getClass().getSimpleName();
	private ImageView imgBack;
	private AlwaysMarqueeTextView txtTopic;
	private ListView lstSearchResult;
	private List<InformationBean> list;
	/**
	 * Filled only by parseJson on the background thread. The adapter's list is touched only on the
	 * UI thread, which copies this one after the task ends.
	 */
	private final List<InformationBean> parsedList = new ArrayList<InformationBean>();
	private ChannelSearchAdapter adapter;
	private HttpClientService httpClientService;
	private String channelID;
	private String searchWord;
	/**
	 * Base endpoint; initView appends the channel id to it once, so initView must run only once
	 * per instance.
	 */
	private String url = MsmediaApplication.URL + "/channel/lmfind/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chanel_search_result);
		initView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(this);




		// getExtras returns null when the intent carries no extras, which would throw on the next
		// line, so callers must pass channelID and searchWord.
		Bundle bundle = getIntent().getExtras();
		channelID = bundle.getString("channelID");
		searchWord = bundle.getString("searchWord");

		txtTopic = (AlwaysMarqueeTextView) findViewById(R.id.txtTopic);
		txtTopic.setText("\"" + searchWord + "\"" + "的搜索结果");

		lstSearchResult = (ListView) findViewById(R.id.lstSearchResult);
		list = new ArrayList<InformationBean>();
		adapter = new ChannelSearchAdapter(this, list);
		lstSearchResult.setAdapter(adapter);

		SearchResultOnItemClickListener listener = new SearchResultOnItemClickListener();
		lstSearchResult.setOnItemClickListener(listener);

		httpClientService = ((MsmediaApplication) getApplication())
				.getHttpService();

		url = url + channelID;

		// searchtTask is a single AsyncTask field, and an AsyncTask can be executed only once, so
		// this is the only start for this instance.
		searchtTask.execute(url);

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
		case R.id.imgBack:
			finish();
			break;
		}
	}
	
	
	private class SearchResultOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the adapter, which holds the same entries as list.
			InformationBean info = (InformationBean) adapter.getItem(position);

			// Sets the application-wide isSpecial flag before launching the special screen.
			MsmediaApplication.isSpecial = true;
			Intent i = new Intent(ChannelSearchResultActivity.this,
					NovelSpecialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("channelID", info.getChannelID());
			bundle.putString("c_name", info.getC_name());
			bundle.putString("icon", info.getC_icon());
			bundle.putInt("playType",
					RuntimeVariable.CurrentPlayType.ON_DEMAND.getType());
			i.putExtras(bundle);

			startActivity(i);
		}
	}

	/**
	 * 获取搜索结果：搜索栏目
	 */
	AsyncTask<String, Integer, Integer> searchtTask = new AsyncTask<String, Integer, Integer>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, so the adapter's list changes only here. notifyDataSetChanged
			// must follow addAll for the ListView to show the new rows.
			list.addAll(parsedList);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(String... params) {

			Map<String, String> paramMap = new HashMap<String, String>();
			// The keyword is sent as the lmname parameter. The request URL is the one passed to
			// execute, which already ends in the channel id.
			paramMap.put("lmname", searchWord);

			String url = params[0];
			String jsonDate = httpClientService.getSearchResult(url, paramMap);

			if (jsonDate != null) {
				Log.i(TAG, "jsonDate = " + jsonDate);
				parseJson(jsonDate);// 解析json资源
			}

			// Always returns null, so onPostExecute receives null and does not inspect it.
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	};

	private void parseJson(String jsonString) {
		try {

			JSONObject json = new JSONObject(jsonString);
			// Expects an object whose con array holds entries with channelID, c_name, c_icon,
			// type, pdtype, delete and lm_type strings; getString throws if any key is missing.
			JSONArray jsonArray = json.getJSONArray("con");

			int jsonLength = jsonArray.length();
			for (int i = 0; i < jsonLength; i++) {
				InformationBean info = new InformationBean();

				JSONObject jsonOrderlistObject = (JSONObject) jsonArray.get(i);

				String channelID = jsonOrderlistObject.getString("channelID");
				info.setChannelID(channelID);
				String c_name = jsonOrderlistObject.getString("c_name");
				info.setC_name(c_name);

				String c_icon = jsonOrderlistObject.getString("c_icon");
				info.setC_icon(c_icon);

				String type = jsonOrderlistObject.getString("type");
				info.setType(type);

				String pdType = jsonOrderlistObject.getString("pdtype");
				info.setPdtype(pdType);

				String isDelete = jsonOrderlistObject.getString("delete");
				info.setDelete(isDelete);

				String lm_type = jsonOrderlistObject.getString("lm_type");
				info.setLm_type(lm_type);

				parsedList.add(info);
			}
		} catch (Exception e) {
			Log.e(TAG, "parseJson", e);
		}

	}

}
