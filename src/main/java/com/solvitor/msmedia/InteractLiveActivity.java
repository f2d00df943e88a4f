/*
 * Hosts three live-program tabs (poll, introduction, interactive) as child activities shown one at
 * a time in a ViewFlipper, and polls the server every 30 seconds on a background Timer. When a
 * parser reports new data, PollVoteTask posts a Message to the handler. The handler was built on
 * the main thread and turns the Message into a "broadcast.originator.livepage" broadcast carrying
 * a map of flag keys. LiveBroadCastReceiver, and child screens such as LiveMessageActivity, react
 * to that broadcast, and the receiver here updates the unread badge on each tab. Counts, lists and
 * program IDs are shared through static RuntimeVariable fields. initView must run before
 * initService and the first clickedFlipper, because both later touch the views it finds.
 */
package com.solvitor.msmedia;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractLiveActivity extends ActivityGroup implements
		View.OnClickListener {

	protected HttpClientService httpService;
	protected MsmediaApplication application;
	protected JsonParser jsonParser;
	protected Timer timer; // 定时任务计时器
	protected Intent broadCastIntent;
	protected String TAG = this.getClass().getSimpleName();
	/**
	 * Never set in this class; it is forwarded to every child activity as the "type" extra.
	 */
	protected int type;
	private ImageView imgPoll;
	private ImageView imgIntro;
	private ImageView imgInter;
	private ImageView imgBack;
	private TextView txtPoll;
	private TextView txtIntro;
	private TextView txtInter;
	private ViewFlipper vfLive;
	/**
	 * 1-based index of the shown tab: 1 poll, 2 introduction, 3 interactive. 0 means no tab has
	 * been chosen yet, which clickedFlipper relies on.
	 */
	private int currentPosition;
	/**
	 * Also serves as the id under which the LocalActivityManager starts the child activity.
	 */
	private String currentTAG = "";
	private LinearLayout llayLivetag;
	private LiveBroadCastReceiver receiver;

	/**
	 * These three arrays are indexed by tab position minus one, so their order must stay poll,
	 * introduction, interactive.
	 */
	private ImageView[] tagImageViews = new ImageView[3];
	private int[] tagNormalResID = { R.drawable.img_poll, R.drawable.img_intro,
			R.drawable.img_interactive };
	private int[] tagCheckedResID = { R.drawable.img_poll_pressed,
			R.drawable.img_intro_pressed, R.drawable.img_interactive_pressed };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_live);
		initView();
		initService();
		// currentPosition is still 0 here, so the early return in clickedFlipper cannot skip this
		// first selection.
		clickedFlipper(1, "poll");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.program_live, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// Cancelling the timer stops PollVoteTask from posting more messages and broadcasts after
		// the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Each tab image gets a third of the screen width, e.g. 1080 px gives 360 px; all three
		// share the one LayoutParams object.
		int w = screenWidth / 3;
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.width = w;
		imgPoll = (ImageView) findViewById(R.id.imgPoll);
		imgPoll.setClickable(true);
		imgPoll.setOnClickListener(this);
		tagImageViews[0] = imgPoll;
		imgPoll.setLayoutParams(p);

		imgIntro = (ImageView) findViewById(R.id.imgIntro);
		imgIntro.setClickable(true);
		imgIntro.setOnClickListener(this);
		tagImageViews[1] = imgIntro;
		imgIntro.setLayoutParams(p);

		imgInter = (ImageView) findViewById(R.id.imgInter);
		imgInter.setClickable(true);
		imgInter.setOnClickListener(this);
		tagImageViews[2] = imgInter;
		imgInter.setLayoutParams(p);

		txtPoll = (TextView) findViewById(R.id.txtPolling);
		txtIntro = (TextView) findViewById(R.id.txtIntroing);
		txtInter = (TextView) findViewById(R.id.txtIntering);

		vfLive = (ViewFlipper) findViewById(R.id.vfLive);

		llayLivetag = (LinearLayout) findViewById(R.id.llayLivetag);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
	}

	/**
	 * Maps msg.what 1, 2 and 3 to the polls, introductions and interactives flags. arg1 == 1 adds
	 * "program_updated", which makes the receiver restart that badge count from zero.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			synchronized (this) {
				HashMap<String, Object> contents = new HashMap<String, Object>();
				switch (msg.what) {
				case 1:
					contents.put("polls_updated", 0);
					if (msg.arg1 == 1) {
						contents.put("program_updated", 0);
					}
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);

					break;
				case 2:
					contents.put("introductions_updated", 0);
					if (msg.arg1 == 1) {
						contents.put("program_updated", 0);
					}
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);
					break;
				case 3:
					contents.put("interactives_updated", 0);
					if (msg.arg1 == 1) {
						contents.put("program_updated", 0);
					}
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
				// Drops any queued messages of the same kind, so a backlog of updates for one tab
				// yields a single broadcast.
				removeMessages(msg.what);
			}
		};
	};

	private void initService() {
		application = (MsmediaApplication) this.getApplication();
		application.activities.add(this);
		httpService = application.getHttpService();
		jsonParser = application.getJsonParser();
		broadCastIntent = new Intent("broadcast.originator.livepage");
		timer = new Timer();
		// PollVoteTask compares this value with CurrentLiveProgramID to decide whether to reset
		// counts and lists, so clearing it restarts that comparison for this screen.
		RuntimeVariable.livePastId = "";
		// First run is immediate, then every 30 000 ms, on the Timer's own thread rather than the
		// UI thread.
		timer.scheduleAtFixedRate(new PollVoteTask(), 0, 30 * 1000);
		receiver = new LiveBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.originator.livepage");
		// Both actions deliver the same "broadcast_key" map, which the receiver sorts by key.
		filter.addAction("broadcast.originator.playbill");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgBack:
			this.finish();
			break;
		case R.id.imgPoll:
			clickedFlipper(1, "poll");
			break;
		case R.id.imgIntro:
			clickedFlipper(2, "introduction");
			break;
		case R.id.imgInter:
			clickedFlipper(3, "interactive");
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the highlight to the chosen tab, hides and zeroes its badge, and replaces the flipper
	 * content with the decor view of the matching child activity.
	 */
	private void clickedFlipper(int tagPosition, String tagDesc) {

		// Tapping the tab that is already shown does nothing.
		if (currentPosition == tagPosition) {
			return;
		}
		tagImageViews[tagPosition - 1].setBackgroundDrawable(getResources()
				.getDrawable(tagCheckedResID[tagPosition - 1]));

		// Skipped on the first call, when no tab was highlighted before.
		if (currentPosition != 0) {
			tagImageViews[currentPosition - 1].setBackgroundDrawable(getResources()
					.getDrawable(tagNormalResID[currentPosition - 1]));
		}
		currentPosition = tagPosition;
		currentTAG = tagDesc;
		// Clearing first keeps exactly one child view in the flipper.
		vfLive.removeAllViews();
		Intent i = null;
		Class<?> clazz = null;
		switch (currentPosition) {
		case 1:
			txtPoll.setText("0");
			txtPoll.setVisibility(View.INVISIBLE);
			clazz = LivePollActivity.class;
			break;
		case 2:
			txtIntro.setText("0");
			txtIntro.setVisibility(View.INVISIBLE);
			clazz = LiveMessageActivity.class;
			break;
		case 3:
			txtInter.setText("0");
			txtInter.setVisibility(View.INVISIBLE);
			clazz = LiveInteractiveActivity.class;
			break;
		default:
			break;
		}
		i = new Intent(this, clazz);
		i.putExtra("type", type);
		vfLive.addView(getLocalActivityManager()
				.startActivity(
						currentTAG,
						i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT))
				.getDecorView());

	}

	/**
	 * Returns the integer under key ret, e.g. "{\"code\":5}" with "code" gives 5. Invalid JSON or
	 * a missing key ends in the empty catch and yields 0.
	 */
	protected int parseFavorJsondata(String jsondata, String ret) {
		JSONObject jsonObject;
		int result = 0;
		try {
			jsonObject = new JSONObject(jsondata);
			result = jsonObject.getInt(ret);

		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Returns 1 only when the "device" array exists and has at least one element; a missing key or
	 * bad JSON yields 0.
	 */
	protected int parseFavorJsondata(String jsondata) {
		JSONObject jsonObject;
		JSONArray jsonArr;
		int result = 0;
		try {
			jsonObject = new JSONObject(jsondata);
			jsonArr = jsonObject.getJSONArray("device");
			if (jsonArr != null && jsonArr.length() > 0) {
				result = 1;
			} else
				result = 0;
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Badge update. Example: badge "3" with pollCount 2 and no reset shows "5"; with resetFlag it
	 * shows "2". A count of 0 hides the badge.
	 */
	private void setText(TextView textView, int viewFlag, boolean resetFlag) {
		String txt = textView.getText().toString();
		// A badge showing "new" keeps it until the count is reset.
		if ("new".equals(txt) && !resetFlag) {
			return;
		}
		// Any other non-numeric text would throw NumberFormatException here; clickedFlipper always
		// writes "0".
		Integer txtCount = "new".equals(txt) ? 0 : Integer.parseInt(txt);
		switch (viewFlag) {
		case 1:
			if (resetFlag) {
				txtCount = 0;
			}
			Integer newCount = (Integer) RuntimeVariable.liveDate
					.get("pollCount");
			if (newCount != 0) {
				txtCount = txtCount + newCount;
			}
			break;
		case 2:
			if (resetFlag) {
				txtCount = 0;
			}
			newCount = (Integer) RuntimeVariable.liveDate.get("introCount");
			if (newCount != 0) {
				txtCount = txtCount + newCount;
			}
			break;
		case 3:
			if (resetFlag) {
				txtCount = 0;
			}
			newCount = (Integer) RuntimeVariable.liveDate.get("commentCount");
			if (newCount != 0) {
				txtCount = txtCount + newCount;
			}
			break;
		default:
			break;
		}
		if (txtCount != 0) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
		textView.setText(String.valueOf(txtCount + ""));
		// Size is chosen from the length of the text before this update; longer than four
		// characters switches to the sticky "new".
		if (txt.length() == 3) {
			textView.setTextSize(10);

		} else if (txt.length() == 4) {
			textView.setTextSize(8);
		} else if (txt.length() > 4) {

			textView.setText("new");
		}
	}

	/**
	 * Runs on the main thread and handles only the first matching key. "program_updated" turns
	 * into setText's resetFlag.
	 */
	private class LiveBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			HashMap<String, Object> contents = (HashMap<String, Object>) intent
					.getExtras().get("broadcast_key");
			if (contents.containsKey("channel_load_completed")) {
				// A livePdType of 2 hides the whole tab bar.
				switch (RuntimeVariable.livePdType) {
				case 2:
					llayLivetag.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			} else if (contents.containsKey("polls_updated")) {
				setText(txtPoll, 1,
						contents.containsKey("program_updated"));
			} else if (contents.containsKey("introductions_updated")) {
				setText(txtIntro, 2,
						contents.containsKey("program_updated"));
			} else if (contents.containsKey("interactives_updated")) {
				setText(txtInter, 3,
						contents.containsKey("program_updated"));
			} else if (contents.containsKey("channel_changed")) {
			}
		}

	}

	/**
	 * On each run it resets shared state when the program ID has changed. It then fetches
	 * comments, introductions and polls, and sends the handler message 3, 2 or 1 when the matching
	 * parser returns 1.
	 */
	private class PollVoteTask extends TimerTask {
		@Override
		public void run() {
			long timeStamp = System.currentTimeMillis();
			boolean resetFlag = false;
			List<HashMap<String, Object>> pList = new ArrayList<HashMap<String, Object>>();
			Map<String, Object> liveDate = RuntimeVariable.liveDate;
			String currentID = RuntimeVariable.CurrentLiveProgramID;
			String lastID = RuntimeVariable.livePastId;
			// On a program change, counts and cached lists are cleared and "startTimeStr" is set
			// to "0", which marks the next time window as the first one.
			if (!CollectionUtil.stringsEquals(lastID, currentID)) {
				liveDate.put("programId", currentID);
				liveDate.put("pollCount", 0);
				liveDate.put("introCount", 0);
				liveDate.put("commentCount", 0);
				RuntimeVariable.pollList.clear();
				pList.addAll(RuntimeVariable.pollList);
				System.out.println("size==" + pList.size());
				RuntimeVariable.introList.clear();
				RuntimeVariable.commentBeans.clear();
				liveDate.put("startTimeStr", "0");
				resetFlag = true;

			}
			// Stored every run, so the reset branch fires only once per program change.
			RuntimeVariable.livePastId = currentID;
			String commentsUrl = RuntimeVariable.LIVE_COMMENTS_URL + currentID;
			String startTimeStr;
			// The window runs from the previous run's end to now. Example: runs at 10:00:00 and
			// 10:00:30; the second run asks for 10:00:00 to 10:00:30, and a first run asks for now
			// to now.
			if (CollectionUtil.stringsEquals(
					(String) liveDate.get("startTimeStr"), "0")) {
				startTimeStr = DateUtil.parseTimeMillis(timeStamp,
						"yyyy-MM-dd HH:mm:ss");
			} else {
				startTimeStr = (String) liveDate.get("startTimeStr");
			}
			String endTimeStr = DateUtil.parseTimeMillis(timeStamp,
					"yyyy-MM-dd HH:mm:ss");
			// This run's end becomes the next run's start.
			liveDate.put("startTimeStr", endTimeStr);

			Log.e("时间戳", "start time:" + startTimeStr + "  end time:"
					+ endTimeStr);
			String token = MsmediaApplication.getToken();
			Log.e(TAG, "获取评论的地址:" + commentsUrl);
			String jsondata = httpService.getLiveDatas(commentsUrl, token,
					startTimeStr, endTimeStr);
			if (CollectionUtil.isNotEmptyString(jsondata)) {
				Log.e("互动的评论", "get push-comments json:" + jsondata);
				int commentlistResult = jsonParser
						.parsePushComment(jsondata);
				if (commentlistResult == 1) {
					Message msg = Message.obtain();
					msg.what = 3;
					// arg1 = 1 tells the handler the program changed, so the badge restarts from
					// zero.
					if (resetFlag) {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);

				}
			}
			String introUrl = RuntimeVariable.LIVE_INTRODUCTION_URL + currentID;
			Log.e(TAG, "推送的信息地址:" + introUrl);
			jsondata = httpService.getLiveDatas(introUrl, token, startTimeStr,
					endTimeStr);
			if (CollectionUtil.isNotEmptyString(jsondata)) {
				Log.e("推送的信息", "get intros:" + jsondata);
				int pushresult = jsonParser.parsePushInfoJsondata(jsondata);
				if (1 == pushresult) {
					Message msg = Message.obtain();
					msg.what = 2;
					if (resetFlag) {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);

				}
			}
			// Polls are fetched by channel ID and without a time window, unlike comments and
			// introductions.
			String pollUrl = RuntimeVariable.LIVE_POLL_URL
					+ RuntimeVariable.CurrentLiveChannelID;
			Log.e(TAG, "推送的活动地址:" + pollUrl);
			jsondata = httpService.getLiveDatas(pollUrl);
			if (CollectionUtil.isNotEmptyString(jsondata)) {
				Log.e("推送的活动", "get polls:" + jsondata);
				int pushresult = jsonParser.parsePushVoteJsondata(jsondata);
				if (1 == pushresult) {
					Message msg = Message.obtain();
					msg.what = 1;
					if (resetFlag) {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);

				}
			}

		}
	}
}
