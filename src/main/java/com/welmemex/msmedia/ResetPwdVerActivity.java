/*
 * Lets a user start a password reset: it takes an 11-character phone number and posts it to the
 * password-message endpoint on an AsyncTask, with fixed smsType "1" and businessType "2". The
 * background step turns the outcome into 0 (connection state error), 1 (sent), 2 (no response
 * body) or -1 (any other ret), and onPostExecute maps each code to a message. On 1 it opens
 * ResetpasswordActivity for result with the number. When that screen returns result code 11, this
 * one also sets 11 and finishes. The activity adds itself to the application's activities list on
 * create and removes itself on destroy.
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

public class ResetPwdVerActivity extends Activity implements View.OnClickListener{
	public static final String TAG = "ResetPwdVerActivity";
	private ImageView backImg;  // 返回图片
	private EditText deviceIDet;
	private Button commitBtn;
	
	private ProgressDialog mDialog;
	private int bindResult;
	private String strurl = MsmediaApplication.URL+"/user/passwordMessage";
	private TextView nameTxt;
	private RelativeLayout bingding_top_rlt;
	private TextView bingding_des;
	private String phoneNum;            //用户输入的手机号
	/**
	 * Written by doInBackground on the worker thread and read later in onPostExecute, so that a -1
	 * outcome can be split into "send failed" (ret 0) or "not registered" (any other ret except
	 * 1).
	 */
	private int  resetresult;              //短信发送结果  0：发送失败  1：发送成功  其他：没有注册过 
	private MsmediaApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//注册Activity到repository
		app = (MsmediaApplication)this.getApplication();
		// Paired with the removal in onDestroy, so the shared list holds this activity only while
		// it is alive.
		app.activities.add(this);
		setContentView(R.layout.bingding);
		initView();
        backImg.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
		
	}
	private void initView() {
		backImg = (ImageView) findViewById(R.id.backimg);
		deviceIDet= (EditText) findViewById(R.id.deviceoneet);
		deviceIDet.setHint("请输入手机号");
		commitBtn = (Button) findViewById(R.id.bingding_confirm);
		commitBtn.setText("确 定");
		bingding_des=(TextView) findViewById(R.id.bingding_des);
		bingding_des.setText("请输入您注册时的手机号");
		bingding_top_rlt=(RelativeLayout)findViewById(R.id.bingding_top_rlt);
		nameTxt=(TextView) findViewById(R.id.nameTxt);
		nameTxt.setText("忘记密码");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backimg:
				finish();
				break;
			case R.id.bingding_confirm:
				phoneNum = deviceIDet.getText().toString();
				// Only the length is enforced: any input that is not exactly 11 characters shows a
				// message and sends nothing, so "" and "1380013800" are both rejected here.
				if (phoneNum.equals("")||(phoneNum.length() != 11)) {
					RomoteFileLoader.showMsg(ResetPwdVerActivity.this, "请输入正确的手机号！");
				    break;
				}
				SendVerifyAsyncTask sendVerifyAsyncTask = new SendVerifyAsyncTask();
				// strurl reaches doInBackground as params[0].
				sendVerifyAsyncTask.execute(strurl);
				break;
			
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: 11 is what ResetpasswordActivity sets after a
		// successful reset, and passing it on lets this activity's own caller close as well.
		switch (resultCode) {
		case 11:
			setResult(11);
			finish();
			break;

		default:
			break;
		}
	}
	
	
	 /**
	  * 解析json串，获取返回的ret值
	  * @param jsondata
	  * @return ret值，解析失败时为0
	  */
	 public int parseJsondata(String jsondata){
		 // Returns 0 when the text is not valid JSON or has no integer "ret". For example "{}"
		 // yields 0, which onPostExecute reports as a send failure.
		 JSONObject json = null;
		 int ret = 0;
		 try {
		      json = new JSONObject(jsondata);
		      ret=json.getInt("ret");
		 }catch (JSONException e) {
			 Log.e(TAG, "exception", e);
		 }
		return ret;
	 }
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		if(app!=null){
			app.activities.remove(this);
		}
	}
	 /**
	  * 发送重置密码的短信验证码
	  */
	 private class SendVerifyAsyncTask extends AsyncTask<String, Integer, Integer> {
			@Override
			protected Integer doInBackground(String... params) {
				 List<NameValuePair> list = new ArrayList<NameValuePair>();
				 BasicNameValuePair username = new BasicNameValuePair("username", phoneNum);
				 BasicNameValuePair smsType= new BasicNameValuePair("smsType", "1");
				 BasicNameValuePair businessType = new BasicNameValuePair("businessType", "2");
				 Log.i("ResetPwdVerActivity","sendurl:"+params[0]);
				 HttpPostClient hpc = new HttpPostClient();
				 String jsondata= hpc.post(params[0],username,smsType,businessType);
				 Log.i("ResetPwdVerActivity","connectstate: "+RuntimeVariable.connectionStates);
				 // The checks run in a fixed order: a non-zero global connection state returns 0
				 // even if a body came back, then a null body returns 2, and only then is ret
				 // parsed.
				 if (RuntimeVariable.connectionStates!=0) {  //判断是否网络连接成功
			    	return 0;
			     }
				 if (jsondata==null) {
					return 2; //----2是jsondata为空
				}
				Log.i(TAG, "jsonDate:"+jsondata);
				resetresult = parseJsondata(jsondata);
				// Only ret == 1 counts as success; every other value, including the 0 from a parse
				// failure, becomes -1.
				if ( resetresult==1) { //验证码发送成功
					return 1;
				}
				return -1;  //发送失败或未注册
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Dismisses the blocking dialog opened in onPreExecute before any message or
				// navigation.
				if (mDialog != null && mDialog.isShowing()) {
				    mDialog.dismiss();
				}
				switch (result) {
				    // 网络错误
					case 0:
						RomoteFileLoader.showMsg(ResetPwdVerActivity.this, "网络错误");
						break;
					case 1:
						Intent intent = new Intent(ResetPwdVerActivity.this,ResetpasswordActivity.class);
						intent.putExtra("phone", phoneNum);
						// Request code 11 is not checked on return; onActivityResult only looks at
						// the result code.
						ResetPwdVerActivity.this.startActivityForResult(intent,11);
						break;
					case 2:
						RomoteFileLoader.showMsg(ResetPwdVerActivity.this, "服务器没有响应");
						break;
					case -1:
						// resetresult still holds the ret parsed on the worker thread, so ret 0
						// shows "send failed" and ret 2 shows "not registered".
						if (resetresult==0) {
							RomoteFileLoader.showMsg(ResetPwdVerActivity.this, "发送失败！");
							break;
						}
						else{
							RomoteFileLoader.showMsg(ResetPwdVerActivity.this, "该手机没有注册过！");
							break;
						}
					default:
						break;
				 }
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// An indeterminate, non-cancelable dialog blocks further taps on the confirm
				// button until onPostExecute dismisses it.
				mDialog = ProgressDialog.show(ResetPwdVerActivity.this, null,  "正在验证手机，请稍候...", true);

		        mDialog.setCancelable(false);
		       
			}
		}
}
