/*
 * Runs the start screen: it applies stored settings, starts two background services and records
 * per-model display settings, then hands off to the next screen. The first-start state is kept in
 * the "isFirstStart" preferences as a launch count and the last version name. isFirstStart reads
 * it and setUsed writes it. On a first start or version change, a worker thread rebuilds the app
 * database while preserving user data. After about two seconds it opens the welcome screen, or
 * otherwise the main guide with an update check. Settings pass through ContextWrap, and its update
 * failures are only logged.
 */
package com.rallevia.hremoteepg.epg;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.control.InitSystem;
import com.rallevia.hremoteepg.control.RotationStatus;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.epg.base.SuperActivity;
import com.rallevia.hremoteepg.services.AppStatusService;
import com.rallevia.hremoteepg.services.UpdateManagerService;
import com.rallevia.hremoteepg.util.MaintainDB;
import com.rallevia.hremoteepg.util.ShortcutUtil;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class RemoteStartActivity extends SuperActivity {
	private final static float TARGET_HEAP_UTILIZATION = 0.75f; 
	private final static int CWJ_HEAP_SIZE = 256 << 20;
	private UpdateManagerService uService;
	SharedPreferences preferences = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_start);
		// This reads the value stored by the previous run, because the current model's
		// screenPORTRAIT is written only further down.
		if(ContextWrap.getSettings().screenPORTRAIT==0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		startCustomService();
		setXiaomiDolby(false);
		// Stores the device's ANDROID_ID globally for other code to read.
		GlobalVar.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if(GlobalVar.useUmeng){
			MobclickAgent.setDebugMode(true);		
		}
		// The MultiRemote instance exists only to apply the stored single-type setting and is
		// released straight away.
		MultiRemote mRemote = new MultiRemote();
		int remoteSingleType = ContextWrap.getSettings().remoteSingleType;
		Log.i("remoteSingleType",String.valueOf(remoteSingleType));
		mRemote.SetRemoteSingleType(remoteSingleType);
		mRemote.release();
		ActivityManager localactivitymanager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		Log.v("Memory!!!!!!!!", String.valueOf(localactivitymanager.getMemoryClass()));
		// The shortcut is created on a first start or after a version change, and only if one is
		// not already present.
		if (isFirstStart() > 0) {
			if(!ShortcutUtil.hasShortcut(this)){
				ShortcutUtil.createShortCut(RemoteStartActivity.this, R.drawable.icon,
						R.string.app_name);
			}
		}
		String mobile_type = Build.MODEL;
		try {
			ContextWrap.updateSetting("screenPORTRAIT", getType(mobile_type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only when system rotation reads 0 and the model is one of getType's listed ones:
		// rotation is set to 1 and the previous value 0 is saved under "rotationstatus".
		if(RotationStatus.getRotationStatus(this) == 0
				&& getType(mobile_type) == 0){
			RotationStatus.setRotationStatus(this, 1);
			try {
				ContextWrap.updateSetting("rotationstatus", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long flushlastmoled = ContextWrap.getSettings().flushLastModified;
		// Seeds flushLastModified with the current time only while it is still unset (0), so an
		// existing value is kept.
		if(flushlastmoled == 0){
			Long currentTime = System.currentTimeMillis(); 
			try {
				ContextWrap.updateSetting("flushLastModified", currentTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The database set-up, the delay and the hand-off run off the UI thread so the start
		// layout stays visible meanwhile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// isFirstStart stays non-zero until setUsed commits, so the checks here and below
				// agree within one run. A failed database set-up leaves it unset, so the next start
				// runs it again.
				boolean initDone = true;
				if (isFirstStart() > 0) {
					try {
						ContextWrap.updateSetting("copylib_finish", false);
						File dbfile = getDatabasePath("hremote.db");
						boolean have_db = false;
						MaintainDB mMaintainDB = new MaintainDB(RemoteStartActivity.this);
						// keep the user's data across the database re-initialisation
						if(dbfile.exists()){
							mMaintainDB.backupUserData();
							have_db = true;
						}
						InitSystem initsystem = new InitSystem(getApplicationContext());
						// Backup happens before init and restore after it, so restore runs only
						// when a database file existed beforehand.
						initsystem.init();
						if(have_db){
							mMaintainDB.restoreUserData();
						}
						ContextWrap.updateSetting("versionlib", GlobalVar.HREMOTE_LIB_VESION);
						ContextWrap.updateSetting("versionname", GlobalVar.HREMOTE_VESION_FLAG);
					} catch (Exception e) {
						e.printStackTrace();
						initDone = false;
					}
				}
				try {
					// The fixed 2000 ms pause is added after any set-up, so the start screen shows
					// for at least two seconds.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent i = null;
				// Re-reading the flag chooses the extra: a true first start (1) sends location 1,
				// and a version change (2) sends location 0.
				if (isFirstStart() > 0) {
					i = new Intent(RemoteStartActivity.this, RemoteStartWelcome.class);
					if(isFirstStart() == 1){
						i.putExtra("location", 1);
					}
					else{
						i.putExtra("location", 0);
					}
					if (initDone) {
						setUsed();
					}
				} else {
					i = new Intent(RemoteStartActivity.this, ActivityEpgMain.class);
					// Returning users go straight to the main guide with updatecheck set to 1.
					i.putExtra("updatecheck", 1);
				}
				startActivity(i);
				RemoteStartActivity.this.finish();
				overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
			}
		}).start();		
	}
	// 0 for the listed models, 1 for all others
	private int getType(String name){
		String [] alltype = {"HUAWEI HN3-U01","N1T"};
		int type = 0;
		int i =0;
		while( i <alltype.length){
			// Matching is by substring of the trimmed model name, and the first entry found
			// returns 0; a name matching no entry sets 1 on each pass and returns 1.
			if(name.trim().contains(alltype[i])){
				type =0;
				break;
			}
			else{
				type=1;
			}
			i++;
		}
		return type;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.remote_start, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Consuming every key, back included, keeps the start screen from being dismissed before
		// the worker thread moves on.
		return true;
	}
	
	
	// 0: already used, 1: first start, 2: first start after a version change
	private int isFirstStart() {
		int is_first_flag = 0;
		SharedPreferences sp = getSharedPreferences("isFirstStart",
				MODE_PRIVATE);
		// Example: count 3, stored version "1.2" and installed version "1.3" gives 2; count 0
		// gives 1 whatever the stored version is.
		int count = sp.getInt("count", 0);
		String old_version = sp.getString("version", "");
		String new_version = getVersion();
		if (count == 0) {
			is_first_flag = 1;
		} else if (!old_version.equals(new_version)) {
			is_first_flag = 2;
		}
		return is_first_flag;
	}
	/**
	 * Increments the count and stores the current version, so isFirstStart returns 0 afterwards;
	 * commit writes synchronously before the worker thread continues.
	 */
	private void setUsed() {
		SharedPreferences sp = getSharedPreferences("isFirstStart",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int count = sp.getInt("count", 0);
		String new_version = getVersion();
		count++;
		editor.putInt("count", count);
		editor.putString("version", new_version);
		editor.commit();
	}
	/**
	 * Returns "" when package info can't be read, and isFirstStart then compares the stored
	 * version against "".
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	private void startCustomService(){
		Intent mCustomService = new Intent(this,UpdateManagerService.class);
		startService(mCustomService);
		
		Intent appCustomService = new Intent(this,AppStatusService.class);
		startService(appCustomService);
	}
	private static final String ACTION_DOLBY_UPDATE = "com.xiaomi.action_dolby_update"; 
	private void setXiaomiDolby(boolean bon){
		Intent intent = new Intent();
		intent.setAction(ACTION_DOLBY_UPDATE);
		// true sends enable 1 and false sends enable 0; onCreate always passes false.
		if(bon){
			intent.putExtra("enable", 1);
		}
		else{
			intent.putExtra("enable", 0);
		}
		this.sendBroadcast(intent);
	}
	
	@Override
    protected void onPause() {
      super.onPause();
      // Analytics tracking uses the same page name in both callbacks and runs only when
      // GlobalVar.useUmeng is set.
      if(GlobalVar.useUmeng) {
	      MobclickAgent.onPageEnd("RemoteStartActivity");
	      MobclickAgent.onPause(this);
      }
    }

    @Override
    protected void onResume() {
      super.onResume();
      if(GlobalVar.useUmeng) {
    	  MobclickAgent.onPageStart("RemoteStartActivity");
		  MobclickAgent.onResume(this);
      }
    }

}
