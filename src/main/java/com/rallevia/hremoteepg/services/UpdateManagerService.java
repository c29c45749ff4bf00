/*
 * A started and bound service that, when created, registers two broadcast receivers and launches
 * one background thread for a one-time startup sequence. On first run it copies bundled asset
 * files into app storage, notes whether Wi-Fi is the active network, and triggers library,
 * channel-key and EPG updates. It then asks the server for system messages and a newer app
 * version. Both server replies go through one shared listener, which stores results in static
 * fields that the thread polls and bound clients read through getters. It also classifies reminder
 * times and posts or cancels reminder notifications.
 */
package com.rallevia.hremoteepg.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.ConnectToService;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.Settings;
import com.rallevia.hremoteepg.data.SystemMessage;
import com.rallevia.hremoteepg.data.SystemStates;
import com.rallevia.hremoteepg.data.UpdateData;
import com.rallevia.hremoteepg.data.sql.model.Version;
import com.rallevia.hremoteepg.epg.ActivityEpgMain;
import com.rallevia.hremoteepg.epg.control.MyTVControl;
import com.rallevia.hremoteepg.util.net.Http;
import com.rallevia.hremoteepg.util.net.HttpParameter;
import com.rallevia.hremotelib.Remote;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UpdateManagerService extends Service {
 
	/**
	 * Created in onCreate before startRun is called; gettimeflag depends on it.
	 */
	private MyTVControl mytv;
	private Thread mainthread;
	/**
	 * Static, so it is shared by every instance; onStart sets it and onDestroy passes it to
	 * stopService.
	 */
	private static Intent intent;

	/**
	 * Request codes placed in HttpParameter.what so the shared listener can tell which request a
	 * reply answers.
	 */
	private final static int GET_APK_VERSION = 1;
	/** 系统消息 */
	private final static int SYSTEM_MESSAGE = 100;
	
	/**
	 * Handed out by onBind so callers can reach this instance through getService and read the
	 * update state.
	 */
	private final IBinder mBinder = new LocalBinder();
	private NotificationManager notifier;    
    private PhoneStatReceiver phoneStatReceiver; 
    private NetChangeRroadCastReceiver headreceiver;
	private Settings settings ; 
    
    private static final String TAG = "UpdateManagerService";

	/**
	 * Seconds the version-check loop has waited for the current reply; reset before each wait and
	 * exposed through getTemp.
	 */
	private static int temp = 0;
	/**
	 * Cleared by UpdateCheck before a request and set again by every listener callback; the
	 * startup thread polls it. It starts true, so no wait happens unless a version request was
	 * actually sent.
	 */
	private static boolean checkfinish = true;
	/**
	 * updateflag and updateversion are written only by the listener and read by the startup thread
	 * and the getters.
	 */
	private static boolean updateflag = false;
	private static Version updateversion = null;

	public UpdateManagerService() {
	}

	/**
	 * getService returns the service object itself, so this binder only works for callers in the
	 * same process.
	 */
	public class LocalBinder extends Binder {
		public UpdateManagerService getService() {
			return UpdateManagerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		// Returning false means onRebind is not called on later binds.
		return false;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate ");   
		// The receivers are registered before the thread starts, and onDestroy unregisters them.
		registerPhoneStatReceiver();
		registerHeadReceiver();
		
		notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mytv = new MyTVControl(getApplicationContext());
		// Returns at once; all network and file work runs on the new thread.
		startRun();
		super.onCreate();
	}

				final private int noflag = 1;
				final private int showflag = 2;
				final private int delflag = 3;
	private int infonum = 0; 
	/** 
	 * 升级,系统消息请求回调
	 */
	private final Http.NetActionListener listener = new Http.NetActionListener() {
		@Override
		public void onNetError(String s, HttpParameter p) {
			// On error only checkfinish is reset, so the poll loop stops waiting; updateflag keeps
			// whatever value it had.
			checkfinish = true;
			Log.e("update version:", s);
		}

		@Override
		public void onNetFinished(String s, HttpParameter p) {
			switch(p.what){
			case GET_APK_VERSION: // 版本升级
				Version version = Version.jsonToObject(s);
				// A reply that fails to parse, or a version whose flag is 0, clears all three
				// update fields.
				if(version != null && version.flag != 0){
					// 版本有更新
					GlobalVar.HAVE_NEW_VERSION = true;
					updateflag = true;
					updateversion = version;
				}else{
					GlobalVar.HAVE_NEW_VERSION = false;
					updateflag = false;
					updateversion = null;
				}
				break;
			case SYSTEM_MESSAGE: // 系统消息
				try{
					// If the count is above zero: store it, set hasNews, parse and insert each
					// message, then broadcast the unread count under msgCount. Any exception is
					// logged, and checkfinish is still set after the switch.
					int newCount = SystemMessage.getNewSystemMessageCount(s);
					if(newCount > 0){
						// 且有新消息要通知用户
						ContextWrap.updateSetting("newsCount", newCount);
						ContextWrap.updateSetting("hasNews", true);
						
						// 解析json 数据 插入数据库
						List<SystemMessage> ls = SystemMessage.jsonToObject(s);
						for (SystemMessage systemMessage : ls) {
							SystemMessage.insertMessage(systemMessage);
						}
						
						// 发送系统消息提示
						sendMyBroadcast(GlobalVar.GET_MESSAGE, SystemMessage.getNotReadMessage());
					}else{
						// 没有系统消息
						ContextWrap.updateSetting("hasNews", false);
					}
				}catch(Exception e){
					Log.e("SystemMessageError", e.toString());
				}
				break;
			default:
				// A reply with an unknown request code clears the stored update result.
				updateflag = false;
				updateversion = null;
				break;
			}
			// Runs for every reply type, so a system-message reply also sets checkfinish.
			checkfinish = true;
		}

		@Override
		public void onNetProgressChanged(float progress, HttpParameter p) {
		}
	};
	
	private void UpdateCheck() {
		// When offline nothing is sent and checkfinish stays true, so the caller's wait loop ends
		// at once.
		if(SystemStates.getInstance().getNet_connect_state()) {
			// Must be cleared before the request goes out so the poll loop sees a pending request.
			checkfinish = false;
			HttpParameter p1 = new HttpParameter();
			p1.what = GET_APK_VERSION;
			p1.url = GlobalVar.SERVER + "/everycontrol/getNewVersion/";
			p1.param2 = new HashMap<String, String>();
			p1.param2.put("version", ContextWrap.getVersion());
			p1.param2.put("os", "android");
			p1.param2.put("uid", "ks");
			p1.listener = listener;
			new Http(p1).get();
		}
	}

	/** 
	 * 系统消息检查
	 */
	private void systemMessageCheck(){
		// Unlike UpdateCheck, this does not touch checkfinish, so the thread does not wait for
		// this reply.
		if(SystemStates.getInstance().getNet_connect_state()) {
			HttpParameter p1 = new HttpParameter();
			p1.what = SYSTEM_MESSAGE;
			p1.url = GlobalVar.SERVER + "/everycontrol/getPublicMessage/";
			p1.param2 = new HashMap<String, String>();
			// Sends the highest stored message id from SystemMessage.getMaxSmId.
			p1.param2.put("id", String.valueOf(SystemMessage.getMaxSmId()));
			p1.param2.put("os", "android");
			p1.param2.put("clientId", "00");
			p1.listener = listener;
			new Http(p1).get();
		}
	}
	
	private void startRun() {
		// The steps run in a fixed order, mostly with 500 ms pauses between them: asset copy,
		// Wi-Fi check, library update, channel keys, EPG update, message check, then version
		// check.
		mainthread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				
				// Settings are read once here and used for the copy and library-update decisions.
				UpdateManagerService.this.settings = ContextWrap.getSettings();
				//将资源文件拷贝到手机内存中
				if(!settings.copylib_finish)
				{	Log.v(TAG,"copy lib!");
					// fileAtSdCard picks the external files directory instead of internal storage
					// as the copy root.
					boolean hasSD=settings.fileAtSdCard;
					// The XML folders are copied only after the package tree succeeds, because
					// copyXMLtoSystem writes into <root>/<package>/, which that copy creates.
					// copylib_finish is set only when all three copies succeed, so a failure is
					// retried the next time the service is created.
					if(copyFilesToSystem(getPackageName(),hasSD))
					{
						boolean protocol_finish=copyXMLtoSystem("protocol",hasSD);
						boolean remote_finish=copyXMLtoSystem("remote",hasSD);
						if(protocol_finish&& remote_finish)
						{
							try {
								ContextWrap.updateSetting("copylib_finish",true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}	
				}
				
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);    
		        if (connectivityManager != null) {    
		            NetworkInfo net_info = connectivityManager.getActiveNetworkInfo();    
		            if (net_info != null && net_info.isConnected()) { 
		            	if (net_info.getType() == ConnectivityManager.TYPE_WIFI){
		            		// This is the only place CONNECT_WITH_WIFI is written here, and only
		            		// to true.
		            		GlobalVar.CONNECT_WITH_WIFI = true;
		            	}
		            }
		        }
				
				// Skipped when automatic library update is off or a library update is already
				// running.
				if(settings.auto_updateLib && !GlobalVar.LIB_IS_UPDATING){
					Log.v(TAG,"update lib!");
					UpdateData newdata = new UpdateData(getApplicationContext());   
					newdata.setshowinfo(false);
					newdata.sendCodeVersion();   //更新本地库
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try{
					ConnectToService channelkeyupdate = new ConnectToService(getApplicationContext());
					channelkeyupdate.get_new_epg_channelKey();
					Thread.sleep(500);
				}
				catch (Exception e) {
					e.printStackTrace();
				}	
				
				// During first install the inner loop re-reads settings every 500 ms and resends
				// the EPG version whenever no update is running, until firstInstallFlag is
				// cleared. It blocks the thread, so the message and version checks wait for it.
				if(!GlobalVar.EPG_IS_UPDATING){
					Log.v(TAG,"update epg!");                      
					UpdateData newdata = new UpdateData(getApplicationContext());  
					newdata.setshowinfo(false);
					newdata.sendEPGVersion();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//当首次安装时，要不间断的进行EPG提交
					while(ContextWrap.getSettings().firstInstallFlag){
						if(!GlobalVar.EPG_IS_UPDATING)
							newdata.sendEPGVersion();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
					
				//加入系统消息检查服务
				Log.v(TAG,"systemMessageCheck");
				systemMessageCheck();
				
				Log.v(TAG,"UpdateCheck");
				// Up to three version requests are made. After each one the loop polls checkfinish
				// once a second and stops after 1001 s (temp > 1000). It exits early if an update
				// was found, otherwise it sleeps 5 s. If no update is found, that is three
				// requests separated by two pauses.
				for (int i = 0; i < 3; i++) {
					UpdateCheck();
					try {
						temp = 0;
						while(checkfinish == false){
							Thread.sleep(1000);
							temp++;
							if(temp>1000){
								break;
							}
						}
						if(updateflag == true){
							break;
						}
						Thread.sleep(5000);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		});
		mainthread.start();
	}

	/**
	 * 首次拷贝资源文件到手机内存中，进行初始化
	 */
	private boolean copyFilesToSystem(String path,boolean hasSD){
    	// Recursive copy where path is relative to both the assets root and the output root. A
    	// non-empty listing is treated as a directory: it is created, then each child is copied.
    	// An empty listing is treated as a file and streamed. Example: for "pkg/a/b.xml" it makes
    	// root/pkg, then root/pkg/a, then writes root/pkg/a/b.xml.
    	boolean temp=false;
    	try {
    		String rootDirString;
    		if(hasSD){
    			rootDirString= this.getExternalFilesDir("").getAbsolutePath()+"/";
    		}
    		else{
    			rootDirString=  this.getFilesDir().getAbsolutePath()+"/";
    		}
	        String[] fileList = this.getAssets().list(path);//获取assets目录下的所有文件及目录名
	        if (fileList.length > 0) {//如果是目录//将assets文件夹中的文件复制到files文件夹中
	            File mWorkingPath = new File(rootDirString + path);
	            if (!mWorkingPath.exists()) {
	                // mkdir creates one level only; each parent already exists because the
	                // recursion creates it before its children.
	                mWorkingPath.mkdir();//如果文件路径不存在
	            }
	            for (String fileName : fileList) {
	                // path is extended for each child and trimmed back to the parent afterwards,
	                // so the next child starts from the same base.
	                path = path + "/" + fileName;
	                // Any failure in a child throws, and the catch below turns the whole call into
	                // false.
	                if (!copyFilesToSystem(path, hasSD)) throw new IOException("copy fail: " + path);
	                path = path.substring(0, path.lastIndexOf('/'));
	            }
	        } else {//如果是文件
	            InputStream inputStream = this.getAssets().open(path);
	            // FileOutputStream overwrites any existing file with the same name.
	            OutputStream outFile = new FileOutputStream(new File(rootDirString + path));
	            byte[] buf = new byte[4096];
	            int len;
	            while ((len = inputStream.read(buf)) != -1) {
	                outFile.write(buf, 0, len);
	            }
	            inputStream.close();
	            outFile.close();
	        }
	        temp=true;
	        
		} catch (IOException e) {
			e.printStackTrace();
			temp=false;
		}
    	return temp;
    }
    /**
     * Copies only the entries directly under basepath, each opened as a file, into
     * <root>/<package>/<basepath>. An empty listing returns true without creating anything.
     */
    private boolean copyXMLtoSystem(String basepath,boolean hasSD){
    	try {
    		String rootDirString;
    		if(hasSD){
    			rootDirString= new StringBuilder().append(this.getExternalFilesDir("").getAbsolutePath()).append("/").append(getPackageName()).append("/").toString();
    		}
    		else{
    			rootDirString=new StringBuilder().append(this.getFilesDir().getAbsolutePath()).append("/").append(getPackageName()).append("/").toString();
    		}
	    	String path = basepath;//assets的相对路径
	    	File mWorkingPath = new File(rootDirString + path);
	    	String[] fileList = this.getAssets().list(path);//获取assets目录下的所有文件及目录名
    		if(fileList.length > 0){//如果是目录//将assets文件夹中的文件复制到files文件夹中
    				if (!mWorkingPath.exists()) {
    					mWorkingPath.mkdir();//如果文件路径不存在
    				}
    				for(int i=0;i<fileList.length;i++){
    					String npath=path+"/"+fileList[i];
    					File newmm=new File(rootDirString+npath);
    					InputStream files= this.getAssets().open(npath);
    					OutputStream outFile = new FileOutputStream(newmm);
    					byte[] buf = new byte[4096];
    					int len;
    					while ((len = files.read(buf)) != -1) {
    					outFile.write(buf, 0, len);
    					}
    					files.close();
    					outFile.close();
    					Log.i("copymxl", fileList[i]);
    				}
    			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
    
    }

	/**
	 * 获取定时提醒标志
	 * @param startTime
	 * @param weekDay
	 * @param sche_id
	 * @return
	 */
	public int gettimeflag(String startTime, String weekDay, String sche_id)
	{// 1表示未开始，2表示开始不超过10分钟，3为已过去时间
		// Returns 1 if the reminder has not started, 2 if it started no more than ten minutes ago,
		// and 3 if it is past; every 3 also deletes the reservation. Same day, start 20:00: at
		// 20:05 played is 300000 ms, not above 600000, so 2; at 20:15 played is 900000 ms, so 3.
		int temp;
		Date selectDate = mytv.getSelectDate(weekDay);
		Date today = new Date();
		Date now = new Date();
		// Only the day of the month is compared when deciding whether the selected date is today.
		if (selectDate.getDate() == today.getDate()) {
			// On the current day, the start time is combined with today's date.
			Date date = mytv.getDateTime(today, startTime);
			long played = now.getTime() - date.getTime();
			long tenMin = 60 * 10 * 1000;
			if (date.after(now)) {
				temp = 1;
			}
			// 已开始超过10分钟
			else if (date.before(now) && played > tenMin) {
				// 当前开始时间为过去时间，从预约表中移除并且在界面移除listview
				mytv.deleteOrderProgram(sche_id);
				temp = 3;
			} else {
				temp = 2;
			}
		} else {
			// On another day, an earlier date counts as past and a later one as not started.
			if (selectDate.before(today)) {
				// 当前开始时间为过去时间，从预约表中移除并且在界面移除listview
				mytv.deleteOrderProgram(sche_id);
				temp = 3;
			} else {
				temp = 1;
			}
		}
		return temp;
	}

	/**
	 * 初始定时提醒消息初始化通知下拉
	 */
	private void init_notification(String filmName,String sche_id) 
	{
		// sche_id becomes the notification id, so del_notify with the same id cancels it; a
		// non-numeric id throws NumberFormatException.
		int notifyid = Integer.valueOf(sche_id.trim());
		int icon = R.drawable.icon;
		CharSequence tickerText = getString(R.string.notify_head) +  filmName + " " + getString(R.string.mytvplaying);
		long when = System.currentTimeMillis();
		// 状态通知
		Notification notification = new Notification(icon, tickerText, when);
		// 选择通知栏点击事件跳转的activity
		Intent notificationIntent = new Intent(this, ActivityEpgMain.class);
		// Tapping the notification opens ActivityEpgMain with the extra Notify=1.
		notificationIntent.putExtra("Notify",1);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0 ,
	            notificationIntent, 0);
		notification.setLatestEventInfo(this, getString(R.string.info), tickerText, contentIntent);
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 送出通知
		notifier.notify(notifyid, notification);
	}

	// 消除状态栏的通知
	private void del_notify(String id) {
		int notifyid = Integer.valueOf(id.trim());
		notifier.cancel(notifyid);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "onStart ");
		// Saves the start intent in the static field that onDestroy uses.
		UpdateManagerService.intent = intent;
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand ");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		unregisterPhoneStatReceiver();
		unregisterHeadReceiver();
		// Uses the intent stored by the last onStart.
		stopService(intent);
		super.onDestroy();
	}

	/**
	 * These getters return static state that the listener writes from reply callbacks.
	 */
	public int getTemp() {
		return temp;
	}

	public boolean getupdateflag() {
		return updateflag;
	}

	public Version getupdateversion() {
		return updateversion;
	}

	/**
	 * The count is put under the key msgCount in an intent with the given action.
	 */
	public void sendMyBroadcast(String ACTION, int count) {
        Intent intent = new Intent(ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt("msgCount", count);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

	/** 
	 * 监听电话呼叫广播接收器
	 */
    private void registerPhoneStatReceiver() { 
    	phoneStatReceiver = new PhoneStatReceiver(); 
        IntentFilter intentFilter = new IntentFilter(); 
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // Registered on Remote.getContext() rather than on this service, so unregistering must use
        // that same context, as the method below does.
        Remote.getContext().registerReceiver(phoneStatReceiver, intentFilter); 
    }
    
    private void unregisterPhoneStatReceiver() { 
    	if (null != phoneStatReceiver) { 
    		Remote.getContext().unregisterReceiver(phoneStatReceiver); 
    	} 
    }
   
    /** 
     * 监听耳机插拔广播接收器
     */
    private void registerHeadReceiver() { 
    	headreceiver = new NetChangeRroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(); 
        // Listens for NetChangeRroadCastReceiver.AUDIO_ACTION and is registered on this service's
        // own context.
        intentFilter.addAction(NetChangeRroadCastReceiver.AUDIO_ACTION);
        
        this.registerReceiver(headreceiver, intentFilter);
    }
    
    private void unregisterHeadReceiver() { 
    	if (null != headreceiver) { 
    		this.unregisterReceiver(headreceiver);
    	} 
    }
}
