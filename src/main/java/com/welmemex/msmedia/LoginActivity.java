/*
 * Runs a login screen: it pre-fills the phone, and the password when the stored remember state is
 * not "0", from MsmediaApplication. The login button posts the username, an md5 of the password,
 * the version, the device id and the API key to the /user/login URL on a worker thread. The worker
 * parses the reply into a LoginBean with JsonParser. On result code 1 it saves credentials, token
 * and uid to the default SharedPreferences and into MsmediaApplication and RuntimeVariable,
 * reloads the download list from DownloadDatabase, and finishes. Toasts are sent to the UI through
 * MyHandler codes 0, 1 and 2.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.LoginBean;
import com.welmemex.msmedia.database.DownloadDatabase;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity {
	private Button bn;
	private ImageView registration;
	private ImageView list_backimg;
	private TextView login_TV;
	private LinearLayout login_llt;
	private CheckBox login_rempwd_cbx;
	private AutoCompleteTextView login_phone_number, login_password;
	private ProgressDialog myDialog;
	private MyHandler myHandler;
	private String mialaddr, headpic, sex, nickname,deviceid;
	MsmediaApplication app;
	private SharedPreferences mPreferences;
	String Username, Password;
	protected Intent broadCastIntent;
	private String isrempwd, phone;
	private  static final String TAG="LoginActivity";
	/**
	 * Built once per instance, when the field is initialised, from MsmediaApplication.URL.
	 */
	String strURL = MsmediaApplication.URL + "/user/login";
	LoginBean loginBean;
	/**
	 * Comes from the "fromwhere" extra, default 0. A value of 0 sets the LOGIN_SUCCESS result, 2
	 * also sets getChannal, and any non-zero value sets isLoginElse.
	 */
	private int fromwhere;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		list_backimg = (ImageView) findViewById(R.id.list_backimg);
		list_backimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		registration = (ImageView) findViewById(R.id.registration);
		registration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterPhoneActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(LoginActivity.this);
		fromwhere = this.getIntent().getIntExtra("fromwhere", 0);// 来自于主界面或来自于其他页面。
		broadCastIntent = new Intent("broadcast.originator.logpage");
		app = (MsmediaApplication) getApplication();
		// The activity adds itself to the application's activity list; onDestroy removes it again.
		app.activities.add(this);
		myHandler = new MyHandler();
		bn = (Button) findViewById(R.id.login_lgbt);
		login_rempwd_cbx = (CheckBox) findViewById(R.id.login_rempwd_cbx);
		// Any stored state other than "0" shows the box as checked.
		if (MsmediaApplication.getRempwdstate().equals("0")) {
			login_rempwd_cbx.setChecked(false);
		} else {
			login_rempwd_cbx.setChecked(true);
		}

		Button bn_zhuce = (Button) findViewById(R.id.zhucezhanghao);
		Button bn_forgetpw = (Button) findViewById(R.id.forgetpassword);
		login_TV = (TextView) findViewById(R.id.login_TV);
		// In the isZfVersion build the register and forgot-password buttons are hidden, and
		// onKeyDown turns the back key into an exit prompt.
		if (MsmediaApplication.isZfVersion()) {
			bn_zhuce.setVisibility(View.GONE);
			bn_forgetpw.setVisibility(View.GONE);
		}
		login_phone_number = (AutoCompleteTextView) findViewById(R.id.login_phone_number);
		login_password = (AutoCompleteTextView) findViewById(R.id.login_password);
		login_phone_number.setText(MsmediaApplication.getPhone());
		isrempwd = MsmediaApplication.getRempwdstate();
		// Comparing from the constant side gives false for a null state, so the password is then
		// pre-filled.
		if (("0").equals(isrempwd)) {
			login_password.setText("");
		} else {
			login_password.setText(MsmediaApplication.getPassword());
		}
		login_llt = (LinearLayout) findViewById(R.id.login_llt);
		bn.setOnClickListener(new loginListener());
		bn_zhuce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterPhoneActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		bn_forgetpw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						ResetPwdVerActivity.class);
				startActivityForResult(intent, 11);
			}
		});
	}

	/**
	 * Rejects empty fields with a toast, shows a cancellable spinner, and runs the request and all
	 * result handling on a new thread.
	 */
	class loginListener implements OnClickListener {
		public void onClick(View v) {
			// Copied into fields so the worker thread reads them; the next click overwrites them.
			Username = login_phone_number.getText().toString();
			Password = login_password.getText().toString();
			if (Username.equals("") || Password.equals("")) {
				RomoteFileLoader.showMsg(LoginActivity.this, "用户名或密码不能为空!");
				return;
			}
			myDialog = new ProgressDialog(LoginActivity.this);
			myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
			myDialog.setTitle("验证中...");// 设置标题
			myDialog.setMessage("连接服务器...");
			myDialog.setIndeterminate(false);// 设置进度条是否为不明确
			myDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
			myDialog.show();
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Gives the worker thread its own Looper for anything on it that needs one,
					// such as the AlertDialog built by loginErrorDialog.
					Looper.prepare();
					Log.i("login", "username:" + Username);
					GetParams getParams = new GetParams();
					deviceid = getParams.getDeviceID(LoginActivity.this);
					Log.i(TAG, "macid:"+deviceid);
					if (Username.equals("") || Password.equals("")) {
						if (myDialog != null && myDialog.isShowing()) {
							myDialog.dismiss();
						}
						return;
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					NameValuePair param1 = new BasicNameValuePair("username",
							Username);
					// Only the md5 hash from FileOperator is sent; the plain password is kept for
					// the preferences.
					NameValuePair param2 = new BasicNameValuePair("psw",
							new FileOperator().md5(Password));
					NameValuePair param3 = new BasicNameValuePair("ver",
							MsmediaApplication.version);
					NameValuePair param4 = new BasicNameValuePair("deviceid",
							deviceid);// macid/deviceid
					NameValuePair param5 = new BasicNameValuePair(
							"apiSecretKey", MsmediaApplication.apiSecretKey);
					HttpPostClient postClient=new HttpPostClient();
					String jsondata = postClient.post(strURL, param1,
							param2, param3, param4, param5);

					// A connection state of 2 is checked before the reply and sends code 0
					// (timeout toast) whatever jsondata holds.
					if (RuntimeVariable.connectionStates == 2) {
						myHandler
								.sendEmptyMessage(0);
						if (myDialog != null && myDialog.isShowing()) {
							myDialog.dismiss();
						}
					}else {

						Log.i("json", strURL + Username);
						// A null reply sends code 1, the no-response toast.
						if (jsondata == null) {
							myHandler
									.sendEmptyMessage(1);
							if (myDialog != null && myDialog.isShowing()) {
								myDialog.dismiss();
							}
						} else {
							Log.i("json-login", jsondata);
							loginBean = new JsonParser().loginJsonParse(jsondata);
							// Result code 1 means success; any other code shows the server's
							// getDes text in a dialog and leaves the screen open.
							if (loginBean.getResultCode() == 1) {
								RuntimeVariable.loginStatusChanged = true;
								if (fromwhere == 2) {
									MsmediaApplication.getChannal = true;
								}
								Editor edit = mPreferences.edit();
								// Checked box stores "1" with the plain username and password.
								// Otherwise it stores "0" and null values, so the next visit shows
								// no password.
								if(login_rempwd_cbx.isChecked()){
									edit.putString("isrempwd", "1");
									edit.putString("username", Username);
									edit.putString("password", Password);
								}else{
									edit.putString("isrempwd", "0");
									edit.putString("username", null);
									edit.putString("password", null);
								}
								System.out
										.println("csssssssssssssssssssssssssssss-------------"
												+ login_rempwd_cbx.isChecked());
								// The phone is saved either way, so the phone field is pre-filled
								// next time even when the password is not remembered.
								edit.putString("phone", Username);
								edit.putString("token", loginBean.getToken());
								MsmediaApplication.token = loginBean.getToken();
								// The uid comes from MsmediaApplication.getUserID(), not from
								// loginBean, and is then written to the preferences.
								MsmediaApplication.uid = MsmediaApplication.getUserID();
								RuntimeVariable.UID = MsmediaApplication
										.getUserID();
								RuntimeVariable.TOKEN = loginBean.getToken();
								edit.putString("uid", MsmediaApplication.uid);
								// commit writes at once, before the download list is rebuilt and
								// the activity finishes.
								edit.commit();

								getDownloaddata();
								if (myDialog != null && myDialog.isShowing()) {
									myDialog.dismiss();
								}
								// Sent to MyHandler so the success toast and the reload flags run
								// on the main thread.
								myHandler
										.sendEmptyMessage(2);
								// A launch from the main screen (0) sets MOVETOFIRST and the
								// LOGIN_SUCCESS result; other callers are told through isLoginElse
								// instead.
								if (fromwhere == 0) {
									Intent intent = new Intent();
									MainActivity.MOVETOFIRST = true;
									intent.setClass(LoginActivity.this,
											MainActivity.class);
									setResult(MsmediaApplication.LOGIN_SUCCESS);
								} else {
									MsmediaApplication.isLoginElse = true;
								}
								finish();
							} else {
								if (myDialog != null && myDialog.isShowing()) {
									myDialog.dismiss();
								}
								loginErrorDialog(loginBean.getDes());
							}

						}
						// Reached only when the connection state is not 2. It keeps the worker
						// thread processing its queue, for example for the error dialog.
						Looper.loop();
					}
				}
			});

			thread.start();
		}

	}
