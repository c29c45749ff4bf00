/*
 * Broadcast receiver for connectivity changes and wired headset plug events. Connectivity changes
 * update the connection state in SystemStates and GlobalVar.CONNECT_WITH_WIFI. Headset events turn
 * the speakerphone off or raise the music volume, then store the headset state under the
 * "audioswitch" setting through ContextWrap. Both action checks run for every intent.
 */
package com.rallevia.hremoteepg.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.SystemStates;

public class NetChangeRroadCastReceiver extends BroadcastReceiver {
	public static final String NET_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String AUDIO_ACTION = "android.intent.action.HEADSET_PLUG";
	private AudioManager audioManager = null;

	private static final String TAG = "NetworkReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The field is set first because the background thread in adjustVolumne reads it, not a
		// local.
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
		if (intent.getAction().equals(NET_ACTION)) {
			ConnectivityManager conn_manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn_manager == null)
				return;
			NetworkInfo net_info = conn_manager.getActiveNetworkInfo();// 判断网络是否连接
			// No active network and an active but unconnected one are handled alike, as not
			// connected and not on Wi-Fi; only a connected TYPE_WIFI network sets the Wi-Fi flag.
			if (net_info == null) {
				SystemStates.getInstance().setNet_connect_state(false);
				GlobalVar.CONNECT_WITH_WIFI = false;
				Log.v(TAG, "no connect");
			} else {
				if (net_info.isConnected()) {
					SystemStates.getInstance().setNet_connect_state(true);
					if (net_info.getType() == ConnectivityManager.TYPE_WIFI) {
						GlobalVar.CONNECT_WITH_WIFI = true;
						Log.v(TAG, "connect with WIFI");
					} else {
						GlobalVar.CONNECT_WITH_WIFI = false;
						Log.v(TAG, "connect not with WIFI");
					}
				} else {
					SystemStates.getInstance().setNet_connect_state(false);
					GlobalVar.CONNECT_WITH_WIFI = false;
					Log.v(TAG, "no connect");
				}
			}
		}
		
		if(intent.getAction().equals(AUDIO_ACTION))
		{
			boolean audioswitch = false;
			// The state extra is 0 for unplugged and 1 for plugged. Any other value leaves
			// audioswitch false, and that false is still saved.
			if(intent.hasExtra("state"))
			{
				if(intent.getIntExtra("state", 0) == 0)
				{
					audioswitch = false ;
					AudioManager audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setSpeakerphoneOn(false);
					Log.e(TAG, "Audio close!!!!!");   
				} 
				else if(intent.getIntExtra("state", 0) == 1)
				{
					audioswitch = true ;
					adjustVolumne();
					Log.e(TAG, "Audio open!!!!!");
				}
				
				try {
					ContextWrap.updateSetting("audioswitch", Boolean.valueOf(audioswitch));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Waits one second on a new thread, then sets the music stream to its maximum; a stream whose
	 * maximum is 15 goes to 15.
	 */
	private void adjustVolumne() {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);

					int maxVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					audioManager
							.setStreamVolume(
									AudioManager.STREAM_MUSIC,
									maxVolume,
									AudioManager.FLAG_VIBRATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		th.start();
	}
}
