/*
 * Holds app-wide constants and mutable static state: build switches, remote key codes, server
 * URLs, storage directory suffixes, preference keys, database file names, message status codes,
 * default set-top-box identifiers and runtime flags. The non-final fields are plain statics shared
 * by the whole process, with no synchronization. Two helpers format the current local time and
 * date as strings.
 */
package com.rallevia.hremoteepg.data;

import android.text.format.Time;

import java.util.Date;

public final class GlobalVar {
	/**
	 * Compile-time switches; because they are final, any code branch that tests one of them is
	 * fixed when the app is built.
	 */
	public static final boolean FOR_TEST = false;
	
	public static final boolean SHOWLOG = false;
	public static final boolean PAIRALLOW = true;
	
	//music change
	public static final boolean AUDIO_SWITCH = true;
		
	/**
	 * Default for Settings.versionlib and for the "versionlib" preference when it is missing.
	 */
	public static int HREMOTE_LIB_VESION=7;//remote.xml 版本 
	/**
	 * Default for Settings.versionEPGLib and for the "versionEPGLib" preference.
	 */
	public static int HREMOTE_EPG_VERSION=0;//节目单 版本 
	//show only ok
	public static boolean NUM_WITH_OK=false;
	
	
	//遥控器定义的键值
	public static final short KEY_POWER = 524;
	public static final short KEY_VOL_UP = 527;
	public static final short KEY_VOL_DOWN = 528;
	public static final short KEY_UP = 529;
	public static final short KEY_DOWN = 530;
	public static final short KEY_LEFT = 531;
	public static final short KEY_RIGHT = 532;
	public static final short KEY_OK = 533;
	public static final short KEY_MENU = 535;
	public static final short KEY_BACK = 540;
	public static final short KEY_MUTE = 545;
	
	public static boolean useUmeng = true;

	// 语言：中文/EN(true)英文
	public static final boolean LANG_EN = false;
	public static final boolean OPENTVSET = true;
	public static final boolean OPEN_NOTIFY = true;
	
	public static boolean isAppOnForeground = true;//监听应用是否在后台
	public static boolean isStopCheckApp = false;//停止监听
	
	public static boolean isAppOnForegroundWhenCall = true;//监听应用是否在后台时来电
	
	public static  boolean isConcernChannel=false;
	/** The guide/update server; the system property hremote.server points the app at another one. */
	public static final String SERVER = System.getProperty("hremote.server", "http://203.0.113.10");
	public static final String WEB_ROOT = SERVER + "/everycontrol/";
	public static final String GET_WEB_JPG_URL = "http://oss.aliyuncs.com/everycontrol/picture/programpicture/";
	
	//节目单图片
	public static final String EPG_CHANNEL_PATH = "file:///android_asset/image/channel";
	public static final String EPG_PROGRAM_PATH = "file:///android_asset/image/program";
	
	
	/**
	 * Seven weekday labels, Monday first, so index 6 is Sunday.
	 */
	public static final String[] isDay = { "周一", "周二", "周三", "周四","周五", "周六", "周日" };
	
	public static final String HREMOTE_CUSTOMER_CODE = "ks";
	/**
	 * Default for Settings.versionname and for the "versionname" preference.
	 */
	public static final String HREMOTE_VESION_FLAG = "ks_V1.2.0:00";//最新的客户和版本
	public static String androidId = "";
	
	
	
	/**
	 * Each directory constant starts with "/" and is appended straight to FilePathHelper's root,
	 * so it supplies its own path separator.
	 */
	public static final String CONF_ROOT_DIR = "/com.rallevia.hremoteepg";
	
	public static final String CONF_CODE_ROOT_DIR = "/com.rallevia.hremoteepg/remote";
	
	public static final String CONF_UPDATE_ROOT_DIR = "/com.rallevia.hremoteepg/update";

	public static final String CONF_PROTOCOL_DIR = "/com.rallevia.hremoteepg/protocol";
	
	public static final String CONF_DEVICE_DIR = "/com.rallevia.hremoteepg/device";
	
	public static final String BUTTONS_ROOT_DIR = "/com.rallevia.hremoteepg/resource/buttons";
	
	public static final String DEVICE_ROOT_DIR = "/com.rallevia.hremoteepg/resource/device";
	
	public static final String DEVICE_ICON_DIR = "/com.rallevia.hremoteepg/resource/device/icon";
	
	public static final String FLUSH_DEFALUT_DIR = "/com.rallevia.hremoteepg/resource/flush/default";

