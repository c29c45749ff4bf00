/*
 * Sends the launcher's install-shortcut broadcast for an intent that starts the calling activity's
 * class. It then records in the shortcut preferences that it did so. hasShortcut reads only that
 * record, so it reports that a request was sent, not that the launcher made the shortcut.
 */
package com.rallevia.hremoteepg.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

/**
 * Asks the launcher for a home-screen shortcut to the launcher activity, once.
 */
public class ShortcutUtil {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";

	public static boolean hasShortcut(Context context) {
		return context.getSharedPreferences("shortcut", Context.MODE_PRIVATE).getBoolean("created", false);
	}

	public static void createShortCut(Activity activity, int iconRes, int nameRes) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut opens whatever class the passed activity is, so callers must pass the
		// activity that should start.
		launch.setClassName(activity, activity.getClass().getName());
		Parcelable icon = Intent.ShortcutIconResource.fromContext(activity, iconRes);
		Intent shortcut = new Intent(ACTION_INSTALL);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(nameRes));
		// Asks the launcher not to add a second copy of the same shortcut.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		activity.sendBroadcast(shortcut);
		SharedPreferences.Editor editor = activity.getSharedPreferences("shortcut", Context.MODE_PRIVATE).edit();
		editor.putBoolean("created", true);
		// commit writes synchronously, so hasShortcut sees true as soon as this returns.
		editor.commit();
	}
}
