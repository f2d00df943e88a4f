/*
 * Runs the second binding step, where the user enters the code they received. The device ID comes
 * from the "deviceid" extra set by BingdingActivity. The screen reuses the same layout and only
 * changes the hint and description. On confirm, a background task posts the device ID, token,
 * code, the fixed smsType and businessType values and apiSecretKey to the bind endpoint. A ret of
 * 1 sets result code 12 and finishes, which BingdingActivity relays to its own caller.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

public class BingdingVerActivity extends Activity implements View.OnClickListener {
	private ImageView backImg;
	private EditText deviceIDet;
	private Button commitBtn;
	private  String strurl=MsmediaApplication.URL+"/device/bind";
	private MsmediaApplication app;
	private RelativeLayout bingding_top_rlt;
	private TextView bingding_des;
	private ProgressDialog myDialog ;
	/**
	 * Both values are captured on the UI thread at confirm time and read later by the background
	 * task.
	 */
	private String deviceid,code;
	private int bindResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);
		setContentView(R.layout.bingding);
         initView();
		backImg.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backimg);
		deviceIDet = (EditText) findViewById(R.id.deviceoneet);
		deviceIDet.setHint("请输入您收到的验证码");
		commitBtn = (Button) findViewById(R.id.bingding_confirm);
		bingding_des = (TextView) findViewById(R.id.bingding_des);
		bingding_des.setText("请输入验证码");
		bingding_top_rlt = (RelativeLayout) findViewById(R.id.bingding_top_rlt);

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
			code = deviceIDet.getText().toString();
			 // Re-read from the launching intent on every confirm click, so the value is always
			 // the one BingdingActivity passed in.
			 deviceid = getIntent().getStringExtra("deviceid");
			// The check is on length only: "12345" is rejected, while "abcdef" passes and is sent
			// to the server.
			if (deviceid.equals("")||code.length()!=6) {
				RomoteFileLoader.showMsg(BingdingVerActivity.this, "请输入6位验证码！");
			}else {
			// Here the dialog is built in onClick rather than in an onPreExecute. It is
			// cancelable, so the user can hide the spinner while the request keeps running;
			// onPostExecute dismisses it.
			myDialog = new ProgressDialog(BingdingVerActivity.this);
			myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myDialog.setMessage("正在绑定...");
			myDialog.setIndeterminate(false);
			myDialog.setCancelable(true);
			myDialog.show();
			MyAsyncTask task = new MyAsyncTask();
			task.execute(strurl);

			}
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
	    	  BasicNameValuePair mencodbasicNameValuePair = new BasicNameValuePair(
							"code", code);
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
	    	  				cellbasicNameValuePair,nameValuePair,mencodbasicNameValuePair,
	    	  				smstyperfv,bingdingvtrfv,pstr
	    	  				);
      
	    	    		  // As in BingdingActivity, a non-zero connection state takes precedence
	    	    		  // over a null reply and produces the timeout message.
	    	    		  if (RuntimeVariable.connectionStates!=0) {
	    	    	  			return 0;
	    	    	  		}
	    	    	  		
	    	    	  		if (jsondata == null) {
	    	    	  			return -1;
	    	    	  		}
	    	   	  
	    	   	  Log.i("json", "bind:"+jsondata);
	    	   	  bindResult = parseJsondata(jsondata);
			return 1;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			myDialog.dismiss();

			switch (result) {

			case 1:
				// Any ret other than 1, including the 0 that parseJsondata returns for a missing
				// or unparseable ret, shows the generic failure message.
				if (bindResult==1) {
					Log.i("bind", "bind:"+bindResult);
					RomoteFileLoader.showMsg(BingdingVerActivity.this, "绑定成功！");
					deviceIDet.setText("");
					
					// Code 12 is the value BingdingActivity.onActivityResult waits for before it
					// closes too.
					setResult(12);
					finish();
				}else {
					RomoteFileLoader.showMsg(BingdingVerActivity.this, "绑定失败！");
				}
        
              break;
			case -1:
				/*网络错误*/
				RomoteFileLoader.showMsg(BingdingVerActivity.this, "网络错误！");
				break;

			case 0:
				/*网络连接超时*/
				RomoteFileLoader.showMsg(BingdingVerActivity.this, "网络连接超时，请稍后再试！");
				break;
			}

		}

	}
		
	

	/**
	 * Returns the reply's integer ret field, or 0 when the text is not JSON or has no ret, because
	 * getInt throws JSONException and ret keeps its initial value. The exception is dropped
	 * without logging.
	 */
	public int parseJsondata(String jsondata) {
		int ret=0;
		  JSONObject jobj;
		
		  try {
			jobj=new JSONObject(jsondata);
			  ret=jobj.getInt("ret");
		 
		} catch (JSONException e) {
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app != null)
			app.activities.remove(this);
	}
}
