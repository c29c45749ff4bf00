/*
 * Reacts to phone call states to manage the app during a call made with a wired headset plugged
 * in. On ringing it shows a notice and, if a headset is in and the app is in front, sets shared
 * GlobalVar flags that pause app checking. On answering it turns the speakerphone on when those
 * flags say so. On hang-up it clears them and starts AppStatusService again.
 */
package com.rallevia.hremoteepg.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.services.AppStatusService;

public class TelListener extends PhoneStateListener {
	
	private Context context;
	
	public TelListener(Context c) {
		context = c;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		super.onCallStateChanged(state, incomingNumber);
		
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			// Shown on every ringing call, whether or not a headset is plugged in.
			Toast.makeText(context, "检测到你可能插着开心果遥控器，请拔\t掉后再进行通话", Toast.LENGTH_LONG).show();
			
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    		// Both conditions must hold; otherwise the flag is cleared so the off-hook step leaves
    		// the speaker alone.
    		if (audioManager.isWiredHeadsetOn() && GlobalVar.isAppOnForeground) {
    			GlobalVar.isStopCheckApp = true;
				GlobalVar.isAppOnForegroundWhenCall = true;
    		}
    		else {
    			GlobalVar.isAppOnForegroundWhenCall = false;
    		}
		}
		
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			// Only a call that set isStopCheckApp while ringing restarts the service. Outgoing
			// calls do not pass through the ringing state, so they never set it.
			if (GlobalVar.isStopCheckApp) {
				GlobalVar.isStopCheckApp = false;
				GlobalVar.isAppOnForegroundWhenCall = false;
				Intent appService = new Intent(context, AppStatusService.class);
	    		context.startService(appService);
			}
		}
		
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    		if (audioManager.isWiredHeadsetOn()) {
    			// Uses the state captured at ringing time rather than the current foreground
    			// state.
    			if (GlobalVar.isAppOnForegroundWhenCall) {
    				Log.e("set","set speakerphone on");
    				audioManager.setSpeakerphoneOn(true);
    			}
    		}
		}
	}
}
