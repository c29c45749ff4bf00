package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt here): every call is
 * accepted and nothing is reported.
 */
public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event, String label) {
	}

	public static void onEvent(Context context, String event, Map<String, String> values) {
	}
}