	public static final String REMOTES_ROOT_DIR = "/com.rallevia.hremoteepg/resource/remotes";
	
	public static final String REMOTES_ICON_DIR = "/com.rallevia.hremoteepg/resource/remotes/icon";
	
	public static final String REMOTES_DATA_DIR = "/com.rallevia.hremoteepg/resource/remotes/data";
	
	public static final String FLUSH_DATA_DIR = "/com.rallevia.hremoteepg/resource/flush/data";
	
	public static final String RESOURCE_ROOT_DIR = "/com.rallevia.hremoteepg/resource";
	
	public static final String TEMP_FILE_DIR = "/com.rallevia.hremoteepg/tmp";
	
	public static final String FLUSH_ROOT_DIR = "/com.rallevia.hremoteepg/resource/flush";
	
	//服务器上文件更新时间
	public static final String FLUSH_LAST_MODIFY_TIME="flushLastModified";
	
	public static final String FILE_ROOT_DIR ="/com.rallevia.hremoteepg";
	
	public static final String PANNELS_ROOT_DIR ="/com.rallevia.hremoteepg/resource/pannels";
	
	// the name which you do not care;
	public static final String SHARE_NAME = "hremote";
	
	public static final String TABLE_PREF="tb_";
	
	public static final String FILE_AT_SD_BOOL = "fileAtSdCard";
	
	public static final String FIRST_INSTALL_FLAG="firstInstallFlag";
	
	public static final String DATABASE_NAME = "hremote.db";
	
	public static final String EPG_IMAGE_PATH="image";
	
	public static final String EPG_DB="epg.db";
	
	public static final String USER_DB="user.db";
	
	public static String EPG_DB_FILESIZE;
	
	/**
	 * Status codes stored in SystemMessage.status; "1", unread, is also that field's default.
	 */
	public static String NOT_READ = "1";
	
	public static String READED  = "0";
	
	public static String DELETED = "-1";
	
	public static String GET_MESSAGE="com.rallevia.action_get_message";

	public static boolean SEARCH_SWITCH = false;
	
	public static boolean LIB_IS_UPDATING = false;
	
	public static boolean HAVE_NEW_VERSION = false;
	
	/**
	 * Default set-top-box identifiers, code file name and protocol name. FilePathHelper turns the
	 * last two into XML paths.
	 */
	public static String STBID = "5";
	
	public static String U_STBID = "8000478";
	
	public static String STB_CODE_NAME = "remote_box_1006";
	
	public static String STB_PROTOCOL = "dvb_pan_7051";
	
	public static boolean STB_SENDKEYING= false;
	
	public static boolean EPG_IS_UPDATING = false;
	
	public static int EPG_PROGRESS = 0;
	
	public static String EPG_UPDATE_DATE = "20140318";
	
	public static boolean HAVE_NEW_EPG = false;
	
	public static boolean EPG_UPDATE_SWITCH=false;
	
	public static boolean EPG_UPDATE_IFNO_SWITCH = true;
	
	public static boolean CONNECT_WITH_WIFI = false;

	/**
	 * Time.month counts from 0, hence the +1. Hour and minute are padded to two digits, but month
	 * and day are not, so month 3, day 5 at 9:07 gives "<year>-3-5 09:07".
	 */
	public static String gettime() {
		String outstring = "";
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month + 1;
		int date = t.monthDay;
		String hour = String.valueOf(t.hour);
		String Min = String.valueOf(t.minute);
		if (t.hour < 10) {
			hour = "0" + t.hour;
		}
		if (t.minute < 10) {
			Min = "0" + t.minute;
		}
		outstring = year + "-" + month + "-" + date + " " + hour + ":" + Min;
		return outstring;
	}
	
	/**
	 * Date.getYear counts from 1900 and getMonth from 0. Month and day are padded to two digits,
	 * giving the eight-digit yyyyMMdd shape also used by EPG_UPDATE_DATE.
	 */
	public static String getData(){
		String outstring="";
		
		Date t = new Date(); // 取得系统时间。
		int year = t.getYear() + 1900;
		String month;
		String date;
		
		if(t.getMonth() + 1 < 10){
		   	month = "0" + (t.getMonth() + 1);
		}else{
			month = "" + (t.getMonth() + 1);
		}
		if(t.getDate() < 10){
			date = "0" + t.getDate();
		}else{
			date = "" + t.getDate();
		}
		
		outstring = year + "" + month + "" + date + "";
		
		return outstring;
	}
	
	public static boolean screen_portrait_flag=false;
	public static int screen_width=0;
}
