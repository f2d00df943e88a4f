/*
 * Shows the about screen. The version label is set at once. A background task then posts the token
 * and API key to the about endpoint, reads the device ID, and passes a status code to the UI
 * thread. There the progress bar is hidden, and either the device ID, about text and con.id value
 * are filled in or an error toast is shown. The activity adds itself to the application's
 * activities list on create and removes itself on destroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于整个系统的相关信息
 */
public class AboutusActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "AboutusActivity";
	MsmediaApplication app;
	private String deviceID;
	private String hzsID;
	private RelativeLayout aboutus_top_rlt;
	private TextView deviceidtxt;
	private TextView versionNumtxt;
	private TextView hzsid;
	private TextView versionContent;
	private ImageView backimg;
	private ProgressBar progressBar;

	private String strURL = MsmediaApplication.URL + "/inc/aboutus";

	/**
	 * aboutusContent, hzsID and deviceID are written in doInBackground and read in onPostExecute,
	 * which runs after doInBackground returns.
	 */
	private String aboutusContent;
	/**
	 * Holds the outcome of parseJsondata, which is 1 only when the response's ret was 1.
	 */
	private int aboutusResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MsmediaApplication) getApplication();
		// Paired with the removal in onDestroy, so the application's activities list tracks live
		// instances.
		app.activities.add(this);
		setContentView(R.layout.aboutus);
		// Must run before the setText and listener calls below, because they use the views it
		// looks up.
		initView();

		
		 versionNumtxt.setText("版本号:"+MsmediaApplication.APPVersion);
		backimg.setOnClickListener(this);

		MyAsyncTask m = new MyAsyncTask();
		m.execute(strURL);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backimg = (ImageView) findViewById(R.id.backimg);
		versionNumtxt = (TextView) findViewById(R.id.versionNumtxt);
		hzsid = (TextView) findViewById(R.id.hzsidtxt);
		versionContent = (TextView) findViewById(R.id.versionContent);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		aboutus_top_rlt = (RelativeLayout) findViewById(R.id.aboutus_top_rlt);
		deviceidtxt = (TextView) findViewById(R.id.deviceidtxt);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 解析JSON数据
	 * 
	 * @param jsondata
	 * @return 1，解析正确 0，解析错误
	 */
	public int parseJsondata(String jsondata) {
		// Any ret other than 1 is mapped to 0. Text that is not JSON, or that lacks ret, is logged
		// and returns 0.
		int result = 0;
		try {
			JSONObject myJsonObject = new JSONObject(jsondata);
			result = myJsonObject.getInt("ret");
			if (result == 1) {
				aboutusContent = myJsonObject.getJSONObject("con").getString(
						"content");
				hzsID = myJsonObject.getJSONObject("con").getString("id");

			} else {
				result = 0;
			}
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}
		return result;
	}

	/**
	 * 实现点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backimg:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app != null) {
			app.activities.remove(this);
		}
	}

	/**
	 * 说明 : 相关信息(关于我们数据、设备ID)
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Status codes: 0 when connectionStates is nonzero, which is checked first even if data
		 * came back. -1 when the post returned null. 1 when a response was parsed, with the parse
		 * outcome kept in aboutusResult.
		 */
		@Override
		protected Integer doInBackground(String... str) {
			List<NameValuePair> aboutusParams = new ArrayList<NameValuePair>();
			NameValuePair token = new BasicNameValuePair("token", MsmediaApplication.getToken()); // 设备的令牌
			NameValuePair apiSecretKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
			aboutusParams.add(token);

			String jsondata = new HttpPostClient().post(str[0], token, apiSecretKey);

			// 获取设备id
			deviceID = new GetParams().getDeviceID(AboutusActivity.this);
			Log.i(TAG, "macid:" + deviceID);
			// deviceID is read before this check, so onPostExecute can show it whichever branch is
			// taken.
			if (RuntimeVariable.connectionStates != 0)
				return 0;
			else if (jsondata == null)
				return -1;
			else {
				Log.i("json", "aboutus:" + jsondata);
				aboutusResult = parseJsondata(jsondata);
				return 1;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 关闭进度条
			progressBar.setVisibility(View.GONE);
			
			// Set before the switch so the device ID appears even when the network step failed.
			deviceidtxt.setText("设备ID："+deviceID);
			switch (result) {
			case -1:
				RomoteFileLoader.showMsg(AboutusActivity.this, "网络错误！");
				break;
			case 0:
				RomoteFileLoader.showMsg(AboutusActivity.this, "网络连接超时，请稍后再试！");
				break;
			case 1:
				// A result of 1 only means a response arrived. aboutusResult tells whether ret was
				// 1.
				if (aboutusResult == 1) {
					Log.i("aboutus", "aboutus-content:" + aboutusContent);
					versionContent.setText(aboutusContent);
					hzsid.setText("合作商ID:"+hzsID);
				} else
					RomoteFileLoader.showMsg(AboutusActivity.this, "获取数据失败！");
				break;
			}
		}
	}

}
