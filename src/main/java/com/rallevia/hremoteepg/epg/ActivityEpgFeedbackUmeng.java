/*
 * Umeng FeedbackAgent subclass that only passes its context to the base constructor.
 */
package com.rallevia.hremoteepg.epg;

import android.content.Context;

import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.umeng.fb.FeedbackAgent;

public class ActivityEpgFeedbackUmeng extends FeedbackAgent{

	private MyActivityManager mActManager;
	
	public ActivityEpgFeedbackUmeng(Context context) {
		super(context);
	}
}
