/*
 * Confirms and performs unbinding of the device whose ID arrives in the "name" extra. On confirm,
 * a background task posts the device ID, token and apiSecretKey to the unbind endpoint. The
 * outcome is stored in the static MsmediaApplication.isCancelBing flag: true only when the server
 * returns ret 1, and false after a failure, a network error, a timeout or the cancel button.
 * Leaving by the back image does not change the flag. On success the activity also finishes
 * itself.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class CancelBingActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "CancelBingActivity";
	private ImageView backImg;
	private Button commitBtn,cancelBtn;
	private  String strurl=MsmediaApplication.URL+"/device/unbind";
	private MsmediaApplication app;
	private RelativeLayout bingding_top_rlt;
	private ProgressDialog myDialog ;
	/**
	 * The "" default is replaced in onCreate by the intent extra before any click can read it.
	 */
	private String deviceid="";
	private int bindResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);
		setContentView(R.layout.cancelbing);
		deviceid=getIntent().getStringExtra("name");
        initView();
		backImg.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backimg);
		commitBtn = (Button) findViewById(R.id.cancelbing_confirm);
		cancelBtn = (Button) findViewById(R.id.cancelbing_cancel);
		bingding_top_rlt = (RelativeLayout) findViewById(R.id.bingding_top_rlt);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelbing_cancel:
			// The cancel button records a declined unbind. The back image below finishes without
			// touching the flag, so it keeps its previous value.
			MsmediaApplication.isCancelBing=false;
			finish();
			break;
		case R.id.backimg:
				finish();
			break;
		case R.id.cancelbing_confirm:
			
			// The ID cannot be edited on this screen, so this check only fails when the launching
			// intent supplied an empty "name".
			if (deviceid.equals("")) {
				RomoteFileLoader.showMsg(CancelBingActivity.this, "设备号不能为空！");
				return;
			}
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
				BasicNameValuePair pstry = new BasicNameValuePair("apiSecretKey",
						MsmediaApplication.apiSecretKey); 

			params.add(cellbasicNameValuePair);
			params.add(nameValuePair);
	    	  HttpPostClient httpclient=
	    	  		new HttpPostClient();
	    	  
	    	  String jsondata=
	    	  		httpclient.post(url[0], 
	    	  				cellbasicNameValuePair,
	    	  				nameValuePair,
	    	  				pstry
	    	  				);
	    	    		  // A non-zero connection state is checked first and yields task result 0
	    	    		  // (timeout), even if a reply string was returned.
	    	    		  if (RuntimeVariable.connectionStates!=0) {
	    	    	  			return 0;
	    	    	  		}
	    	    	  		
	    	    	  		if (jsondata == null) {
	    	    	  			return -1;
	    	    	  		}
	    	   	  
	    	   	  Log.i(TAG, "cancelbind:"+jsondata);
	    	   	  bindResult = parseJsondata(jsondata);
      
			return 1;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}

			switch (result) {

			case 1:
				Log.i("bind", "bind:"+bindResult);
							  if (bindResult==1) {
								  // The flag is set before finish() so any code that reads it once
								  // this screen closes sees the success.
								  MsmediaApplication.isCancelBing=true;
			    					RomoteFileLoader.showMsg(CancelBingActivity.this, "解绑成功！");
			    					finish();
								} else {
									MsmediaApplication.isCancelBing=false;
			    					RomoteFileLoader.showMsg(CancelBingActivity.this, "解绑失败！");
								}
              break;
			case -1:
				/*网络错误*/
				MsmediaApplication.isCancelBing=false;
				RomoteFileLoader.showMsg(CancelBingActivity.this, "网络错误！");
				break;

			case 0:
				/*网络连接超时*/
				MsmediaApplication.isCancelBing=false;
				RomoteFileLoader.showMsg(CancelBingActivity.this, "网络连接超时，请稍后再试！");
				break;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myDialog=ProgressDialog.show(CancelBingActivity.this, null, "正在解绑，请稍候...",true);
			// Unlike the binding screen, this spinner is cancelable, so the user can dismiss it
			// while the unbind request is still running.
			myDialog.setCancelable(true);

		}

	}
		
	
	public int parseJsondata(String jsondata) {
		int ret=0;
		  JSONObject jobj;
		
		  try {
			jobj=new JSONObject(jsondata);
			  ret=jobj.getInt("ret");
			  // Every ret other than 1 collapses to 0; for example, -1 or 2 both become 0.
			  // onPostExecute therefore only tells success from failure.
			  if (ret==1) {
				
			} else
				ret=0;
		 
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the registration made in onCreate; the check covers a destroy that happens
		// before app was assigned.
		if (app != null)
			app.activities.remove(this);
	}

}
