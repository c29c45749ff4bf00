package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Umeng feedback SDK (a feedback service, not rebuilt here): there are no
 * replies to sync, and the feedback screen is the app's own, reached through the action its
 * manifest gives it.
 */
public class FeedbackAgent {
	public static final String ACTION_FEEDBACK = "com.umeng.fb.action.FEEDBACK";

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(ACTION_FEEDBACK);
		intent.setPackage(mContext.getPackageName());
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
