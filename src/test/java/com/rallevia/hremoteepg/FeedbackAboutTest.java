/*
 * Drives the about screen and the feedback screen in a Robolectric process and checks what reaches
 * the clipboard, the started intents, the dialogs, the toasts and the mailbox. Each test first
 * calls Support.freshProcess and Support.firstStart. Update checks, downloads and mail sending
 * report back asynchronously, so steps wait through Host.waitUntil or dialogAfter before
 * asserting. The server object from Host is changed mid-test to steer the update check, and each
 * change is undone before a later step depends on the normal answer.
 */
package com.rallevia.hremoteepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevia.hremoteepg.data.SystemStates;
import com.rallevia.hremoteepg.epg.ActivityEpgAbout;
import com.rallevia.hremoteepg.epg.ActivityEpgFeedback;
import com.rallevia.hremoteepg.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.mail.internet.MimeMessage;

/** About with the app update, and the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {
	@Before
	public void setUp() throws Exception {
		Support.freshProcess();
		Support.firstStart();
	}

	/**
	 * Returns whatever text was copied last, so each call must come right after the click that
	 * copies.
	 */
	private static String clipboard() {
		return ((ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/**
	 * Keeps a reference to the newest dialog from before the action, then waits until a different
	 * dialog is the latest. A dialog left over from an earlier step therefore never counts as the
	 * new one. The test fails if nothing new shows within the limit passed to waitUntil.
	 */
	private static AlertDialog dialogAfter(Runnable action) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		assertTrue(Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aboutCopiesMailsAndUpdatesTheApp() throws Exception {
		ActivityEpgAbout about = Host.launch(ActivityEpgAbout.class, new Intent());
		assertEquals("1.2.0", ((TextView) about.findViewById(R.id.versino_info)).getText().toString());
		about.findViewById(R.id.weixin_num).performClick();
		assertEquals("hremoteepg", clipboard());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.qq_num).performClick();
		assertEquals("10000001", clipboard());

		// With activity checking off, the mail intent is only recorded, so it can be read back.
		// Its text starts with the device summary that also opens the feedback mail, but with a
		// full-width colon.
		about.findViewById(R.id.email_adress).performClick();
		Intent mail = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("终端类型：\t"));
		// With checking on, the unresolvable mail intent cannot start, so the same click must fall
		// back to copying the address.
		shadowOf(Host.app()).checkActivities(true);
		about.findViewById(R.id.email_adress).performClick();
		assertEquals("support@mail.example", clipboard());
		shadowOf(Host.app()).checkActivities(false);

		new File("/sdcard").mkdirs();
		AlertDialog offer = dialogAfter(() -> about.findViewById(R.id.update_btn).performClick());
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().contains("修正换台"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> true, 0);
		assertTrue(Host.waitUntil(() -> {
			Intent next = shadowOf(Host.app()).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		}, 10000));
		// The install intent points at the downloaded file, whose bytes are the package body the
		// server gives for version 1.3.0.
		Intent install = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("apk 1.3.0", new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		// A cancelled download, then the update taken again: the new download is installed.
		dialogAfter(() -> about.findViewById(R.id.update_btn).performClick()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the update is taken again, the progress dialog is the latest one, and its negative
		// button cancels the download.
		Host.waitUntil(() -> true, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A condition that is never true, so this is a plain pause that lets the cancelled
		// download wind down.
		Host.waitUntil(() -> false, 500);
		// Drains every recorded start, so the next poll can only see the intent from the retried
		// download.
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
		}
		dialogAfter(() -> about.findViewById(R.id.update_btn).performClick()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitUntil(() -> {
			Intent next = shadowOf(Host.app()).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		}, 10000));

		// With the server reporting the installed version, the check answers with a message dialog
		// instead of an offer. The version is set back to 1.3.0 right after.
		Host.server().appVersion = "1.2.0";
		AlertDialog none = dialogAfter(() -> about.findViewById(R.id.update_btn).performClick());
		assertEquals("已是最新版本", shadowOf(none).getMessage().toString());
		Host.server().appVersion = "1.3.0";

		// A failed check shows only a toast, not a dialog, so the wait is on the toast text
		// instead of dialogAfter.
		Host.server().failAll = true;
		about.findViewById(R.id.update_btn).performClick();
		assertTrue(Host.waitUntil(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void feedbackMailArrivesWithDeviceSummaryContactAndContent() throws Exception {
		// The list is taken before anything is sent, and every mail sent later is expected to
		// appear in it.
		java.util.List<MimeMessage> mailbox = Host.mailbox();
		ActivityEpgFeedback feedback = Host.launch(ActivityEpgFeedback.class, new Intent());
		EditText content = (EditText) feedback.findViewById(R.id.content_et);
		// Empty content is refused with a toast before any network check.
		feedback.findViewById(R.id.email_feedback_btn).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		content.setText("遥控很好用");
		((EditText) feedback.findViewById(R.id.user_info_et)).setText("qq 10001");
		// With the network flag off, sending stops with a toast and nothing reaches the mailbox.
		SystemStates.getInstance().setNet_connect_state(false);
		feedback.findViewById(R.id.email_feedback_btn).performClick();
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		assertTrue(mailbox.isEmpty());

		SystemStates.getInstance().setNet_connect_state(true);
		// A refused send keeps the typed content so it can be sent again. The wait is long because
		// the failure only surfaces after the mail attempt gives up.
		Host.refuseMail = true;
		feedback.findViewById(R.id.email_feedback_btn).performClick();
		assertTrue(Host.waitUntil(() -> "反馈发送失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 30000));
		Host.refuseMail = false;
		assertEquals("遥控很好用", content.getText().toString());
		assertTrue(mailbox.isEmpty());
		// A successful send shows the thanks dialog, clears the content field and delivers exactly
		// one mail.
		AlertDialog thanks = dialogAfter(() -> feedback.findViewById(R.id.email_feedback_btn).performClick());
		assertEquals("感谢您的反馈！", shadowOf(thanks).getMessage().toString());
		assertEquals("", content.getText().toString());
		assertEquals(1, mailbox.size());
		MimeMessage mail = mailbox.get(0);
		assertEquals("看啥意见反馈-Android", mail.getSubject());
		String body = mail.getContent().toString();
		// Fields are tab-separated label/value pairs joined by CRLF, so the contact line comes
		// directly before the content line.
		assertTrue(body, body.startsWith("终端类型:\t") && body.contains("APP版本:\tks_V1.2.0:00"));
		assertTrue(body.contains("联系方式:\tqq 10001\r\n反馈内容:\t遥控很好用"));
	}
}
