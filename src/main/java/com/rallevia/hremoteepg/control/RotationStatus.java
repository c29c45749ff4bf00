/*
 * Reads and writes the system auto-rotate flag through the content resolver. A missing setting
 * reads as 0, and writing needs the app to be allowed to change system settings.
 */
package com.rallevia.hremoteepg.control;

import android.content.Context;
import android.provider.Settings;

/**
 * The system's auto-rotate setting: 1 on, 0 off.
 */
public class RotationStatus {
	public static int getRotationStatus(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	public static void setRotationStatus(Context context, int status) {
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, status);
	}
}
