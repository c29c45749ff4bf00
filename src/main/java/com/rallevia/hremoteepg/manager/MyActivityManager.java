/*
 * Lazily created, process-wide registry holding a public list of activities; removeActivity
 * finishes the entries it selects by class name.
 */
package com.rallevia.hremoteepg.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MyActivityManager {

	private static MyActivityManager instance = null;
	public List<Activity> activityList;

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
			instance.activityList = new ArrayList<Activity>();
		}
		return instance;
	}

	public static void removeActivity(String actName) {
		MyActivityManager mActManager = getInstance();

		for (int i = 0; i < mActManager.activityList.size(); i++) {
			// Matches on getSimpleName, so every listed activity of that class is finished, not
			// just the first.
			if (mActManager.activityList.get(i).getClass().getSimpleName()
					.equals(actName)) {
				mActManager.activityList.get(i).finish();
			}
		}
	}
}
