/*
 * Gathers the app's shared constant values: preference and intent-extra key names, notification
 * and XMPP setting keys, intent action strings, relative service paths, integer codes for data
 * kinds, notifications, player commands, device types and play states, and broadcast key and
 * originator strings. Other classes read these by name, so changing a value changes what they
 * send, store or match.
 */
package com.solvitor.msmedia.constants;

/**
 * Fields in an interface are implicitly public, static and final, so each of these is a
 * compile-time constant.
 */
public interface Constants {
	
	String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

	/**
	 * Separator used when strings are joined or split with a semicolon.
	 */
	String SPLIT_SEMICOLON = ";";

	/**
	 * A SimpleDateFormat pattern with a 24-hour clock, for example "2000-01-31 13:05:09".
	 */
	String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";


	String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	String NOTIFICATION_URI = "NOTIFICATION_URI";
	String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	String NOTIFICATION_ID = "NOTIFICATION_ID";

	String XMPP_HOST = "XMPP_HOST";
	String XMPP_PORT = "XMPP_PORT";
	String XMPP_USERNAME = "XMPP_USERNAME";
	String XMPP_PASSWORD = "XMPP_PASSWORD";

	String API_KEY = "API_KEY";

	String VERSION = "VERSION";

	String DEVICE_ID = "DEVICE_ID";

	String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

	/**
	 * Intent action names; a sender and a receiver match only if both use exactly the same string.
	 */
	String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
	String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";
	String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";

	/**
	 * Name of the SharedPreferences file in which the SETTINGS_ keys below are stored.
	 */
	String SHARED_PREFERENCE_NAME = "client_preferences";

	String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	String VERSION_KEY = "version.key";

	String FILE_CONFIG_PROPERTIES = "config.properties";

	String VERSION_KEY_HZDT = "<VERSION_KEY_HZDT>";
	String VERSION_KEY_MGDT = "<VERSION_KEY_MGDT>";
	String VERSION_KEY_LH = "<VERSION_KEY_LH>";
	String VERSION_KEY_ZF = "<VERSION_KEY_ZF>";
	String VERSION_KEY_HNDT = "<VERSION_KEY_HNDT>";
	String VERSION_KEY_DEMO = "<VERSION_KEY_DEMO>";

	/**
	 * Relative paths that are appended to a base service address; paths ending in "/" let a value
	 * be appended directly, as in "/channel/view/" followed by that value.
	 */
	String SERVICE_POSTFIX_VERSION_CHECK = "/check/newversion";

	String SERVICE_POSTFIX_MAINPAGE_ADV = "/ad/1";

	String SERVICE_POSTFIX_PROGRAM_LOAD_NORMAL = "/channel/sort";

	String SERVICE_POSTFIX_PROGRAM_LOAD = "/channel/order/list";
	
	String SERVICE_POSTFIX_LIVE_INTERACT = "/mutual/interact/";
	String SERVICE_POSTFIX_LIVE_INFOMATION = "/mutual/information/";
	
	String SERVICE_POSTFIX_CUSTOMER_INFO = "/customer/getInfo/";
	
	
	String SERVICE_POSTFIX_GET_LM_LIST = "/channel/list";
	String SERVICE_POSTFIX_GET_PD_LIST = "/channel/pd/list";
	String SERVICE_POSTFIX_GET_INFOMATION = "/segment/view/";
	String SERVICE_POSTFIX_GET_SON_TOPIC = "/channel/son_channel/list/";
	String SERVICE_POSTFIX_GET_CHANNEL_ID = "/channel/viewcur/";
	String SERVICE_POSTFIX_GET_CHANNEL_INFO = "/channel/view/";
	String SERVICE_POSTFIX_GET_CONTROLL = "/lhsrv/wifi/remotecommand";
	String SERVICE_POSTFIX_GET_WIFI = "/wmb/link/state/";
	String SERVICE_POSTFIX_GET_REPLAY_INFO = "/hissegment/information/";
	String SERVICE_POSTFIX_GET_REPLAY_COMMENTS = "/hissegment/interact/";
	
	String SERVICE_POSTFIX_LIVE_ACTIVITY = "/business/live/activities/";
	String SERVICE_POSTFIX_LIVE_POLL = "/buy/orderSYSegment";
	String SERVICE_GETFIX_LIVE_POLL_INFO = "/business/live/activity/detail/";

	/**
	 * Charset name passed where text is decoded.
	 */
	String DECODE_CHASET_DEFAULT = "UTF-8";

	/**
	 * Distinct codes 1 through 10; each must stay unique so code that switches on them picks
	 * exactly one case.
	 */
	int FAVORJSONDATA = 1;
	
	int NOVELLISTJSONDATA = 2;
	
	int CHECKNEWVERSION = 3;
	
	int MAINORDERLISTJSONDATA = 4;
	
	int NOVELITEMJSONDATA = 5;
	
	int RADIOLIVEJSONDATA = 6;
	
	int RADIOLIVECOMMENTJSONDATA = 7;
	
