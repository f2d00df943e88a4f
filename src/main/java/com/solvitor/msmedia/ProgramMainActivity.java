/*
 * Shows the user's subscribed programs in a two-column draggable grid with an advertisement banner
 * above it, and sends each tap to the screen that fits the item's type. onCreate starts two
 * AsyncTasks. One fills the grid from getSubscriedPrograms() and schedules a TimerTask that
 * fetches the list again from a URL. The other fetches ads. Results come back through
 * ProgramHandler, where message 1 deletes a subscription, 2 starts the banner and 3 refreshes the
 * grid and closes the progress dialog. Drag reorders are saved in PlaystateDatabase so that
 * order() can restore them on the next load.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.solvitor.msmedia.adapter.ProgramAdapter;
import com.solvitor.msmedia.bean.ProgramBean;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.solvitor.msmedia.view.AdvImageView;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.NovelListActivity;
import com.welmemex.msmedia.NovelListen3Activity;
import com.welmemex.msmedia.NovelSpecialActivity;
import com.welmemex.msmedia.TopicSubscriptionsActivity;
import com.welmemex.msmedia.bean.AdvBean;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.Configure;
import com.welmemex.msmedia.util.DragGrid;
import com.welmemex.msmedia.util.DragGrid.G_PageListener;
import com.welmemex.msmedia.util.DragGrid.PositionChangeListener;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目主界面
 *
 */
public class ProgramMainActivity extends Activity implements OnClickListener {
	private String TAG = getClass().getSimpleName();
	private MsmediaApplication application;
	private DragGrid dragvMainPage;
	private ProgramHandler handler;
	/**
	 * The same list instance is handed to ProgramAdapter, so loads clear and refill it rather than
	 * reassign it, and the grid shows changes only after a notify call such as message 3.
	 */
	private List<InformationBean> informationBeans;
	private ProgramAdapter programAdapter;
	private HttpClientService httpService;
	private PlaystateDatabase playstateDatabase;
	private JsonParser jsonParser;
	private ProgressDialog mProgressDialog;
	/**
	 * Reused for every page-listener broadcast; each send overwrites its broadcast_key extra.
	 */
	private Intent broadcastIntent;
	private AdvImageView imgMainPageAdv;
	/**
	 * Filled in place on AdvAsyncTask's background thread, then given to the banner by message 2
	 * once the task has finished.
	 */
	private List<AdvBean> advBeans = new ArrayList<AdvBean>();
	private MainActivity_1.ProgramGestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		// initView must run first, because init configures dragvMainPage, which initView looks up.
		initView(); //初始化一些控件
		init();

	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in init.
		application.activities.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the fetch, so one request triggers one reload. The fetch runs
		// at once on a new Timer thread, and no progress dialog is opened for it.
		if (RuntimeVariable.programsReloadFlag) {
			RuntimeVariable.programsReloadFlag = false;
			RuntimeVariable.programsLoadedFinished = false;

			Timer timer = new Timer();
			LoadProgramsTask task = new LoadProgramsTask(
					RuntimeVariable.PROGRAM_LOAD_URL);
			timer.schedule(task, 0);
		}

