/*
 * Each test calls freshProcess first. firstStart and guideInstalled build on that reset:
 * guideInstalled runs firstStart itself and downloads from the guide server that Host.server()
 * starts on first use.
 */
package com.rallevia.hremoteepg;

import android.content.Intent;

import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.SystemStates;
import com.rallevia.hremoteepg.epg.RemoteStartActivity;
import com.rallevia.hremoteepg.host.Host;
import com.rallevia.hremoteepg.server.GuideServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Test set-up: one process's state per test, the first start, the served guide in place. */
final class Support {
	private Support() {
	}

	/** Statics a new process would start with; tests share one class loader. */
	static void freshProcess() throws Exception {
		// The private static field is cleared by reflection, which drops the settings object the
		// previous test left.
		java.lang.reflect.Field settings = ContextWrap.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(null, null);
		GlobalVar.HAVE_NEW_EPG = GlobalVar.EPG_UPDATE_SWITCH = GlobalVar.EPG_IS_UPDATING = false;
		GlobalVar.LIB_IS_UPDATING = GlobalVar.HAVE_NEW_VERSION = GlobalVar.CONNECT_WITH_WIFI = false;
		GlobalVar.EPG_PROGRESS = 0;
		GlobalVar.U_STBID = "8000478";
		GlobalVar.STBID = "5";
		// The app starts each test seeing a network connection.
		SystemStates.getInstance().setNet_connect_state(true);
		// The first Host.server() call starts the server. Its fault switches are reset because an
		// earlier test may have set them.
		Host.server().wrongMd5 = Host.server().failAll = false;
	}

	/** The launcher's first start, up to the screen it opens. */
	static Intent firstStart() {
		Host.launch(RemoteStartActivity.class, new Intent(Intent.ACTION_MAIN));
		// Waits up to ten seconds of real time while idling the main looper.
		Intent next = Host.nextActivity(10000);
		if (next == null) {
			throw new AssertionError("the splash opened no screen");
		}
		return next;
	}

	/** After the first start, the served guide as if it had been downloaded. */
	static void guideInstalled() throws Exception {
		firstStart();
		// Fetches epg.db from the server over HTTP and overwrites the app's database file with it.
		try (InputStream in = new URL(Host.server().url() + "/files/epg.db").openStream()) {
			Files.copy(in, Host.app().getDatabasePath("epg.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Recording the served guide version and clearing firstInstallFlag makes the next launch a
		// later start, not a first one.
		ContextWrap.updateSetting("versionEPGLib", GuideServer.GUIDE_VERSION);
		ContextWrap.updateSetting("firstInstallFlag", false);
	}
}
