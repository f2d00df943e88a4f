/*
 * Finishes a password reset for the phone number passed in the "phone" extra. A confirm click
 * checks for a 6-character code, a 6–15 character password and a matching confirmation, and then
 * starts ResetPwdAsyncTask. The task posts the username, the MD5 hex of the password, the app
 * version, the code and fixed smsType/businessType values to the findPassword endpoint. It turns
 * the outcome into 0, 1, 2 or -1 the same way the verification screen does. On success it sets
 * result 11 and finishes, which lets the calling screen finish too. The fields vercodeString,
 * password and jsonDate are shared between the click handler, the worker thread and the UI-thread
 * callbacks.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**	
 * 忘记密码     重置密码
 */
public class ResetpasswordActivity extends Activity {
	public final String TAG = this.getClass().getSimpleName();
	/**
	 * Both timeouts are in milliseconds and are applied only by getHttpClient.
	 */
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	private String url_API = MsmediaApplication.URL+"/user/findPassword";
	private String phoneNum = "";      //手机号码
	private AutoCompleteTextView verfycode; // 验证码输入框
	private AutoCompleteTextView newpassword; // 输入密码框
	private AutoCompleteTextView verpassword;// 确认密码输入框
	private String vercodeString;
	private String password;
	private Button registerbtn; // 确认按钮

	private ImageView backimg;

	private ProgressDialog mDialog;
	private String token;
	private String jsonDate;
	private RelativeLayout reset_llt;
	private TextView regist_des;
	MsmediaApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		app=(MsmediaApplication)getApplication();
		app.activities.add(this);
		// getStringExtra returns null when the extra is missing, and the task would then post that
		// null as the username.
		phoneNum = getIntent().getStringExtra("phone");
		
		backimg = (ImageView) findViewById(R.id.backimg);
		verfycode = (AutoCompleteTextView) findViewById(R.id.newUser_input);
		newpassword = (AutoCompleteTextView) findViewById(R.id.newPassword_input);
		verpassword = (AutoCompleteTextView) findViewById(R.id.Confirm_input);
		registerbtn = (Button) findViewById(R.id.registerbtn);
		registerbtn.setText("确 定");
		reset_llt=(RelativeLayout)findViewById(R.id.register_Rlt);
		regist_des=(TextView)findViewById(R.id.regist_des);
		regist_des.setText("忘记密码");
		
		registerbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vercodeString = verfycode.getText().toString();
				password = newpassword.getText().toString();
				String verpwd = verpassword.getText().toString();
				// The code must be exactly 6 characters; content is not checked, so "abcdef"
				// passes.
				if ("".equals(vercodeString) || vercodeString.length() != 6) {
					RomoteFileLoader.showMsg(ResetpasswordActivity.this, "请输入6位验证码！");
				    return;
			    }
				// The length bounds are inclusive: 5 characters is rejected, while 6 and 15 are
				// accepted.
				if (!CollectionUtil.isNotEmptyString(password)		//判断密码是否为空
						|| password.length() < 6
						|| password.length() > 15) {
					RomoteFileLoader.showMsg(ResetpasswordActivity.this, "密码必须是6-15位！");
				   return;
			    }
				// Compared only after the length check, so the confirmation is checked against a
				// password that is already known to be 6–15 characters.
				if (!CollectionUtil.stringsEquals(password, verpwd)) { 				//判断两次密码输入是否相同
					RomoteFileLoader.showMsg(ResetpasswordActivity.this, "两次密码不一致！");
					return;
				}
				// A new task is created on each click because an AsyncTask instance can be
				// executed only once.
				ResetPwdAsyncTask resetPwdAsyncTask = new ResetPwdAsyncTask();
				resetPwdAsyncTask.execute(url_API);
			}
			
		});
	    backimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	/*
	 * 密码加密
	 * @param data
	 * @return 加密后的密码
	 */
	public String md5(String data) {
		MessageDigest mdInst = null;
		try {
			// If no MD5 provider is available the method returns "", and that value would then be
			// posted as the password.
			mdInst = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
			return "";
		}
		// Each char is cast to a byte, so only its low 8 bits are hashed. ASCII passwords hash
		// exactly like their ASCII bytes, but a char such as U+4E2D is hashed as the single byte
		// 0x2D.
		char[] dataChar = data.toCharArray();
		byte[] dataByte = new byte[dataChar.length];
		for (int i = 0; i < dataChar.length; ++i) {
			dataByte[i] = (byte) dataChar[i];
		}
		byte[] digestByte = mdInst.digest(dataByte);
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < digestByte.length; i++) {
			// Pads single-digit hex so every byte gives two characters. For example 0x0A becomes
			// "0a" rather than "a", so the 16-byte digest always yields 32 hex characters.
			if (Integer.toHexString(0xFF & digestByte[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & digestByte[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & digestByte[i]));
			}
		}
		return md5StrBuff.toString();
	}

	/**
	 * Builds a new DefaultHttpClient on every call, with a 5000 ms connect timeout and a 10000 ms
	 * socket read timeout.
	 */
	public HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// 设置请求超时5秒钟
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		// 设置等待数据超时时间10秒钟
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient mHttpClient = new DefaultHttpClient(httpParams);
		return mHttpClient;
	}

	/*
	 * 手机重置密码
	 */

	private int resetpswServer(String OldPassword, String NewPassword) {
		// Starts at -1. When the connection state is 2 it shows a message and returns -1.
		// Otherwise it parses the last response that the task stored in jsonDate, and returns -1
		// if there is none.
		int isreset = -1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair apiSecretkey = new BasicNameValuePair("apiSecretKey",
				MsmediaApplication.apiSecretKey);

		if (RuntimeVariable.connectionStates == 2) {
			RomoteFileLoader.showMsg(ResetpasswordActivity.this, "网络连接失败");
		}
		else if (jsonDate != null) {
			Log.v(TAG, jsonDate);
			isreset = parseJson(jsonDate);
		}
		return isreset;
	}

	/*
	 * 修改密码的结果弹出框
	 */
	private void showDialog(String msg) {
		// A modal result dialog; only its positive button triggers the follow-up work below.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("修改密码");
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@SuppressWarnings("static-access")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SharedPreferences sp = ResetpasswordActivity.this
								.getSharedPreferences("userdata",
										ResetpasswordActivity.this.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// Stores the plain password typed on this screen, not the MD5 sent to the
						// server, in the private "userdata" preferences.
						editor.putString("NewPassword", password);
						// commit writes synchronously, so the value is on disk before the activity
						// finishes.
						editor.commit();
						Intent intent = new Intent();
						intent.setClass(ResetpasswordActivity.this,
								MainActivity.class);
						ResetpasswordActivity.this.finish();
						return;
					}
				});
		AlertDialog dialog1 = dialog.create();
		dialog1.show();
	}

	// 解析返回结果的ret值，解析失败时为-2
	private int parseJson(String myJson) {
		// -2 marks a parse failure and is distinct from the server's 1. In the task, any value
		// other than 1, including -2, becomes -1.
		int status = -2;
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject(myJson);
			status = jsonobject.getInt("ret");
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}
		return status;
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each handled case cancels mDialog first, so a message must arrive only after the
			// progress dialog exists; other what values are ignored.
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Toast.makeText(ResetpasswordActivity.this, "密码未重置",
						Toast.LENGTH_SHORT).show();
				break;

			case 1:
				mDialog.cancel();
				showDialog("修改密码成功！");

				break;

			case -1:
				mDialog.cancel();
				Toast.makeText(ResetpasswordActivity.this, "修改密码失败",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(app!=null){
			app.activities.remove(this);
		}
	}
   private class ResetPwdAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... param) {
			// Runs on a worker thread; it reads phoneNum, password and vercodeString as they were
			// set by the click that started it.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			 BasicNameValuePair username = new BasicNameValuePair("username", phoneNum);
			 BasicNameValuePair psw = new BasicNameValuePair("psw", md5(password));
			 BasicNameValuePair ver = new BasicNameValuePair("ver", MsmediaApplication.version);
			 BasicNameValuePair code = new BasicNameValuePair("code", vercodeString);
			 BasicNameValuePair smsType = new BasicNameValuePair("smsType", "1");
			 BasicNameValuePair businessType = new BasicNameValuePair("businessType", "2");
			 Log.i(TAG, "sendurl:"+param[0]);
			 Log.i(TAG, "phoneNum:"+phoneNum);
			 HttpPostClient hpc = new HttpPostClient();
			// Posts to the url_API field directly; execute was given the same value, so param[0]
			// is only logged.
			jsonDate = hpc.post(url_API,username,psw,ver,code,smsType,businessType);
			Log.i(TAG, "connectstate: "+RuntimeVariable.connectionStates);
			// The connection state is checked before the body, so any non-zero state returns 0
			// even when jsonDate was set.
			if (RuntimeVariable.connectionStates!=0) {  //判断是否网络连接成功
		    	return 0;
		     }
			if (jsonDate==null) {
				return 2; //----2是jsondata为空
			}
			Log.i(TAG, "jsonDate:"+jsonDate);
			int reslut = parseJson(jsonDate);
			if (reslut==1) {
				return 1;
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing()) {
			    mDialog.dismiss();
			}
			switch (result) {
			//网络连接错误
			case 0:
				 RomoteFileLoader.showMsg(ResetpasswordActivity.this, "网络错误");
				break;
			case 1:
				 RomoteFileLoader.showMsg(ResetpasswordActivity.this, "重置成功");
				 // Result code 11 is the value ResetPwdVerActivity's onActivityResult looks for
				 // before finishing itself.
				 setResult(11);
				 finish();
				break;
			case 2:
				 RomoteFileLoader.showMsg(ResetpasswordActivity.this, "服务器没有响应");
				break;
			case -1:
				// Every -1 is reported as a wrong code, including a parse failure (-2) or any
				// other non-1 ret.
				RomoteFileLoader.showMsg(ResetpasswordActivity.this, "验证码错误");
				break;
			default:
				break;
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable, so the confirm button cannot start a second task while this one
			// runs.
			mDialog = ProgressDialog.show(ResetpasswordActivity.this, null, "正在重置密码，请稍候...", true);

	        mDialog.setCancelable(false);   
		}
	}

}