		// Runs on every resume, including the first one right after onCreate, so programAdapter
		// must already exist; init creates it.
		programAdapter.liveChannelTextChanged();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.program, menu);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only logs the touch coordinates; the event goes to the default handling unchanged.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		Log.d("DEBUG", "getX=" + x + "getY=" + y + "\ngetRawX="
				+ ev.getRawX() + "getRawY=" + ev.getRawY() + "\n");
		return super.onTouchEvent(ev);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		imgMainPageAdv = (AdvImageView) findViewById(R.id.imgMainPageAdv);
		// Banner taps reach onClick.
		imgMainPageAdv.setClickable(true);
		imgMainPageAdv.setOnClickListener(this);
		dragvMainPage = (DragGrid) findViewById(R.id.dragvMainPage);

	}

	private void init() {
		// 允许在主线程中访问网络
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		application = (MsmediaApplication) getApplication();
		httpService = application.getHttpService();
		playstateDatabase = new PlaystateDatabase(ProgramMainActivity.this);
		// The handler is created here on the main thread, so its messages and posted Runnables run
		// on the UI thread. The background tasks rely on this to touch informationBeans and the
		// adapter.
		handler = new ProgramHandler();
		broadcastIntent = new Intent("broadcast.originator.programmainpage");
		informationBeans = new ArrayList<InformationBean>();

		programAdapter = new ProgramAdapter(ProgramMainActivity.this,
				informationBeans);
		dragvMainPage.setNumColumns(2);
		dragvMainPage.setAdapter(programAdapter);
		dragvMainPage.setOnItemClickListener(new ProgramOnItemClickListener());
		// DragGrid reports a state code. Codes 1 to 5 are copied into img_del_state and broadcast
		// under broadcast_key; any other code broadcasts an empty map. For cases = 5, message 1 is
		// queued first and the broadcast with img_del_state 5 follows.
		dragvMainPage.setPageListener(new G_PageListener() {

			@Override
			public void page(int cases, int page) {
				HashMap<String, Object> contents = new HashMap<String, Object>();
				switch (cases) {
				case 1:
					contents.put("img_del_state", 1);
					break;
				case 2:
					contents.put("img_del_state", 2);
					break;
				case 3:
					contents.put("img_del_state", 3);
					break;
				case 4:
					contents.put("img_del_state", 4);
					break;
				case 5:
					// 5.删除状态：删除列表数据
					handler.sendEmptyMessage(1);
					contents.put("img_del_state", 5);
					break;
				}
				broadcastIntent.putExtra("broadcast_key", contents);
				sendBroadcast(broadcastIntent);
			}
		});
		dragvMainPage.setPositionChangeListener(new PositionChangeListener() {

			@Override
			public void change(int from, int to) {
				// from and to are grid positions and index informationBeans. This callback only
				// swaps the two channels' saved positions in the database; it changes nothing in
				// informationBeans itself.
				dragvMainPage.setSelection(to);// 拖动项目的位置

				String uid = RuntimeVariable.UID;
				String channelID_from = informationBeans.get(from)
						.getChannelID();
				String channelID_to = informationBeans.get(to)
						.getChannelID();
				// 不是同一个频道时，交换数据库中保存的位置
				if (!CollectionUtil.stringsEquals(channelID_from, channelID_to)) {
					int position_from = playstateDatabase.orderPosition(uid,
							channelID_from);
					int position_to = playstateDatabase.orderPosition(uid,
							channelID_to);
					if (position_from >= 0) {
						playstateDatabase.setPosition(uid, channelID_to,
								position_from);
					}
					if (position_to >= 0) {
						playstateDatabase.setPosition(uid, channelID_from,
								position_to);
					}
				}

			}
		});
		jsonParser = application.getJsonParser();
		// Removed again in onDestroy.
		application.activities.add(this);// 将此Activity加入到Activity list
		// 加载数据事件
		LoadProgramAsyncTask programLoadTask = new LoadProgramAsyncTask();
		programLoadTask.execute(RuntimeVariable.PROGRAM_LOAD_URL);
		AdvAsyncTask advAsyncTask = new AdvAsyncTask();
		advAsyncTask.execute(RuntimeVariable.MAINPAGE_ADV_URL);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgMainPageAdv:

			// Every item whose pdtype is "17" opens a second-level list with markFlag 0. No match
			// does nothing, and several matches start several screens.
			for (int i = 0; i < informationBeans.size(); i++) {
				InformationBean tempInfo = informationBeans.get(i);
				if (tempInfo != null) {
					String pdtype = tempInfo.getPdtype();

					if ("17".equals(pdtype)) {

						startParentFolder(tempInfo, 0);

					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// Closing any earlier dialog first keeps repeated calls from leaving one on screen with no
		// field still holding it.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null,
				this.getResources().getString(R.string.loading), true);
		// Back can cancel the dialog, but a touch outside it cannot.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 取消进度框
	 */
	private void dismissProgressDialog() {
		// Does nothing when no dialog was created or it is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();

		}
	}

	/**
	 * 对节目信息按照 Position顺序排序
	 */
	private List<InformationBean> order(List<InformationBean> list) {
		// Each item first takes the position saved for it in main_position_table. Items with none
		// (-1, or -2 without a database; also the "+" entry, whose ID is null) go after them.
		// This sorts the given list in place by ascending position, then returns a copy. Items
		// with equal positions keep their relative order because Collections.sort is stable, so
		// the unsaved ones stay in the server's order and the "+" entry, appended last, stays last.
		for (InformationBean bean : list) {
			int position = playstateDatabase.orderPosition(RuntimeVariable.UID, bean.getChannelID());
			bean.setPosition(position >= 0 ? position : Integer.MAX_VALUE);
		}
		List<InformationBean> newList = new ArrayList<InformationBean>();
		Collections.sort(list, new Comparator<InformationBean>() {
			public int compare(InformationBean object1, InformationBean object2) {
				// Compares explicitly instead of subtracting, which would overflow with
				// Integer.MAX_VALUE. Example: MAX_VALUE against 0 gives 1, so unsaved items sort
				// after saved ones.
				return (object1.getPosition() == object2.getPosition()) ? 0
						: (object1.getPosition() > object2.getPosition() ? 1
								: -1);
			}
		});
		// Callers clear informationBeans and then addAll this copy.
		newList.addAll(list);
		return newList;
	}



	// 启动精品中心节目列表界面
	private void startFine(String channelId) {
		// Opens MgFineProgramActivity in replay mode, with a fixed title, an empty icon and type
		// -1.
		Intent intent = new Intent(ProgramMainActivity.this,
				MgFineProgramActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("channelID", channelId);
		bundle.putString("c_name", "精品推荐");
		bundle.putInt("playType", RuntimeVariable.CurrentPlayType.REPLAY.getType());
		bundle.putInt("type", -1);
		bundle.putString("icon", "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 启动二级目录
	private void startParentFolder(InformationBean information, int markFlag) {
		Intent intent = new Intent(
				ProgramMainActivity.this,
				MgFineProgramActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("channelID", information.getChannelID());
		bundle.putString("c_name", information.getC_name());
		bundle.putString("icon", information.getC_icon());
		// lm_type must be a decimal integer string; otherwise parseInt throws
		// NumberFormatException.
		bundle.putInt("type", Integer.valueOf(Integer.parseInt(information.getLm_type())));
		// markFlag 0, used by the banner click, gives "main_MgFi"; any other value, such as the 1
		// passed for "fd" grid items, gives "main_MgFi_no".
		if (markFlag == 0) {
			bundle.putString("mark", "main_MgFi");
		} else {
			bundle.putString("mark", "main_MgFi_no");
		}

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Opens the road-condition screen with no extras.
	 */
	private void openRealTimeRoadCondition() {
		Intent i = new Intent(ProgramMainActivity.this,
				RoadConditionTimeActivtiy.class);
		startActivity(i);
	}

	/**
	 * 节目展示界面显示广告
	 * 
	 */
	private class AdvAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... strurl) {
			Log.i(TAG, "advurl:" + strurl[0]);
			String jsondata = httpService.getAdvList(strurl[0]);
			jsonParser.parseAdvJsondata(jsondata, advBeans);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i(TAG, "adv-len:" + advBeans.size());
			// The banner is updated in the handler on the main thread.
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * Fetches one item's details and opens its reader screen. doInBackground returns 0 when
	 * connectionStates reports a failure, 1 when parsing succeeds, 2 when parsing fails and -1
	 * when no body arrived.
	 */
	private class GetInfomationAsyncTask extends
			AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... strURL) {
			Log.i(TAG, "REQUEST INFOMATION : URL=" + strURL[0]);
			String jsonDate = httpService.getInfomation(strURL[0]);
			// The connection state is checked before the body, so a failure flag wins even if a
			// body came back.
			if (RuntimeVariable.connectionStates != 0) {
				return 0;// 获取网络数据失败或者出错
			} else if (jsonDate != null) {
				Log.i(TAG, "INFOMAATION:" + jsonDate);
				int result = jsonParser.parseJsondata(jsonDate, 5);
				if (result == 1) {
					return 1;// 成功解析
				} else {
					return 2;// 解析json出错
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// Each result other than 1 shows the same "ad does not exist" message.
			switch (result) {
			case -1:
			case 0:
			case 2:
				RomoteFileLoader.showMsg(ProgramMainActivity.this, "该广告不存在");
				break;
			case 1:
				Intent it = new Intent(ProgramMainActivity.this,
						NovelListen3Activity.class);
				// Success still needs a non-empty s_addr. The page URL is MsmediaApplication.URL
				// followed directly by s_addr, with no separator added. Other details are read
				// from the same favorBean.
				String s_addr = MsmediaApplication.favorBean.getS_addr();
				if (CollectionUtil.isNotEmptyString(s_addr)) {
					String html_url = new StringBuilder(String.valueOf(MsmediaApplication.URL))
					                        .append(MsmediaApplication.favorBean.getS_addr()).toString();
					Bundle bundle = new Bundle();
					Log.i(TAG, "html_url--" + html_url);
					bundle.putString("html_url", html_url);
					bundle.putString("novelName",
							MsmediaApplication.favorBean.getS_name());
					bundle.putString("segmentID",
							MsmediaApplication.favorBean.getSegmentID());
					bundle.putString("s_favor",
							MsmediaApplication.favorBean.getS_favor());
					bundle.putBoolean("isBussiness", true);
					bundle.putString("isbuy", MsmediaApplication.favorBean.getS_buy());
					it.putExtras(bundle);
					startActivity(it);
				} else {
					RomoteFileLoader.showMsg(ProgramMainActivity.this, "该广告不存在");
				}
				break;
				
			}
		}

	}

	/**
	 * 加载节目，获取节目列表数据
	 * 
	 */
	private class LoadProgramAsyncTask extends
			AsyncTask<String, Integer, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible on the main thread.
		 */
		private ProgramBean programBean;

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			// These codes show the loading-error text and close the dialog without touching the
			// grid.
			case -1:
			case 0:
			case 2:
				RomoteFileLoader.showMsg(getApplicationContext(),
						getResources().getString(R.string.loadingError));
				dismissProgressDialog();
				break;
			case 1:
				// 成功获取节目信息,更新UI
				if(programBean!=null){
					informationBeans.clear();
					informationBeans.addAll(order(programBean.getCon()));
					handler.sendEmptyMessage(3);
				}
				break;
			}
 
		}

		@Override
		protected Integer doInBackground(String... strURL) {
			Log.i(TAG, "LoadProgramAsyncTask doInBackground :loading programs ");

			Log.i("url", "订阅列表：" + strURL[0]);
			Log.i(TAG, "requestURL:" + strURL[0]);
			// The argument-free call supplies the first list. The TimerTask below fetches from
			// strURL[0] and replaces the list again when it returns.
			programBean = httpService.getSubscriedPrograms();

			// 用定时任务再次请求节目列表
			Timer timer = new Timer();
			// Delay 0 starts the fetch at once on the Timer's own thread, independent of this
			// AsyncTask.
			LoadProgramsTask task = new LoadProgramsTask(strURL[0]);
			timer.schedule(task, 0);

			// A null bean (nothing cached yet) returns 3, which no case in onPostExecute handles:
			// the dialog stays open until the fetch above ends and sends message 3.
			if (programBean == null) {
				return 3;// 加载节目信息出现错误
			}
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog();
		}

	}

	/**
	 * Fetches the program list from a URL on a Timer thread and hands the result to the main
	 * thread.
	 */
	private class LoadProgramsTask extends TimerTask {

		private String url;

		public LoadProgramsTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// 下载节目列表数据
			final ProgramBean pb = httpService.getSubscriedPrograms(url);
			// The grid's list is replaced on the main thread, where the adapter reads it. A failed
			// fetch is reported there, and message 3 closes the dialog either way.
			handler.post(new Runnable() {
				public void run() {
					if (pb != null) {
						informationBeans.clear();
						informationBeans.addAll(order(pb.getCon()));
					} else {
						RomoteFileLoader.showMsg(getApplicationContext(),
								getResources().getString(R.string.loadingError));
					}
					handler.sendEmptyMessage(3);
				}
			});

		}
	}

	/**
	 * Handles three message codes: 1 deletes the item at Configure.removeItem, 2 starts the ad
	 * banner and 3 refreshes the grid and closes the dialog.
	 */
	private class ProgramHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Configure.removeItem is read as an index into informationBeans. It must still
				// point at the item being deleted when this message is handled. The removal below
				// takes the item itself, as the list may change while the request runs.
				InformationBean ib = informationBeans.get(Configure.removeItem);
				// The item's type chooses the delete endpoint further down.
				String type = ib.getType();
				String channelID = ib.getChannelID();
				String strURL = null;

				// 如果没有登录，跳过
				if(!MsmediaApplication.isLogined()){
					RomoteFileLoader.showMsg(ProgramMainActivity.this, "请先登录!");
					break;
				}

				// 如果要删除的节目正在播放，跳过
				if(1 == RuntimeVariable.play_status && CollectionUtil.stringsEquals(RuntimeVariable.CurrentLiveChannelID, channelID)){
					RomoteFileLoader.showMsg(ProgramMainActivity.this, "请先暂停播放!");
					break;
				}

				// 添加 button 不删除。
				if (CollectionUtil.stringsEquals(ib.getLm_type(), "addButton"))
					break;

				// delete属性不为1时不能删除
				if (!CollectionUtil.stringsEquals("1", ib.getDelete())) {
					RomoteFileLoader.showMsg(ProgramMainActivity.this, "该资讯无法删除!");
					break;
				}
				// 删除的是否是频道数据
				if (CollectionUtil.stringsEquals("pd", type))
					strURL = MsmediaApplication.URL + "/channel/order/del/pd/"
							+ channelID;
				if (CollectionUtil.stringsEquals("lm", type))
					strURL = MsmediaApplication.URL + "/channel/order/del/"
							+ channelID;


				if (strURL != null) {
					// The token, the type and apiSecretKey go as form pairs with the POST.
					BasicNameValuePair basicNameValuePair = new BasicNameValuePair("token", MsmediaApplication.getToken());
					BasicNameValuePair basicNameValuePairType = new BasicNameValuePair("type", type);
					BasicNameValuePair basicNameValuePairSecretKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);

					// A final copy lets the anonymous thread capture the URL.
					final String deleteURL = strURL;
					// The request runs off the UI thread; the list changes back on it.
					new Thread() {
						public void run() {
							HttpPostClient httpPostClient = new HttpPostClient();
							String jsondeleString = httpPostClient.post(deleteURL, basicNameValuePair, basicNameValuePairType, basicNameValuePairSecretKey);


							// On a network failure or an empty body the thread only logs and
							// returns. The list stays unchanged and the user sees no message.
							if (RuntimeVariable.connectionStates != 0) {
								//网络异常,返回失败
								Log.i(TAG, "ChannelID-" + channelID + "删除失败");
								return;
							}

							if ((jsondeleString == null)) {
								//无返回，返回失败
								Log.i(TAG, "ChannelID-" + channelID + "删除失败");
								return;
							}

							handler.post(new Runnable() {
								public void run() {
									try {
										// getString throws JSONException when "ret" is missing,
										// and the catch below logs it. Only "1" removes the saved
										// position and the item.
										JSONObject jsonObject = new JSONObject(jsondeleString);
										if (jsonObject.getString("ret").equals("1")) {
											//删除成功
											Log.i(TAG, "ChannelID-" + channelID + "删除成功");
											playstateDatabase.delectPosition(
													RuntimeVariable.UID, channelID);
											// Removes by object, not by index, so the right item
											// goes even if positions shifted during the request.
											informationBeans.remove(ib);
											programAdapter.notifyDataSetChanged(channelID);
										} else {
											//删除失败
											Log.i(TAG, "ChannelID-" + channelID + "删除失败");
										}
									} catch (JSONException e) {
										Log.e(TAG,"handleMessage",e);
									}
								}
							});
						}
					}.start();
				}

				break;

			case 2:
				// 更新广告
				if (imgMainPageAdv != null) {
					// Gives the parsed ads and the value 5000 to the banner.
					imgMainPageAdv.schedule(advBeans, 5000);
				}
				break;
			case 3:
				// 更新UI数据
				if (programAdapter != null) {
					programAdapter.notifyDataSetChanged();
					dismissProgressDialog();
				}
				break;
			}
		}

	}

	private class ProgramOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 单击事件
			AnimationSet mAnimationSet = (AnimationSet) AnimationUtils
					.loadAnimation(ProgramMainActivity.this, R.anim.program_alpha);
			view.startAnimation(mAnimationSet);
			InformationBean info = (InformationBean) programAdapter.getItem(position);
			String programType = info.getType();
			MsmediaApplication.clickChannelID = info.getChannelID();
			// Routing order: type "pd" opens the live screen, "fd" a second-level list,
			// "addButton" subscriptions, a fixed channel on the Hndt build CTMActivity, and
			// everything else goes by the numeric lm_type.
			if (CollectionUtil.stringsEquals("pd", programType)) {
				// 电台
				Intent i = new Intent(ProgramMainActivity.this,
						ProgramLiveActivity.class);
				// The live-channel globals are set and wonderfulLiveList is emptied before
				// ProgramLiveActivity starts.
				RuntimeVariable.CurrentLiveChannelName = info.getC_name();
				RuntimeVariable.CurrentLiveChannelID = info.getChannelID();
				RuntimeVariable.wonderfulLiveList.clear();
				i.putExtra("fromwhere","first");
				i.putExtra("channelID", info.getChannelID());
				startActivity(i);
			} else if (CollectionUtil.stringsEquals("fd", programType)) {
				// 精品推荐 二级列表
				startParentFolder(info, 1);
			} else if (CollectionUtil.stringsEquals(programType,
					"addButton")) {
				Intent i = new Intent(ProgramMainActivity.this, TopicSubscriptionsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", "订    阅");
				i.putExtras(bundle);
				startActivity(i);
			} else if (MsmediaApplication.isHndtVersion() && CollectionUtil.stringsEquals("13781763610310", info.getChannelID())){
				Intent i =  new Intent(ProgramMainActivity.this,CTMActivity.class);
				startActivity(i);
			} else {
				String onDemandType = info.getLm_type();
				// lm_type must parse as an integer here, or parseInt throws NumberFormatException.
				int iOnDemandType = Integer.parseInt(onDemandType);
				switch (iOnDemandType) {
				case 3:
					// 精品
					if (info.getC_name().equals("我爱K歌")) {
						if("-1".equals(MsmediaApplication.uid)){
							Toast.makeText(ProgramMainActivity.this,
									"请登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ProgramMainActivity.this, LoginActivity.class);
							intent.putExtra("fromwhere", 0);
							startActivityForResult(intent, 0);
							
						}
						else{
						MsmediaApplication.isSpecial = true;
						
						Intent i = new Intent(ProgramMainActivity.this,
								NovelListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("channelID", info.getChannelID());
						bundle.putString("c_name", info.getC_name());
						bundle.putInt("wheretonovellist", 133);
						i.putExtras(bundle);
						startActivity(i);
						}
					} else {
						// Other type-3 items open NovelSpecialActivity in on-demand mode, with no
						// login check.
						MsmediaApplication.isSpecial = true;
						Intent i = new Intent(ProgramMainActivity.this,
								NovelSpecialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("channelID", info.getChannelID());
						bundle.putString("c_name", info.getC_name());
						bundle.putString("icon", info.getC_icon());
						bundle.putInt("playType",
								RuntimeVariable.CurrentPlayType.ON_DEMAND
										.getType());
						i.putExtras(bundle);
						startActivity(i);
					}
					break;
				case 1:
					// 小说

					MsmediaApplication.isSpecial = false;
					// 精彩活动需要先登录
					if (info.getC_name().equals("精彩活动")) {
						if("-1".equals(MsmediaApplication.uid)){
						Toast.makeText(ProgramMainActivity.this,
									"请登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ProgramMainActivity.this, LoginActivity.class);
							intent.putExtra("fromwhere", 0);
							startActivityForResult(intent, 0);
							
						}
						else{
					Intent i = new Intent(ProgramMainActivity.this,
							NovelListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("channelID", info.getChannelID());
					bundle.putString("c_name", info.getC_name());
					bundle.putString("icon", info.getC_icon());
					bundle.putInt("wheretonovellist", 129);
					i.putExtras(bundle);
					startActivity(i);
						}
					} else {
						Intent i = new Intent(ProgramMainActivity.this,
								NovelListActivity_new.class);
						Bundle bundle = new Bundle();
						bundle.putString("channelID", info.getChannelID());
						bundle.putString("c_name", info.getC_name());
						bundle.putString("icon", info.getC_icon());
						bundle.putInt("wheretonovellist", 129);
						i.putExtras(bundle); 
						startActivity(i);						
					}
					break; 
				case 2:
					// Type 2 opens the list with no login check.
					MsmediaApplication.isSpecial = false;
					Intent listIntent = new Intent(ProgramMainActivity.this,
							NovelListActivity.class);
					Bundle listBundle = new Bundle();
					listBundle.putString("channelID", info.getChannelID());
					listBundle.putString("c_name", info.getC_name());
					listBundle.putString("icon", info.getC_icon());
					listBundle.putInt("wheretonovellist", 129);
					listIntent.putExtras(listBundle);
					startActivity(listIntent);
					break;
				case 4:
					// 周边
					if("-1".equals(MsmediaApplication.uid)){
						Toast.makeText(ProgramMainActivity.this,
								"请登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ProgramMainActivity.this, LoginActivity.class);
						intent.putExtra("fromwhere", 0);
						startActivityForResult(intent, 0);
						
					}
					else{
					Intent i = new Intent(ProgramMainActivity.this,
							NovelListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("channelID", info.getChannelID());
					bundle.putString("c_name", info.getC_name());
					bundle.putInt("wheretonovellist", 132);
					i.putExtras(bundle);
					startActivity(i);
					}
					break;
				default:
					MsmediaApplication.isSpecial = false;
					// Any other lm_type value needs a login and opens the list with
					// wheretonovellist 129 and no icon.
					if("-1".equals(MsmediaApplication.uid)){
						Toast.makeText(ProgramMainActivity.this,
								"请登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ProgramMainActivity.this, LoginActivity.class);
						intent.putExtra("fromwhere", 0);
						startActivityForResult(intent, 0);
						
					}
					else{
					Intent i = new Intent(ProgramMainActivity.this,
							NovelListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("channelID", info.getChannelID());
					bundle.putString("c_name", info.getC_name());
					bundle.putInt("wheretonovellist", 129);
					i.putExtras(bundle);
					startActivity(i);
					}
					break;
				}
			}
		}

	}

}
