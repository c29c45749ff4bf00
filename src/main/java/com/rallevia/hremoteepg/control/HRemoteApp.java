/*
 * Prepares process-wide state when the application starts, before any activity or service runs.
 * The static helpers get their context, and the add-OK flag is copied from the stored settings. A
 * Baidu location client is created with a listener that overwrites the province and city in
 * mLocation on every fix. Callers ask for a fix through getPosition and read mLocation afterwards.
 */
package com.rallevia.hremoteepg.control;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.FilePathHelper;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.location.Location;
import com.rallevia.hremotelib.Remote;

/**
 * Application: sets up the static contexts before any screen or service runs, applies the stored
 * add-OK choice, and owns the location client whose fixes fill mLocation.
 */
public class HRemoteApp extends Application {
	public LocationClient mLocationClient = null;
	/**
	 * Created up front so that readers never see null, even before the first fix arrives.
	 */
	public Location mLocation = new Location();

	@Override
	public void onCreate() {
		super.onCreate();
		// Both objects are built only for what their constructors set up and are not kept.
		// ContextWrap must come first because the settings read below go through it.
		new ContextWrap(this);
		new FilePathHelper(this);
		Remote.setContext(this);
		GlobalVar.NUM_WITH_OK = ContextWrap.getSettings().addok_on;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				mLocation.setmProvince(location.getProvince());
				mLocation.setmCity(location.getCity());
			}
		});
	}

	/** Asks the started location client for a fix; the listener stores it in mLocation. */
	public void getPosition() {
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}
}
