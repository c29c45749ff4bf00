/*
 * Broadcast receiver that, on each intent, asks the AudioManager whether a wired headset is on,
 * and if so reads into a local the foreground flag that AppStatusService publishes.
 */
package com.rallevia.hremoteepg.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.rallevia.hremoteepg.data.GlobalVar;

public class PhoneStatReceiver extends BroadcastReceiver {

	private ActivityManager activityManager;

	public void onReceive(Context context, Intent intent) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isWiredHeadsetOn()) 
		{   
			boolean isAppOnForground = GlobalVar.isAppOnForeground;
		}
	}

}
