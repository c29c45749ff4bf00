/*
 * Drives the connectivity and headset receivers, AppStatusService's foreground polling and the
 * call listener through Robolectric shadows. It checks the flags they leave in GlobalVar,
 * SystemStates and the settings. The single test runs these in sequence, so each step starts from
 * what the previous one left: network, headset, polling, then a call and a restart of the status
 * service.
 */
package com.rallevia.hremoteepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.SystemStates;
import com.rallevia.hremoteepg.host.Host;
import com.rallevia.hremoteepg.services.AppStatusService;
import com.rallevia.hremoteepg.services.UpdateManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/** Connectivity and headset broadcasts, the foreground polling and a call with the remote plugged. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
	@Before
	public void setUp() throws Exception {
		Support.freshProcess();
		// The splash runs first, so the app's start-up is complete before any broadcast is sent.
		Support.firstStart();
	}

	/**
	 * A null info stands for no active network. waitUntil with a true condition runs exactly one
	 * 50 ms idle of the main looper, which lets the receiver handle the broadcast before this
	 * returns.
	 */
	private static void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitUntil(() -> true, 0);
	}

	@Test
	public void broadcastsPollingAndCallsUpdateTheState() throws Exception {
		// Wi-Fi connected sets CONNECT_WITH_WIFI. No network then clears both flags. Mobile data
		// connected restores the connection state but leaves the Wi-Fi flag false.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		assertTrue(GlobalVar.CONNECT_WITH_WIFI);
		network(null);
		assertFalse(SystemStates.getInstance().getNet_connect_state());
		assertFalse(GlobalVar.CONNECT_WITH_WIFI);
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
		assertTrue(SystemStates.getInstance().getNet_connect_state());
		assertFalse(GlobalVar.CONNECT_WITH_WIFI);

		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// The headset checks below run with UpdateManagerService started.
		Host.startService(UpdateManagerService.class, new Intent());
		// A state of 1 means plugged in. The settings' audioswitch is expected on, and the music
		// volume is expected at its maximum within three seconds.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Host.waitUntil(() -> true, 0);
		assertTrue(ContextWrap.getSettings().audioswitch);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertTrue(Host.waitUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max, 3000));
		// A state of 0 means unplugged, which is expected to clear audioswitch.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		Host.waitUntil(() -> true, 0);
		assertFalse(ContextWrap.getSettings().audioswitch);

		// The only process listed is this package, at background importance, so the polling should
		// find the app not in the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = Host.app().getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// isStopCheckApp false lets the polling run. isAppOnForeground starts true so that its
		// change to false can be observed.
		GlobalVar.isStopCheckApp = false;
		GlobalVar.isAppOnForeground = true;
		Host.startService(AppStatusService.class, new Intent());
		// The polling gets up to eight seconds to notice.
		assertTrue(Host.waitUntil(() -> !GlobalVar.isAppOnForeground, 8000));

		// The remote is reported plugged for the call: ringing is expected to pause the foreground
		// check, answering to turn the speaker on, and hanging up to resume the check and start
		// AppStatusService again.
		GlobalVar.isAppOnForeground = true;
		audio.setWiredHeadsetOn(true);
		TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertTrue(GlobalVar.isStopCheckApp);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
		assertTrue(audio.isSpeakerphoneOn());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
		assertFalse(GlobalVar.isStopCheckApp);
		// Other starts may still be queued ahead of it, so entries are taken until the status
		// service's start appears.
		Intent restarted = shadowOf(Host.app()).getNextStartedService();
		while (restarted != null && !restarted.getComponent().getClassName().equals(AppStatusService.class.getName())) {
			restarted = shadowOf(Host.app()).getNextStartedService();
		}
		assertEquals(AppStatusService.class.getName(), restarted.getComponent().getClassName());

		// Started again and then stopped, the service leaves no call listener behind.
		Host.startService(AppStatusService.class, restarted).onDestroy();
		// With the flags reset, a ringing call that still set isStopCheckApp would show that a
		// listener outlived onDestroy.
		GlobalVar.isStopCheckApp = false;
		GlobalVar.isAppOnForeground = true;
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
		assertFalse(GlobalVar.isStopCheckApp);
	}
}
