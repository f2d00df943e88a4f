/*
 * Shows the signed-in user's profile (nickname, sex, mail address, head picture) and opens related
 * screens from its rows. onCreate registers the activity with the application, wires the click
 * handlers and starts GetPsInfoAsyncTask, which posts the token to the getinfo URL. On success it
 * stores the fields in shared preferences and shows them; on failure it shows values read from
 * MsmediaApplication instead. Logout runs a handler-driven progress loop that stops playback,
 * clears runtime state, rewrites the download database and resets uid to "-1" before finishing.
 * onResume reloads the fields when MsmediaApplication.isEditPsSuccess is set.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.WifiMusicBoxListActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.database.DownloadDatabase;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.service.MusicService;
import com.welmemex.msmedia.util.ClippingPicture;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.SyncImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 个人设置页面
 *         
 */
public class PsInfoResultActivity extends Activity implements View.OnClickListener{
	private Resources resources;
	private static final String TAG = "PsInfoResultActivity";
	private RelativeLayout bingdevice,buygoldcoin,editpassword,editpersoninfo,fee_record_rtl;
	private RelativeLayout fee_setting_rtl, info_rlt;
	private TextView nicknametxt,sextxt,mailtxt,silvertxt,goldentxt,txtNick;
	private ImageView backimg ,headpicimg;
	private Button logout;
	/**
	 * Built once, when the activity object is constructed, from MsmediaApplication.URL.
	 */
	private String getInfoURL = MsmediaApplication.URL + "/user/getinfo";
	private String feeRecordURL = "";
	private String getFeeRecordURL = MsmediaApplication.URL + "/buy/getConsumeRecord/";
	/**
	 * Written by GetPsInfoAsyncTask on its worker thread, then read in onPostExecute on the UI
	 * thread.
	 */
	private String nickname,sex,headpic,phone,mialaddr;
	private String money = "0";
	private String usertype = "1";
	private ProgressDialog myDialog = null;
	/**
	 * Holds the head picture's file name, either uid plus ".jpg" or the name taken from headpic.
	 * It stays null until the profile result has been handled, and it is handed to
	 * EditPsinfoActivity and reused in onResume.
	 */
	private String imgname;
	private SharedPreferences pref;
	private RelativeLayout managemydevicertl;
	private TableRow tblEmail;
	private Handler progressHandler;
	/**
	 * Counts logout steps; the logout work runs only once progress reaches MAX_Progress.
	 */
	private int progress;
	private static final int MAX_Progress = 2;
	MsmediaApplication app;
	
