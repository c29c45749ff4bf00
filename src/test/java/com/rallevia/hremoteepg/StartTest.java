/*
 * Runs the splash through Support.firstStart and checks the screen it asks for next, with its
 * extras, in three states of the app's storage. Every test begins from Support.freshProcess. The
 * checks read what Robolectric records: the database files, the queue of started services and the
 * sent broadcasts.
 */
package com.rallevia.hremoteepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.sql.SqlHelper;
import com.rallevia.hremoteepg.data.sql.model.Userremote;
import com.rallevia.hremoteepg.epg.ActivityEpgMain;
import com.rallevia.hremoteepg.epg.RemoteStartWelcome;
import com.rallevia.hremoteepg.host.Host;
import com.rallevia.hremoteepg.services.AppStatusService;
import com.rallevia.hremoteepg.services.UpdateManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The launcher's first start, a later start and a start after a version change. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a test in the shared class loader, so without this reset a test
		// could see flags or settings left by the one before.
		Support.freshProcess();
	}

	/**
	 * Support.firstStart throws an AssertionError when the splash asks for no screen within ten
	 * seconds, so callers use the intent without a null check.
	 */
	private static Intent launch() {
		return Support.firstStart();
	}

	@Test
	public void firstStartInstallsDatabasesAndOpensWelcome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = launch();
		assertEquals(RemoteStartWelcome.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("location", -1));
		assertTrue(app.getDatabasePath("hremote.db").exists());
		assertTrue(app.getDatabasePath("user.db").exists());
		assertEquals(8, GlobalVar.HREMOTE_LIB_VESION);
		// Each getNextStartedService call takes the next recorded start. These two lines therefore
		// also require the update service to be started before the status service.
		assertEquals(UpdateManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(AppStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Expects one of the recorded broadcasts to be a launcher shortcut request carrying this
		// shortcut name.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())
						&& "电视节目单遥控".equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))));
	}

	@Test
	public void laterStartOpensMainScreen() throws Exception {
		// guideInstalled already runs one first start. followServices then creates the services
		// that start asked for and empties the queue, so they are running before the second
		// launch.
		Support.guideInstalled();
		Host.followServices();
		Intent next = launch();
		assertEquals(ActivityEpgMain.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("updatecheck", 0));
		// Starts whatever the second launch asked for before the main screen is built.
		Host.followServices();
		ActivityEpgMain main = Host.launch(ActivityEpgMain.class, next);
		// The condition never holds, so this only runs the main looper for two seconds before the
		// screen's text is read.
		Host.waitUntil(() -> false, 2000);
		// "电影" is the first programme type, id 1, in the guide database the server builds and
		// guideInstalled copied in.
		assertEquals("电影", ((TextView) main.findViewById(R.id.type_txt1)).getText().toString());
	}

	@Test
	public void versionChangeKeepsUserRemotes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The first launch creates hremote.db, so the row can be inserted directly.
		launch();
		SQLiteDatabase db = app.openOrCreateDatabase("hremote.db", 0, null);
		db.execSQL("INSERT INTO tb_userremote (icon, name, rid, status, sort, gid, rtype, tvid, did) VALUES ('', '客厅', 1, 1, 1, 0, 0, 0, 3)");
		db.close();
		// An older stored version makes the next launch an upgrade start, which is expected to
		// report location 0 where a first start reports 1.
		app.getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).edit().putString("version", "1.1.0").commit();
		Intent next = launch();
		assertEquals(0, next.getIntExtra("location", -1));
		// The remote inserted before the upgrade must still be the only one, with its name and rid
		// 1.
		List<?> remotes = SqlHelper.readFromDb(Userremote.class);
		assertEquals(1, remotes.size());
		assertEquals("客厅", ((Userremote) remotes.get(0)).name);
		assertNotNull(Userremote.getUserremote(1));
	}
}
