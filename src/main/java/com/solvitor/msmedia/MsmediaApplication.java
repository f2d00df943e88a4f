/*
 * Bootstraps the app process and holds most of its shared state as public static fields that
 * screens and services read and write directly. onCreate first reads the asset config into the
 * partner id and service URLs. It then captures the package manager and default preferences,
 * restores the uid, reads the app's version name and package name, reloads download records from
 * the database and downloaded files from external storage, and builds a context for the chosen
 * skin package. getToken interleaves uid and version, and getUserID and getCorpVersion split the
 * result back apart. exit stops the services, saves the in-memory download list and ends the
 * process.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solvitor.msmedia.bean.SplashBean;
import com.solvitor.msmedia.constants.Constants;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.DisplayConstantsHolder;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.solvitor.msmedia.coreservice.McppDataBaseOperator;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.ProgramScheduleBean;
import com.welmemex.msmedia.bean.SongBean;
import com.welmemex.msmedia.bean.VersionBean;
import com.welmemex.msmedia.database.DownloadDatabase;
import com.welmemex.msmedia.download.FileDownloader;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.service.AACPlayerService;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.service.MusicService;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MsmediaApplication extends Application {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Assigned in onCreate, so getInstance returns null before the application object has been
	 * created.
	 */
	private static MsmediaApplication instance;

	/**
	 * Null until onCreate assigns it, so every static getter below that reads a preference fails
	 * if called earlier.
	 */
	public static SharedPreferences mPref;
	private static Context mainContext;

	/**
	 * Package context of the skin package chosen by getCurrentSkinPackagename; it stays null when
	 * that package cannot be resolved.
	 */
	public static Context context;

	public static SplashBean splashData;

	/**
	 * Returns the application context captured in onCreate, or null before it.
	 */
	public static Context getCallstatsContext() {
		return mainContext;
	}

	public static MsmediaApplication getInstance() {
		return instance;
	}

	public HttpClientService getHttpService() { return httpService; }
	private HttpClientService httpService;
	public JsonParser getJsonParser(){return jsonParser;}
	private JsonParser jsonParser;
	public DisplayConstantsHolder dsHolder;

	private static PackageManager manager;
	public static String APPVersion = "1.0";
	public static String packagename = "";
	public static boolean isMainrefresh = false;
	public static boolean isLoginElse = false;	

	public static String currentChannelID = "";
	public static String clickChannelID = "";
	public static List<FavorBean> favorBeans = new ArrayList<FavorBean>();
	public static List<FavorBean> favorBeanList = new ArrayList<FavorBean>();
	public static FavorBean favorBean = new FavorBean();
	public static VersionBean versionBean = new VersionBean();
	public static boolean isEditPsSuccess = false;
	public static List<ProgramScheduleBean> programScheduleBeans = new ArrayList<ProgramScheduleBean>();
	

	public static List<CommentBean> commentBeans = new ArrayList<CommentBean>();
	public static List<CommentBean> rlcommentBeans = new ArrayList<CommentBean>();
	/**
	 * Refers to the same list object as RuntimeVariable.pollList, which the static block also
	 * stores in liveDate, so a change made through any of the three names shows through the
	 * others.
	 */
	public static List<HashMap<String, Object>> voteList = RuntimeVariable.pollList;
	public static HashMap<String, Object> currentVoteData = new HashMap<String, Object>();
	public static List<HashMap<String, String>> introList = RuntimeVariable.introList;
	public static String currentVoteId, currentVoteCid;
	public static String currentHtml_URL = "";
	public static boolean isHaveNewversion = false;
	public static boolean getChannal = false;
	public static String URL = "";
	public static String rlcomURL = "";
	public static String apiSecretKey = "";
	public static String intro_html;
	static {
		Map<String, Object> liveDate = RuntimeVariable.liveDate;
		liveDate.put("programId", "");
		liveDate.put("pollCount", 0);
	    liveDate.put("pollList", RuntimeVariable.pollList);
	    liveDate.put("introCount", 0);
	    liveDate.put("introList", RuntimeVariable.introList);
		liveDate.put("commentCount", 0);
	    liveDate.put("commentList", RuntimeVariable.commentBeans);
	    liveDate.put("startTimeStr", "0");
	}

	/**
	 * 下载截取数据列表
	 */
	public static List<HashMap<String, Object>> downloadlist = new ArrayList<HashMap<String, Object>>();
	private DownloadDatabase downloadDatabase;
	public static List<SongBean> songBeans = new ArrayList<SongBean>();
	public static ArrayList<String> channal_exist_list = new ArrayList<String>(); // 将播放本地文件时候存在的音频文件列表存入 在暂停时需要;
	public static boolean isPlaying = false; // 用于判断本地文件是否在播放
	public static String playingName = "";
	public static boolean isLocalPlayNow = false; // 判断当前播放的是否是本地文件
	public static String localPlayPath = ""; // 需要播放的音频文件名称
	public static boolean isLocalSame = false; // 在播放音频的时候如果存在重复，则为true，否则为false

	public static int currentVoice = 3; // 当前音量

	public static String novelName = "";
	public static String segmentID = "";
	public static String pastSegmentID = "";
	public static String programName = "";
	public static String s_intro = "";
	public static String novel_currentUrl = "";
	public static boolean isSpecial = false;
	public static boolean isSpecialCurrent = false;
	public static int currentSpecialId = -1;
	public static int isDelFavor = 0;

	public static String consumeType = "1";
	public static String priceDes = "";

	public static SongBean currentSongBean;
	public static FavorBean currentPlayBean;

	//final变量key-value
	public static final int STARTDOWNLOAD_MSG = 5;
	public static final int STOPDOWNLOAD_MSG = 6;
	public static final int CONTINUEDOWNLOAD_MSG = 7;
	public static final int DELETEDOWNLOAD_MSG = 8;
	public static final int STARTREDOWNLOAD_MSG = 9;
	public static final int LOGOUTDOWNLOAD_MSG = 10;
	public static final int NOTIFICATION = 11;
	public static final int MAINACTIVTY = 12;
	public static final int LOGIN = 201;
	public static final int ADDORDER = 10200;

	public static String getidPlayID;
	public static String getidPlayName;
	public static String pastProgramID;
	public static final int RADIO_PLAY = 20; // 广播进入活跃状态，播放声音无效
	public static final int RADIO_STOP = 21; // 广播停止活跃状态，播放声音失效
	public static final int RADIO_SILENCE = 22; // 广播在静默状态
	public static final int RADIO_NOT_SILENCE = 23; // 广播在非静默状态

	public static String radio_c_name = ""; // 广播频道名称
	public static String past_radio_segmentID = "-1";
	public static String radio_segmentID = ""; // 广播tsurl
	public static String radio_toplayurl = ""; // 广播最终播放的URL
	public static String radio_currentUrl = ""; // 记录播放广播时用到的url值
	public static int currentPlay = 0; // 记录当前播放的音频类型；0:无音频，1:音频，2:广播，3:直播

	public static List<HashMap<String, FileDownloader>> downloaders = new ArrayList<HashMap<String, FileDownloader>>(); // 存储当前下载中的音频，达到在手机互斥状态下的相互重新下载的功能
	public static boolean isDdContinue = false; // 判断是否是断点续传的功能
	public static boolean isCancelBing = false;
	public static int isSendbroadcast = 0; // 是否发送了手机互斥的广播
	public static boolean isStop = false; // 手机互斥播放在暂停的时候需要将当前的时间记录
	public static final int LOGIN_SUCCESS = 55;

	public static final int LOGOUT = 56;
	public static final int NOVELLISTTOLOGIN = 57;
	public static int totalPage;
	public static boolean REFLESH_WEATHER = false;
	public static String weatherURL = "";

	/**
	 * 当前母版的版本号
	 */
	public static String version = "";

	/**
	 * Interleaves uid and version one character at a time, padding the shorter side with commas.
	 * For uid "12" and version "abcd", s is 4 and the loop yields "1a2b,c,d".
	 */
	public static String getToken() {
		// uid 与 version 逐位交错拼接，较短一方不足的位用逗号补齐
		StringBuilder tonkenKey = new StringBuilder();
		int s = 0;
		if (uid.length() > version.length()) {
			s = uid.length();
		} else {
			s = version.length();
		}
		for (int i = 0; i < s; i++) {
			if (i < uid.length()) {
				tonkenKey.append(uid.charAt(i));
			} else {
				tonkenKey.append(",");
			}

			if (i < version.length()) {
				tonkenKey.append(version.charAt(i));
			} else {
				tonkenKey.append(",");
			}
		}
		// Besides being returned, the value is stored in the static token field, which getUserID
		// and getCorpVersion read, so one of them returns stale data until this has run.
		token = tonkenKey.toString();
		return token;
	}

	/**
	 * 用于保存登录是对应的token值
	 */

	public static String token;

	/**
	 * 使用Token值解析Uid , 偶数项
	 * 
	 * @return
	 */
	public static String getUserID() {
		// When the check fails, token is returned as it stands rather than an empty string.
		if (!CollectionUtil.isNotEmptyString(token)) {
			return token;
		}
		StringBuilder UID = new StringBuilder(36);
		// Keeps the even positions and drops the padding commas. From "1a2b,c,d" it takes 1, 2,
		// ',' and ',' and returns "12". A comma that is itself part of uid would be dropped as
		// well.
		for (int i = 0; i < token.length(); i++) {
			if (i % 2 == 0) {
				if (token.charAt(i) != ',') {
					UID.append(token.charAt(i));
				}
			}
		}
		return UID.toString();
	}

	/**
	 * 使用Token值解析Version , 奇数项
	 * 
	 * @return
	 */
	public static String getCorpVersion() {
		// Same as getUserID but on the odd positions: "1a2b,c,d" gives a, b, c, d, so the result
		// is "abcd".
		if (!CollectionUtil.isNotEmptyString(token)) {
			return token;
		}
		StringBuilder VER = new StringBuilder();
		for (int i = 0; i < token.length(); i++) {
			if (i % 2 == 1) {
				if (token.charAt(i) != ',') {
					VER.append(token.charAt(i));
				}
			}
		}
		return VER.toString();
	}

	/**
	 * "-1" stands for no user; onCreate replaces it with the stored uid, whose default is also
	 * "-1".
	 */
	public static String uid = "-1";

	/**
	 * Missing preference counts as true.
	 */
	public static boolean getFeeSetting() {
		return mPref.getBoolean("feesetting", true);
	}

	/**
	 * Takes the package name stored under "package" and falls back to the app's own package name
	 * when none is stored. Needs manager and packagename, so it only works after onCreate has set
	 * them.
	 */
	public static String getCurrentSkinPackagename() {
		// 看配置文件里面的是否跟包名相同，然后再遍历，遍历找不到就用当前包名
		String currentSkinPackagename = mPref.getString("package", packagename);
		boolean isUninstall = false;
		List<PackageInfo> pi_list = manager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		// The scan does not stop at the first match; the flag only records that the stored name
		// belongs to some listed package.
		for (PackageInfo pi : pi_list) {
			if (pi.packageName.equals(currentSkinPackagename)) {
				isUninstall = true;
			}
		}
		// When the stored package is not listed, the app's own package is used, so the result is
		// never a name missing from the list.
		if (!isUninstall) {
			currentSkinPackagename = packagename;
		}
		return currentSkinPackagename;
	}
	
	/**
	 * These five checks compare the partner id read by loadConfig with fixed ids. When the config
	 * lacks the key, version is "" and none of them match.
	 */
	public static boolean isZfVersion() {
		return version.equals("201304010903158325");
	}
	
	public static boolean isMgdtVersion() {
		return version.equals("13738704569250");
	}
	
	public static boolean isHzdtVersion() {
		return version.equals("201303301439159950");
	}
	
	public static boolean isDemoVersion() {
		return version.equals("13743044141060");
	}
	
	public static boolean isHndtVersion() {
		return version.equals("13769617961070");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		// Order matters below: loadConfig must fill the URLs first, manager must exist before
		// getVersion, getPackname and getCurrentSkinPackagename, and downloadDatabase must exist
		// before getDownloaddata.
		super.onCreate();
		loadConfig();
		mainContext = getApplicationContext();
		downloadDatabase = new DownloadDatabase(this.getApplicationContext());
		manager = getPackageManager();

		instance = this;
		dbOperator = new McppDataBaseOperator(this);
		// mPref has to be assigned before getUid, which reads it.
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Both copies of the uid come from the same preference; isLogined checks the
		// RuntimeVariable copy.
		uid = getUid();
		RuntimeVariable.UID=getUid();
		APPVersion = getVersion();
		// packagename must be set before getCurrentSkinPackagename, which uses it as the default
		// and the fallback.
		packagename = getPackname();
		Log.i("version", "版本号： version" + APPVersion + ", 合作商编号: " + version);
		getDownloaddata();
		getDownloaded();

		// A missing skin package is only logged, and context stays null.
		try {
			context = createPackageContext(getCurrentSkinPackagename(),
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "exception", e);
		}
		
		this.httpService = new HttpClientService();
		this.jsonParser = new JsonParser();
		dsHolder = new DisplayConstantsHolder(this);
	}

	/**
	 * Reads assets/config.properties: the partner id, the backend's base URL and its api key, and
	 * builds the service URLs from the base. Activities build URLs in their field initialisers, so
	 * this runs before anything else.
	 */
	private void loadConfig() {
		try {
			Properties p = PropertiesUtil.getProperties(getAssets().open(
					Constants.FILE_CONFIG_PROPERTIES));
			// Each chained assignment puts the same value into this class's static field and into
			// RuntimeVariable, so both names agree after start-up.
			version = RuntimeVariable.version = p.getProperty(Constants.VERSION_KEY, "");
			String s = p.getProperty("service.url", "");
			URL = RuntimeVariable.SERVICE_URL = RuntimeVariable.serviceAddress = s;
			// Every service URL below is the base plus a fixed suffix, so an empty base leaves
			// only the suffixes.
			rlcomURL = s; // the radio interaction server is the same backend
			apiSecretKey = RuntimeVariable.API_KEY = p.getProperty("api.secret.key", "");
			RuntimeVariable.VERSION_URL = s + Constants.SERVICE_POSTFIX_VERSION_CHECK;
			RuntimeVariable.MAINPAGE_ADV_URL = s + Constants.SERVICE_POSTFIX_MAINPAGE_ADV;
			RuntimeVariable.PROGRAM_LOAD_URL = s + Constants.SERVICE_POSTFIX_PROGRAM_LOAD;
			RuntimeVariable.LIVE_COMMENTS_URL = s + Constants.SERVICE_POSTFIX_LIVE_INTERACT;
			RuntimeVariable.LIVE_INTRODUCTION_URL = s + Constants.SERVICE_POSTFIX_LIVE_INFOMATION;
			RuntimeVariable.CUSTOMER_INFO_URL = s + Constants.SERVICE_POSTFIX_CUSTOMER_INFO;
			RuntimeVariable.GET_LMLIST_URL = s + Constants.SERVICE_POSTFIX_GET_LM_LIST;
			RuntimeVariable.GET_PDLIST_URL = s + Constants.SERVICE_POSTFIX_GET_PD_LIST;
			RuntimeVariable.INFOMATION_LOAD_URL = s + Constants.SERVICE_POSTFIX_GET_INFOMATION;
			RuntimeVariable.GET_SON_TOPICSUBSCRIBE_URL = s + Constants.SERVICE_POSTFIX_GET_SON_TOPIC;
			RuntimeVariable.GET_CHANNEL_ID_URL = s + Constants.SERVICE_POSTFIX_GET_CHANNEL_ID;
			RuntimeVariable.GET_CHANNEL_INFO_URL = s + Constants.SERVICE_POSTFIX_GET_CHANNEL_INFO;
			RuntimeVariable.WIFI_CONTROLL_URL = s + Constants.SERVICE_POSTFIX_GET_CONTROLL;
			RuntimeVariable.GET_WIFI_STATE_URL = s + Constants.SERVICE_POSTFIX_GET_WIFI;
			RuntimeVariable.GET_REPLAY_INFO_URL = s + Constants.SERVICE_POSTFIX_GET_REPLAY_INFO;
			RuntimeVariable.GET_REPLAY_COMMENTS_URL = s + Constants.SERVICE_POSTFIX_GET_REPLAY_COMMENTS;
			RuntimeVariable.LIVE_POLL_URL = s + Constants.SERVICE_POSTFIX_LIVE_ACTIVITY;
			RuntimeVariable.LIVE_INTERACTIVE_INFO_URL = s + Constants.SERVICE_GETFIX_LIVE_POLL_INFO;
			RuntimeVariable.protocolURL = s + "/protocol.html";
			weatherURL = p.getProperty("weather.url", "");
		} catch (IOException e) {
			Log.e(TAG, "exception", e);
		}
	}

	/**
	 * Activities that add themselves here are finished by exit; nothing in this class adds to the
	 * list.
	 */
	public ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * 退出应用
	 * 
	 * @param context
	 */
	public void exit(Context context) {
		try {
			Intent sintent = new Intent();
			sintent.setClass(context, MediaPlayService.class);
			stopService(sintent);

			Intent dintent = new Intent();
			dintent.setClass(context, DownloadService.class);
			stopService(dintent);

			Intent aacintent = new Intent();
			aacintent.setClass(context, AACPlayerService.class);
			stopService(aacintent);

			Intent mIntnt = new Intent();
			mIntnt.setClass(context, MusicService.class);
			stopService(mIntnt);

			Intent intent = new Intent();

			String filePath = Environment.getExternalStorageDirectory()
					+ "/LinkerData/download/decry/";
			File tmpFile9 = new File(filePath);
			if (tmpFile9.exists()) {
				FileOperator fileOperator = new FileOperator();
				fileOperator.deleteFile(tmpFile9);
			}
			// The table is cleared and rewritten from downloadlist, so it persists whatever the
			// in-memory list holds at exit.
			downloadDatabase.deleteAllData();
			downloadDatabase.saveDownloadData(downloadlist);
			if (activities.size() > 0) {
				for (Activity activity : activities) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		} finally {
			// Runs even after an exception, so exit always ends the process.
			System.exit(0);
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks the VM for a collection; it frees nothing itself.
		System.gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 获取最新的UID
	 */
	private String getUid() {
		// Returns "-1" when no user has been stored, matching the value isLogined treats as logged
		// out.
		return mPref.getString("uid", "-1");
	}

	/**
	 * 获取昵称
	 * @return
	 */
	public static String getNickname() {
		return mPref.getString("nickname", "");
	}
	
	/**
	 * 获取用户名
	 * @return
	 */
	public static String getUsername() {
		return mPref.getString("username", "");
	}
	
	/**
	 * 获取密码
	 * @return
	 */
	public static String getPassword() {
		return mPref.getString("password", "");
	}
	
	/**
	 * 获取性别
	 * @return
	 */
	public static String getSex() {
		return mPref.getString("sex", "1");
	}
	
	/**
	 * 头像地址
	 * @return
	 */
	public static String getHeadpic() {
		return mPref.getString("headpic", "");
	}
	
	/**
	 * 获取手机
	 * @return
	 */
	public static String getPhone() {
		return mPref.getString("phone", "");
	}
	
	/**
	 * 获取邮件
	 * @return
	 */
	public static String getMialaddr() {
		return mPref.getString("mialaddr", "");
	}
	
	/**
	 * 记住密码状态
	 * @return
	 */
	public static String getRempwdstate() {
		return mPref.getString("isrempwd", "1");
	}
	
	/**
	 * 获取包名
	 */
	private String getPackname() {
		// The returned value stays this message if the lookup throws, so callers get a non-null
		// string either way.
		String packagename = "Can not get packagename information!";
		try {
			PackageInfo info = manager.getPackageInfo(
					MsmediaApplication.this.getPackageName(), 0);
			packagename = info.packageName;
			Log.i("packagename", packagename);
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		}

		return packagename;
	}

	/**
	 * 获取版本号
	 */
	private String getVersion() {
		// The fallback message is returned and ends up in APPVersion when the package info cannot
		// be read.
		String ver = "Can not get version information!";
		try {
			PackageInfo info = manager.getPackageInfo(
					MsmediaApplication.this.getPackageName(), 0);
			ver = info.versionName;
			Log.i("version", "-----" + ver);

		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		}

		return ver;
	}

	/**
	 * 获取下载内容信息
	 */
	private void getDownloaded() {
		// File.listFiles returns null when the folder does not exist, and that null is handed to
		// getFileNameList as is.
		File path = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/LinkerData/download/downloaded");
		File[] list = path.listFiles();
		FileOperator fileOperator = new FileOperator();
		// Adds to the static songBeans list rather than replacing it.
		fileOperator.getFileNameList(list, songBeans);
		Log.i("length", "" + songBeans.size());
	}

	/**
	 * Must run after downloadDatabase is built in onCreate.
	 */
	private void getDownloaddata() {

		// 获取下载的内容的相关信息。
		downloadlist.clear();
		// Replaces the list object rather than filling it, so references taken before this point
		// keep the old, now cleared list. The rows stay in the table until exit() replaces them
		// with downloadlist.
		downloadlist = downloadDatabase.fetchAllData();
		Log.i("len", "hashmaplen:" + downloadlist.size());

	}

	/**
	 * 判断是否登录
	 * @return true :登录 false:未登录
	 */
	public static boolean isLogined(){
		// Logged in means RuntimeVariable.UID differs from "-1"; it is not tied to the token or
		// the uid field of this class.
		return !CollectionUtil.stringsEquals("-1", RuntimeVariable.UID);
	}
	
	/**
	 * 当前是否正在直播
	 * @return
	 */
	public static boolean living(){
		boolean playing = false;
		// True only when the play type is LIVE and play_status is 1.
		playing = (RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.LIVE) 
				  && (RuntimeVariable.play_status == 1);
		return playing;
	}

	public McppDataBaseOperator getDbOperator() {
		return dbOperator;
	}

	public void setDbOperator(McppDataBaseOperator dbOperator) {
		this.dbOperator = dbOperator;
	}
	/**
	 * Built in onCreate; setDbOperator lets another instance replace it afterwards.
	 */
	private McppDataBaseOperator dbOperator;
}
