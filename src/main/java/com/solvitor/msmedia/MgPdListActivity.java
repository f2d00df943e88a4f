/*
 * Lists the items of one kind, named by the "livePdType" extra, filtered from the full list at
 * RuntimeVariable.GET_PDLIST_URL. onCreate finds the views, then init parses that extra as an int,
 * so it must be a numeric string. init picks the header text by type and starts the load. The task
 * filters in the background into its own list and copies the matches into `beans`, which the
 * adapter shows, on the main thread.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.adapter.MgPdListAdapter;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class MgPdListActivity extends Activity {

	private final String TAG = getClass().getSimpleName();
	
	private List<TopicSubscriptionsBean> beans;// 数据

	private MgPdListAdapter adapter;

	private TextView txtMgIntro;
	
	private ListView lstPd;
	
	private ProgressDialog mProgressDialog;
	
	private HttpClientService httpClientService;
	
	private ImageView imgBack;
	
	private MsmediaApplication application;
	
	private TextView txtDes;
	
	private String livePdType;
	
	private String title;
	
	private Resources r;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mg_pd_list);
		initView();
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mg_pd_list, menu);
		return true;
	}

	@Override
	protected void onResume() {
		// The adapter is asked to refresh its live-channel state on every return to this screen.
		adapter.liveTextChannelChanged();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu key presses are consumed, so the inflated options menu is not opened by that key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private void initView() {
		txtMgIntro = (TextView) findViewById(R.id.txtMgIntro);
		lstPd = (ListView) findViewById(R.id.lstPd);
		txtDes = (TextView) findViewById(R.id.txtDes);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init(){
		application = (MsmediaApplication) getApplication();
		httpClientService = application.getHttpService();
		livePdType = getIntent().getStringExtra("livePdType");
		title = getIntent().getStringExtra("title");
		txtDes.setText(title);
		r = getResources();
		
		beans = new ArrayList<TopicSubscriptionsBean>();
		adapter = new MgPdListAdapter(MgPdListActivity.this, beans,
							Integer.parseInt(livePdType));
		lstPd.setAdapter(adapter);
		// Type 2 hides the intro text, and every other type shows the wrapped intro string.
		switch (Integer.parseInt(livePdType)) {
		case 2:
			txtMgIntro.setVisibility(View.GONE);
			break;
		default:
			// 简介
			String intro = r.getString(R.string.mgIntro);
			
			StringBuilder stringBuilder = new StringBuilder("  ");
			
			// 按固定长度插入换行
			for (int i = 0; i < intro.length(); i++) {
				stringBuilder.append(intro.charAt(i));
				// A newline follows every index that is a nonzero multiple of 21. For a
				// 50-character intro, breaks follow indexes 21 and 42, so the first line holds 22
				// characters after the two leading spaces.
				if (i != 0 && i%21 == 0) {
					stringBuilder.append("\n");
				}
			}

			txtMgIntro.setText(stringBuilder.toString());
			break;
		}
		
		// 加载数据
		LoadMgPdAsyncTask loadMgPdAsyncTask = new LoadMgPdAsyncTask();
		loadMgPdAsyncTask.execute(RuntimeVariable.GET_PDLIST_URL);
	}

	private class LoadMgPdAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Matches are gathered here off the main thread and added to beans only in onPostExecute,
		 * so the adapter's list changes only on the UI thread.
		 */
		private final List<TopicSubscriptionsBean> matched = new ArrayList<TopicSubscriptionsBean>();

		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();

			// When nothing matches, or the request returns nothing, the list stays empty and only
			// the dialog is closed.
			if (result) {
				beans.addAll(matched);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... strURL) {

			/**
			 * 此处添加网络获取请求数据
			 */
			String requestURL = strURL[0];
			Log.i(TAG, "requestURL:" + requestURL);
			List<TopicSubscriptionsBean> tempList = httpClientService
					.getTopicSubscriptionsBeanList(requestURL);
			if (CollectionUtil.isNotEmptyCollection(tempList)) {
				for (TopicSubscriptionsBean topic : tempList) {
					String pdType = topic.getPdType();
					// Items are kept when their pdType string equals livePdType exactly, for
					// example "2" keeps only items whose pdType is "2".
					if(CollectionUtil.stringsEquals(livePdType, pdType)){
						matched.add(topic);
					}
				}
			}

			return CollectionUtil.isNotEmptyCollection(matched);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog();
		}

	};
	
	private void showProgressDialog() {
		dismissProgressDialog();
		// Back can cancel this dialog, but a touch outside it cannot.
		mProgressDialog = ProgressDialog.show(this, null,
				r.getString(R.string.loading), true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
