/*
 * Keeps the context the runner sets. Unlike the Android class, it does not extend JUnit's
 * TestCase.
 */
package android.test;

import android.content.Context;

/**
 * Stand-in for the Android instrumentation test base class (part of the device's test runner,
 * not of android-all): holds the context the runner gives.
 */
public class AndroidTestCase {
	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
