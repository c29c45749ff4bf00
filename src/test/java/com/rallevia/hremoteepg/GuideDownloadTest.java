/*
 * Exercises the guide download run through UpdateManagerService and UpdateData, and the GlobalVar
 * flags that code sets and clears: HAVE_NEW_EPG, EPG_IS_UPDATING, LIB_IS_UPDATING and
 * EPG_PROGRESS. Per test, the Host server is switched to send a wrong checksum or to fail every
 * request, and its guideDownloads counter shows how often the client fetched the guide. Afterwards
 * the installed epg.db and the settings record show whether the guide was taken.
 */
package com.rallevia.hremoteepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.SystemStates;
import com.rallevia.hremoteepg.data.UpdateData;
import com.rallevia.hremoteepg.epg.ActivityEpgMain;
import com.rallevia.hremoteepg.host.Host;
import com.rallevia.hremoteepg.server.GuideServer;
import com.rallevia.hremoteepg.services.UpdateManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The first guide download from the main screen, and the download's error paths. */
@RunWith(RobolectricTestRunner.class)
public class GuideDownloadTest {
	@Before
	public void setUp() throws Exception {
		Support.freshProcess();
		Support.firstStart();
	}

	@Test
	public void mobileFirstInstallAsksWithSizeThenDownloadsGuide() throws Exception {
		// The service's check must set HAVE_NEW_EPG before the main screen opens, or no download
		// prompt would appear.
		Host.startService(UpdateManagerService.class, new Intent());
		assertTrue(Host.waitUntil(() -> GlobalVar.HAVE_NEW_EPG, 15000));
		ActivityEpgMain main = Host.launch(ActivityEpgMain.class, new Intent());
		assertTrue(Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(prompt).getMessage().toString();
		assertTrue(message, message.contains("文件大小：" + GlobalVar.EPG_DB_FILESIZE));
		// The size quoted in the prompt is the global size string, given in KB.
		assertTrue(GlobalVar.EPG_DB_FILESIZE.endsWith("KB"));

		// Accepting clears the first-install flag and fills the category tiles from the new guide.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitUntil(() -> !ContextWrap.getSettings().firstInstallFlag
				&& "电影".equals(((TextView) main.findViewById(R.id.type_txt1)).getText().toString()), 20000));
		// Flag 0 is OPEN_READWRITE.
		SQLiteDatabase guide = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("epg.db").getPath(), null, 0);
		// The active summary row must carry the version the server sent, matching the version kept
		// in settings.
		Cursor sum = guide.rawQuery("select version from tb_program_sum where status=1", null);
		assertTrue(sum.moveToFirst());
		assertEquals(GuideServer.GUIDE_VERSION, sum.getInt(0));
		sum.close();
		guide.close();
		assertEquals(GuideServer.GUIDE_VERSION, ContextWrap.getSettings().versionEPGLib);
		// The update date is stored as today's date in yyyyMMdd form.
		assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), GlobalVar.EPG_UPDATE_DATE);
		assertEquals("体育", ((TextView) main.findViewById(R.id.type_txt4)).getText().toString());
	}

	@Test
	public void withoutNetworkTheMainScreenWaitsForAConnection() throws Exception {
		// With the network flag off before launch, the main screen shows a waiting dialog and
		// keeps it open; the pause gives it time to appear.
		SystemStates.getInstance().setNet_connect_state(false);
		Host.launch(ActivityEpgMain.class, new Intent());
		Host.waitUntil(() -> false, 200);
		AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(waiting.isShowing());
		assertEquals("网络未连接，请检查网络", shadowOf(waiting).getMessage().toString());
	}

	@Test
	public void wrongMd5IsTriedThreeTimesAndTheUpdateFails() throws Exception {
		Host.server().wrongMd5 = true;
		// With the Wi-Fi flag set, no prompt is shown and the check goes straight on to
		// downloading.
		GlobalVar.CONNECT_WITH_WIFI = true;
		int before = Host.server().guideDownloads;
		new UpdateData(Host.app()).sendEPGVersion();
		assertTrue(Host.waitUntil(() -> !GlobalVar.EPG_IS_UPDATING, 15000));
		// The wrong checksum leads to exactly three fetches, progress 101 marks the failure, no
		// database is left behind and the first-install flag stays set.
		assertEquals(3, Host.server().guideDownloads - before);
		assertEquals(101, GlobalVar.EPG_PROGRESS);
		assertFalse(Host.app().getDatabasePath("epg.db").exists());
		assertTrue(ContextWrap.getSettings().firstInstallFlag);
	}

	@Test
	public void answeredOrFailedChecksResetTheUpdateFlags() throws Exception {
		// A plain answered check clears EPG_IS_UPDATING and leaves HAVE_NEW_EPG set.
		new UpdateData(Host.app()).sendEPGVersion();
		assertTrue(Host.waitUntil(() -> !GlobalVar.EPG_IS_UPDATING, 10000));
		assertTrue(GlobalVar.HAVE_NEW_EPG);

		Host.server().failAll = true;
		UpdateData update = new UpdateData(Host.app());
		// The lib flag is already true when the call returns, so it is set before any network
		// work. A failed check clears it and reports no success.
		update.sendCodeVersion();
		assertTrue(GlobalVar.LIB_IS_UPDATING);
		assertTrue(Host.waitUntil(update::gethavefinish, 10000));
		assertFalse(GlobalVar.LIB_IS_UPDATING);
		assertFalse(update.getupdatesuc());

		// The guide check leaves a running lib update's flag alone, because each check resets only
		// its own flag.
		GlobalVar.LIB_IS_UPDATING = true;
		new UpdateData(Host.app()).sendEPGVersion();
		assertTrue(Host.waitUntil(() -> !GlobalVar.EPG_IS_UPDATING, 10000));
		assertTrue(GlobalVar.LIB_IS_UPDATING);
	}
}
