/*
 * Background service that, once started, registers a call-state listener and checks every five
 * seconds whether this app's process is in the foreground, publishing the answer in
 * GlobalVar.isAppOnForeground. onStartCommand sets up the ActivityManager and package name that
 * isAppOnForeground relies on, so it must run before any check. onDestroy ends the polling loop
 * through GlobalVar.isStopCheckApp and unregisters the listener.
 */
package com.rallevia.hremoteepg.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.util.TelListener;

import java.util.List;

public class AppStatusService extends Service {

	private ActivityManager activityManager;
	private String packageName;
	private TelephonyManager telM;
	private TelListener telListener;
	private static final String TAG = "AppStatusService";

	private IBinder binder = new LocalBinder();

	/**
	 * Lets a client bound in the same process reach the service object directly.
	 */
	public class LocalBinder extends Binder {
		AppStatusService getService() {
			return AppStatusService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		System.out.println("启动服务");

		telM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// One call-state listener, registered at the first start and removed in onDestroy.
		if (telListener == null) {
			telListener = new TelListener(this);
			telM.listen(telListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// detect app status
		new Thread() {
			public void run() {
				try {
					while (!GlobalVar.isStopCheckApp) {
						sleep(5000);
						if (isAppOnForeground()) {
							Log.v(TAG, "前台运行");
							GlobalVar.isAppOnForeground = true;
						} else {
							Log.v(TAG, "后台运行");
							GlobalVar.isAppOnForeground = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Foreground means a running process whose name equals this package and whose importance is
	 * IMPORTANCE_FOREGROUND; a null process list counts as background.
	 */
	public boolean isAppOnForeground() { // Returns a list of application
											// processes that are running on the
											// device
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("终止服务", "终止服务");
		GlobalVar.isStopCheckApp = true;
		if (telListener != null)
			telM.listen(telListener, PhoneStateListener.LISTEN_NONE);
	}
}
