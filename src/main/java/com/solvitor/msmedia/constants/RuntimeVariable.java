/*
 * Keeps process-wide mutable state in public static fields: the chosen playback device and play
 * mode, the shared device list adapter, service URLs filled in at run time, credentials and ids,
 * cached live-channel data lists, and reload and status flags. Any class can read or assign them
 * directly, so a value is only as current as the last writer made it. The nested enums give
 * numeric codes for device types and play modes and names for Wi-Fi encryption modes.
 */
package com.solvitor.msmedia.constants;

import android.widget.ArrayAdapter;

import com.solvitor.msmedia.bean.DeviceDisplay;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.bean.ProgramScheduleBean;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuntimeVariable {
	
	/**
	 * 当前选择设备类型
	 */
	public static CurrentDeviceType currentDeviceType = CurrentDeviceType.PHONE;
	
	/**当前播放模式：点播、直播、本地、无播放*/
	public static CurrentPlayType currentPlayType = CurrentPlayType.NO_PLAY;
	
	/**
	 * 当前选择播放实体
	 */
	public static DeviceDisplay currentDevice;
	
	/**
	 * WifiMusicBoxAdapter reads this when it is constructed, so it must be assigned before that
	 * adapter is built.
	 */
	public static ArrayAdapter<DeviceDisplay> deviceAdapter;

	public static String CHANNEL_ICON;
	
	public static String SERVICE_URL;

	public static String VERSION_URL;
	
	public  static String PROGRAM_LOAD_URL;
	
	public static String MAINPAGE_ADV_URL;
		
	public static String LIVE_PLAY_URL;
	
	public static String version;
	
	public static String API_KEY;
	
	public static String TOKEN;
	
	/**
	 * Starts as "-1" rather than null, so reading it before login still gives a string.
	 */
	public static String UID = "-1";
	
	//直播
	public static List<HashMap<String, Object>> pollList = new ArrayList<HashMap<String,Object>>();
	/**
	 * These collections are created up front, so readers never see null unless another class
	 * assigns null; they are shared, so a change is seen by every reader.
	 */
	public static List<HashMap<String, String>> introList = new ArrayList<HashMap<String, String>>();
	public static List<ProgramScheduleBean> programScheduleBeans = new ArrayList<ProgramScheduleBean>();
	public static List<CommentBean> commentBeans = new ArrayList<CommentBean>();
	public static HashMap<String, Object> currentVoteData = new HashMap<String, Object>();
	public static String CurrentLiveChannelID ;
	public static String CurrentLiveProgramID;
	public static String LivePastProgramID;
	//直播回看
	public static String livePastId;
	public static String LivePastChannelID;
	public static int livePdType;
	
	//当前直播部分
	public static String CurrentLiveChannelName;
	public static String CurrentLiveChannelImgUrl;
	public static String CurrentLiveChannelNub;
	public static String CurrentLiveProgramName;
	
	
	
	public static String LIVE_INTERACTIVE_INFO_URL ;
	public static String LIVE_CURRENT_PLAY_URL ;
	/**连接手机设备用于UDP接收*/
	public static String protocolURL ;
	/**连接手机设备用于HTTP*/
	public static String serviceAddress;
	
	public static String LIVE_INTRODUCTION_URL;
	public static String INTERACTIVE_URL;
	public static String INFOMATION_LOAD_URL;
	
	public static String LIVE_POLL_URL;
	public static String commentUrl;
	
	public static String CUSTOMER_INFO_URL;
	
	public static String LIVE_COMMENTS_URL;
	
	//移动增值业务:云课堂部分地址
	/**获取栏目列表地址*/
	public static String GET_LMLIST_URL;
	/**获取普通栏目列表地址*/
	public static String GET_PDLIST_URL;
	/**获取栏目标签数据*/
	public static String CHANNEL_INTRO_URL;
	/**标签详细信息*/
	public static String GET_SON_TOPICSUBSCRIBE_URL;
	/**获取当前栏目id*/
	public static String GET_CHANNEL_ID_URL;
	/**获取栏目信息*/
	public static String GET_CHANNEL_INFO_URL;
	/**wifi远程控制地址*/
	public static String WIFI_CONTROLL_URL;
	/**获取wifi连接状态地址*/
	public static String GET_WIFI_STATE_URL;
	/**推荐直播*/
	public static List<TopicSubscriptionsBean> wonderfulLiveList =new ArrayList<TopicSubscriptionsBean>();
	
	public static boolean loginStatusChanged;

	public static Map<String, String> programBitmaps = new HashMap<String, String>();
	
	public static boolean programsReloadFlag;
	
	public static boolean ReloadFlag;
	
	public static Map<String,Object> liveDate=new HashMap<String, Object>();
	
	public static int connectionStates;
	
	/**
	 * Starts false and stays false until another class sets it.
	 */
	public static boolean programsLoadedFinished = false;
	
	public static boolean ondemandCommentable;
	
	public static String GET_REPLAY_INFO_URL;
	public static String GET_REPLAY_COMMENTS_URL;
	
	public static int play_status;
	
	public static String currentProgramLogo;
	
	public static String currentChannelLogo;
	
	public static int playTimeCount;
	
	public static boolean favorRefresh;
	
	public enum CurrentDeviceType {
		
		PHONE(Constants.DEVICE_TYPE_PHONE), WIFI_MUSCI_BOX(Constants.DEVICE_TYPE_WIFIMUSICBOX);
		
		/**
		 * The initializer of 1 is always replaced, because the constructor assigns the value
		 * passed in.
		 */
		int type = 1;
		
		private CurrentDeviceType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * Enum constants are single shared instances, so setType changes the value seen through
		 * that constant everywhere in the process.
		 */
		public void setType(int type) {
			this.type = type;
		}
		
		
	}
	
	public enum CurrentPlayType {
		
		/**
		 * Type codes run 0 to 4, and each mode also carries a display label.
		 */
		NO_PLAY("没有播放", 0), ON_DEMAND("点播", 1), LIVE("直播", 2), LOCAL("本地音频", 3), REPLAY("直播转点播", 4);
		
		private String des;
		
		private int type;
		
		private CurrentPlayType(String des, int type) {
			this.des = des;
			this.type = type;
		}

		public String getDes() {
			return des;
		}
		
		public int getType() {
			return type;
		}
		
	}
	
	public enum EncryptionMode {
		
		/**
		 * NONE holds null, so getDes returns null for an open network; the other modes return
		 * lowercase names such as "wpa2-psk".
		 */
		NONE(null), WEP("wep"), WPA2("wpa2"), WPA_PSK("wpa-psk"), WPA2_PSK("wpa2-psk");
		
		private String des;
		
		private EncryptionMode(String des) {
			this.des = des;
		}

		public String getDes() {
			return des;
		}
	}
	
}
