package com.rallevia.hremoteepg.host;

import android.app.Activity;
import android.content.Intent;

import com.rallevia.hremoteepg.epg.RemoteStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
		Activity screen = Host.launch(RemoteStartActivity.class, new Intent(Intent.ACTION_MAIN));
		show(screen, "1-splash");
		Host.followServices();
		screen = Host.followActivity(15000);
		if (screen != null) {
			Host.waitUntil(() -> false, 1000);
			show(screen, "2-" + screen.getClass().getSimpleName());
		}
	}

	private static void show(Activity screen, String name) throws Exception {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + Host.texts(screen)
				+ "saved " + Host.screenshot(screen, name));
	}
}
