/*
 * Lets the user change their password. A click on the commit button checks the three fields on the
 * device, then shows a spinner and runs MyAsyncTask off the UI thread. The task posts the token,
 * the MD5 digests of the old and new passwords and the apiSecretKey value to the chgpsw endpoint.
 * It turns the outcome into a state code and keeps the server's "ret" value in chgresult.
 * onPostExecute closes the dialog and maps the state and chgresult to a message, finishing the
 * screen on success. The activity adds itself to app.activities in onCreate and removes itself in
 * onDestroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         修改密码类
 * 
 */
public class ChangePwdActivity extends Activity implements View.OnClickListener {
	private RelativeLayout chgpwd_top_rlt;// 头布局
	private ImageView backImg;
	private LinearLayout reset_llt;
	private Button chgpwd_commit_btn;
	private AutoCompleteTextView newpwdAutotxt, newpwdconfirmAutotxt,
			oldpwdAutotxt;// 密码输入框
	private ProgressDialog myDialog;
	/**
	 * Built once when the activity is constructed, from the application's base URL.
	 */
	private String strURL = MsmediaApplication.URL + "/user/chgpsw/";
	/**
	 * Written on the background thread by parseJsondata and read in onPostExecute. It is only set
	 * when the task returns state 1.
	 */
	private int chgresult;
	MsmediaApplication app;
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);
		initView();
		backImg.setOnClickListener(this);
		chgpwd_commit_btn.setOnClickListener(this);
	}

	private void initView() {
		reset_llt = (LinearLayout) findViewById(R.id.reset_llt);
		backImg = (ImageView) findViewById(R.id.backimg);
		chgpwd_commit_btn = (Button) findViewById(R.id.chgpwd_commit);
		oldpwdAutotxt = (AutoCompleteTextView) findViewById(R.id.oldpassword);
		newpwdAutotxt = (AutoCompleteTextView) findViewById(R.id.newpassword);
		newpwdconfirmAutotxt = (AutoCompleteTextView) findViewById(R.id.newpassword_confirm);
		chgpwd_top_rlt = (RelativeLayout) findViewById(R.id.chgpwd_top_rlt);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 点击方法
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backimg:
			finish();
			break;
		case R.id.chgpwd_commit:
			// Checks run in this order: no field empty, then new password equals its confirmation,
			// then a length of at least 6. The first failed check shows its message and no request
			// is sent. A length of 6 passes; 5 is rejected.
			if (oldpwdAutotxt.getText().length() != 0
					&& newpwdAutotxt.getText().length() != 0
					&& newpwdconfirmAutotxt.getText().length() != 0) {
				if (newpwdAutotxt.getText().toString()
						.equals(newpwdconfirmAutotxt.getText().toString())) {
					if (newpwdAutotxt.getText().length() < 6) {
						RomoteFileLoader.showMsg(ChangePwdActivity.this,
								"密码太短，需超过6位！");
					} else {
						myDialog = new ProgressDialog(this);
						myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						myDialog.setMessage("正在验证数据...");
						myDialog.setIndeterminate(false);
						myDialog.setCancelable(true);
						myDialog.show();
						MyAsyncTask task = new MyAsyncTask();
						task.execute(strURL);
					}
				} else {
					RomoteFileLoader.showMsg(ChangePwdActivity.this,
							"两次密码输入不相同，请重新输入！");
				}
			} else {
				RomoteFileLoader.showMsg(ChangePwdActivity.this, "密码不能为空！");
			}
			break;
		}

	}

	// 解析密码修改结果
	protected int parseJsondata(String jsondata) {
		// Stays 0 on malformed JSON or a missing "ret" key, which onPostExecute reports as a
		// generic failure.
		int result = 0;
		try {
			JSONObject obj = new JSONObject(jsondata);
			result = obj.getInt("ret");
		} catch (JSONException e) {
			Log.e(TAG, "json parse error", e);
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app != null)
			app.activities.remove(this);

	}
	private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... url) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair token = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			// The text fields are read from the background thread, and both passwords are sent
			// only as MD5 digests from FileOperator.
			NameValuePair oldpwd = new BasicNameValuePair("oldpsw",
					new FileOperator().md5(oldpwdAutotxt.getText().toString()));
			NameValuePair newpwd = new BasicNameValuePair("newpsw",
					new FileOperator().md5(newpwdAutotxt.getText().toString()));
			NameValuePair newpwdcon = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			params.add(token);
			params.add(oldpwd);
			params.add(newpwd);
			// The four pairs are passed to post directly.
			String jsondata = new HttpPostClient().post(url[0], token, oldpwd,
					newpwd, newpwdcon);
			int state = 0;
			// State codes: 0 when connectionStates is non-zero after the post, -1 when no response
			// body came back, and 1 when the body was parsed. The connection check comes first, so
			// a body returned together with a non-zero connectionStates still yields 0.
			if (RuntimeVariable.connectionStates != 0) {
				state = 0;
				Log.i("version","connectstate: "+RuntimeVariable.connectionStates);
			} else if (jsondata == null) {
				state = -1;
			} else {
				Log.i("version", "json:" + jsondata);
				chgresult = parseJsondata(jsondata);
				state = 1;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myDialog.dismiss();
			switch (result) {
			case 0:
				RomoteFileLoader.showMsg(ChangePwdActivity.this, "服务器连接失败！");
				break;
			case 1:
				// A ret of -1 means a wrong old password and 1 means success, which closes the
				// screen. Any other value, including the 0 from a parse error, shows a failure.
				if (chgresult == -1) {
					RomoteFileLoader.showMsg(ChangePwdActivity.this, "密码错误");
				} else if (chgresult == 1) {
					RomoteFileLoader.showMsg(ChangePwdActivity.this, "修改成功");
					finish();
				} else {
					RomoteFileLoader.showMsg(ChangePwdActivity.this, "修改失败");
				}
				break;
			case -1:
				RomoteFileLoader.showMsg(ChangePwdActivity.this, "获取数据失败！");
				break;
			}
		}

	}

}
