package com.rallevia.hremotelib;

import android.util.Log;

/**
 * Stand-in for the headset-jack IR remote (a device, not rebuilt here). The remote registered with
 * addRemote is global; processKey logs each key it would send with that remote's code and
 * protocol.
 */
public class MultiRemote {
	private static final String TAG = "MultiRemote";
	public static int multiCode = 0;
	private static String codeName;
	private static String protocol;

	public void SetRemoteSingleType(int type) {
		Log.i(TAG, "single type " + type);
	}

	public void release() {
	}

	public void addRemote(int deviceId, String code, String protocolName, int frequency) {
		codeName = code;
		protocol = protocolName;
		Log.i(TAG, "remote " + deviceId + " " + code + " " + protocolName + " " + frequency);
	}

	public void processKey(short key) {
		Log.i(TAG, "key " + key + " code " + codeName + " protocol " + protocol);
	}
}
