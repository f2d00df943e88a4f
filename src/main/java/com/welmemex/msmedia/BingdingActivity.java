/*
 * Runs the first step of binding a device: the user types a device ID, and a background task posts
 * it to the server's sendMessage endpoint together with the session token, fixed smsType and
 * businessType values and the app's apiSecretKey. The JSON reply's ret code is parsed into
 * bindResult and picks what happens next. Code 1 opens BingdingVerActivity with the device ID, and
 * the other codes each show their own message. When that screen returns result code 12, this
 * activity sets result 12 as well and finishes, so the success reaches its own caller. The
 * activity adds itself to the application's shared activities list on creation and removes itself
 * on destroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BingdingActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "BingdingActivity";
	private ImageView backImg;
	private EditText deviceIDet;
	private Button commitBtn;
	/**
	 * Built once per instance from the application's base URL, so a change to
	 * MsmediaApplication.URL after construction does not reach this screen.
	 */
	private  String strurl=MsmediaApplication.URL+"/device/sendMessage";
	private MsmediaApplication app;
	private RelativeLayout bingding_top_rlt;
	private TextView bingding_des;
	private ProgressDialog myDialog ;
	/**
	 * Written on the UI thread in onClick before the task starts, then read on the background
	 * thread and again in onPostExecute when it is forwarded to the verification screen.
	 */
	private String deviceid;
/**
 * Set only by doInBackground, and only when a non-null reply arrived (task result 1); for results
 * 0 and -1 onPostExecute never reads it.
 */
private int bindResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MsmediaApplication) getApplication();
		// Registration in the application-wide list is paired with the removal in onDestroy.
		app.activities.add(this);
		setContentView(R.layout.bingding);
		initView();
		backImg.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backimg);
		deviceIDet = (EditText) findViewById(R.id.deviceoneet);
		commitBtn = (Button) findViewById(R.id.bingding_confirm);
		commitBtn.setText("确 定");
		bingding_top_rlt = (RelativeLayout) findViewById(R.id.bingding_top_rlt);
		bingding_des = (TextView) findViewById(R.id.bingding_des);
		bingding_des.setText("          "+"请输入设备ID号(设备ID号可以到该应用的关于我们中查看)");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backimg:
				finish();
			
			break;
		case R.id.bingding_confirm:
			// The text is not trimmed, so an ID made only of spaces passes the empty check below
			// and is sent as is.
			deviceid = deviceIDet.getText().toString();
			if (deviceid.equals("")) {
				RomoteFileLoader.showMsg(BingdingActivity.this, "设备号不能为空！");
				return;
			}
    	       // A fresh task is made on each click because an AsyncTask instance can be executed
    	       // only once.
    	       MyAsyncTask task = new MyAsyncTask();
               task.execute(strurl);

			break;
		}

	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... url) {
	    	  List<NameValuePair> params = new ArrayList<NameValuePair>();  
	    	  BasicNameValuePair cellbasicNameValuePair = new BasicNameValuePair(
 						"deviceid", deviceid);
	    	  BasicNameValuePair nameValuePair = new BasicNameValuePair(
				"token", MsmediaApplication.getToken());
	    	 
				BasicNameValuePair smstyperfv = new BasicNameValuePair(
							"smsType", "1");
				BasicNameValuePair bingdingvtrfv = new BasicNameValuePair(
							"businessType", "3");
				BasicNameValuePair pstr = new BasicNameValuePair("apiSecretKey",
						MsmediaApplication.apiSecretKey); 
			params.add(cellbasicNameValuePair);
			params.add(nameValuePair);
	    	  HttpPostClient httpclient=
	    	  		new HttpPostClient();
	    	  
	    	  String jsondata=
	    	  		httpclient.post(url[0], 
	    	  				cellbasicNameValuePair,
	    	  				nameValuePair,
	    	  				smstyperfv,
	    	  				bingdingvtrfv,
	    	  				pstr);
	    	    		  // The connection state is checked before the null reply, so when it is
	    	    		  // non-zero the task returns 0 (timeout message) even if a reply string
	    	    		  // came back.
	    	    		  if (RuntimeVariable.connectionStates!=0) {
	    	    	  			return 0;
	    	    	  		}
	    	    	  		
	    	    	  		if (jsondata == null) {
	    	    	  			return -1;
	    	    	  		}
	    	   	  
	    	   	  Log.i(TAG, "bind:"+jsondata);
	    	   	  bindResult = parseJsondata(jsondata);
      
			return 1;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The dialog is created in onPreExecute; the check keeps dismiss from running when it
			// is absent or already closed.
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}

			switch (result) {

			case 1:
              // Example: a reply {"ret":-2} gives task result 1 and bindResult -2, which selects
              // the device-limit message. A reply without ret parses to 0, which selects the
              // send-failure message.
              if (bindResult==1) {
            	  
            	  Intent intent = new Intent(BingdingActivity.this,
          					BingdingVerActivity.class);
            	  intent.putExtra("deviceid", deviceid);
    					// Request code 12 is passed here, but onActivityResult switches on the
    					// result code, not on this request code.
    					startActivityForResult(intent, 12);
			} else if (bindResult==-1) {
				RomoteFileLoader.showMsg(BingdingActivity.this, "该设备已经绑定过，请输入其他设备号！");
			} else if(bindResult==0){
				RomoteFileLoader.showMsg(BingdingActivity.this, "发送验证码失败，请稍后再试！");
			}else if (bindResult==-2){
				RomoteFileLoader.showMsg(BingdingActivity.this, "您已经绑定了5个设备，不能再绑定！");
			}else{
				RomoteFileLoader.showMsg(BingdingActivity.this, "发送失败");
			}
              break;
			case -1:
				/*网络错误*/
				RomoteFileLoader.showMsg(BingdingActivity.this, "网络错误！");
				break;

			case 0:
				/*网络连接超时*/
				RomoteFileLoader.showMsg(BingdingActivity.this, "网络连接超时，请稍后再试！");
				break;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Not cancelable, so the user cannot dismiss the spinner while the request runs; it
			// stays until onPostExecute.
			myDialog=ProgressDialog.show(BingdingActivity.this, null, "正在验证，请稍候...",true);
			myDialog.setCancelable(false);

		}

	}
		
	
	/**
	 * Returns the JSON's ret (1 sent, -1 bound already, -2 five bound, 0 failure). A missing ret or
	 * unparseable text gives 0.
	 */
	public int parseJsondata(String jsondata) {
		int ret=0;
		  JSONObject jobj;
		
		  try {
			jobj=new JSONObject(jsondata);
			  ret=jobj.getInt("ret");
		 
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (app != null)
			app.activities.remove(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 12 is what BingdingVerActivity sets after a successful bind. Passing 12
		// upward and finishing closes both binding screens together.
		switch (resultCode) {
		case 12:
			setResult(12);
			finish();
			
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) clears the unbind flag and finishes; the
		// event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			MsmediaApplication.isCancelBing=false;
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