/**
 * Clears the shared downloadlist and refills it row by row from DownloadDatabase, casting each row
 * to HashMap. Three saved rows give a logged length of 3.
 */
private void getDownloaddata(){
	MsmediaApplication.downloadlist.clear();
	/**将已保存下载数据的保存到一个新的list里面*/
	
	DownloadDatabase db = new DownloadDatabase(LoginActivity.this);
	for(int i = 0;i<db.fetchAllData().size();i++){
		MsmediaApplication.downloadlist.add((HashMap) db.fetchAllData().get(i));
	}
	Log.i("len", "hashmaplen:"+MsmediaApplication.downloadlist.size());
}
	/**
	 * Refreshes the phone on every return. The password field is cleared only when the stored
	 * password is "", otherwise typed text stays.
	 */
	protected void onResume() {
		super.onResume();
		login_phone_number.setText(MsmediaApplication.getPhone());
		if(MsmediaApplication.getPassword().equals("")){
			login_password.setText("");
		}
	}

	/**
	 * Shows the server's description text; the OK button only closes the dialog.
	 */
	private void loginErrorDialog(String des) {
		new AlertDialog.Builder(LoginActivity.this)
				.setMessage(des)
				.setPositiveButton(R.string.login_str_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							
							}
						}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In the isZfVersion build the back key is consumed and asks before quitting, since login
		// is required there.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& MsmediaApplication.isZfVersion()) {
			dialogExit();
			return true;
		}
		// In other builds back finishes the activity and is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);

	}
	/**
	 * Confirming calls the application's exit with this activity; cancelling only dismisses,
	 * leaving the user on the login screen.
	 */
	protected void dialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您必须登录才能使用，点击取消继续登录！");
		builder.setTitle("程序即将退出");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MsmediaApplication.getInstance().exit(LoginActivity.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	 
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// app is set in onCreate, so the null check covers a destroy without a completed onCreate.
		if (app != null) {
			app.activities.remove(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. Any of the three child screens (all started
		// with request 11) that returns 11 clears the password field.
		switch (resultCode) {
		case 11:
			login_password.setText("");
			break;

		default:
			break;
		}

	}

	/**
	 * Created in onCreate on the main thread, so messages from the worker run on the UI thread.
	 * Code 0 means timeout, 1 no response, and 2 success, which also resets currentChannelID and
	 * sets both reload flags.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				RomoteFileLoader.showMsg(LoginActivity.this, "服务器没有响应");
				break;
			case 0:
				RomoteFileLoader.showMsg(LoginActivity.this, "网络连接超时，请您稍后再试!");
				break;

			case 2:
				RomoteFileLoader.showMsg(LoginActivity.this, "登录成功！");
				MsmediaApplication.currentChannelID = "";
				RuntimeVariable.programsReloadFlag = true;
				RuntimeVariable.ReloadFlag = true;
				break;
			default:
				break;
			}

		}

	}

}