	/**
	 * Carries the "play_states" map that tells live playback to stop during logout.
	 */
	protected Intent broadCastIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.psinforesult);
		app = (MsmediaApplication) getApplication();
		// Added to the application's activity list here and removed again in onDestroy.
		app.activities.add(this);
		pref = MsmediaApplication.mPref;
		broadCastIntent = new Intent("broadcast.originator.logpage");
		// Must be assigned before initView, which reads it to set the txtNick label.
		resources = getResources();
		initView();
		backimg.setOnClickListener(this);
		logout.setOnClickListener(this);
		bingdevice.setOnClickListener(this);
		editpassword.setOnClickListener(this);
		editpersoninfo.setOnClickListener(this);
		fee_record_rtl.setOnClickListener(this);
		buygoldcoin.setOnClickListener(this);
		managemydevicertl.setOnClickListener(this);	
		// The profile is fetched again each time the activity is created.
		GetPsInfoAsyncTask getPsInfoAsyncTask = new GetPsInfoAsyncTask();
		getPsInfoAsyncTask.execute(getInfoURL);
		
	}
	
	/**
	 * 显示本地图片
	 */
	private void showLocalpic(){
		// The local picture is looked up by the current uid, for example uid "42" gives "42.jpg".
		imgname = MsmediaApplication.uid+".jpg";
		Bitmap bitmap = ClippingPicture.getBitmapPS(imgname);
		if(bitmap != null){
			headpicimg.setImageBitmap(bitmap);
		}else{ 
			headpicimg.setImageResource(R.drawable.editinfo_img);
		}
	}
	
	/**
	 * 显示远程图片
	 */
	private void showHeadpic(final String imgURL){
		FileOperator fo = new FileOperator();
		// The name comes from the headpic field, not the imgURL parameter; both callers pass
		// headpic, so the two match.
		imgname = fo.getFileName(headpic);
		Log.i("PsInfoResultActivity","filename:"+imgname);
		Log.i("PsInfoResultActivity","imgURL:"+imgURL);
		final String fileName = imgname;
		// The picture is fetched off the UI thread and shown on it.
		new Thread() {
			public void run() {
				Bitmap bitmap = null;		
				try {	
					bitmap = SyncImageLoader.loadImageFromUrlPS(imgURL, fileName);			
				} catch (IOException e) {
					Log.e(TAG, "exception", e);
				}
				// A final copy lets the UI runnable capture the result; a null bitmap falls back
				// to the default drawable.
				final Bitmap shown = bitmap;
				runOnUiThread(new Runnable() {
					public void run() {
						if(shown != null){
							headpicimg.setImageBitmap(shown);
						}else{
							headpicimg.setImageResource(R.drawable.editinfo_img);
						}
					}
				});
			}
		}.start();
		
	}
	
	private void initView() {
		backimg = (ImageView)findViewById(R.id.backimg);
		logout = (Button)findViewById(R.id.logout);
		info_rlt = (RelativeLayout)findViewById(R.id.info_rlt);
		bingdevice = (RelativeLayout) findViewById(R.id.bingdevice);
		buygoldcoin = (RelativeLayout) findViewById(R.id.buygoldcoin);
		editpassword = (RelativeLayout)findViewById(R.id.editpassword);
		editpersoninfo = (RelativeLayout)findViewById(R.id.editpersoninfo);
		fee_record_rtl = (RelativeLayout)findViewById(R.id.fee_record_rtl);
		fee_setting_rtl = (RelativeLayout)findViewById(R.id.fee_setting_rtl);
		// This listener is set here, unlike the other rows, which are wired in onCreate.
		fee_setting_rtl.setOnClickListener(this);
		
		nicknametxt = (TextView)findViewById(R.id.nicknametxt);
		txtNick = (TextView)findViewById(R.id.txtNick);
		// The label text depends on MsmediaApplication.isZfVersion().
		if (MsmediaApplication.isZfVersion()) {
			txtNick.setText(resources.getString(R.string.user_nick));
		}else {
			txtNick.setText(resources.getString(R.string.user_nick_name));
		}
		sextxt = (TextView)findViewById(R.id.sextxt);
		mailtxt = (TextView)findViewById(R.id.mailtxt);
		headpicimg = (ImageView)findViewById(R.id.headpicimg);
		
		managemydevicertl = (RelativeLayout)findViewById(R.id.managemydevicertl);
	}
	
	/**
	 * 注销
	 */
	public void outLog(){ 
		// The spinner dialog stays up until the handler dismisses it after the logout work.
		final ProgressDialog pausedProgressBar = new ProgressDialog(this);
		pausedProgressBar.setTitle("正在注销");
		pausedProgressBar.setMessage("请稍候...");
		pausedProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pausedProgressBar.setMax(MAX_Progress);
		pausedProgressBar.show();
				
		// The Handler is created on the UI thread, because outLog is called from onClick, so
		// handleMessage runs there. Trace from progress 0: the first message raises it to 1 and
		// resends after 50 to 549 ms, the second raises it to 2, and the third does the logout
		// work. That is two random delays, about 100 to 1098 ms in total.
		progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This flag is set on every message, including the delay steps.
				RuntimeVariable.loginStatusChanged = true;
				if (progress >= MAX_Progress) {
					progress = 0;
					// Playback is stopped according to its type. LOCAL stops MusicService, LIVE
					// broadcasts play_states 21, and ON_DEMAND or REPLAY ask MediaPlayService to
					// pause.
					switch (RuntimeVariable.currentPlayType) {
					case LOCAL:
						Intent service = new Intent();
						service.setClass(PsInfoResultActivity.this,
								MusicService.class);
						stopService(service);
						break;
					case LIVE:
						HashMap<String, Object> contents = new HashMap<String, Object>();
						contents.put("play_states", 21);
						
						broadCastIntent.putExtra("broadcast_key", contents);
						PsInfoResultActivity.this.sendBroadcast(broadCastIntent);
						break;
					case ON_DEMAND:
					case REPLAY:
						Intent intent = new Intent();
						intent.setClass(PsInfoResultActivity.this,
								MediaPlayService.class);
						intent.putExtra("play", "pause");
						// LIVE_PLAY_URL is read here, before the block below clears it, so the
						// switch must stay ahead of that block.
						intent.putExtra("url",
								RuntimeVariable.LIVE_PLAY_URL);
						startService(intent);
						break;
					default:
						break;
					}

					// The live channel and program state is emptied so no later screen sees the
					// old session.
					RuntimeVariable.CurrentLiveChannelName = "";
					RuntimeVariable.CurrentLiveChannelID = "";
					RuntimeVariable.CurrentLiveProgramName = "";
					RuntimeVariable.CurrentLiveProgramID = "";
					RuntimeVariable.LIVE_PLAY_URL = "";
					RuntimeVariable.LIVE_CURRENT_PLAY_URL = "";

					MsmediaApplication.playingName = "";
					MsmediaApplication.currentChannelID = "";

					// The download list replaces the user's rows before uid is reset to "-1" and
					// before DownloadService is told about it.
					DownloadDatabase downloaddb = new DownloadDatabase(
							PsInfoResultActivity.this);
					downloaddb.deleteAllData();
					downloaddb
							.saveDownloadData(MsmediaApplication.downloadlist);

					SharedPreferences.Editor editor = pref.edit();
					// The uid is reset in three places: the application field, RuntimeVariable and
					// the stored preference. commit() writes the preference synchronously.
					MsmediaApplication.uid = "-1";
					RuntimeVariable.UID = "-1";
					editor.putString("uid", "-1");
					editor.putString("nickname", "");
					editor.putString("sex", "1");
					editor.putString("headpic", "");
					editor.putString("mialaddr", "");
					editor.commit();
					//有未完成的下载任务时通知下载服务
					if(MsmediaApplication.downloadlist.size() != 0){
						// Only the first queued download is reported, as position 0 together with
						// its strurl.
						HashMap<String, Object> map = MsmediaApplication.downloadlist.get(0);
						map.get("name").toString();
						String strurl = map.get("strurl").toString();
						
						Intent sIntent = new Intent();
						sIntent.setClass(PsInfoResultActivity.this,DownloadService.class);
						sIntent.putExtra("MSG",MsmediaApplication.LOGOUTDOWNLOAD_MSG);
						sIntent.putExtra("position",0);
						sIntent.putExtra("strurl", strurl);
						startService(sIntent);
					}

					pausedProgressBar.dismiss();
					RomoteFileLoader.showMsg(PsInfoResultActivity.this,
							"注销成功");
					MainActivity.MOVETOFIRST = true;
					// In the Zf version a signed-out user is sent to LoginActivity. Otherwise the
					// LOGOUT result goes back to the caller.
					if (MsmediaApplication.isZfVersion() && !MsmediaApplication.isLogined()) {
						Intent intentTemp = new Intent(PsInfoResultActivity.this,LoginActivity.class);
						RomoteFileLoader.showMsg(PsInfoResultActivity.this, "您需要登录之后才能使用！");
						PsInfoResultActivity.this.startActivity(intentTemp);
					}else {
						PsInfoResultActivity.this.setResult(MsmediaApplication.LOGOUT);
					}
					PsInfoResultActivity.this.finish();
					// These reload flags are still set after finish(), because finish only
					// schedules the activity's close.
					RuntimeVariable.programsReloadFlag = true;
					RuntimeVariable.ReloadFlag = true;
				} else {
					progress++;
					pausedProgressBar.incrementProgressBy(1);
					progressHandler.sendEmptyMessageDelayed(1, new Random()
							.nextInt(500) + 50);
				}
			}
		};

		// progress is clamped to zero before the first message; a completed logout has already
		// reset it to 0.
		int startPaused = progress;
		if (startPaused < 0) {
			startPaused = 0;
		}
		progress = startPaused;
		pausedProgressBar.setProgress(progress);

		// The first step is sent at once; later steps are delayed by the handler itself.
		progressHandler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		// Any exception while handling a click is logged and not rethrown.
		try {
			Intent intent;
			switch(v.getId()) {
			case R.id.backimg: 
				PsInfoResultActivity.this.finish();
				break;
			case R.id.editpassword:
				intent = new Intent(PsInfoResultActivity.this,ChangePwdActivity.class);
				startActivity(intent);
				break;
			case R.id.editpersoninfo:
				intent = new Intent(PsInfoResultActivity.this,
						EditPsinfoActivity.class);
				// imgname may still be null if the profile result has not been handled yet.
				intent.putExtra("imgname", imgname);
				startActivity(intent);
				break;
			case R.id.fee_record_rtl:
				intent = new Intent(PsInfoResultActivity.this,FeeRecordActivity.class);
				startActivity(intent);		
				break;
			case R.id.fee_setting_rtl:
				startActivity(new Intent(this, FeeSettingActivity.class));
				break;
			case R.id.bingdevice:
				intent = new Intent(PsInfoResultActivity.this, BingListActivity.class);
				startActivity(intent);
				break;
			case R.id.buygoldcoin:
				intent = new Intent(PsInfoResultActivity.this, PsGoldenActivity.class);
				startActivity(intent);
				break;
			case R.id.managemydevicertl:
				intent = new Intent(PsInfoResultActivity.this, WifiMusicBoxListActivity.class);
				startActivity(intent);
				break;
			case R.id.logout:
				outLog();
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "SettingActivity", e);
		}
	}
	
	/**
	 * 获取个人资料
	 *
	 */
	private class GetPsInfoAsyncTask extends AsyncTask<String,Integer,Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair token = new BasicNameValuePair("token", MsmediaApplication.getToken());	
			NameValuePair apiSecretKey = new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
			nameValuePairs.add(token);	
			
			HttpPostClient httpPostClient = new HttpPostClient();
			String jsonDate = httpPostClient.post(params[0],token,apiSecretKey);
			// A nonzero connectionStates counts as failure even when a body came back.
			if (RuntimeVariable.connectionStates != 0) {
				return -1;
			}
			
			if (jsonDate != null) {
				Log.i(TAG, "个人资料json:"+jsonDate);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonDate);
					
					int ret = jsonObject.getInt("ret");
					// A ret of 0 means failure. Any other value reads "con", and a missing key
					// there throws JSONException, which also returns -1.
					if (ret == 0) {
						return -1;
					} else {
						JSONObject con = jsonObject.getJSONObject("con");
						nickname = con.getString("nickname");
						sex = con.getString("sex");
						headpic = con.getString("headpic");
						mialaddr = con.getString("mialaddr");
						money = con.getString("accountmount");
						usertype = con.getString("usertype");
					}
				} catch (JSONException e) {
					Log.e(TAG, "exception", e);
					return -1;
				}
				
				return 1;
			} else {
				return -1;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed for both results.
			if(myDialog != null && myDialog.isShowing()){
				myDialog.dismiss();
			}
			switch (result) {
			case -1:
				RomoteFileLoader.showMsg(PsInfoResultActivity.this, "获取个人资料失败");
				
				// On failure the screen is filled from MsmediaApplication's stored values. A sex
				// other than "1" or "2" leaves sextxt unchanged.
				nickname = MsmediaApplication.getNickname();
				sex = MsmediaApplication.getSex();
				headpic = MsmediaApplication.getHeadpic();
				phone = MsmediaApplication.getPhone();
				mialaddr = MsmediaApplication.getMialaddr();
				
				nicknametxt.setText(nickname);
				if(sex.equals("1")){
					sextxt.setText("男");
				}else if(sex.equals("2")){
					sextxt.setText("女");
				}
				mailtxt.setText(mialaddr);
				
				// An empty headpic means no remote picture, so the uid-named local file is tried
				// instead.
				if ("".equals(headpic)) {
					showLocalpic();				
				} else {
					showHeadpic(headpic);	
				}
				
				break;
			case 1:
				// The fetched fields are saved to preferences before they are shown.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("nickname", nickname);
				editor.putString("sex", sex);
				editor.putString("headpic", headpic);
				editor.putString("mialaddr", mialaddr);
				editor.commit();
				
				nicknametxt.setText(nickname);
				if(sex.equals("1")){
					sextxt.setText("男");
				}else if(sex.equals("2")){
					sextxt.setText("女");
				}
				mailtxt.setText(mialaddr);
				
				if ("".equals(headpic)) {
					showLocalpic();				
				} else {
					showHeadpic(headpic);	
				}								
				break;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled; that only closes it and does not stop the task.
			myDialog = ProgressDialog.show(PsInfoResultActivity.this,
					null,"正在获取信息，请稍候", true); 
			myDialog.setCancelable(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// The flag is cleared at the end, so the screen refreshes once for each successful edit.
		// The picture is re-read from imgname.
		if(MsmediaApplication.isEditPsSuccess == true){
			//个人资料修改成功，刷新页面
			Bitmap bitmap = ClippingPicture.getBitmapPS(imgname);
			if(bitmap != null){
				headpicimg.setImageBitmap(bitmap);
			}else{ 
				headpicimg.setImageResource(R.drawable.editinfo_img);
			}
			nickname = MsmediaApplication.getNickname();
			sex = MsmediaApplication.getSex();
			phone = MsmediaApplication.getPhone();
			mialaddr = MsmediaApplication.getMialaddr();
			
			nicknametxt.setText(nickname);
			if(sex.equals("1")){
				sextxt.setText("男");
			}else if(sex.equals("2")){
				sextxt.setText("女");
			}
			mailtxt.setText(mialaddr);
			MsmediaApplication.isEditPsSuccess = false;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to the application's activity list.
		if(app != null){
			app.activities.remove(this);
		}
	}

}
