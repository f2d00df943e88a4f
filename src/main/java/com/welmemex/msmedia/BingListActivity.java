/*
 * Lists the devices bound to the current account, up to five. A background task posts the token
 * and API key to the device list endpoint and parses the con array into rows keyed "name".
 * onPostExecute then copies those rows into the list shared with the adapter, sets the prompt
 * text, and shows the bind button unless five devices are bound. The list is fetched on create,
 * when the bind screen returns result code 12, and on resume when the application's isCancelBing
 * flag is set.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.BingListAdapter;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingListActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "BingListActivity";
	private MsmediaApplication app;
	private ImageView backImg;
	private ListView deviceLst;
	private BingListAdapter bingListAdapter;
	/**
	 * This single instance is shared with bingListAdapter. It is only cleared and refilled, never
	 * replaced.
	 */
	private List<HashMap<String, String>> list;
	private RelativeLayout bingding_top_rlt;
	private ProgressDialog myDialog;
	private String deviceid;
	private Button devicebingBtn;
	private TextView prompTextView;

	/**
	 * Written in doInBackground and read in onPostExecute. A value of 1 means parsedList holds the
	 * rows from this response.
	 */
	private int bindResult;

	/**
	 * Rows built by parseJsondata in the background and copied into list in onPostExecute.
	 */
	private List<HashMap<String, String>> parsedList = new ArrayList<HashMap<String, String>>();

	private String strURL = MsmediaApplication.URL + "/device/list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);
		setContentView(R.layout.binglist);
		list = new ArrayList<HashMap<String, String>>();
		initView();
		getData();
		// The adapter holds this same list instance. onPostExecute clears and refills it in place,
		// so notifyDataSetChanged is enough to refresh the view.
		bingListAdapter = new BingListAdapter(this, list);
		deviceLst.setAdapter(bingListAdapter);
		// The list was just created and getData adds no rows, so the first branch applies here.
		// The task started below updates the prompt once rows arrive.
		if (list.size() == 0) {
			deviceLst.setVisibility(View.GONE);
			prompTextView.setText("          您还未绑定任何设备，请点击“设备绑定”按钮进行绑定，您最多可以绑定5个设备。");
			devicebingBtn.setVisibility(View.VISIBLE);
		} else {
			deviceLst.setVisibility(View.VISIBLE);
			// Five is the bind limit, so the bind button is hidden at that count.
			if (list.size() == 5) {
				prompTextView
						.setText("          您已经绑定了5个设备，要绑定其他设备，请解绑部分设备！");
				devicebingBtn.setVisibility(View.GONE);
			} else {
				devicebingBtn.setVisibility(View.VISIBLE);
				prompTextView.setText("          您已经绑定了" + list.size()
						+ "个设备，您可以解绑，也可以继续绑定其他设备！");
			}
		}
		devicebingBtn.setOnClickListener(this);
		backImg.setOnClickListener(this);

		MyAsyncTask m = new MyAsyncTask();
		m.execute(strURL);
	}

	private void getData() {
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backimg);
		deviceLst = (ListView) findViewById(R.id.devicebinglist);
		bingding_top_rlt = (RelativeLayout) findViewById(R.id.bingding_top_rlt);
		devicebingBtn = (Button) findViewById(R.id.devicebing_btn);
		prompTextView = (TextView) findViewById(R.id.prompt_txt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isCancelBing is a static flag on the application. It is cleared after a refresh starts,
		// so each change triggers one reload.
		if (MsmediaApplication.isCancelBing) {
			MyAsyncTask m = new MyAsyncTask();
			m.execute(strURL);
			MsmediaApplication.isCancelBing = false;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backimg:
			finish();
			break;
		case R.id.devicebing_btn:
			Intent intent = new Intent(BingListActivity.this,
					BingdingActivity.class);
			startActivityForResult(intent, 12);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. A refresh happens only when the launched screen
		// sets result code 12. Any other result, including a cancel, leaves the list as it is.
		switch (resultCode) {
		case 12:
			MyAsyncTask m = new MyAsyncTask();
			m.execute(strURL);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析JSON数据
	 * 
	 * @param jsondata
	 * @return 1，解析正确 0，解析错误
	 */
	public int parseJsondata(String jsondata) {
		int result = 0;
		try {
			JSONObject myJsonObject = new JSONObject(jsondata);
			result = myJsonObject.getInt("ret");
			if (result == 1) {
				// Rows go into a fresh list, and parsedList is swapped only after every element is
				// read, so a failure partway keeps the previous rows. For example, a con array of
				// two objects yields two maps, each with key name holding the deviceid.
				List<HashMap<String, String>> parsed = new ArrayList<HashMap<String, String>>();
				JSONArray array = myJsonObject.getJSONArray("con");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", object.getString("deviceid"));
					parsed.add(map);
				}
				parsedList = parsed;
			} else
				result = 0;
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app != null) {
			app.activities.remove(this);
		}
	}

	/**
	 * 获取绑定设备列表
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The dialog is cancelable, so Back hides it. The task keeps running, and
			// onPostExecute still applies its result.
			myDialog = ProgressDialog.show(BingListActivity.this, null,
					"正在获取绑定列表，请稍候...", true);
			// 按返回键可以取消
			myDialog.setCancelable(true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			List<NameValuePair> logoutParams = new ArrayList<NameValuePair>();
			NameValuePair token = new BasicNameValuePair("token",MsmediaApplication.getToken());
			NameValuePair apiSecretKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
			logoutParams.add(token);

			String jsondata = new HttpPostClient().post(params[0],token,apiSecretKey);
			// Returns 0 when connectionStates is nonzero, which is checked first. Returns -1 for a
			// null response. Returns 1 once a response is parsed, with the outcome kept in
			// bindResult.
			if (RuntimeVariable.connectionStates != 0)
				return 0;
			else if (jsondata == null)
				return -1;
			else {
				Log.i(TAG, "json:" + jsondata);
				bindResult = parseJsondata(jsondata);
				return 1;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed only if still showing, because Back may already have closed it.
			if (myDialog != null && myDialog.isShowing())
				myDialog.dismiss();
			switch (result) {
			case -1:
				RomoteFileLoader.showMsg(BingListActivity.this, "网络错误！");
				break;
			case 0:
				RomoteFileLoader.showMsg(BingListActivity.this, "网络连接超时，请稍后再试！");
				break;
			case 1:
				// If bindResult is not 1, list keeps its old rows and the prompt text is
				// unchanged.
				if (bindResult == 1) {
					// Cleared and refilled in place rather than reassigned, because the adapter
					// holds this instance.
					list.clear();
					list.addAll(parsedList);
					if (list.size() == 0) {
						deviceLst.setVisibility(View.GONE);
						prompTextView
								.setText("          您还未绑定任何设备，请点击“设备绑定”按钮进行绑定，您最多可以绑定5个设备。");
						devicebingBtn.setVisibility(View.VISIBLE);
					} else {
						deviceLst.setVisibility(View.VISIBLE);
						// A single row is treated as the device used at registration, leaving four
						// more that can be bound.
						if (list.size() == 1) {
							prompTextView
									.setText("          这是您注册时的设备，还未绑定任何设备，请点击“设备绑定”按钮进行绑定，您最多可以绑定其他4个设备。");
							devicebingBtn.setVisibility(View.VISIBLE);
						}

						else if (list.size() == 5) {
							prompTextView
									.setText("          您已经绑定了5个设备，要绑定其他设备，请解绑部分设备！");
							devicebingBtn.setVisibility(View.GONE);
						} else {
							devicebingBtn.setVisibility(View.VISIBLE);
							prompTextView.setText("          您已经绑定了"
									+ list.size() + "个设备，您可以解绑，也可以继续绑定其他设备！");
						}
					}
				} else {
					RomoteFileLoader.showMsg(BingListActivity.this, "获取列表失败");
				}

				// Runs for both parse outcomes in case 1. Network error codes skip it because list
				// was not touched.
				bingListAdapter.notifyDataSetChanged(); // 刷新界面
				break;
			}
		}
	}
	
}
