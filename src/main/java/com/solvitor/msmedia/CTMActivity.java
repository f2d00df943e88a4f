/*
 * Shows a screen of seven clickable images, each tied to a hard-coded item id and title. A click
 * sends that id and title, together with the user's token and phone, to the server's segment view
 * endpoint from a background task. The task turns the outcome into an integer code. The UI thread
 * then either opens the listening screen with details read from the application's shared bean, or
 * shows a message. A progress dialog is shown before the request and dismissed when it finishes.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.NovelListen3Activity;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import org.apache.http.message.BasicNameValuePair;

public class CTMActivity extends Activity implements View.OnClickListener {

	private ImageView imgBack;

	private ImageView ctm1;
	private ImageView ctm2;
	private ImageView ctm3;
	private ImageView ctm4;
	private ImageView ctm5;
	private ImageView ctm6;
	private ImageView ctm7;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctm);

		initView();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ctm, menu);
		return true;
	}

	/**
	 * Looks up each image from the activity_ctm layout and routes its clicks to onClick. This must
	 * run after setContentView, or the lookups return null.
	 */
	private void initView() {

		ctm1 = (ImageView) findViewById(R.id.ctm1);
		ctm1.setClickable(true);
		ctm1.setOnClickListener(this);

		ctm2 = (ImageView) findViewById(R.id.ctm2);
		ctm2.setClickable(true);
		ctm2.setOnClickListener(this);

		ctm3 = (ImageView) findViewById(R.id.ctm3);
		ctm3.setClickable(true);
		ctm3.setOnClickListener(this);

		ctm4 = (ImageView) findViewById(R.id.ctm4);
		ctm4.setClickable(true);
		ctm4.setOnClickListener(this);

		ctm5 = (ImageView) findViewById(R.id.ctm5);
		ctm5.setClickable(true);
		ctm5.setOnClickListener(this);

		ctm6 = (ImageView) findViewById(R.id.ctm6);
		ctm6.setClickable(true);
		ctm6.setOnClickListener(this);

		ctm7 = (ImageView) findViewById(R.id.ctm7);
		ctm7.setClickable(true);
		ctm7.setOnClickListener(this);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String infoId = "";
		String name = "";
		// Only the back image returns early; every other click falls through to the request below.
		switch (id) {
		case R.id.imgBack:
			finish();
			return;
		case R.id.ctm1:
			infoId="13782648346990";
			name= "星湖岛牌阳澄湖大闸蟹";
			break;
		case R.id.ctm2:
			infoId="13781781712720";
			name= "轻轨低密观景现房3800元再享97折优惠";
			break;
		case R.id.ctm3:
			infoId="13781863542360";
			name= "长沙曼谷禾叶东南亚泰式餐厅（欢迎您）";
			break;
		case R.id.ctm4:
			infoId="13781858489940";
			name= "新生代叫板老大哥 传祺GA3对比宝骏630";
			break;
		case R.id.ctm6:
			infoId="13781860833070";
			name= "新全画幅旗舰热卖 佳能5D3套机报24800元";
			break;
		case R.id.ctm7:
			infoId="13781777226650";
			name= "北海公园3#楼王牌90方优+三房认筹倒计时";
			break;
		case R.id.ctm5:
			infoId="13781772512000";
			name= "盛大开盘，解析背后价值";
			break;
		}
		
		// An AsyncTask instance can run only once, so a new task is created for each click.
		GetPlayInfoAsyncTask getInfo = new GetPlayInfoAsyncTask();
		getInfo.execute(infoId,name);
		
		return;
	}
	private class GetPlayInfoAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(final String... arg) {
			String id = arg[0];
			String url = new StringBuilder().append(MsmediaApplication.URL)
					.append("/segment/view/").append(id).toString();
			BasicNameValuePair token = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			BasicNameValuePair uname = new BasicNameValuePair("uname",
					MsmediaApplication.getPhone());
			BasicNameValuePair sname = new BasicNameValuePair("sname",
					arg[1]);
			BasicNameValuePair type = new BasicNameValuePair("type",
					MsmediaApplication.consumeType);
			BasicNameValuePair apiSecretKey = new BasicNameValuePair(
					"apiSecretKey", MsmediaApplication.apiSecretKey);

			// Result codes are 0 when the shared connection state is nonzero, -1 when no body came
			// back, -2 when the parser returns -2, 1 when it returns 1, and 2 for any other parser
			// value.
			Integer result = Integer.MIN_VALUE;

			HttpPostClient httpClient = new HttpPostClient();
			String jsonDate = httpClient.post(url, token, uname, sname, type,
					apiSecretKey);// 网络访问，获取json资源
			// The connection state is checked before the body, so a nonzero state yields 0 even
			// when a body arrived.
			if (RuntimeVariable.connectionStates != 0) {
				result = 0;
			} else {
				if (jsonDate != null) {
					Log.i("jsondata--item", "" + jsonDate);
					JsonParser parseJson = new JsonParser();
					int tag = parseJson.parseJsondata(jsonDate, 5);
					if (tag == -2) {
						result = -2;
					} else if (tag != 1) {
						result = 2;
					} else {
						result = 1;
					}

				} else {
					result = -1;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			switch (result) {
			case 1: {
				Intent intent = new Intent(CTMActivity.this,
						NovelListen3Activity.class);
				// The bean is read from the application class, not from the task, so it holds
				// whatever was last stored in MsmediaApplication.favorBean.
				FavorBean favorBean = MsmediaApplication.favorBean;
				String s_addr = favorBean.getS_addr();
				// Only a non-empty address opens the player. The address is appended to the base
				// URL and passed as html_url, together with the item's name, segment id, favor
				// flag and buy flag.
				if (CollectionUtil.isNotEmptyString(s_addr)) {
					String html_url = new StringBuilder().append(
							MsmediaApplication.URL).append(
							favorBean.getS_addr()).toString();
					Bundle bundle2 = new Bundle();
					bundle2.putString("html_url", html_url);
					bundle2.putString("novelName", favorBean.getS_name());
					bundle2.putString("segmentID", favorBean.getSegmentID());
					bundle2.putString("s_favor", favorBean.getS_favor());
					bundle2.putBoolean("isBussiness", true);
					bundle2.putString("isbuy", favorBean.getS_buy());
					intent.putExtras(bundle2);
					startActivity(intent);
				} else
					RomoteFileLoader.showMsg(CTMActivity.this, "该资讯不存在");
				break;
			}
			case 2:
				RomoteFileLoader.showMsg(CTMActivity.this, "该资讯不存在");
				break;
			case -1:
				RomoteFileLoader.showMsg(CTMActivity.this, "该资讯不存在");
				break;
			case -2:
				RomoteFileLoader.showMsg(CTMActivity.this, "余额不足，不能查看！");
				break;
			case 0:
				RomoteFileLoader.showMsg(CTMActivity.this, "该资讯不存在");
				break;
			// Every branch of doInBackground assigns one of the five handled codes; any other
			// value shows nothing.
			default:
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showProgressDialog() {
		// Closes any dialog still showing so that repeated clicks do not stack dialogs. The new
		// dialog can be cancelled with the back key but not by touching outside it.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(CTMActivity.this, null,
				getResources().getString(R.string.loading), true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

}
