/*
 * Starts UpdateManagerService once after the guide is installed and checks what a single run takes
 * from GuideServer. That covers the code library up to LIB_VERSION with its files, both
 * channel-key change sets, both public messages and the newer app version. ActivityEpgMain is then
 * expected to offer that version in a dialog.
 */
package com.rallevia.hremoteepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.FilePathHelper;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.SystemMessage;
import com.rallevia.hremoteepg.epg.ActivityEpgMain;
import com.rallevia.hremoteepg.epg.model.OperatorChannel;
import com.rallevia.hremoteepg.host.Host;
import com.rallevia.hremoteepg.server.GuideServer;
import com.rallevia.hremoteepg.services.UpdateManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The background update service's run against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	@Before
	public void setUp() throws Exception {
		Support.freshProcess();
		Support.guideInstalled();
	}

	@Test
	public void serviceRunUpdatesLibraryChannelKeysMessagesAndVersion() {
		Host.startService(UpdateManagerService.class, new Intent());
		// A channel-key version of 2 means both change sets were applied. The server answers
		// version 0 with set 0 as version 1 and version 1 with set 1 as version 2, and version 2
		// gets an empty answer.
		assertTrue(Host.waitUntil(() -> ContextWrap.getSettings().versionlib == GuideServer.LIB_VERSION
				&& ContextWrap.getSettings().versionEPGChannelKey == 2
				&& ContextWrap.getSettings().hasNews && GlobalVar.HAVE_NEW_VERSION, 30000));
		assertTrue(ContextWrap.getSettings().copylib_finish);
		// The server's upgrade answer lists only remote_box_1007 as a code file and dvb_pan_7051
		// as a protocol file.
		assertTrue(new File(FilePathHelper.getAbsCodeFilePath("remote_box_1006")).exists());
		assertTrue(new File(FilePathHelper.getAbsCodeFilePath("remote_box_1007")).exists());
		assertTrue(new File(FilePathHelper.getAbsProtocolFilePath("dvb_pan_7051")).exists());

		// Traced through KEY_CHANGES: operator 5 channel 1 goes from key 1 to 101, channel 2 is
		// deleted, operator 9 channel 1 is added with 901, and the second set moves operator 5
		// channel 3 from 3 to 303.
		assertEquals(101, OperatorChannel.getOperatorlist("5", "1").channel_key);
		assertNull(OperatorChannel.getOperatorlist("5", "2"));
		assertEquals(901, OperatorChannel.getOperatorlist("9", "1").channel_key);
		assertEquals(303, OperatorChannel.getOperatorlist("5", "3").channel_key);

		// Messages with ids 1 and 2 both lie after id 0, so two are counted and neither is read.
		assertEquals(2, ContextWrap.getSettings().newsCount);
		assertEquals(2, SystemMessage.getNotReadMessage());

		Host.launch(ActivityEpgMain.class, new Intent());
		// The server's appVersion 1.3.0 is newer than the version the app sent, so the new-version
		// flag was 1 and the main screen is expected to show the dialog.
		assertTrue(Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