	int EXISTCHANNALLIST = 8;
	
	int SEARCHRESULTJSONDATA = 9;
	int ORDERLISTJSONDATACLEAROLD = 10;
	
	/**
	 * Three consecutive values, 0x11100 to 0x11102, each used as a separate notification id.
	 */
	int DOWNLOADNOTIFICATION = 0x11100;
	
	int BACKGROUNDNOTIFICATION = 0x11101;
	
	int XMPPNOTIFICATION = 0x11102;
	
	/**
	 * The values run from 0x81 to 0x86 with no gaps, although 0x84 is declared first.
	 */
	int BUSINESSTONOVELLIST = 0x84;
	int MAINTONOVELLIST = 0x81;
	int SEARCHTONOVELLIST = 0x82;
	int RADIOLIVETONOVELLIST = 0x83;
	int LOVESONG = 0x85;
	int MYDE = 0x86;
	
	/**
	 * Nine unique codes that together fill 0x14 to 0x1c, including PROGRAM_UPDATED at 0x18.
	 */
	int PLAY = 0x14;
	int STOP = 0x15;
	int MUTE = 0x16;
	int UNMUTE = 0x17;
	int PAUSE = 0x1b;
	int ONDEMAND_STOP = 0x1a;
	int ONDEMAND_START = 0x19;
	int ONDEMAND_PAUSE = 0x1c;
	int PROGRAM_UPDATED = 0x18;
	
	int PLAYERROR = 0x32;
	
	/**
	 * These match the CurrentDeviceType enum values, and the device list adapter hides entries
	 * whose type is 1.
	 */
	int DEVICE_TYPE_PHONE = 0x1;
	int DEVICE_TYPE_WIFIMUSICBOX = 0x2;
	
	int BROAD_DEFAULT_VALUE = 0;
	
	/**
	 * Play state values 0, 1 and 2, kept in RuntimeVariable.play_status.
	 */
	int PLAY_STATUS_OFF = 0x00;
	int PLAY_STATUS_ON = 0x01;
	int PLAY_STATUS_PAUSE = 0x02;
	
	/**
	 * Action used for the app's broadcasts; the payload is a map stored in the extra named by
	 * BROAD_INTENT_KEY_MAP, and the BROAD_KEY_ strings are keys inside it.
	 */
	String BROAD_INTENT_ACTION_LIVE = "live.broadcast";
	String BROAD_INTENT_KEY_MAP = "broadcast_key";
	String BROAD_KEY_PLAY_STATES = "play_states";
	
	String BROAD_KEY_LOGIN_STATES = "login_states";
	
	String BROAD_KEY_WIFIMUSICBOX_STATUS = "wifimusicbox_status";
	String BROAD_KEY_LIVE_PROGRAM_UPDATED = "program_updated";
	String BROAD_KEY_LIVE_PLAY_BILL_UPDATED = "play_bill_updated";
	String BROAD_KEY_LIVE_INTERACTIVES_UPDATED = "interactives_updated";
	String BROAD_KEY_LIVE_INTRODUCTIONS_UPDATED = "introductions_updated";
	String BROAD_KEY_LIVE_POLLS_UPDATED = "polls_updated";
	String BROAD_KEY_LIVE_CHANNEL_LOAD_COMPLETED = "channel_load_completed";
	String BROAD_KEY_SPLASH_LOAD_COMPLETED = "splash_load_completed";
	String BROAD_KEY_LIVE_CHANNEL_CHANGED = "channel_changed";
	String BROAD_KEY_DEL_IMAGE_STATES= "img_del_state";

	
	String BROAD_KEY_PROGRAMMAIN_STATUS = "programmain_status";
	
	/**
	 * The three connection state values, 0, 1 and 2.
	 */
	int BROAD_WIFI_STATUS_0 = 0;
	int BROAD_WIFI_STATUS_1 = 1;
	int BROAD_WIFI_STATUS_2 = 2;
	
	/**
	 * Strings that name the part of the app that sent a broadcast.
	 */
	String BROAD_ORIGINATOR_SPLASHPAGE = "broadcast.originator.splashpage";
	String BROAD_ORIGINATOR_MAINPAGE = "broadcast.originator.mainpage";
	String BROAD_ORIGINATOR_AACPLAYERSERVICE = "broadcast.originator.accplayerservice";
	String BROAD_ORIGINATOR_PROGRAMMAINPAGE = "broadcast.originator.programmainpage";
	String BROAD_ORIGINATOR_LIVEPAGE = "broadcast.originator.livepage";
	String BROAD_ORIGINATOR_PLAY_BILL = "broadcast.originator.playbill";
	
	String BROAD_ORIGINATOR_WIFIMUSICBOX_SERVICE = "broadcast.originator.wifimusicbox.service";
	String BROAD_ORIGINATOR_ONDEMANDPAGE = "broadcast.originator.ondemandpage";
	String BROAD_ORIGINATOR_LOGIN_PAGE = "broadcast.originator.logpage";
	
}
