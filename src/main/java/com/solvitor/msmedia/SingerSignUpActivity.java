/*
 * Collects a name, age, region and phone number for an activity sign-up and posts them to the
 * server. Submitting runs check, which reads the fields in order, stops at the first empty one
 * with a toast, and otherwise fills a parameter map. SignUpAsyncTask then sends that map to
 * RuntimeVariable.serviceAddress plus "/apply/insert" through the application's HttpClientService
 * on a background thread, with a progress dialog shown until the result arrives. Success shows a
 * toast and closes the screen; failure shows a toast and leaves the form filled in.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.CollectionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 歌手报名
 */
public class SingerSignUpActivity extends Activity implements View.OnClickListener{

	private TextView textTile;
	private ImageView imgBack,btnSubmit;
	private EditText edtName,edtAge,edtRegion,edtPhoneNum;
	private HttpClientService httpClientService;

	private ProgressDialog mProgressDialog ;  

	/**
	 * Appended to RuntimeVariable.serviceAddress to build the request URL.
	 */
	private String signupUrlPostfix = "/apply/insert";
	
	/**
	 * Taken from the "activeId" intent extra and sent as "activeid" without any check, so a
	 * missing extra is sent as null.
	 */
	private String activeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singer_sign_up);
		
		initView();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.singer_sign_up, menu);
		return true;
	}
	
	private void initView(){
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(this);
		btnSubmit = (ImageView)findViewById(R.id.btnSubmit);
		btnSubmit.setClickable(true);
		btnSubmit.setOnClickListener(this);
		edtName = (EditText)findViewById(R.id.edtName);
		edtAge = (EditText)findViewById(R.id.edtAge);
		edtRegion = (EditText)findViewById(R.id.edtRegion);
		edtPhoneNum = (EditText)findViewById(R.id.edtPhoneNum);
		activeId = getIntent().getStringExtra("activeId");
		
		MsmediaApplication application = (MsmediaApplication)getApplication();
		// Uses the application's shared HttpClientService rather than creating a new one.
		httpClientService = application.getHttpService();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.btnSubmit:
			onSubmit();
			break;
		case R.id.imgBack:
			finish();
			break;
		}
		
	}
	
	private void onSubmit(){
		Map<String,String> paramMap = new HashMap<String,String>();
		// check fills the map as it validates; when it fails partway, the partly filled map is
		// discarded and nothing is sent.
		boolean isValid = check(paramMap);
		if(isValid){
			SignUpAsyncTask task = new SignUpAsyncTask(paramMap);
			task.execute(RuntimeVariable.serviceAddress+signupUrlPostfix);
		}
	}
	
	private boolean check(Map<String, String> paramMap){
		//姓名
		String name = edtName.getText().toString();
		// Emptiness is judged by CollectionUtil.isNotEmptyString; age and phone number are not
		// checked for format and are sent as typed.
		if(!CollectionUtil.isNotEmptyString(name)){
			showToast("用户名不能为空");
			return false;
		}
		paramMap.put("username", name);
		//年龄
		String age = edtAge.getText().toString();
		if(!CollectionUtil.isNotEmptyString(age)){
			showToast("年龄不能为空");
			return false;
		}
		paramMap.put("age", age);
		//地区
		String region = edtRegion.getText().toString();
		if(!CollectionUtil.isNotEmptyString(region)){
			showToast("地区不能为空");
			return false;
		}
		paramMap.put("address", region);
		//手机号码
		String phoneNum = edtPhoneNum.getText().toString();
		if(!CollectionUtil.isNotEmptyString(phoneNum)){
			showToast("手机号码不能为空");
			return false;
		}
		paramMap.put("telephone", phoneNum);
		
		//活动id
		paramMap.put("activeid", activeId);
		
		return true;
	}
	
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	private class SignUpAsyncTask extends AsyncTask<String, Integer, Boolean>{
		Map<String,String> paramsMap;
		
		public SignUpAsyncTask(Map<String,String> paramsMap){
			this.paramsMap = paramsMap;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// request.
			showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();
			// Success closes the form; on failure the entered values stay so the user can submit
			// again.
			if(result){
				showToast("报名成功");
				finish();
			}else{
				showToast("报名失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the full URL given to execute in onSubmit; this call runs off the UI
			// thread.
			return httpClientService.signUp(params[0], paramsMap);
		}
		
	}
	/**
	 * 显示加载对话框
	 * 此方法调用后 记得调用 dismissProgressDialog
	 */
	private void showProgressDialog() {
		// Dismisses any earlier dialog first, so a second call does not leave an older dialog on
		// screen.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading),
				true);
		// Back cancels the dialog but a touch outside it does not; cancelling only hides it, and
		// the task still runs and shows its result toast.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * 隐藏加载提示框
	 */
	private void dismissProgressDialog() {
		// Does nothing when no dialog exists or it is already hidden, so it can be called before
		// any dialog has been shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
