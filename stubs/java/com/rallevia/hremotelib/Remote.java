package com.rallevia.hremotelib;

import android.content.Context;

/**
 * Stand-in for the headset-jack IR remote library (a device, not rebuilt here): holds the context
 * the library was given.
 */
public class Remote {
	private static Context context;

	public static void setContext(Context appContext) {
		context = appContext;
	}

	public static Context getContext() {
		return context;
	}
}
