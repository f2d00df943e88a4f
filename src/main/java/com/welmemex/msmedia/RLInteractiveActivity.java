/*
 * Runs the live radio interaction screen, where listeners read the comment list and send text,
 * photos or short voice clips to the current programme. Every network action starts with
 * GetidAysncTask, which fetches the current programme id. Its tag is stored in fromwhere, and
 * onPostExecute uses that value to choose the next step: MyAysncTask then SavePictureTask to load
 * the list, SendAysncTask for text, or SendPicVoiceAsyncTask for a multipart photo or voice
 * upload. Voice works as press-and-hold on soundbtn: record() starts MediaRecorder and a
 * one-second Timer that reports to handler. Releasing the button or reaching the 30-second limit
 * posts message 2, which starts the voice send.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.CommentAdapter;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.ClippingPicture;
import com.welmemex.msmedia.util.ClippingSounds;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 电台直播与听众的互动页面
 */
public class RLInteractiveActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RLInteractiveActivity";
	MsmediaApplication app;
	private EditText inputEditText;
	private ListView listview;// 直播互动和评论页面的listview
	private TextView pressiontxt, phototxt, cameratxt;
	private EditText textEtxt;
	private Button sendbtn;

	private LinearLayout bottombarll;
	private ImageView recordmarkImg;
	private Button soundbtn;

	private ImageView m_ImageView;

	/**
	 * True while the bottom bar shows the hold-to-record button instead of the text input; only
	 * the recordImg click flips it.
	 */
	private boolean isRecord = false;

	private AlertDialog voiceDialog;
	private TextView myTextView1;
	private RelativeLayout inputtextrel;

	/**
	 * Filled by createGridView through reflection on R.drawable names f000 to f106; a slot whose
	 * lookup fails keeps its previous value, which is 0 on the first build.
	 */
	private int[] imageIds = new int[107];// 表情的个数
	private Dialog builder;

	/**
	 * MyAysncTask appends the current programme id to this base before posting.
	 */
	private String url_API = MsmediaApplication.URL + "/comment/livelist/";// 获取直播列表页面信息的地址
	List<CommentBean> cList = new ArrayList<CommentBean>();// 获取返回的json数据生成的临时评论bean对象

	CommentAdapter commentAdapter;// 加载主界面评论的适配器
	/**
	 * Built once when the activity object is constructed, so it uses the radio_segmentID value of
	 * that moment; later changes to the static field are not seen here.
	 */
	private String getidURL = MsmediaApplication.URL + "/channel/viewcur/"
			+ MsmediaApplication.radio_segmentID;// 获取节目id的地址
	/**
	 * Copied from MsmediaApplication.getidPlayID after every successful id fetch; an empty value
	 * means no programme is airing and sending is refused.
	 */
	private String currentID;// 当前节目id 评论时需要
	private String sendURL = "";// 发送评论地址

	private static final int PICTURE = 0;
	private static final int CAMERA = 1;
	private static final int EDITPHOTO = 2;

	private int getidResult;// 获取节目id返回的结果值
	/**
	 * 0 loads the list, 1 sends text, 2 sends a photo, 3 sends voice; it is written in
	 * GetidAysncTask.doInBackground and read in its onPostExecute, and it is one field shared by
	 * every GetidAysncTask instance.
	 */
	private int fromwhere;// 区分获取节目单和发送评论两个接口用的标志
	/**
	 * Set by record() to the file MediaRecorder writes, and read when the voice upload starts.
	 */
	private String voicePath;// 录音存放的地址

	private MediaRecorder mediaRecorder;

	private String jsonDate;// 获取到得json数据

	private MyBroadcastReceiver receiver;
	private IntentFilter filter;

	ProgressDialog progressDialog;
	/**
	 * subminDialog is shared by GetidAysncTask and SendPicVoiceAsyncTask; SendAysncTask uses
	 * subminDialog1, so its dialog is separate from the one shown during the id fetch that started
	 * it.
	 */
	ProgressDialog subminDialog;
	ProgressDialog subminDialog1;
	/**
	 * Path of the resized photo saved by ClippingPicture; when it is empty, no file part is added
	 * to the upload.
	 */
	String picturePath = "";
	private File tempFile = new File(Environment
			.getExternalStorageDirectory(), getPhotoFileName());;// 拍照的文件存放地址

	/**
	 * Whole seconds recorded so far, incremented on the Timer thread; 0 when the finger lifts
	 * means the first one-second tick never came, and the clip is rejected as too short.
	 */
	int second = 0; // 录音30秒计时
	Timer timer;

	/**
	 * Cleared when a text send starts and set back on every failure of the id fetch and on every
	 * SendAysncTask result, so taps on the send button are ignored while a send is running.
	 */
	private boolean isSendOK = true;// 防止重复发送评论
	/**
	 * The list that CommentAdapter displays; in the code shown it changes only on the main thread,
	 * in onCreate and in SavePictureTask.onPostExecute.
	 */
	private List<CommentBean> list = new ArrayList<CommentBean>();// 界面显示的评论列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rlinteractive);
		app = (MsmediaApplication) getApplication();
		// Registered in the application's activity list here and removed in onDestroy.
		app.activities.add(this);
		initView();
		pressiontxt.setOnClickListener(this);
		phototxt.setOnClickListener(this);
		cameratxt.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		recordmarkImg.setOnClickListener(this);
		// 创建一个录音的dialog
		LayoutInflater lt = LayoutInflater.from(this);
		View voiceView = lt.inflate(R.layout.record_voiceview, null);
		myTextView1 = (TextView) voiceView.findViewById(R.id.recordtime);
		myTextView1.setText("录音时间：0秒");
		voiceDialog = new AlertDialog.Builder(this).setView(voiceView).create();
		voiceDialog.setCanceledOnTouchOutside(false);
		Log.i(TAG, "listsize:" + list.size());
		// Seeds the screen from the comments cached in the application, so returning to this
		// screen shows earlier comments at once.
		if (MsmediaApplication.commentBeans.size() > 0) {
			list.addAll(MsmediaApplication.commentBeans);
		}
		commentAdapter = new CommentAdapter(this, list, listview);

		listview.setAdapter(commentAdapter);
		// With nothing cached, the programme id is fetched and then the list is fetched; with
		// cached items, only SavePictureTask runs to fill in avatar paths and audio durations.
		if (!CollectionUtil.isNotEmptyCollection(list)) {
			GetidAysncTask getidtask = new GetidAysncTask();
			getidtask.execute(getidURL, "list");
		} else {
			SavePictureTask task = new SavePictureTask();
			task.execute();

		}
		ButtonListener touchListener = new ButtonListener();
		soundbtn.setOnTouchListener(touchListener);

		receiver = new MyBroadcastReceiver();// 创建 BroadcastReceiver 实例
		filter = new IntentFilter();
		filter.addAction("PICTRUE_ONCLIC");
		// Listens for PICTRUE_ONCLIC broadcasts until onDestroy unregisters the receiver.
		registerReceiver(receiver, filter);
	}

	/**
	 * Records AMR narrowband audio from the microphone to a new file. The Timer fires first after
	 * one second and then every second: below 30 it counts up and posts 1, and at 30 it posts -1.
	 * Example: holding for 3.5 seconds gives second = 3 at release. If setup fails, the recorder
	 * is released and set to null, so the later ACTION_UP does nothing. The method always returns
	 * 0.
	 */
	private int record() {

		mediaRecorder = new MediaRecorder();
		try {

			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 获得外部存储路径
			voicePath = ClippingSounds.saveSounds();
			mediaRecorder.setOutputFile(voicePath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {

					if (second < 30) {
						second++;
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(-1);

					}

				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 1000, 1000);
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
			mediaRecorder.release();
			mediaRecorder = null;
			voiceDialog.cancel();
		}

		return 0;
	}

	/**
	 * Created as a field on the main thread, so the Timer's messages are handled on the UI thread,
	 * where the dialog label can be changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				myTextView1.setText("录音时间：" + second + "秒");
				break;
			// Voice send: the tag "sendradio" falls through to fromwhere 3 in GetidAysncTask.
			case 2:
				GetidAysncTask getidtask = new GetidAysncTask();
				getidtask.execute(getidURL, "sendradio");
				break;
			// At the 30-second limit, recording stops here and the voice is sent. Because
			// mediaRecorder becomes null, the ACTION_UP that follows skips its own stop and send,
			// so the clip is sent only once.
			case -1:
				myTextView1.setText("录音30秒已达到上限！");
				Log.i(TAG, "超时");
				timer.cancel();
				second = 0;
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
				voiceDialog.cancel();
				handler.sendEmptyMessage(2);

			default:
				break;
			}

		}
	};

	/**
	 * Type 0 uploads picturePath to the P path and type 1 uploads voicePath to the M path, each
	 * followed by currentID. The "0" or "1" passed on chooses the multipart part name and what the
	 * resend dialog retries.
	 */
	private void UploadFile(int type) {

		String url = null;
		String imageurl = null;
		if (type == 0) {
			url = MsmediaApplication.rlcomURL + "/inc/srv/que/P/" + currentID;
			imageurl = picturePath;
			SendPicVoiceAsyncTask sendPicVoiceAsyncTask = new SendPicVoiceAsyncTask();
			sendPicVoiceAsyncTask.execute(url, imageurl, "0");
		} else {
			url = MsmediaApplication.rlcomURL + "/inc/srv/que/M/" + currentID;
			imageurl = voicePath;
			SendPicVoiceAsyncTask sendPicVoiceAsyncTask = new SendPicVoiceAsyncTask();
			sendPicVoiceAsyncTask.execute(url, imageurl, "1");
		}

	}

	/**
	 * A retry goes back through GetidAysncTask instead of reusing the old URL, so the programme id
	 * is fetched again before the upload; "0" retries the photo and any other value retries the
	 * voice.
	 */
	private void showResendDialog(final String type) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("发送失败，要重发吗？");
		builder.setTitle("发送失败");
		builder.setPositiveButton("重发", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if ("0".equals(type)) {
					GetidAysncTask getidtask = new GetidAysncTask();
					getidtask.execute(getidURL, "sendphoto");
				} else {
					GetidAysncTask getidtask = new GetidAysncTask();
					getidtask.execute(getidURL, "sendradio");
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.interactive_listview);
		pressiontxt = (TextView) findViewById(R.id.pressiontxt);
		phototxt = (TextView) findViewById(R.id.phototxt);
		cameratxt = (TextView) findViewById(R.id.cameratxt);
		textEtxt = (EditText) findViewById(R.id.textEtxt);
		sendbtn = (Button) findViewById(R.id.sendbtn);

		bottombarll = (LinearLayout) findViewById(R.id.bottombarll);
		recordmarkImg = (ImageView) findViewById(R.id.recordImg);
		inputtextrel = (RelativeLayout) findViewById(R.id.inputtextrel);
		soundbtn = (Button) findViewById(R.id.recordbtn);
		// textEtxt and inputEditText refer to the same view id.
		inputEditText = (EditText) findViewById(R.id.textEtxt);

		int screenWidth = GetParams.getWindowHeight(this).widthPixels;
		int recordmarkWidth = GetParams.getViewWidth(recordmarkImg);
		int buttonWidth = GetParams.getViewWidth(soundbtn);
		int buttonHeight = GetParams.getViewHeight(this.soundbtn);
		int inputHeight = GetParams.getViewHeight(this.inputEditText);
		int paddingtop = (inputHeight - buttonHeight) / 2;
		// Centres the record button in the space left beside the record icon. Example: a 720-pixel
		// screen, an 80-pixel icon and a 200-pixel button give (720 - 80 - 200 - 10) / 2 = 215
		// pixels of padding on each side. paddingtop is only logged.
		int buttonPadding = (screenWidth - recordmarkWidth - buttonWidth - 10) / 2;
		Log.i(TAG, "screenWidth,recordmarkWidth,buttonWidth,buttonPadding,paddingtop:" + screenWidth + ","
				+ recordmarkWidth + "," + buttonWidth + "," + buttonPadding + "," + paddingtop);
		soundbtn.setPadding(buttonPadding, 15, buttonPadding, 15);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any audio the adapter is playing and removes the receiver registered in onCreate,
		// so neither stays active after the screen is gone.
		if (commentAdapter != null) {
			commentAdapter.stopMedia();
		}
		if (app != null) {
			app.activities.remove(this);
		}
		// 注销 BroadcastReceiver
		unregisterReceiver(receiver);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// The bottom bar colour is set again on every resume.
		bottombarll
				.setBackgroundColor(MsmediaApplication.context.getResources().getColor(R.color.litter_icon_bg));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.pressiontxt:// 表情
				createExpressionDialog();
				break;
			case R.id.sendbtn:
				// While a send is in flight, isSendOK is false and the tap does nothing. A uid of
				// "-1" is treated as not logged in, and the login screen opens with fromwhere 1.
				// The text is not passed here; SendAysncTask reads it from textEtxt itself.
				if (isSendOK) {
					if (!textEtxt.getText().toString().equals("")) {
						if (MsmediaApplication.uid.equals("-1")) {
							RomoteFileLoader.showMsg(this, "请登录后发互动信息...");
							Intent intent = new Intent(RLInteractiveActivity.this, LoginActivity.class);
							intent.putExtra("fromwhere", 1);
							startActivity(intent);
						} else {
							isSendOK = false;
							GetidAysncTask getidtask = new GetidAysncTask();
							getidtask.execute(getidURL, "send");
						}
					} else {
						RomoteFileLoader.showMsg(this, "发送内容不能为空");
					}
				}
				break;
			case R.id.phototxt:// 相册
				if (MsmediaApplication.uid.equals("-1")) {
					RomoteFileLoader.showMsg(this, "请登录后发互动信息...");
					Intent intent = new Intent(RLInteractiveActivity.this, LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				} else {
					Intent album = new Intent("android.intent.action.GET_CONTENT");
					album.setType("image/*");
					startActivityForResult(album, PICTURE);
				}
				break;
			case R.id.cameratxt:// 拍照
				if (MsmediaApplication.uid.equals("-1")) {
					RomoteFileLoader.showMsg(this, "请登录后发互动信息...");
					Intent intent = new Intent(RLInteractiveActivity.this, LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, CAMERA);
				}
				break;
			case R.id.recordImg:// 录音的触发按钮
				if (MsmediaApplication.uid.equals("-1")) {
					RomoteFileLoader.showMsg(this, "请登录后发互动信息...");
				} else {
					// Toggles between the text input and the hold-to-record button; switching to
					// record also hides the soft keyboard so it does not cover the button.
					if (isRecord) {

						recordmarkImg.setImageResource(R.drawable.radiolive_record);
						inputtextrel.setVisibility(View.VISIBLE);
						soundbtn.setVisibility(View.GONE);
						isRecord = false;

					} else {
						recordmarkImg.setImageResource(R.drawable.novellisten_input_text);
						inputtextrel.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputEditText.getWindowToken(),0);
						soundbtn.setVisibility(View.VISIBLE);
						isRecord = true;
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.i("NewLiveActivity", "" + e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		Bitmap bitmap, newBitmap;
		Uri originalUri;
		switch (requestCode) {
		// Gallery result: the chosen image is resized with a limit of 480, saved as picturePath
		// and opened in EditPhotoActivity. Both bitmaps are recycled after the launch because the
		// editor receives only the file path.
		case PICTURE:
			if (data != null) {
				originalUri = data.getData();
				if (originalUri != null) {
					try {
						bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						newBitmap = ClippingPicture.resizeImage(bitmap, 480);
						picturePath = ClippingPicture.saveTalkBitmap(newBitmap);
						Intent intent = new Intent();
						intent.setClass(this, EditPhotoActivity.class);
						intent.putExtra("path", picturePath);
						this.startActivityForResult(intent, EDITPHOTO);
						bitmap.recycle();
						newBitmap.recycle();

					} catch (FileNotFoundException e) {
						Log.e(TAG, "exception", e);
					} catch (IOException e) {
						Log.e(TAG, "exception", e);
					}
				}
			}
			break;
		// Camera result: the bitmap comes from the "data" extra of the intent; no output file is
		// requested.
		case CAMERA:
			if (data != null && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
				newBitmap = ClippingPicture.resizeImage(bitmap, 480);
				picturePath = ClippingPicture.saveTalkBitmap(newBitmap);
				Intent intent = new Intent();
				intent.setClass(this, EditPhotoActivity.class);
				intent.putExtra("path", picturePath);
				this.startActivityForResult(intent, EDITPHOTO);
			}
			break;
		// Only a result with no intent data is handled. RESULT_OK starts a photo send through the
		// id fetch, and RESULT_CANCELED shows a cancel notice.
		case EDITPHOTO:
			if (data == null) {
				if (resultCode == RESULT_OK) {
					GetidAysncTask getidtask = new GetidAysncTask();
					getidtask.execute(getidURL, "sendphoto");

				} else if (resultCode == RESULT_CANCELED) {
					RomoteFileLoader.showMsg(this, "取消发送");
				}
			}
			break;
		// Request codes 521 and 522 are not defined in this class; both start a photo send.
		case 521:
			GetidAysncTask getidtask = new GetidAysncTask();
			getidtask.execute(getidURL, "sendphoto");
			break;
		case 522:

			GetidAysncTask getidTask = new GetidAysncTask();
			getidTask.execute(getidURL, "sendphoto");
		default:
			break;
		}
	}

	/**
	 * Fetches the current programme id and then runs the step for its tag. The request carries
	 * token and apiSecretKey.
	 */
	private class GetidAysncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			subminDialog = ProgressDialog.show(RLInteractiveActivity.this, null, "正在为您加载数据，请稍候");
			subminDialog.setCancelable(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (subminDialog != null) {
				subminDialog.dismiss();
			}
		}

		@Override
		protected Integer doInBackground(String... url) {
			Integer result;
			String strurl = url[0];
			Log.i("sendtext", "fromwhere:" + fromwhere);
			// Maps the tag to fromwhere; any tag other than list, send or sendphoto, including
			// "sendradio", becomes 3.
			if (url[1] == "list") {
				fromwhere = 0;
			} else if (url[1] == "send") {
				fromwhere = 1;
			} else if (url[1] == "sendphoto") {
				fromwhere = 2;
			} else {
				fromwhere = 3;
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair tokennameValuePair = new BasicNameValuePair("token", MsmediaApplication.getToken());
			BasicNameValuePair secretKeynameValuePair = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
			params.add(tokennameValuePair);
			Log.i("getid", "url:" + strurl);
			HttpPostClient client = new HttpPostClient();
			String jsondata = client.post(strurl, tokennameValuePair,secretKeynameValuePair);
			// Result codes: 1 means the body parsed to 1, -1 means it parsed to something else, 2
			// means there was no body, and 0 means connectionStates was non-zero, which is
			// reported as a network failure.
			if (RuntimeVariable.connectionStates == 0) {
				if (jsondata != null) {
					Log.i("json", "getid:" + jsondata);
					JsonParser getIdparser = new JsonParser();
					getidResult = getIdparser.parseGetIDJsondata(jsondata);
					if (getidResult == 1) {
						result = 1;
					} else {
						result = -1;
					}
				} else {
					result = 2;
				}
			} else {
				Log.i("getid", "connect:" + RuntimeVariable.connectionStates);
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (subminDialog != null) {
				subminDialog.dismiss();
			}
			switch (result) {
			case 1:
				// On success the id is taken from the application field that the parser reads
				// into, and the next task is chosen from fromwhere.
				currentID = MsmediaApplication.getidPlayID;
				if (fromwhere == 0) {// 加载列表评论
					Log.i("getid", "currentID-list:" + currentID);
					// The list and text branches check the id with isNotEmptyString, while the
					// photo and voice branches compare it with the empty string.
					if (CollectionUtil.isNotEmptyString(currentID)) {
						MyAysncTask aTask = new MyAysncTask();
						aTask.execute(url_API);
					}

				} else if (fromwhere == 1) {// 发送评论

					Log.i("getid", "currentID-send:" + currentID);
					if (CollectionUtil.isNotEmptyString(currentID)) {
						SendAysncTask sendtask = new SendAysncTask();
						sendURL = MsmediaApplication.rlcomURL + "/inc/srv/que/W/";
						String strurl = sendURL + currentID;
						sendtask.execute(strurl);
					} else {
						RomoteFileLoader.showMsg(RLInteractiveActivity.this, "当前时间没有节目信息，不能发互动信息！");
						isSendOK = true;
					}

				} else if (fromwhere == 2) {// 相册里发送图片
					Log.i("getid", "currentID-sendphoto:" + currentID);
					if (!currentID.equals("")) {
						UploadFile(0);
					} else {
						RomoteFileLoader.showMsg(RLInteractiveActivity.this, "当前时间没有节目信息，不能发互动信息！");
					}
				} else {// 录音发送
					Log.i("getid", "currentID-sendphoto:" + currentID);
					if (!currentID.equals("")) {
						new File(voicePath);
						UploadFile(1);
					} else {
						RomoteFileLoader.showMsg(RLInteractiveActivity.this, "当前时间没有节目信息，不能发互动信息！");
					}
				}
				break;
			// Failure paths re-enable the send button, so a failed id fetch does not block later
			// text sends.
			case -1:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "获取互动信息失败");
				isSendOK = true;
				break;
			case 0:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "网络连接失败，请稍后再试");
				isSendOK = true;
				break;
			case 2:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "获取互动信息失败");
				isSendOK = true;
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Posts to url_API plus the current programme id. A parse result of 1 starts SavePictureTask,
	 * which reads MsmediaApplication.commentBeans when that list is not empty. The other codes
	 * show the same messages as GetidAysncTask.
	 */
	private class MyAysncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... url) {
			Integer result;
			String strurl = url[0];
			strurl += MsmediaApplication.getidPlayID;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair tokennameValuePair = new BasicNameValuePair("token", MsmediaApplication.getToken());
			BasicNameValuePair secretKeynameValuePair = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
			params.add(tokennameValuePair);
			HttpPostClient client = new HttpPostClient();
			String jsondata = client.post(strurl, tokennameValuePair,secretKeynameValuePair);
			if (RuntimeVariable.connectionStates == 0) {
				if (jsondata != null) {
					Log.i("json-comment", jsondata);
					JsonParser voiceparser = new JsonParser();
					if (voiceparser.parseJsondata(jsondata, 7) == 1) {
						result = 1;
					} else {
						result = -1;
					}
				} else {
					result = 2;
				}
			} else {
				Log.i("mainpic", "connect" + RuntimeVariable.connectionStates);
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				SavePictureTask task = new SavePictureTask();
				task.execute();
				break;
			case -1:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "获取互动信息失败");
				break;
			case 0:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "网络连接失败，请稍后再试");
				break;
			case 2:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "获取互动信息失败");
				break;
			default:
				break;
			}

		}

	}

	private void UploadPicture(String picturePath) {

		GetidAysncTask getidtask = new GetidAysncTask();
		getidtask.execute(getidURL, "sendphoto");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair tokennameValuePair = new BasicNameValuePair("token", MsmediaApplication.getToken());
		BasicNameValuePair secretKeynameValuePair = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
		params.add(tokennameValuePair);
		String jsondata = null;
		HttpPostClient client = new HttpPostClient();
		jsondata = client.post(getidURL, tokennameValuePair,secretKeynameValuePair);
		if (RuntimeVariable.connectionStates != 0) {
			Log.i("getid", "connect:" + RuntimeVariable.connectionStates);
			RomoteFileLoader.showMsg(RLInteractiveActivity.this, "网络连接失败，请稍后再试");
		} else {
			if (jsondata != null) {
				Log.i("json", "getid:" + jsondata);
				JsonParser getIdparser = new JsonParser();
				getidResult = getIdparser.parseGetIDJsondata(jsondata);
				if (getidResult == 1) {
					currentID = MsmediaApplication.getidPlayID;
					if (!currentID.equals("")) {
						String url = MsmediaApplication.URL + "/inc/srv/que/P/" + currentID;
						String imageurl = picturePath;
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url);
						MultipartEntity reqEntity = new MultipartEntity();
						if (!imageurl.equals(""))
						{
							FileBody file = new FileBody(new File(imageurl));
							reqEntity.addPart("headpic", file);
						}

						try {
							StringBody UID = new StringBody(MsmediaApplication.uid);
							reqEntity.addPart("UID", UID);
						} catch (UnsupportedEncodingException e) {
							Log.e(TAG, "exception", e);
						}
						httpPost.setEntity(reqEntity);// 发送POST请求

						try {
							HttpResponse response = httpclient.execute(httpPost);
							HttpEntity resEntity = response.getEntity();
							if (resEntity != null) {
								resEntity.getContent();
							}

							if (resEntity != null) {
								resEntity.consumeContent();
							}
						} catch (ClientProtocolException e) {
							Log.e(TAG, "exception", e);
						} catch (IOException e) {
							Log.e(TAG, "exception", e);
						}
						RomoteFileLoader.showMsg(RLInteractiveActivity.this, "发送成功");
					} else {
						RomoteFileLoader.showMsg(RLInteractiveActivity.this, "当前时间没有节目信息，不能发互动信息！");
					}
				} else {
					RomoteFileLoader.showMsg(RLInteractiveActivity.this, "获取互动信息失败");
				}
			} else {
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "获取互动信息失败");
			}

		}

	}

	/**
	 * Uploads a single file as multipart form data together with the user's UID; its arguments are
	 * the URL, the file path and the type "0" or "1".
	 */
	private class SendPicVoiceAsyncTask extends AsyncTask<String, Integer, Integer> {
		String type;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			subminDialog = ProgressDialog.show(RLInteractiveActivity.this, null, "正在为您加载数据，请稍候");
			subminDialog.setCancelable(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (subminDialog != null) {
				subminDialog.dismiss();
			}
		}

		@Override
		protected Integer doInBackground(String... File_Url) {
			String url = File_Url[0];
			String imageurl = File_Url[1];
			// type is kept in the task so onPostExecute can offer a resend of the same kind.
			type = File_Url[2];
			Log.i("sendurl","接口:" + url+",地址："+imageurl);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();
			if (!imageurl.equals(""))
			{
				FileBody file = new FileBody(new File(imageurl));
				if("0".equals(type)){
					reqEntity.addPart("picture", file);
				}else{
					reqEntity.addPart("radio", file);
				}
			}

			try {
				StringBody UID = new StringBody(MsmediaApplication.uid);
				reqEntity.addPart("UID", UID);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "exception", e);
			}
			httpPost.setEntity(reqEntity);// 发送POST请求

			// The response body is consumed but not read, so any HTTP response counts as success
			// (1). A protocol error returns 0 and an I/O error returns -1.
			try {
				HttpResponse response = httpclient.execute(httpPost);
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					resEntity.getContent();
				}

				if (resEntity != null) {
					resEntity.consumeContent();
				}
			} catch (ClientProtocolException e) {
				Log.e(TAG, "exception", e);
				return 0;
			} catch (IOException e) {
				Log.e(TAG, "exception", e);
				return - 1;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (subminDialog != null && subminDialog.isShowing()) {
				subminDialog.dismiss();
			}
			switch (result) {
			case 1:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "发送成功");
				break;
			// Only the protocol-error result offers a resend; an I/O error just shows the failure
			// message.
			case 0:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "发送失败");
				showResendDialog(type);
				break;
			case -1:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "发送失败");
				break;
			default:
				break;
			}

		}
	}

	private void sendComment(int commentstyle) {
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		String sysDatetime = fmt.format(rightNow.getTime());
		CommentBean commentlist;
		switch (commentstyle) {
		case 0:// 发送文字
			commentlist = new CommentBean();
			commentlist.setR_headpic("");
			commentlist.setR_name("lh");
			commentlist.setCommentstyle(commentstyle);
			commentlist.setR_time(sysDatetime);
			commentlist.setR_con(textEtxt.getText().toString());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair textnameValuePair = new BasicNameValuePair("text", textEtxt.getText().toString());
			BasicNameValuePair UIDnameValuePair = new BasicNameValuePair("UID", MsmediaApplication.uid);
			BasicNameValuePair apiSecretKeynameValuePair = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
			params.add(textnameValuePair);
			params.add(UIDnameValuePair);
			HttpPostClient cl = new HttpPostClient();
			String jsondata = cl.post("", textnameValuePair, UIDnameValuePair,apiSecretKeynameValuePair);
			if (RuntimeVariable.connectionStates == 0) {
				isSendOK = true;
				if (jsondata != null) {
					Log.i("json-rlcomment", jsondata);
					RomoteFileLoader.showMsg(RLInteractiveActivity.this, "发送成功");
					textEtxt.setText("");
				}
			} else {
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "发送失败");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens a grid of emoticons, and a tap appends the chosen one to the text box as an image span
	 * over a text tag. createGridView runs first, so imageIds is filled before the listener can
	 * read it.
	 */
	private void createExpressionDialog() {
		builder = new Dialog(this);
		GridView gridView = createGridView();
		builder.setContentView(gridView);
		builder.setTitle("默认表情");
		builder.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(RLInteractiveActivity.this.getResources(), imageIds[position
						% imageIds.length]);
				ImageSpan imageSpan = new ImageSpan(RLInteractiveActivity.this, bitmap);
				// The tag pads the position to three digits, so it is always six characters:
				// position 7 gives [f007], 42 gives [f042], and 105 gives [f105]. That is why the
				// span runs from 0 to 6.
				String str = null;
				if (position < 10) {
					str = "[f00" + position + "]";
				} else if (position < 100) {
					str = "[f0" + position + "]";
				} else {
					str = "[f" + position + "]";
				}
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textEtxt.append(spannableString);// 把表情追加到Edittext末尾
				builder.dismiss();
			}
		});

	}

	/**
	 * Builds a six-column grid with 107 cells. Each cell's drawable id is looked up by reflection
	 * on an R.drawable field named like the tags, f000 to f106. A failed lookup is logged and that
	 * cell keeps its old imageIds value.
	 */
	private GridView createGridView() {
		final GridView view = new GridView(this);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		int imageId = 0;
		for (int i = 0; i < 107; i++) {
			if (i < 10) {
				try {
					imageId = Integer.parseInt(R.drawable.class.getDeclaredField("f00" + i).get(null)
							.toString());

					imageIds[i] = imageId;
				} catch (NumberFormatException e) {
					Log.e(TAG, "exception", e);
				} catch (SecurityException e) {
					Log.e(TAG, "exception", e);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "exception", e);
				} catch (NoSuchFieldException e) {
					Log.e(TAG, "exception", e);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "exception", e);
				}
			} else if (i < 100) {
				try {
					imageId = Integer.parseInt(R.drawable.class.getDeclaredField("f0" + i).get(null)
							.toString());

					imageIds[i] = imageId;
				} catch (NumberFormatException e) {
					Log.e(TAG, "exception", e);
				} catch (SecurityException e) {
					Log.e(TAG, "exception", e);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "exception", e);
				} catch (NoSuchFieldException e) {
					Log.e(TAG, "exception", e);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "exception", e);
				}

			} else {
				try {
					imageId = Integer.parseInt(R.drawable.class.getDeclaredField("f" + i).get(null)
							.toString());

					imageIds[i] = imageId;
				} catch (NumberFormatException e) {
					Log.e(TAG, "exception", e);
				} catch (SecurityException e) {
					Log.e(TAG, "exception", e);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "exception", e);
				} catch (NoSuchFieldException e) {
					Log.e(TAG, "exception", e);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "exception", e);
				}

			}
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.team_layout_single_expression_cell, new String[] { "image" }, new int[] { R.id.image });
		view.setAdapter(simpleAdapter);
		view.setNumColumns(6);
		view.setBackgroundColor(Color.rgb(214, 211, 214));
		view.setHorizontalSpacing(1);
		view.setVerticalSpacing(1);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/**
	 * Press-and-hold control for the record button. It returns false, so the button still receives
	 * the touch events itself.
	 */
	class ButtonListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Log.i("senduid", MsmediaApplication.uid);
			if (v.getId() == R.id.recordbtn) {
				switch (event.getAction()) {
				// Pressing down resets the label, shows the recording dialog and starts recording.
				case MotionEvent.ACTION_DOWN:

					myTextView1.setText("录音时间：" + "0秒");
					voiceDialog.show();
					record();
					break;

				case MotionEvent.ACTION_UP:
					// mediaRecorder is null after a failed start or after the 30-second limit
					// already stopped and sent the clip, and in that case release does nothing.
					if (mediaRecorder != null) {
						timer.cancel();
						try {
							mediaRecorder.stop();
						} catch (RuntimeException e) {
							second = 0;
							Log.e(TAG, "exception", e);
						}
						mediaRecorder.release();
						mediaRecorder = null;
						voiceDialog.cancel();
						if (second == 0) {
							RomoteFileLoader.showMsg(RLInteractiveActivity.this, "录音时间太短！");
						} else {
							second = 0;
							handler.sendEmptyMessage(2);
						}
					}

				default:
					break;

				}
			}
			return false;
		}
	}

	/**
	 * Fills in display data for comments in the background: each avatar is downloaded to a local
	 * path, and each non-empty audio URL gets a duration label. Copying with the ArrayList
	 * constructor copies references only, so the same CommentBean objects, including the cached
	 * ones, are changed.
	 */
	class SavePictureTask extends AsyncTask<Void, Void, List<CommentBean>> {

		@Override
		protected List<CommentBean> doInBackground(Void... params) {
			// Filled here and handed to the shown list in onPostExecute, on the main thread.
			List<CommentBean> loaded = new ArrayList<CommentBean>(
					MsmediaApplication.commentBeans.size() > 0 ? MsmediaApplication.commentBeans : list);
			if (loaded.size() != 0) {
				String music_url;
				int duration;
				String totaltimeString;
				// 读取头像的路径方法进行循环保存头像
				for (int i = 0; i < loaded.size(); i++) {
					String url = loaded.get(i).getPic_url();
					String picPath = RomoteFileLoader.savePicture(url);
					loaded.get(i).setPicPath(picPath);

					// 获取music地址，string转换成Uri，再转换成时长
					music_url = loaded.get(i).getMusic_url();
					if (!"".equals(music_url) && (music_url != null)) {
						try {
							Uri uri = Uri.parse(music_url);

							MediaPlayer mediaplayer = MediaPlayer.create(RLInteractiveActivity.this, uri);

							// MediaPlayer reports milliseconds, and integer division drops the
							// remainder: 12500 ms becomes "12S". Any exception, including a failed
							// create, puts the unrecognized label on that item.
							duration = mediaplayer.getDuration() / 1000;
							mediaplayer.release();
							totaltimeString = duration + "S";
							loaded.get(i).setMusicTime(totaltimeString);

						} catch (Exception e) {
							loaded.get(i).setMusicTime("无法识别");
							Log.e(TAG, "exception", e);
						}
					}
				}
				return loaded;
			}
			// Returning null for an empty source leaves the shown list unchanged in onPostExecute.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(RLInteractiveActivity.this, null, "正在进入互动,请稍候", true);
			progressDialog.setCancelable(true);
		}

		@Override
		protected void onPostExecute(List<CommentBean> result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The shown list is replaced only when new items came back, and the adapter is told
			// afterwards so the ListView redraws.
			if (result != null) {
				if (result.size() != 0) {
					list.clear();
					list.addAll(result);
					Log.i(TAG, "listsize1:" + list.size());
					commentAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Posts the text box contents with UID and apiSecretKey to the W path. Any non-null body
	 * counts as success (1), a null body is -1, and a non-zero connectionStates is 0.
	 */
	private class SendAysncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			subminDialog1 = ProgressDialog.show(RLInteractiveActivity.this, null, "正在为您加载，请稍候");
			subminDialog1.setCancelable(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (subminDialog1 != null) {
				subminDialog1.dismiss();
			}
		}

		@Override
		protected Integer doInBackground(String... strurl) {
			Integer result;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair textnameValuePair = new BasicNameValuePair("text", textEtxt.getText().toString());
			BasicNameValuePair UIDnameValuePair = new BasicNameValuePair("UID", MsmediaApplication.uid);
			BasicNameValuePair apiSecretKeynameValuePair = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
			Log.i("UID", MsmediaApplication.uid);
			params.add(textnameValuePair);
			params.add(UIDnameValuePair);
			HttpPostClient cl = new HttpPostClient();
			String jsondata = cl.post(strurl[0], textnameValuePair, UIDnameValuePair,apiSecretKeynameValuePair);

			Log.i(TAG, "发送评论的地址:" + strurl[0]);
			if (RuntimeVariable.connectionStates == 0) {
				if (jsondata != null) {
					Log.i("json", "发送评论后给的回执：" + jsondata);
					result = 1;
				} else {
					result = -1;
				}
			} else {
				Log.i("mainpic", "connect" + RuntimeVariable.connectionStates);
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// isSendOK is reset before the result is checked, so every outcome re-enables the send
			// button; the text box is cleared only on success.
			isSendOK = true;

			if (subminDialog1 != null) {
				subminDialog1.dismiss();
			}
			switch (result) {
			case 1:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "发送成功");
				textEtxt.setText("");
				break;
			case -1:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "发送失败");
				break;
			case 0:
				RomoteFileLoader.showMsg(RLInteractiveActivity.this, "网络连接失败，请稍后再试");
				break;

			default:
				break;
			}

		}
	}

	/**
	 * The literal IMG is quoted in the pattern, so names look like IMG_yyyyMMdd_HHmmss.jpg at
	 * one-second resolution.
	 */
	private String getPhotoFileName() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * On a PICTRUE_ONCLIC broadcast that carries extras, opens ShowPictrueDialog with the
	 * bitmapPath extra passed on as bitmap_path; a broadcast without extras is ignored.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("PICTRUE_ONCLIC".equals(action)) {
				Log.i(TAG, "PICTRUE_ONCLIC :" + this.getClass().toString());
				if (intent.getExtras() != null) {
					String path = intent.getStringExtra("bitmapPath");
					Log.i(TAG, " ----  path == " + path);
					Intent intent2 = new Intent(RLInteractiveActivity.this, ShowPictrueDialog.class);
					intent2.putExtra("bitmap_path", path);
					RLInteractiveActivity.this.startActivity(intent2);
				}
			}
		}

	}

}
