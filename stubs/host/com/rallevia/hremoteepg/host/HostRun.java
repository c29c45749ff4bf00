package com.rallevia.hremoteepg.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallevia.hremoteepg.epg.RemoteStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's run: the app started from its launcher under Robolectric, with the host's part
 * played by Host. Each screen it reaches is printed with its texts and saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
	@Test
	public void run() throws Exception {
		System.out.println("guide server: " + Host.server().url());
		start("1");
		System.out.println("a later start:");
		start("2");
	}

	/** A start from the launcher, up to the screen it opens. */
	private static void start(String prefix) throws Exception {
		Activity screen = Host.launch(RemoteStartActivity.class, new Intent(Intent.ACTION_MAIN));
		show(screen, prefix + "-splash");
		Host.followServices();
		screen = Host.followActivity(15000);
		if (screen != null) {
			Host.waitUntil(() -> false, 5000);
			show(screen, prefix + "-" + screen.getClass().getSimpleName());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
				System.out.println("dialog: " + shadowOf(dialog).getMessage() + "\nanswered: "
						+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Host.waitUntil(() -> false, 10000);
				show(screen, prefix + "-" + screen.getClass().getSimpleName() + "-answered");
			}
		}
	}

	private static void show(Activity screen, String name) throws Exception {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + Host.texts(screen)
				+ "saved " + Host.screenshot(screen, name));
	}
}
