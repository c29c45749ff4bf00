package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location client (a location device and service, not rebuilt here). The
 * fix comes from the system property hremote.location, "province,city"; unset, there is no fix.
 */
public class LocationClient {
	private boolean started = false;
	private BDLocationListener listener;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Hands the fix to the listener at once on the calling thread, whereas the Baidu client
	 * answers asynchronously.
	 */
	public void requestLocation() {
		String fix = System.getProperty("hremote.location", "");
		String[] parts = fix.split(",");
		if (started && listener != null && parts.length == 2) {
			listener.onReceiveLocation(new BDLocation(parts[0].trim(), parts[1].trim()));
		}
	}
}
