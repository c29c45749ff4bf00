package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (a location service, not rebuilt here).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
