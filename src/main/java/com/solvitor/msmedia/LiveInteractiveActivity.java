/*
 * Screen for a live program's interaction feed, where the user reads comments and posts text with
 * emoticons, photos or short voice clips. The comment list is a private copy of the shared
 * RuntimeVariable.commentBeans and is recopied whenever a broadcast on the same action carries an
 * "interactives_updated" key. Every post goes through upload, which checks for a current program
 * and a login, builds a type-specific URL and hands it to SenderAysncTask off the main thread.
 * Voice clips are recorded while btnTalk is held, with a Timer feeding a countdown to the handler,
 * and the live player is told by broadcast to pause and later resume. Photos from the gallery or
 * camera are resized, saved and passed through EditPhotoActivity before they are uploaded.
 */
package com.solvitor.msmedia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.EditPhotoActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.adapter.CommentAdapter;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.util.ClippingPicture;
import com.welmemex.msmedia.util.ClippingSounds;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveInteractiveActivity extends BaseLiveActivity {
	private LinearLayout rlayText;
	private Intent broadCastIntent;
	private ListView lstLiveInteractive;
	private CommentAdapter commentAdapter;
	private List<CommentBean> comments;
	private ImageView imgExpression, imgAtlas, imgCamera, imgLlayController,
			img_mic_pencil, imgVoiceLogo;
	private LinearLayout llayBottom, llayBottomParent;
	private EditText edtMessage;
	private Button btnTalk, btnSubmit;
	private LiveBroadCastReceiver liveBroadCastReceiver;
	private Timer timer;
	/**
	 * Countdown for a voice clip; the timer task posts its value and decrements it, and handler
	 * message 2 resets it to 30 for the next clip.
	 */
	private int timerSeconds = 30;
	private AlertDialog voiceDialog;
	private MediaRecorder mediaRecorder;
	private View voiceView;
	private TextView txtRecord;
	/**
	 * Set only when record broadcast a pause to the player, so that message 2 sends the matching
	 * resume exactly once.
	 */
	private boolean paused;
	/**
	 * Set by the timeout path, which uploads by itself, so that the following ACTION_UP does not
	 * upload the same clip a second time.
	 */
	private boolean holdFlag;
	private String voicePath, picturePath;
	/**
	 * These values serve both as startActivityForResult request codes and as the upload type
	 * passed to SenderAysncTask.
	 */
	private final int TYPE_TEXT = 1, TYPE_PICTURE = 2, TYPE_VOICE = 3,
			TYPE_CAMERA = 4, TYPE_EDIT_PICTURE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_interactive);
		initView();
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.live_interactive, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(liveBroadCastReceiver);
		commentAdapter.voiceBeforeOndestory();

	}

	@Override
	protected void init() {
		super.initService();
		broadCastIntent = new Intent("broadcast.originator.livepage");
		liveBroadCastReceiver = new LiveBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.originator.livepage");
		registerReceiver(liveBroadCastReceiver, filter);
	}

	@Override
	protected void initView() {
		lstLiveInteractive = (ListView) findViewById(R.id.lstLiveInteractive);
		comments = new ArrayList<CommentBean>();
		// Copied rather than shared, so the adapter's list changes only when the receiver
		// refreshes it and notifies the adapter.
		comments.addAll(RuntimeVariable.commentBeans);
		commentAdapter = new CommentAdapter(this, comments,
				lstLiveInteractive);
		lstLiveInteractive.setAdapter(commentAdapter);

		llayBottom = (LinearLayout) findViewById(R.id.llayBottom);
		imgExpression = (ImageView) findViewById(R.id.imgExpression);
		imgExpression.setClickable(true);
		imgExpression.setOnClickListener(this);

		imgAtlas = (ImageView) findViewById(R.id.imgAtlas);
		imgAtlas.setClickable(true);
		imgAtlas.setOnClickListener(this);

		imgCamera = (ImageView) findViewById(R.id.imgCamera);
		imgCamera.setClickable(true);
		imgCamera.setOnClickListener(this);

		imgLlayController = (ImageView) findViewById(R.id.imgLlayController);
		imgLlayController.setClickable(true);
		imgLlayController.setOnClickListener(this);

		img_mic_pencil = (ImageView) findViewById(R.id.img_mic_pencil);
		img_mic_pencil.setClickable(true);
		img_mic_pencil.setOnClickListener(this);

		rlayText = (LinearLayout) findViewById(R.id.llayText);

		edtMessage = (EditText) findViewById(R.id.edtMessage);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		voiceView = LayoutInflater.from(this).inflate(
				R.layout.record_voiceview, null);
		imgVoiceLogo = (ImageView) voiceView.findViewById(R.id.imgRecordLogo);
		voiceDialog = new AlertDialog.Builder(this).setView(voiceView).create();
		// Keeps the recording dialog open until the button is released or the countdown ends,
		// since both paths close it themselves.
		voiceDialog.setCanceledOnTouchOutside(false);
		txtRecord = (TextView) voiceView.findViewById(R.id.recordtime);

		btnTalk = (Button) findViewById(R.id.btnTalk);
		btnTalk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.btnTalk) {
					Resources r = getResources();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						btnTalk.setBackgroundDrawable(r
								.getDrawable(R.drawable.img_long_press_talk_pressed));
						voiceDialog.show();
						// record leaves voicePath null when no output file is available or setup
						// throws, which makes the ACTION_UP branch below skip stopping and
						// uploading.
						record();

						break;
					case MotionEvent.ACTION_UP:
						// After a timeout the handler has already stopped, released and nulled the
						// recorder, so this check also prevents a second stop.
						if (mediaRecorder != null
								&& CollectionUtil.isNotEmptyString(voicePath)) {
							try {
								// MediaRecorder.stop throws a RuntimeException when no valid audio
								// was captured, for example on a very short press, so the error is
								// only logged and the recorder is still released.
								mediaRecorder.stop();
							} catch (RuntimeException e) {
								Log.e(TAG, "stop", e);
							}
							mediaRecorder.release();

						}

						if (timer != null) {
							timer.cancel();
							timer.purge();

						}
						voiceDialog.cancel();
						btnTalk.setBackgroundDrawable(r
								.getDrawable(R.drawable.img_long_press_talk));
						// holdFlag is set when the recording already ended on timeout
						if (CollectionUtil.isNotEmptyString(voicePath)) {
							if (!holdFlag) {
								handler.sendEmptyMessage(2);
							} else {
								holdFlag = false;
							}
						}
						break;

					}
				}

				// Returning false leaves the event unconsumed, so the button's own pressed
				// handling still runs.
				return false;
			}
		});
		llayBottomParent = (LinearLayout) findViewById(R.id.llayBottomParent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Resources r = this.getResources();
		switch (id) {
		case R.id.imgExpression:
			createExpressionDialog();
			break;
		case R.id.imgAtlas:
			Intent intentAtlas = new Intent(Intent.ACTION_GET_CONTENT);
			intentAtlas.setType("image/*");
			startActivityForResult(intentAtlas, TYPE_PICTURE);
			break;
		case R.id.imgCamera:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, TYPE_CAMERA);
			break;
		case R.id.imgLlayController:
			// Toggles the bottom bar: VISIBLE becomes GONE with the default background and icon,
			// while GONE or INVISIBLE becomes VISIBLE with the alternate background and the
			// collapse icon.
			int visibility = llayBottom.getVisibility();
			int bgId = R.drawable.img_interactive_bottom;
			int imgId = R.drawable.img_interactive_selector;
			switch (visibility) {
			case View.VISIBLE:
				visibility = View.GONE;
				break;
			case View.GONE:
			case View.INVISIBLE:
				visibility = View.VISIBLE;
				bgId = R.drawable.img_interactive_bottom_1;
				imgId = R.drawable.img_collapse_selector;
				break;
			}
			llayBottom.setVisibility(visibility);
			llayBottomParent.setBackgroundResource(bgId);
			imgLlayController.setImageResource(imgId);
			break;
		case R.id.img_mic_pencil:
			String tag = (String) img_mic_pencil.getTag();
			int imgPencil = R.drawable.img_pencil_selector;
			String tagName = r.getString(R.string.tag_pencil);
			int visible = View.GONE, visible2 = View.VISIBLE;
			// Only a tag equal to the pencil string switches to text input (mic icon, text row
			// shown, talk button hidden); any other tag, including null, gives the pencil icon
			// with the talk button shown.
			if (!CollectionUtil.stringsEquals(r.getString(R.string.tag_mic),
					tag)
					&& CollectionUtil.stringsEquals(
							r.getString(R.string.tag_pencil), tag)) {
				imgPencil = R.drawable.img_mic_selector;
				tagName = r.getString(R.string.tag_mic);
				visible = View.VISIBLE;
				visible2 = View.GONE;
			}
			rlayText.setVisibility(visible);
			btnTalk.setVisibility(visible2);

			img_mic_pencil.setImageResource(imgPencil);
			img_mic_pencil.setTag(tagName);
			break;
		case R.id.btnSubmit:
			String message = edtMessage.getText().toString();
			// Empty input is rejected here, so a text post never sends an empty string.
			if (CollectionUtil.isNotEmptyString(message)) {

				upload(TYPE_TEXT);

			} else {
				RomoteFileLoader.showMsg(this, "请输入评论内容");
			}
			break;
		}
	}

	/**
	 * Needs a current program ID and a logged-in user; otherwise it shows a message or opens the
	 * login screen and nothing is sent.
	 */
	private void upload(final int type) {
		String id = RuntimeVariable.CurrentLiveProgramID;
		if (CollectionUtil.isNotEmptyString(id)) {
			if (MsmediaApplication.isLogined()) {
				String url = "";
				String resource = "";
				// Each type maps to its own path letter, e.g. text for program 12 goes to
				// INTERACTIVE_URL + "/inc/srv/que/W/12"; any other type leaves url and resource
				// empty.
				switch (type) {
				case TYPE_TEXT:
					url = RuntimeVariable.INTERACTIVE_URL
							+ "/inc/srv/que/W/"
							+ RuntimeVariable.CurrentLiveProgramID;
					resource = edtMessage.getText().toString();
					break;
				case TYPE_PICTURE:
					url = RuntimeVariable.INTERACTIVE_URL
							+ "/inc/srv/que/P/"
							+ RuntimeVariable.CurrentLiveProgramID;
					resource = picturePath;
					break;
				case TYPE_VOICE:
					url = RuntimeVariable.INTERACTIVE_URL + "/inc/srv/que/M/"
							+ RuntimeVariable.CurrentLiveProgramID;
					resource = voicePath;
					break;
				}

				SenderAysncTask sender = new SenderAysncTask();
				// The type travels as a string because the task's parameters are all strings, and
				// doInBackground parses it back.
				sender.execute(new String[] { url, resource, type + "" });
			} else {
				showLoginActivity();
			}
		} else {
			RomoteFileLoader.showMsg(LiveInteractiveActivity.this, "当前没有可用节目信息！");
		}
	}

	private class SenderAysncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDiagLog("处理中,请稍候...");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissDiagLog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = params[0];
			String resouce = params[1];
			String local = params[2];
			String rsp = "";
			// Text is posted as a form with UID and text, while voice and picture send the file at
			// the given path; a true file result becomes "1" so all three types share the
			// non-empty check below.
			switch (Integer.parseInt(local)) {
			case TYPE_TEXT:
				Map<String, String> contents = new HashMap<String, String>();
				contents.put("UID", RuntimeVariable.UID);
				contents.put("text", resouce);
				rsp = httpService.post(url, contents);
				break;
			case TYPE_VOICE:
				boolean flag = httpService.postFile(url, resouce,
						RuntimeVariable.UID, TYPE_VOICE);
				rsp = flag ? "1" : null;
				break;
			case TYPE_PICTURE:
				flag = httpService.postFile(url, resouce, RuntimeVariable.UID,
						TYPE_PICTURE);
				rsp = flag ? "1" : null;
				break;
			}

			Log.i(TAG, "发送评论的地址:" + url);
			// Reduces the outcome to 1 for a non-empty response and 0 otherwise, which
			// onPostExecute turns into the success or failure message.
			return CollectionUtil.isNotEmptyString(rsp) ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case 0:
				RomoteFileLoader.showMsg(LiveInteractiveActivity.this, "发送失败，请稍后再试!");
				break;
			case 1:
				RomoteFileLoader.showMsg(LiveInteractiveActivity.this, "发送成功!");
				// The input is cleared after any successful post, including voice and picture
				// posts.
				edtMessage.setText("");
				break;
			}

		}
	}

	private int record() {
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Setup order matters for MediaRecorder: source, format and encoder must be set before
			// the output file, then prepare before start.
			voicePath = ClippingSounds.saveSounds();
			if (CollectionUtil.isNotEmptyString(voicePath)) {

				imgVoiceLogo.setImageResource(R.drawable.video_mic);
				mediaRecorder.setOutputFile(voicePath);
				mediaRecorder.prepare();
				mediaRecorder.start();
				timer = new Timer();
				// Fires immediately and then every second, posting 30, 29, ... 0, so a clip ends
				// after about 30 seconds if the button is still held.
				timer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = timerSeconds--;
						handler.sendMessage(msg);
					}
				}, 0, 1000);
				// pause the live player while recording
				if (RuntimeVariable.play_status != 0) {
					Map<String, Object> contents = new HashMap<String, Object>();
					contents.put("play_states", 21);
					broadCastIntent.putExtra("broadcast_key",
							(HashMap<String, Object>) contents);
					sendBroadcast(broadCastIntent);
					paused = true;
				}
			} else {
				imgVoiceLogo.setImageResource(R.drawable.img_record_disable);
			}
		} catch (Exception e) {
			Log.e(TAG, "record", e);
			mediaRecorder.release();
			mediaRecorder = null;
			voicePath = null;
		}
		return 0;
	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages from the
	 * Timer thread are handled on the main thread where views can be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				int time = msg.arg1;
				switch (time) {
				// Timeout: stops the timer and recorder here because the user is still holding the
				// button, then sets holdFlag and queues the upload message itself.
				case 0:
					timer.cancel();
					timer.purge();
					timer = null;
					mediaRecorder.stop();
					mediaRecorder.release();
					mediaRecorder = null;
					voiceDialog.cancel();
					holdFlag = true;
					handler.sendEmptyMessage(2);
					break;
				default:
					txtRecord.setText("录音剩余:" + time + "秒");
					break;
				}
				break;
			case 2:
				// Message 2 is the single upload point for voice clips, reached from ACTION_UP or
				// from the timeout above.
				timerSeconds = 30;
				upload(TYPE_VOICE);
				if (paused) {
					Map<String, Object> contents = new HashMap<String, Object>();
					// play_states 20 together with the live URL asks the player to resume after
					// the pause sent in record.
					contents.put("play_states", 20);
					contents.put("url", RuntimeVariable.LIVE_PLAY_URL);
					broadCastIntent.putExtra("broadcast_key",
							(HashMap<String, Object>) contents);
					sendBroadcast(broadCastIntent);
					paused = false;
				}
				break;

			}
		};
	};

	private void showLoginActivity() {
		RomoteFileLoader.showMsg(this, "请先登录...");
		Intent intent = new Intent(this, LoginActivity.class);
		// The extra tells LoginActivity where it was opened from.
		intent.putExtra("fromwhere", 1);
		startActivity(intent);

	}

	private class LiveBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver also gets this activity's own play-state broadcasts on the same
			// action; those lack the "interactives_updated" key and are ignored.
			Bundle bundle = (Bundle) intent.getExtras();
			HashMap<String, Object> contents = (HashMap<String, Object>) bundle
					.get("broadcast_key");

			if (contents.containsKey("interactives_updated")) {
				comments.clear();
				comments.addAll(RuntimeVariable.commentBeans);
				commentAdapter.notifyDataSetChanged();
			}
		}

	}

	private void createExpressionDialog() {
		// Filled by createGridView with the drawable IDs, so a grid position can be mapped back to
		// its image on click.
		final int[] arrExpressions = new int[107];
		final Dialog builder = new Dialog(this);
		GridView gridView = createGridView(arrExpressions);
		builder.setContentView(gridView);
		builder.setTitle("默认表情");
		builder.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						arrExpressions[position % arrExpressions.length]);
				ImageSpan imageSpan = new ImageSpan(LiveInteractiveActivity.this, bitmap);
				String faceText;

				// Builds a three-digit code from the position, e.g. 7 gives "[f007]", 42 gives
				// "[f042]" and 105 gives "[f105]".
				if (position < 10) {
					faceText = "[f00" + position + "]";
				} else if (position < 100) {
					faceText = "[f0" + position + "]";
				} else {
					faceText = "[f" + position + "]";
				}

				SpannableString spannableString = new SpannableString(faceText);

				// The image span covers the whole code, so the field shows the picture while its
				// text, and the posted message, holds the code.
				spannableString.setSpan(imageSpan, 0, faceText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				edtMessage.append(spannableString);
				// 关闭对话框
				builder.dismiss();

			}
		});
	}

	private GridView createGridView(int[] arr) {
		GridView gridView = new GridView(this);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Each drawable ID is read by reflection from R.drawable; when a lookup fails the error is
		// logged and the slot stays 0, but a grid cell is still added.
		for (int i = 0; i < 107; i++) {
			// expression drawables are named f000 .. f106
			try {
				if (i < 10) {
					Field field = R.drawable.class.getDeclaredField("f00" + i);
					arr[i] = Integer.parseInt(field.get(null).toString());
				} else if (i < 100) {
					Field field = R.drawable.class.getDeclaredField("f0" + i);
					arr[i] = Integer.parseInt(field.get(null).toString());
				} else {
					Field field = R.drawable.class.getDeclaredField("f" + i);
					arr[i] = Integer.parseInt(field.get(null).toString());
				}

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
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", arr[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.team_layout_single_expression_cell, new String[] { "image" },
				new int[] { R.id.image });
		gridView.setAdapter(simpleAdapter);

		gridView.setNumColumns(6);
		gridView.setBackgroundColor(Color.rgb(214, 211, 214));
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setGravity(Gravity.CENTER);
		return gridView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri originalUri = null;
		ContentResolver resolver = this.getContentResolver();
		switch (requestCode) {
		case TYPE_PICTURE:
			if (data != null) {
				originalUri = data.getData();

				if (originalUri != null) {
					try {

						Bitmap bitmap = MediaStore.Images.Media.getBitmap(
								resolver, originalUri);
						Bitmap newBitmap = ClippingPicture.resizeImage(bitmap,
								480);
						// The bitmap is loaded, resized with a 480 argument, saved, and the saved
						// path is what EditPhotoActivity receives and what a later TYPE_PICTURE
						// upload sends.
						picturePath = ClippingPicture.saveTalkBitmap(newBitmap);
						if (CollectionUtil.isNotEmptyString(picturePath)) {
							Intent i = new Intent();
							i.setClass(this, EditPhotoActivity.class);
							i.putExtra("path", picturePath);
							startActivityForResult(i, TYPE_EDIT_PICTURE);

							// Both bitmaps are recycled only on the success path, after the editor
							// has been launched with the file path.
							bitmap.recycle();
							newBitmap.recycle();
						} else {
							RomoteFileLoader.showMsg(this, "图片处理异常!");
						}

					} catch (FileNotFoundException e) {
						Log.e(TAG, "exception", e);
					} catch (IOException e) {
						Log.e(TAG, "exception", e);
					}

				}
			}
			break;
		case TYPE_CAMERA:
			if (data != null && data.getExtras() != null) {
				// Without an output URI, the camera returns a small bitmap in the "data" extra,
				// and that is what gets resized and saved.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				Bitmap newBitmap = ClippingPicture.resizeImage(bitmap, 480);
				picturePath = ClippingPicture.saveTalkBitmap(newBitmap);
				Intent i = new Intent();
				i.setClass(this, EditPhotoActivity.class);
				i.putExtra("path", picturePath);
				startActivityForResult(i, TYPE_EDIT_PICTURE);
			}
			break;
		case TYPE_EDIT_PICTURE:
			// An upload happens only when the editor returns RESULT_OK with no data Intent, and it
			// sends the picturePath saved before the editor was opened.
			if (data == null) {
				switch (resultCode) {
				case RESULT_OK:
					upload(TYPE_PICTURE);
					break;
				}
			}
			break;
		}

	}

	
}
