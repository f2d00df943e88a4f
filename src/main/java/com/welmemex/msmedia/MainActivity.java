/*
 * Runs the home screen: subscribed channels are shown as pages of two-column DragGrid cells inside
 * a ScrollLayout, and the screen also carries a rotating ad banner, a playing-now indicator, a
 * splash-image refresh, an update check with a download notification, and an exit dialog that
 * stops playback services. Data for the pages lives in lists, an outer list of pages, and each
 * page gets one DataAdapter-backed grid stored at the same index in gridviews. MyAsyncTask fetches
 * the subscription list and then posts message -1 to MyHandler, which builds Configure.countPages
 * grids. onResume either reloads everything or merges items queued in the static addList. Much
 * state is shared through static fields on MsmediaApplication and on this class, so other screens
 * steer reloads and merges by setting flags before this activity resumes. initView must run before
 * any grid is built or any message is sent to myhandler, because it creates the handler and
 * computes the cell sizes.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.DataAdapter;
import com.welmemex.msmedia.bean.AdvBean;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.bean.VersionBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.downloadversion.ConfigManager;
import com.welmemex.msmedia.downloadversion.OfflineDownloadEvent;
import com.welmemex.msmedia.downloadversion.OfflineDownloadManager;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.service.AACPlayerService;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.service.MusicService;
import com.welmemex.msmedia.util.Configure;
import com.welmemex.msmedia.util.DragGrid;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.ScrollLayout;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable header view and the ad banner, choosing what to do by
 * view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "MainActivity";
	public static final String TAG1 = "MainActivity1";
	/**
	 * Capacity of one grid page; the merge logic in onResume applies the same six-item limit as
	 * the literal 6, and uses 7 to detect a page that has overflowed.
	 */
	public static final int PAGE_SIZE = 6;

	private ImageView search;
	public ScrollLayout lst_views;
	private TextView tv;
	TextView tv_page; // 页数
	private LinearLayout MainLLt; // 主界面布局
	private ImageView setting; // 设置
	private ImageView roadCondition; // 路况
	private RelativeLayout relate;
	private ImageView anim_play; // 播放gif
	private ImageView download; // 离线下载
	private static final int MAX_PROGRESS = 100;

	/**
	 * Index i of this list always shows page lists.get(i), so every adapter refresh by page index
	 * depends on pages being added in ascending order after this list is reset.
	 */
	public ArrayList<DragGrid> gridviews = new ArrayList<DragGrid>();
	// 分页
	public ArrayList<ArrayList<InformationBean>> lists = new ArrayList<ArrayList<InformationBean>>();

	/**
	 * Replaced with a fresh list whenever a login change forces a full reload.
	 */
	public ArrayList<InformationBean> lstDate = new ArrayList<InformationBean>();
	
	LinearLayout.LayoutParams param;   //整个view 主界面 view对象
	ConfigManager config;
	boolean isClean = false;
	Animation down,up;//删除动画
	SensorManager sm;
	SensorEventListener lsn;
	int rockCount = 0;
	Vibrator vibrator;
	SharedPreferences pref;
	InformationBean loginBean;
	/**
	 * Items queued by other screens; onResume appends them to the pages when
	 * MsmediaApplication.isMainrefresh is set, and then clears this list so each item is added
	 * only once.
	 */
	public static ArrayList<InformationBean> addList = new ArrayList<InformationBean>();
	/**
	 * Flat list of every item merged onto the home pages; cleared on each full reload.
	 */
	public static ArrayList<InformationBean> infolist = new ArrayList<InformationBean>();
	/**
	 * Pixel sizes derived from the screen density in initView and applied as the layout margins
	 * and grid spacing.
	 */
	private int leftMargin,rightMargin,topAndbottomMargin,paddingSpace;    //view的 左右 上下 边界
	/**
	 * Shared with DataAdapter as the cell size, and clamped so it is never larger than the cell
	 * height computed for three rows.
	 */
	public static int gridviewWidth;         //9宫格布局中 gridview的 宽度
	private String strURL = MsmediaApplication.URL+"/channel/order/list";
	private LinearLayout topHeightrtl;
	private LinearLayout linear;
	private DragGrid gridView;
	private RelativeLayout splash;
	private ProgressDialog myDialog;
	long startTime = System.nanoTime();
	private ImageView main_right_img1,main_right_img2,main_top_img;
	private TextView isplayingName;
	private ImageView delImage;
	private LinearLayout playingstate;
	/**
	 * Set elsewhere to request a jump back to the first page; onResume snaps lst_views to page 0
	 * and then resets the flag.
	 */
	public static boolean MOVETOFIRST = false;
	public static String dataDir;
	PlaystateDatabase playstateDatabase ;
	private String versionURL = MsmediaApplication.URL+"/check/newversion";  //请求版本号地址
	/**
	 * Handles playback-finished broadcasts; onDestroy unregisters it, so it must have been
	 * registered before the activity is destroyed.
	 */
	PlayReceiver myReceiver = new PlayReceiver();                  //接收器 
	/**
	 * Written on the background thread in VersionTask.doInBackground and read in its
	 * onPostExecute; a value of 1 means a newer version is offered.
	 */
	private int versionResult;
	private int orderlistResult;
	VersionBean versionBean;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews contentView;
	float density;                   //屏幕密度
	/**
	 * Notification id for the update download; progress callbacks post under it, and complete and
	 * cancelDownload remove it.
	 */
	private int _ID  = 273;         //唯一通知ID
	private int mProgressStatus = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * Measured height of lst_views after its first layout pass, saved through config so MyHandler
	 * can size the cells from the real space.
	 */
	int closeViewHeight = 0;
	private String advURL = MsmediaApplication.URL+"/ad/1";  //请求广告
	private List<AdvBean> advBeans = new ArrayList<AdvBean>();   //广告数组
	private LinearLayout weatherll;
	private Timer timer;
	/**
	 * Index into advBeans; the ad timer advances it every 30 seconds and wraps it back to 0, and
	 * both the banner click and handler message 2 read it.
	 */
	private int currentAdvIndex = 0;  //当前播放的广告的id
	private ImageView advertisementimg;
	private ImageView splashlogo;
	private String getSplashUrl = MsmediaApplication.URL+"/customer/getInfo/"; //请求广告id 或者 启动页的终端服务器地址
	MsmediaApplication app;
	private String getInfoURL = MsmediaApplication.URL+"/segment/view/";   //判断广告是否属于本地内容
	/**
	 * Passed as params[2] to MyAsyncTask, where it is only written to the log.
	 */
	private String loadPageIndex = "0";
	Intent intent1;
	private AnimationDrawable frameAnimation;
	TranslateAnimation right,left;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.playingstate:              //正在播放view区域
				Log.i("playingName", ""+playingName);
				// playingName is copied from MsmediaApplication in onResume and cleared by
				// PlayReceiver; an empty string means nothing is playing, and currentPlay values
				// 1, 2 and 3 choose the player screen while any other value does nothing.
				if(!playingName.equals("")){
					if(MsmediaApplication.currentPlay==1){//听小说播放
						Intent intent2 = new Intent(MainActivity.this, NovelPlayActivity.class);
						startActivity(intent2);
					}else if(MsmediaApplication.currentPlay==2){//MMS
						Intent intent3 = new Intent(this, MmsPlayerActivity.class);
						intent3.putExtra("fromwhere", "second");
						startActivity(intent3);
					}else if(MsmediaApplication.currentPlay==3){//离线收藏播放页
						Intent intent4 = new Intent(MainActivity.this, DownFavorActivity.class);
						startActivity(intent4);
					}
				}
				break;
				
			case R.id.roadcondition://路况
				Intent intent = new Intent(MainActivity.this,GDMapActivity.class);
				startActivity(intent);
				break;
				
			case R.id.download:    /* 离线下载的页面	当用户未登录时跳转到登陆界面   否则是登录的用户 */
				// A uid of "-1" stands for no logged-in user; the login screen reports back
				// through onActivityResult under the LOGIN request code.
				if("-1".equals(MsmediaApplication.uid)){
					RomoteFileLoader.showMsg(getApplicationContext(), "请登录后查看");
					Intent intent2 = new Intent(this, LoginActivity.class);
					startActivityForResult(intent2, MsmediaApplication.LOGIN);
					}else{
					Intent intent3 = new Intent(MainActivity.this, DownFavorActivity.class);
					intent3.putExtra("fromWhere", 12);
					startActivity(intent3);
			    }
				
				break;
				
			case R.id.search:
				Intent intent2 = new Intent(MainActivity.this, SearchActivity.class);
				startActivityForResult(intent2, MsmediaApplication.ADDORDER);
				break;
				
			case R.id.setting:              //跳转到设置界面
				Intent intent3 = new Intent(MainActivity.this, SettingActivity.class);
				// Settings is opened with the LOGIN request code so that a login, logout or the
				// -11 exit result returned from it is handled like a direct login.
				startActivityForResult(intent3, MsmediaApplication.LOGIN);
				break;
				
			case R.id.advertisementimg:      //点击了广告
				Log.i(TAG, "currentAdvIndex:"+currentAdvIndex);
				// Uses whichever ad the rotation timer last selected, so the click always matches
				// the picture on screen.
				AdvBean advBean = advBeans.get(currentAdvIndex);
				String url = advBean.getUrl();
				String from_typeString  = advBean.getFrom_type();
				if(url!=null && !"".equals(url)){     //判断当前的广告是否为本地画面
					// from_type "1" opens url in a browser through ACTION_VIEW; any other value
					// treats url as a segment id, appends it to getInfoURL and resolves it with
					// GetPlayInfoAsyncTask.
					if("1".equals(from_typeString)){                                   //1代表广告路径是html URL    0代表播放内容
						Uri u = Uri.parse(url);   
						Intent it = new Intent(Intent.ACTION_VIEW, u);
						startActivity(it);
					}else{
						GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
						getPlayInfoAsyncTask.execute(getInfoURL+url);
					}
				}
					
				break;
				
			default:
				break;
			}
		}catch (Exception e) {
		}
	}

	/**
	 * Looks up the views and derives the cell and margin sizes from the density and window size;
	 * it must run before addGridView and before anything posts to myhandler.
	 */
	public void initView() {
		playingstate  = (LinearLayout) findViewById(R.id.playingstate);    //正在播放整个布局
		MainLLt = (LinearLayout) findViewById(R.id.MainLLt);       //跟view
		relate = (RelativeLayout) findViewById(R.id.relate);          //——main_layout
		topHeightrtl = (LinearLayout) findViewById(R.id.topHeight);       //首页顶部的信息栏
		lst_views = (ScrollLayout) findViewById(R.id.views);     //多个gridview的
		delImage = (ImageView) findViewById(R.id.dels);
		roadCondition = (ImageView) findViewById(R.id.roadcondition);
		roadCondition.setVisibility(View.GONE);
		download = (ImageView) findViewById(R.id.download);//跳转离线下载
		search = (ImageView) findViewById(R.id.search);  //搜索
		setting = (ImageView) findViewById(R.id.setting);
		anim_play = (ImageView) findViewById(R.id.anim_play);   //正在播放的动画
		tv_page = (TextView) findViewById(R.id.tv_page);
		advertisementimg = (ImageView) findViewById(R.id.advertisementimg);   //广告
		weatherll = (LinearLayout) findViewById(R.id.weatherll);
		isplayingName = (TextView) findViewById(R.id.isplayingName);
		splashlogo = (ImageView) findViewById(R.id.splashlogo);
		tv_page.setText("1");
		Configure.init(this);                  //初始化主界面 的业务
		
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		density = new GetParams().getDensity(this);				//屏幕像素值 / 标准像素值
		Log.i("screen", "density  = "+density);
		// Worked example at density 1.5: right margin Math.round(117.0) is 117, left
		// Math.round(27.0) is 27, and spacing Math.round(10.5) is 11 pixels.
		rightMargin = Math.round(78*density); //右边距占的宽度
		leftMargin = Math.round(18*density);   //左边距 占的宽度
		paddingSpace = Math.round(7*density);  //9宫格布局间距
		
		int windowHeight ,windowWidth  ,errorSpace = 0 ,errorTop = 0 ;
		String screenResolution = GetParams.getScreenResolution(this);
		Log.i("screen", "screenResolution = "+screenResolution);
		// Only these two resolutions receive an extra width or top allowance; every other screen
		// keeps both values at 0.
		if("320*480".equals(screenResolution)){
			errorSpace = 20;
		}else if ("600*976".equals(screenResolution)) {
			errorTop = 20;
		}
		
		// Space reserved above and below the grid in density-scaled pixels; at density 1.5 and no
		// allowance, 209 times 1.5 is 313.5, which rounds to 314.
		topAndbottomMargin = Math.round((209+errorTop)*density);   //顶部高度+ 底部状态高度
		param.rightMargin = rightMargin;
		param.leftMargin = leftMargin;
		windowHeight = GetParams.getWindowHeight(getApplicationContext()).heightPixels;
		windowWidth = GetParams.getWindowHeight(getApplicationContext()).widthPixels;
		Log.i("screen", "windowHeight  = "+windowHeight+"   windowWidth ="+windowWidth);
		// Worked example for a 480 by 800 window at density 1.5: height is (800 - 314) / 3 = 162
		// and width is (480 - 27 - 117 - 11 - 0) / 2 = 162 with integer division, so the clamp
		// below leaves both at 162.
		girdviewHeight = (windowHeight-topAndbottomMargin)/3;   //gridview的高度
		gridviewWidth = (windowWidth-leftMargin-rightMargin-paddingSpace-errorSpace)/2;
		// Keeps a cell no wider than it is tall, so three rows of cells fit in the reserved
		// height.
		if (gridviewWidth>girdviewHeight) {
			gridviewWidth = girdviewHeight;
		}
		LinearLayout.LayoutParams paramitem = (LinearLayout.LayoutParams) topHeightrtl.getLayoutParams();
		// The top bar gets one seventh of the window height, for example 114 pixels on an
		// 800-pixel window.
		paramitem.height = windowHeight/7;
		topHeightrtl.setLayoutParams(paramitem);
		
		// A non-null gridView means pages were built earlier, so the old grids are removed first
		// to keep a rebuild from showing duplicate pages.
		if(gridView!=null){
			lst_views.removeAllViews();
		}
		main_right_img1 = (ImageView) findViewById(R.id.main_right_img1);
		main_right_img2 = (ImageView) findViewById(R.id.main_right_img2);
		main_top_img = (ImageView) findViewById(R.id.main_top_img);
		
		// adjustGridView, MyAsyncTask and the ad timer all post to this handler, so they rely on
		// initView having run first.
		myhandler = new MyHandler();
	}

	
	public void initData() {
	}

	private int girdviewHeight;
	private MyHandler myhandler;
	@SuppressWarnings("deprecation")
	public LinearLayout addGridView(int i) {
		linear = new LinearLayout(this);
		gridView = new DragGrid(this);
		gridView.setAdapter(new DataAdapter (this, lists.get(i),gridviewWidth));
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(paddingSpace);
		gridView.setVerticalSpacing(paddingSpace);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		gridView.setSelector(R.anim.grid_light);

		gridView.setPageListener(new DragGrid.G_PageListener() {
			
			@Override
			public void page(int cases, int page) {
			}
		});
		// Appends to gridviews, so the grid's index matches its page only when pages are built in
		// order 0, 1, 2 after gridviews was reset.
		gridviews.add(gridView);
		linear.addView(gridView, param);
		return linear;
	}
	
	/**
	 * Prepares the delete-icon animations, where the drop animation hides delImage when it ends,
	 * and two slides that move by one parent width over 25 seconds and keep their final position.
	 */
	public void runAnimation() {
		down = AnimationUtils.loadAnimation(this, R.anim.del_down);
		up = AnimationUtils.loadAnimation(this, R.anim.del_up);
		
		down.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				delImage.setVisibility(View.GONE);
			}
		});
		
		// right slides from its place to one parent width left; left slides from one width left
		// back to its place.
		right = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		
		left = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	
		right.setDuration(25000);
		left.setDuration(25000);
		
		right.setFillAfter(true);
		left.setFillAfter(true);
	}
	
	

	/**
	 * Shrinks the page label, then on completion swaps in the new number and grows it back, so the
	 * text change is hidden between the two animations.
	 */
	public void setCurPage(final int page) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Pages are numbered from 0 but shown from 1; for page 2 the int sum 2 + 1 is
				// evaluated before the string join, so the label reads "3".
				tv_page.setText(page+1+"");
				tv_page.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_out));
			}
		});
		tv_page.startAnimation(anim);
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG1, "onDestroy");
		this.unregisterReceiver(myReceiver);
		if(app!=null){
			app.activities.remove(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.dialogExit();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.e("out", "home");
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private String playingName;
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG1, "onResume");
		long l1 = System.currentTimeMillis();
		
		// Each of the first Configure.countPages grids is refreshed, so gridviews must already
		// hold at least that many entries whenever a channel id is set.
		if(!"".equals(MsmediaApplication.currentChannelID)){
			for (int i = 0; i < Configure.countPages; i++) {
				((DataAdapter) gridviews.get(i).getAdapter()).notifyDataSetChanged();    /* 调用当获取cache获取离线缓存后 在显示的地方刷新view  必须要先获取收藏否则会报错 */
			}// 有泡品台列表才刷新
		}
		
		long l2 = System.currentTimeMillis();
		Log.i(TAG1, "2:"+(l2-l1));
		MainLLt.setBackgroundColor(MsmediaApplication.context.getResources().getColor(R.color.main_bg));//首页背景
		topHeightrtl.setBackgroundColor(MsmediaApplication.context.getResources().getColor(R.color.main_top));
		main_right_img1.setBackgroundDrawable(MsmediaApplication.context.getResources().getDrawable(R.drawable.main_right_divide));//设置图片 布局 的零界线
		main_right_img2.setBackgroundDrawable(MsmediaApplication.context.getResources().getDrawable(R.drawable.main_right_divide));
		main_top_img.setBackgroundDrawable(MsmediaApplication.context.getResources().getDrawable(R.drawable.main_top_divide));
		
		if(lst_views!=null ){
			if(MOVETOFIRST){
				lst_views.snapToScreen(0);
				MOVETOFIRST= false;
			}
		}
		long l3 = System.currentTimeMillis();
		Log.i(TAG1, "3:"+(l3-l2));
		Log.i(TAG, "playingname:"+MsmediaApplication.playingName);
		playingName = MsmediaApplication.playingName;              //如果播放的程序 就播放动画  为空就就是没有播放
		// The frame animation is started from a posted Runnable, so it runs from the message queue
		// after onResume returns and the view is attached, rather than inside onResume.
		if(!"".equals(playingName) ){
			anim_play.setBackgroundResource(R.anim.anim_main);//获取正在播放的id
			//动画
			frameAnimation = (AnimationDrawable) anim_play .getBackground(); 
			isplayingName.setText("正在播放:"+playingName);
			anim_play.post(new Runnable() { 
				@Override 
				public void run() { 
					frameAnimation.start();  
				} 
			});
		}else {
			anim_play.setBackgroundResource(R.drawable.anim15);
			isplayingName.setText("没有播放");
		}
		
		long l4 = System.currentTimeMillis();
		Log.i(TAG1, "4:"+(l4-l3));
		//订阅列表是否为空，或者登录状态切换时，重新获取订阅列表 
		if(MsmediaApplication.isLoginElse){
			lstDate = new ArrayList<InformationBean>();
			lists = new ArrayList<ArrayList<InformationBean>>();
			infolist.clear();
			lst_views.removeAllViews();
			gridviews = new ArrayList<DragGrid>();
			MyAsyncTask ma = new MyAsyncTask();
			ma.execute(strURL,"1",loadPageIndex);
			MsmediaApplication.isLoginElse = false;
		}else if(MsmediaApplication.isMainrefresh){                    /* 主界面刷新的代码 */
			// Each queued item goes into the first non-last page holding fewer than 6 items,
			// otherwise onto the last page; with page sizes [6, 4] the item lands on page 2,
			// making it 5.
			for(int i = 0; i<addList.size();i++){                      /* 主界面添加  点击添加到首页的按钮后执行这个代码 */
				infolist.add(addList.get(i));
				Log.i("MainActivity", "lists.size() == "+lists.size()+"     Configure.countPages== "+Configure.countPages);
				for (int j = 0; j < lists.size(); j++) {
					if(j<lists.size()-1){
						if (lists.get(j).size() < 6) {
							lists.get(j).add(addList.get(i));
							((DataAdapter) gridviews.get(j).getAdapter()).notifyDataSetChanged();
							break;
						} 
					}else if(j==lists.size()-1){
						lists.get(j).add(addList.get(i));                           /* 页面不足6个就 添加到list上就行了  登录的时候  */
						 // A count of 7 means the last page was already full: the new item is
						 // taken off it and placed alone on a new page. With sizes [6, 6] the
						 // result is [6, 6, 1] and countPages goes from 2 to 3.
						 if(lists.get(j).size()==7){                              /* 加入页面已到 可以新增一页的时候 */
							lists.get(lists.size()-1).remove(6);               /* 当前页删掉最后个条目 */
							lists.add(new ArrayList<InformationBean>());      /* 再添加ar */
							lists.get(lists.size()-1).add(addList.get(i));
							lst_views.addView(addGridView(lists.size() - 1));  /* 界面地址（添加的同时显示） */
							Configure.countPages = Configure.countPages + 1;
						}
						((DataAdapter) gridviews.get(j).getAdapter()).notifyDataSetChanged();	
						break;
					}
				}
				// With no pages at all the loop above never runs, so the first page is created
				// here; later items in the same pass then go through the normal path.
				if (lists.size()==0) {
					lists.add(new ArrayList<InformationBean>());               
					lists.get(0).add(addList.get(i));
					lst_views.addView(addGridView(0));
					Configure.countPages = Configure.countPages + 1;
				}
			}
			// Clears the flag and the queue so the same items are not merged again on the next
			// resume.
			MsmediaApplication.isMainrefresh = false;
			addList.clear();
		}
		
		long l5 = System.currentTimeMillis();
		Log.i(TAG1, "5:"+(l5-l4));
		if(MsmediaApplication.uid.equals("-1")){
			//游客
		}
		long l6 = System.currentTimeMillis();
		Log.i(TAG1, "6:"+(l6-l5));
	}

	/* Activity 跳转返回这个方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the LOGIN request code is handled: LOGIN_SUCCESS and LOGOUT both discard the pages
		// and refetch the list, and -11 opens the exit dialog.
		switch (requestCode)
		{
		case MsmediaApplication.LOGIN:      /* 当代码 可以返回多个值  为resultCode的值 */

			if(resultCode == MsmediaApplication.LOGIN_SUCCESS){	//设置中也设置游客登录，应该与登录成功一致，只有游客没有自己的收藏，所以与游客的参数一致
				lstDate = new ArrayList<InformationBean>();
				lists = new ArrayList<ArrayList<InformationBean>>();
				infolist.clear();
				lst_views.removeAllViews();
				gridviews = new ArrayList<DragGrid>();
				MyAsyncTask ma = new MyAsyncTask();
				ma.execute(strURL,"1",loadPageIndex);
			}else if(resultCode == MsmediaApplication.LOGOUT){
				lstDate = new ArrayList<InformationBean>();
				lists = new ArrayList<ArrayList<InformationBean>>();
				infolist.clear();
				lst_views.removeAllViews();
				gridviews = new ArrayList<DragGrid>();
				MyAsyncTask ma = new MyAsyncTask();
				ma.execute(strURL,"1",loadPageIndex,"0");
			}else if(resultCode == -11){
				this.dialogExit();
			}
			break;
		}
	}
	
	/**
	 * Posts token and apiSecretKey to params[0]; params[1] is kept in type and params[2] is only
	 * logged. The result is 0 when the shared connection state is nonzero, -1 when there is no
	 * response, and 1 otherwise.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {                 // 方法有些特殊 整体回调的顺序为 三个大方法里面执行  但是每个方法内的回调是顺序执行
		private String type;
		
		@Override
		protected Integer doInBackground(String... params) {  //这个为 异步访问线程 即可见的  所访问的运行数据会存放在 params  里面
			type = params[1];
			Log.i(TAG, "type-0:"+type);
			Log.i("url", "订阅列表："+params[0]);
			List<NameValuePair> nameValuePairlists = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("token", MsmediaApplication.getToken()); 
			NameValuePair pair2 = new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey); 
			String pagID = params[2];
			nameValuePairlists.add(pair);
			Log.i(TAG, "requestURL:"+params[0]+"/"+pagID);
			// The network outcome is read from the static RuntimeVariable.connectionStates after
			// the call; any nonzero value counts as a network error even if a body came back.
			String jsondata = new HttpPostClient().post(params[0], pair,pair2);
			if(RuntimeVariable.connectionStates!=0){
				Log.i("mainpic", "connectState:"+RuntimeVariable.connectionStates);
				return 0;
			}else {
				if(jsondata==null){
					// 网络无好,服务器没有响应
					return -1;
				}else{
					return 1;
				}
			}
		}

		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// result 执行结果
			splash.setVisibility(View.GONE);
			if (mProgressDialog!=null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if(result==0){
				RomoteFileLoader.showMsg(getApplicationContext(), "网络错误");
			}else if (result==-1) {
				RomoteFileLoader.showMsg(getApplicationContext(), "服务器没有响应");
			}else if(result==2){
				RomoteFileLoader.showMsg(getApplicationContext(), "获取网络资源失败");
			}else if(result ==1){
				long t1 = System.currentTimeMillis();
				initData();  // 将搜索出来的播放列表数据赋给lstDate                                   把网络中返回的数据 添加到首页放置数据对象中
				ViewTreeObserver vto2 = lst_views.getViewTreeObserver();   /* 和图片有关 */
				// The listener removes itself on its first call, so lst_views is measured once;
				// the height is saved through config.setGridviewWidth and read back by MyHandler
				// with getGridviewWidth.
				vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()             
		        { 
					@SuppressWarnings("deprecation")
		            @Override 
		            public void onGlobalLayout() 
		            { 
		            	lst_views.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		            	closeViewHeight = lst_views.getHeight(); 
		            	config.setGridviewWidth(closeViewHeight);
		            	} 
		        }); 
				// Handler case -1 uses the saved height only when it is nonzero and otherwise
				// keeps the sizes from initView, then builds one grid per page.
				myhandler.sendEmptyMessage(-1);     /*  如果放置收藏数据的结构没有任何数据， 应该是因为获取的数据为***  所以首页没有任何数据 进而没有任何异常 */
				long t2 = System.currentTimeMillis();
				Log.i("long2", "加载："+(t2-t1));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(TAG, "type:"+type);
			mProgressDialog = ProgressDialog.show(MainActivity.this, null, "正在加载数据，请稍候...", true);
			mProgressDialog.setCancelable(true);
		}
	}
	
	/**
	 * Returns the "ret" field; only when it is 1 does it walk the "con" array, appending one
	 * AdvBean per element to advBeans without clearing it first.
	 */
	private int parseAdvJsondata(String jsondata) {
		// 解析广告json数据
		int result=0;
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			result = jsonObject.getInt("ret");
			
			if(result==1){
				JSONArray jsonArray = jsonObject.getJSONArray("con");
				for (int i = 0; i < jsonArray.length(); i++) {
					AdvBean advBean = new AdvBean();
					JSONObject jo = jsonArray.getJSONObject(i);
					advBean.setId(jo.getString("id"));
					advBean.setName(jo.getString("name"));
					advBean.setPic_upload_url(jo.getString("pic_upload_url"));
					advBean.setSound_upload_url(jo.getString("sound_upload_url"));
					advBean.setType(jo.getString("type"));
					advBean.setFrom_type(jo.getString("from_type"));
					advBean.setUrl(jo.getString("url"));
					advBeans.add(advBean);
					Log.i(TAG, "解析时的len:"+advBeans.size());
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "parseAdvJsondata", e);
		}
		return result;
	}
	
	private class AdvAsyncTask extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			List<NameValuePair> nameValuePairlists = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("token", MsmediaApplication.getToken()); 
			NameValuePair pair2 = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey); 
			nameValuePairlists.add(pair);
			Log.i(TAG, "advurl:"+params[0]);
			String jsondata = new HttpPostClient().post(params[0], pair,pair2);
			if(RuntimeVariable.connectionStates!=0){
				return 0;
			}else {
				Log.i(TAG, "connectstate: "+RuntimeVariable.connectionStates);
				if(jsondata==null){
					// 网络无好,服务器没有响应
					return 2;
				}else{
					Log.i(TAG, "adv-jsondata:"+jsondata);
					long ll1 = System.currentTimeMillis();
					int resultCode = parseAdvJsondata(jsondata);
					long ll2 = System.currentTimeMillis();
					Log.i("long1", "解析用时："+(ll2-ll1));
					if(resultCode==1){
						return 1;
					}else{
						return -1;
					}
				}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			switch (result) {
			case -1://解析有误
			case 0://网络	有误
			case 2://服务无响应
				advertisementimg.setVisibility(View.GONE);
				break;
			case 1:
				Log.i(TAG, "adv-len:"+advBeans.size()+",currentAdvIndex:"+currentAdvIndex);
				if(advBeans.size()==0){
					advertisementimg.setVisibility(View.GONE);
				}else{
					advertisementimg.setVisibility(View.VISIBLE);
					AdvBean advBean = advBeans.get(currentAdvIndex);
					String picurl = advBean.getPic_upload_url();
					Log.i(TAG, "picurl:"+picurl);
					Bitmap b = RomoteFileLoader.returnBitMap2(picurl);
					if (b!=null) {
						advertisementimg.setImageBitmap(b);
					}
					// With a single ad there is nothing to rotate, so the method returns before
					// any timer is created.
					if(advBeans.size()==1){
						return;
					}
					if(myhandler!=null){
						// 循环更换广告
						TimerTask task = new TimerTask() { 
						    @Override
						    public void run() { 
						       if(currentAdvIndex<advBeans.size()-1){
						    	   currentAdvIndex++;
						    	   myhandler.sendEmptyMessage(2);
						       }else{
						    	   currentAdvIndex=0;
						    	   myhandler.sendEmptyMessage(2);
						       }
						    } 
						 }; 
						 timer = new Timer(); 
						 timer.schedule(task, 30*1000, 30*1000);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Created in initView, so it handles messages on that thread; message -1 builds pages, 0
	 * removes an emptied page, 1 deletes a subscription on the server, and 2 shows the current ad.
	 */
	class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				int closeViewHeight = config.getGridviewWidth();
				if(closeViewHeight!=0){
					// Recomputes the cell height from the measured area minus 99 density-scaled
					// pixels; with a height of 600 at density 1.5, Math.round(148.5) is 149 and
					// (600 - 149) / 3 + 1 is 151.
					girdviewHeight = (closeViewHeight-Math.round(99*density))/3 + 1 ;
					if (gridviewWidth>girdviewHeight) {
						gridviewWidth = girdviewHeight;
					}
				}
				// Builds one grid per counted page, so lists must already contain
				// Configure.countPages inner lists or addGridView will throw.
				for (int i = 0; i < Configure.countPages; i++) {
					lst_views.addView(addGridView(i));
				}
				lst_views.setPageListener(new ScrollLayout.PageListener() {
					@Override
					public void page(int page) {
						setCurPage(page);
					}
				});
				
				break;
			case 0:
				// Sent by adjustGridView with the index of an emptied page; the page's view and
				// its inner list are removed at that index.
				Integer  which = (Integer) msg.obj;
				lst_views.removeViewAt(which);
				lists.remove(lists.get(which.intValue()));
				((DataAdapter) gridviews.get(which).getAdapter()).notifyDataSetChanged();
				break;
			case 1:
				// The type "pd" or "lm" selects the delete URL; any other type leaves strURL1 null
				// and nothing is sent.
				String strURL1= null,channelID = msg.getData().getString("channelID");
				String s_type = msg.getData().getString("typeString");
				if("pd".equals(s_type)){
					strURL1 = MsmediaApplication.URL+"/channel/order/del/pd/"+channelID;
				}
				if("lm".equals(s_type)){
					strURL1 = MsmediaApplication.URL+"/channel/order/del/"+channelID;
				}
				if (strURL1 != null)
				{
					List<NameValuePair> nameValuePairlist = new ArrayList<NameValuePair>();									
					NameValuePair pair = new BasicNameValuePair("token", MsmediaApplication.getToken());	
					NameValuePair pair2 = new BasicNameValuePair("type", s_type);
					NameValuePair pair3 = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey); 
					nameValuePairlist.add(pair);
					nameValuePairlist.add(pair2);
					// The request runs on the handler's thread; only a ret of "1" removes the
					// saved position for this uid and channel, and every failure is only logged.
					String jsondeleString = new HttpPostClient().post(strURL1, pair,pair2,pair3);
					if(RuntimeVariable.connectionStates!=0){
						Log.i(TAG, "ChannelID-"+channelID+"删除失败");
					}else if (jsondeleString==null) {
						Log.i(TAG, "ChannelID-"+channelID+"删除失败");
					}else {	
						try {
							JSONObject  jsonObject = new JSONObject(jsondeleString);
							String resultdeleCode = jsonObject.getString("ret");
							if(resultdeleCode.equals("1")){
								Log.i(TAG, "ChannelID-"+channelID+"删除成功");
								playstateDatabase.delectPosition(MsmediaApplication.uid, channelID);   //删除原先的位置信息(准备修改新的位置信息)
							}
						} catch (JSONException e) {
							Log.e(TAG, "exception", e);
						}
					}
				}
				break;
			case 2:
				
				Log.i(TAG, "currentIndex:"+currentAdvIndex);
			// Shows the ad selected by the rotation timer, leaving the previous image in place
			// when the bitmap cannot be loaded.
			AdvBean advBean = advBeans.get(currentAdvIndex); 
			String picurl = advBean.getPic_upload_url(); 
			Log.i(TAG, "picurl:"+picurl);
			Bitmap b = RomoteFileLoader.returnBitMap2(picurl);
			if (b!=null) {
			advertisementimg.setImageBitmap(b);
			} 
			break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Both actions take effect only after onResume has created frameAnimation; each resets the
	 * playing-now indicator and currentPlay and stops the matching service, and the first also
	 * refreshes every page adapter.
	 */
	private class PlayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 通知播放完成
			if ("com.welmemex.msmedia.finish".equals(intent.getAction())) {
				Log.i(TAG, "播放完成");
				if (frameAnimation != null) {
					frameAnimation.stop();
					anim_play.setBackgroundResource(R.drawable.anim15);
					isplayingName.setText("没有播放");
					MsmediaApplication.currentPlay = 0;
					playingName = "";
					Intent sintent = new Intent();
					sintent.setClass(MainActivity.this, MediaPlayService.class);
					stopService(sintent);
					for (int i = 0; i < Configure.countPages; i++) {
						((DataAdapter) gridviews.get(i).getAdapter()).notifyDataSetChanged();
					}
				}
			} else if("local_player_is_finish".equals(intent.getAction())){
				if (frameAnimation != null) {
					frameAnimation.stop();
					anim_play.setBackgroundResource(R.drawable.anim15);
					isplayingName.setText("没有播放");
					playingName = "";
					MsmediaApplication.currentPlay = 0;
					Intent sintent = new Intent();
					sintent.setClass(MainActivity.this, MusicService.class);
					stopService(sintent);
				}
			}
		}
	}
	
	/**
	 * Swaps the stored positions of the two items given as params[0] and params[1] for the current
	 * uid; a negative position is not written back.
	 */
	class PositionTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			/* params[0] & params[1] == 两个不同的图片ID */
			String uid = MsmediaApplication.uid;
			int position_from = playstateDatabase.orderPosition(uid, params[0]);  //条目真实位置  例： 0 1 2 3 4 5 6 7 8 9 10条   list里面可能存在的条目有  0, 3,   6, 1,  0, 1, 才3页面商的信息list    包含0相对于第一个页面item的位置，与第几个页面
			int position_to = playstateDatabase.orderPosition(uid, params[1]);   //网络的图片with页面相对id值
			
			Log.i(TAG, "改变位置  ："+position_from+"    "+position_to);
			// Worked example: if params[0] sits at 2 and params[1] at 5, params[1] is given 2 and
			// params[0] is given 5; equal positions write nothing.
			if(position_from!=position_to){
				if(position_from>=0 ){
					playstateDatabase.setPosition(uid, params[1], position_from);   //改变原先被拖动图片的位置页面与相对位置
				}
				if(position_to>=0){
					playstateDatabase.setPosition(uid, params[0], position_to);   //改变原先被拖动图片的位置页面与相对位置
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * After a 10 ms pause, posts message 1 to handler so that the login prompt and screen switch
	 * happen on the main thread.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(10);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				Log.e(TAG, "exception", e);
			}
		}
	}
	
	/**
	 * Created as a field, so it binds to the thread that constructs the activity; message 1 shows
	 * a prompt and opens the login screen under the LOGIN request code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				RomoteFileLoader.showMsg(getApplicationContext(), "请您先登录!");
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, MsmediaApplication.LOGIN);
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG1, "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG1, "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG1, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG1, "onStop");
	}
	
	/**
	 * For every page that has fewer than 6 items and a following page, moves the first item of the
	 * next page onto it, one item per page per call; page sizes [5, 3] become [6, 2].
	 */
	private void adjustGridView() {
		for (int j = 0; j < lists.size(); j++) {
			if (lists.get(j).size() < 6 && lists.size()-1 > j) {
				if (lists.get(j+1).size()>0) {              //当下一页有收藏
					lists.get(j).add(lists.get(j+1).get(0));  //把下一页第一条添加到当前页
					if (j+1<=lists.size()-1) {
						lists.get(j+1).remove(0);           //再将下一页的第一条从次页中移除
						Log.i(TAG, "第二页的移动到第一页");
						((DataAdapter)gridviews.get(j+1).getAdapter()).notifyDataSetChanged();
					}
				}
				((DataAdapter)gridviews.get(j).getAdapter()).notifyDataSetChanged();
			}
			// Empty pages are only counted down here and removed later by handler message 0, so
			// lists keeps its size while this loop runs; sizes [5, 1] become [6, 0] and page index
			// 1 is queued for removal.
			if (lists.get(j).size() == 0) {             //空页交给handler删除
				Configure.countPages--;
				Message message = new Message();
				message.what = 0;
				message.obj = j;
				myhandler.sendMessage(message);
			}
		}
	}
	
	private void delInfo(String id) {
		if (infolist.size() != 0) {
			for (int i = 0; i < infolist.size(); i++) {
			}
		}
	}
	
	/**
	 * Sorts the given list in place by ascending getPosition, so the caller's list is reordered
	 * too, and returns a new list holding the same items; Collections.sort keeps equal positions
	 * in their original order.
	 */
	private List<InformationBean> order(List<InformationBean> list) {
		List<InformationBean> newList = new ArrayList<InformationBean>();
		// 按position升序排列
		Collections.sort(list, new Comparator<InformationBean>() {
			@Override
			public int compare(InformationBean lhs, InformationBean rhs) {
				return lhs.getPosition() == rhs.getPosition() ? 0
						: lhs.getPosition() > rhs.getPosition() ? 1 : -1;
			}
		});
		for (InformationBean bean : list) {
		}
		newList.addAll(list);
		return newList;
	}
	
	/**
	 * Reads ret, con.id, con.isSplash and con.splashURL; when a key is missing the exception is
	 * logged and the remaining fields keep their defaults, so a reply without "con" yields the ret
	 * read, isplash -1 and empty strings.
	 */
	private SplashData parseFavorJsondata(String data) {
		// 解析json数据
		int result=0;
		String ID="";
		String URL = "";
		int isplash = -1;
		try {
			JSONObject jsonObject = new JSONObject(data);
			result = jsonObject.getInt("ret");
			JSONObject jo = jsonObject.getJSONObject("con");
			ID = jo.getString("id");
			isplash = jo.getInt("isSplash");
			URL = jo.getString("splashURL");
			Log.i(TAG, ">>>>>>>>>>>>>>>>>: "+ID+"  isplash ="+isplash+"  URL ="+URL);
		} catch (JSONException e) {
			Log.e(TAG, "parseFavorJsondata", e);
		}
		return new SplashData(result, isplash, ID, URL);
	}
	
	/**
	 * The confirm button first sends a pause command to the novel player or a stop command to the
	 * radio player, depending on currentPlay, then stops all four services regardless, cancels
	 * notifications, asks the application to exit and finishes.
	 */
	protected void dialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage("您确定退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								// 小说播放业务停止
								if(MsmediaApplication.currentPlay==1){
									Intent sintent = new Intent();
									sintent.setClass(MainActivity.this, MediaPlayService.class);
									sintent.putExtra("play", "pause");
									sintent.putExtra("url", MsmediaApplication.novel_currentUrl);
									startService(sintent);
									}else if(MsmediaApplication.currentPlay==2){
									// 收音播放业务停止
									Intent mintent = new Intent();
									mintent.setClass(MainActivity.this, AACPlayerService.class);
									mintent.putExtra("RADIO_MSG", MsmediaApplication.RADIO_STOP);
									startService(mintent);
									}
									// 终止移动电台、点播、下载播放业务下载播放业务
									Intent sintent = new Intent();
									sintent.setClass(MainActivity.this, MediaPlayService.class);
									stopService(sintent);
									
									Intent sintent1 = new Intent();
									sintent1.setClass(MainActivity.this, DownloadService.class);
									stopService(sintent1);
									
									Intent sintent2 = new Intent();
									sintent2.setClass(MainActivity.this, AACPlayerService.class);
									stopService(sintent2);
										
									Intent sintent3 = new Intent();
									sintent3.setClass(MainActivity.this, MusicService.class);
									stopService(sintent3);									

								cancelNotification();
								MsmediaApplication.getInstance().exit(MainActivity.this);
								MainActivity.this.finish();
							}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 广告点击，获取广告内容相关信息
	 */
	private class GetPlayInfoAsyncTask  extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			// 向服务器端提交 获取节目单信息请求
			String requestURL = params[0];
			List<NameValuePair> nameValuePairlist = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("token", MsmediaApplication.getToken());
			NameValuePair pair2 = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
			nameValuePairlist.add(pair);
			String jsonDate = new HttpPostClient().post(requestURL, pair,pair2);
			if (RuntimeVariable.connectionStates != 0) {
				return 0;  //获取广告服务器错误
			} else {
				if (jsonDate!=null)
				{
					Log.i(TAG, "ADV:"+jsonDate);
					int resultCode = new JsonParser().parseJsondata(jsonDate, 5);
					if(resultCode!=1){
						return 2;//不是本地信息
					}else {
						return 1;//是本地信息
					}
					
				}else {
					return -1;//参数错误
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (myDialog!=null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			switch (result) {
			case -1://参数错误
				RomoteFileLoader.showMsg(MainActivity.this, "该广告不存在");
				break;
			case 0://获取广告服务器错误
				RomoteFileLoader.showMsg(MainActivity.this, "该广告不存在");
				break;
			case 1:
				
				Intent intentnl = new Intent(MainActivity.this,NovelListen3Activity.class);
				// A stored address equal to the text "null" counts as no address; otherwise it is
				// prefixed with the base URL and passed with the segment details to
				// NovelListen3Activity.
				if (MsmediaApplication.favorBean.getS_addr().equals("null")) {
					RomoteFileLoader.showMsg(MainActivity.this, "该广告不存在");
				}else{
				String addr = MsmediaApplication.favorBean.getS_addr();
				addr = MsmediaApplication.URL + addr;
				Bundle bundlenl = new Bundle();
				Log.i(TAG, "html_url--" + addr);
				bundlenl.putString("html_url", addr);
				bundlenl.putString("novelName", MsmediaApplication.favorBean.getS_name());
				bundlenl.putString("segmentID", MsmediaApplication.favorBean.getSegmentID());
				bundlenl.putString("s_favor", MsmediaApplication.favorBean.getS_favor());
				bundlenl.putBoolean("isBussiness", true);
				bundlenl.putString("isbuy", MsmediaApplication.favorBean.getS_buy());
				intentnl.putExtras(bundlenl);
				startActivity(intentnl);
				}
				break;
			case 2://不是本地信息
				RomoteFileLoader.showMsg(MainActivity.this, "该广告不存在");
				break;
			
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in myDialog so onPostExecute can dismiss it whichever branch it takes.
			myDialog = ProgressDialog.show(MainActivity.this, null, "正在加载数据,请稍候", true);
			myDialog.setCancelable(true);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
	}
	
	private void cancelNotification() {
		// Cancels two fixed notification ids, which are separate from _ID used by the update
		// download.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(69889);
		nm.cancel(69888);
	}
	
	private class GetSplashPicAsyncTask  extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			// 获取启动页信息
			String requestURL = params[0];
			Log.i(TAG, "requestURL    == "+requestURL);
			List<NameValuePair> nameValuePairlist = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("token", MsmediaApplication.getToken());
			NameValuePair pair2 = new BasicNameValuePair("commandtype", "1");
			NameValuePair pair3 = new BasicNameValuePair("sid", "");
			NameValuePair pair4 = new BasicNameValuePair("addr", "");
			NameValuePair pair5 = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
			nameValuePairlist.add(pair);
			String jsonDate = new HttpPostClient().getJsonData(requestURL);
			Log.i(TAG, "jsonDate   =============== "+jsonDate);
			if (RuntimeVariable.connectionStates != 0) {
				return 0;  //获取服务器错误
			} else {
				if (jsonDate!=null&&!"".equals(jsonDate))
				{
					Log.i(TAG, "getSplashjson:"+jsonDate);
					SplashData splashData = parseFavorJsondata(jsonDate);
					if(splashData.result==1){
						if(splashData.isplash == 1){	//开启启动页面
							//检查sd卡中是否存在，并且当前的splashID是否和sd卡中的一致
							if(splashData.splashID!=null && !"".equals(splashData.splashID)){
								if(splashData.splashURL!=null && !"".equals(splashData.splashURL) && splashData.splashURL.contains("http://")){	//开启启动页
									//判断本地的启动页面地址，与当前获取的是否一致
									File inifile = new File(Environment.getExternalStorageDirectory()+"/LinkerData/download"
											+ "/splash" + "/" + splashData.splashID+ ".ini");
									File filepic = new File(Environment.getExternalStorageDirectory()+"/LinkerData/download"
											+ "/splash" + "/" +"splash.jpg");
									String oldSplashURL = config.getSplashLogoUrl();
									if(!"".equals(oldSplashURL)){	//非空判断
										// Skips the download only when both hold, for example a
										// saved URL equal to the new one while the cached image
										// file still exists.
										if(oldSplashURL.equals(splashData.splashURL) && filepic.exists()){//(本地的地址和当前获取的地址一致,并且本地图片存在)
											return 2;
										}
									}
									
									// The new URL is recorded before the download, so if the
									// download fails the next run finds matching URLs but no image
									// file and downloads again.
									config.setSplashLogoUrl(splashData.splashURL );
									// 如果不存在路径创建
									File dir = inifile.getParentFile();
									if (!dir.exists()) {
										if (dir.mkdirs()) {
											Log.i(TAG, " 创建成功 ");
										}
									}
									// 如果原先的ini存在删除
									if (inifile.exists()) {
										// After a successful delete the check below passes, since
										// nothing in this block creates the ini file again.
										boolean a = inifile.delete();
										if (a)
											Log.i(TAG, "删除成功--------------");
									}
									if(!inifile.exists()){
										// 创建下载的文件夹
										FileOperator fo = new FileOperator();
										// FileOperator returns 1 when the splash directory is
										// ready; any other value skips the download.
										int c = fo.createSDCardDir("splash");
										if (c == 1) { // 创建文件成功
											InputStream in = null;
											DataInputStream din = null;
											FileOutputStream out = null;
											try {
												int b;
												URL u = new URL(splashData.splashURL);   //拿到服务器端返回的图片URL
												in = (InputStream) u.getContent();
												din = new DataInputStream(in);       /* 把图片流加入到输入流 */
												out = new FileOutputStream(filepic);
												byte[] buff = new byte[1024];
												// Copies the response into the image file in chunks
												// of up to 1024 bytes until read reports end of
												// stream with -1.
												while ((b = din.read(buff)) != -1) {   //未读到结尾就执行
													out.write(buff, 0, b);
												}
											} catch (MalformedURLException e) {
												Log.e(TAG, "exception", e);
											} catch (FileNotFoundException e) {
												Log.e(TAG, "exception", e);
											} catch (IOException e) {
												Log.e(TAG, "exception", e);
											} finally {
												try {
													// Closing din also closes the stream it wraps,
													// because DataInputStream is a FilterInputStream.
													if (din != null)
														din.close();
													if (out != null)
														out.close();
													if (in != null)
														in.close();
												} catch (IOException e) {
													Log.e(TAG, "exception", e);
												}
											}
										}
									}
								}
							}
							return 1;
						}else{
							Log.i(TAG, "return 2;");
							return 2;
						}
					}else{
						Log.i(TAG, "return 2;");
						return 2;
					}
				}
				else 
					return -1;//参数错误
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			default:
				break;
			}
		}
	}
	/**
	 * Holds one parsed splash reply: result is the ret field, and isplash stays -1 when the field
	 * could not be read.
	 */
	private class SplashData{
		int result;
		int isplash = -1;
		String splashID ;
		String splashURL ;

		private SplashData() {
		}
		private SplashData(int result,int isplash,String splashID,String splashURL) {
			this.result = result;
			this.isplash = isplash;
			this.splashID = splashID;
			this.splashURL = splashURL;
		}
	}
	
	private class VersionTask extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			Log.i("version",
					"版本号：" + MsmediaApplication.APPVersion + ", 合作商编号: "
							+ MsmediaApplication.version);
			List<NameValuePair> nameValuePairlists = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("hzsid",
					MsmediaApplication.version);
			NameValuePair pair2 = new BasicNameValuePair("pt", "1");
			NameValuePair pair3 = new BasicNameValuePair("bbh",
					MsmediaApplication.APPVersion);
			NameValuePair pair4 = new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);				//apikey
			nameValuePairlists.add(pair);
			nameValuePairlists.add(pair2);
			nameValuePairlists.add(pair3);
			String jsondata = new HttpPostClient().post(params[0], pair, pair2,
					pair3, pair4);
			if (RuntimeVariable.connectionStates != 0) {
				Log.i("version", "connectstate: " + RuntimeVariable.connectionStates);
				return 0;
			} else if (jsondata == null) {
				return -1;
			} else {	// 更新数据
				
				Log.i("version", "json:" + jsondata);
				long ll1 = System.currentTimeMillis();
				versionResult = new JsonParser().parseJsondata(jsondata, 3);
				long ll2 = System.currentTimeMillis();
				Log.i("long1", "解析用时："+(ll2-ll1));
				return 1;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			versionBean = MsmediaApplication.versionBean;
			if (result==1) {
				Log.i("version", "resultcode:"+versionResult);
				if (versionResult==1) {
					final String addr = versionBean.getAddr();
					MsmediaApplication.isHaveNewversion = true;
					showVersionDialog(addr);
				}else {
					MsmediaApplication.isHaveNewversion = false;
					changeToLoginActivity();
				}
			}else {
				changeToLoginActivity();
			}
		}
	}
	
	/**
	 * The dialog cannot be dismissed with Back, so the user must choose: cancel continues to
	 * changeToLoginActivity, and renew starts the download.
	 */
	private void showVersionDialog(final String addr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.versiontitle);
		builder.setMessage(R.string.versioncon);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.versioncancel,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int id){
				dialog.cancel();
				changeToLoginActivity();
			}
		});
		builder.setPositiveButton(R.string.versionrenew,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int id){
				dialog.cancel();
				startDownload(MainActivity.this, addr);
			}
		});
		builder.create().show();
	}

	private void changeToLoginActivity() {
		// Opens the login screen only when isZfVersion and isLogined both return true; otherwise
		// nothing happens.
		if(MsmediaApplication.isZfVersion() && MsmediaApplication.isLogined()){
			RomoteFileLoader.showMsg(getApplicationContext(), "请您先登录!");
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivityForResult(intent, MsmediaApplication.LOGIN);
		}
	}

	/**
	 * initNotification must run first, because the progress callback registered in initDownload
	 * writes to contentView and notification.
	 */
	public void startDownload(Context context,String addr){
		/* 发出首次请求 */
		initNotification();
		initDownload(context, addr);
	}
	
	
	private void cancelDownload(){
		// Cancels download task 0, the id startDownloadTask uses, and removes the progress
		// notification; it relies on initNotification having set notificationManager.
		OfflineDownloadManager.getInstance(this).cancelDownloadTask(0);
		notificationManager.cancel(_ID);
	}
	
	
	/**
	 * Shows a horizontal progress dialog with a background button and a cancel button, then
	 * registers download task 0 with OfflineDownloadManager, whose callbacks drive both the dialog
	 * and the notification.
	 */
	private void initDownload(Context context,String addr) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("版本更新");
		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(MAX_PROGRESS);
		mProgressDialog.setButton(
				DialogInterface.BUTTON_POSITIVE,
				"后台下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						changeToLoginActivity();
					}
				});
		mProgressDialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				"取消下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						cancelDownload();
						dialog.dismiss();
						changeToLoginActivity();
					}
				});
		mProgressDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Back presses other than key-up show a hint and are consumed, so Back
							// cannot close the dialog; the key-up event returns false.
							if (mProgressDialog != null && mProgressDialog.isShowing() && event.getAction() != KeyEvent.ACTION_UP) {
								Toast.makeText(MainActivity.this, "系统正在下载更新，请选择后台更新或者取消更新再试哦～", Toast.LENGTH_SHORT).show();
								return true;
							}
						}
						return false;
					}
				});
		mProgressDialog.show();
		// Any other cancel of the dialog also stops the download and clears the notification.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelDownload();
			}
		});
		// 加到下载队列,添加结果的回调
		OfflineDownloadManager
				.getInstance(context)
				.startDownloadTask(0, addr,
						new OfflineDownloadEvent() {

							@Override
							public void start(int busId) {

							}

							@Override
							public void progress(int busId,
									int current_progress) {
								// Progress 45 sets the dialog to 45 and the notification to "45%";
								// at 100 or more the dialog is dismissed while the notification
								// still shows the percent until complete removes it.
								if (current_progress >= MAX_PROGRESS) {
									mProgressDialog.dismiss();
								} else {

									mProgressDialog.setProgress(current_progress);
								}
								contentView.setTextViewText(R.id.notificationPercent, current_progress
										+ "%");
								contentView.setProgressBar(R.id.notificationProgress, MAX_PROGRESS,
										current_progress, false);
								notificationManager.notify(_ID,
										notification);
							}

							@Override
							public void error(int busId, int status) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								RomoteFileLoader.showMsg(MainActivity.this, "下载错误，程序退出!");
								cancelDownload();
							}

							@Override
							public void complete(int busId) {
								notificationManager.cancel(_ID);
							}

							@Override
							public void cancal(int busId) {

							}
						}, false);
	}
	
	// 初始化更新apk通知对象
	private void initNotification() {
		// Builds an ongoing notification with a custom layout starting at mProgressStatus percent;
		// tapping it reopens this activity with FLAG_ACTIVITY_SINGLE_TOP.
		String ns = Context.NOTIFICATION_SERVICE;
		String appName = getString(R.string.app_name);
		int icon = android.R.drawable.stat_sys_download;
		notificationManager = (NotificationManager) getSystemService(ns);
		notification = new Notification(icon, appName,
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(MainActivity.this, getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(
				MainActivity.this, 0, notificationIntent, 0);
		contentView = new RemoteViews(getPackageName(), R.layout.home_notification);
		contentView.setTextViewText(R.id.notificationTitle, appName);
		contentView.setTextViewText(R.id.notificationPercent, mProgressStatus + "%");
		contentView.setProgressBar(R.id.notificationProgress, 100,
				mProgressStatus, false);
		// FLAG_ONGOING_EVENT keeps the user from swiping it away, so it stays until it is
		// cancelled under _ID.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
	}

	/**
	 * Returns a directory under external storage when it is mounted, otherwise a fixed path under
	 * /data; the path is returned whether or not mkdirs succeeded, and null only when the external
	 * branch throws.
	 */
	private String creatDir() {
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED); // 获取扩展存储设备的状态
		if (sdCardExist) {
			String filepath = Environment.getExternalStorageDirectory()
					+ "/LinkerData";
			try {
				File f = new File(filepath);
				if (!f.exists()) {
					try {
						f.mkdirs();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
				return null;
			}
			return filepath;
		} else {
			String filepath = "/data/LinkerData";
			try {
				File f = new File(filepath);
				if (!f.exists()) {
					try {
						f.mkdirs();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			}
			return filepath;
		}
	}
}
