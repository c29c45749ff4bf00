/*
 * Static helpers for short vibration feedback, gated by a user setting, and for detecting a Dolby
 * audio effect on the device.
 */
package com.rallevia.hremoteepg.util;

import android.app.Service;
import android.media.audiofx.AudioEffect;
import android.os.Vibrator;

import com.rallevia.hremoteepg.data.ContextWrap;

public class Utils {
	/**
	 * Does nothing when the vibrator_on setting is off; mill is the duration in milliseconds.
	 */
	public static void vibrator(long mill) {
		if (ContextWrap.getSettings().vibrator_on) {
			Vibrator vibrator = (Vibrator) ContextWrap.getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(mill);
		}
	}
	
	public static void vibrator() {
		vibrator(100);
	}
	
	//check the phone support DOLBY or not
	public static boolean isSupportDOLBY() {
		boolean result = false;
		// Matches any installed effect whose implementor name contains "dolby" in any letter case,
		// and stops at the first match.
		AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
		for(AudioEffect.Descriptor descriptor : descriptors) {
			String name = descriptor.implementor;
			if(name.toLowerCase().contains("dolby")) {
				result = true;
				break;
			}
		}
		return result;
	}
}
