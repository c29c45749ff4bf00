/*
 * Covers first-run setup: the welcome pager, location setup, control selection and the settings
 * screen. The location fix comes from the system property hremote.location. tearDown clears it, so
 * a fix set in one test cannot reach the next, and tests that set none take the no-fix path.
 * Choices are written to the "isFirstStart" shared preferences under bid, province, city and
 * provider_id, and the tests read them back there and from the intents the screens start. Tests
 * start from Support.firstStart or Support.guideInstalled, depending on the state the screen under
 * test needs.
 */
package com.rallevia.hremoteepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallevia.hremoteepg.control.HRemoteApp;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.epg.ActivityEpgMain;
import com.rallevia.hremoteepg.epg.ActivityEpgSetting;
import com.rallevia.hremoteepg.epg.ActivityLocationSet;
import com.rallevia.hremoteepg.epg.ActivitySelectControl;
import com.rallevia.hremoteepg.epg.RemoteStartWelcome;
import com.rallevia.hremoteepg.epg.fragments.RemoteStartFragment;
import com.rallevia.hremoteepg.host.Host;
import com.rallevia.hremoteepg.services.UpdateManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Welcome, location setup, control selection and settings. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	@Before
	public void setUp() throws Exception {
		Support.freshProcess();
	}

	@After
	public void tearDown() {
		// The property is global to the JVM, so clearing it here is what isolates the tests from
		// each other.
		System.clearProperty("hremote.location");
	}

	/**
	 * The same preferences file the setup screens write to, read back directly.
	 */
	private static SharedPreferences prefs() {
		return Host.app().getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Rows in these adapters are plain strings, so the cast holds only for the operator and
	 * control lists.
	 */
	private static String row(ListView list, int position) {
		return (String) list.getAdapter().getItem(position);
	}

	@Test
	public void welcomeLastPageStartsLocationSetup() throws Exception {
		// The one intent is reused for the first launch and the recreated activity, so both get
		// the same extras.
		Intent welcome = Support.firstStart();
		RemoteStartWelcome screen = Host.launch(RemoteStartWelcome.class, welcome);
		assertEquals(3, screen.mAdapter.getCount());
		// Jumps to the last of the three pages. The 100 ms pause gives the pager time to settle
		// before pages are inspected.
		screen.mPager.setCurrentItem(2);
		Host.waitUntil(() -> false, 100);
		// Pages are fetched through instantiateItem to reach each fragment's view.
		View first = ((RemoteStartFragment) screen.mAdapter.instantiateItem(screen.mPager, 0)).getView();
		View last = ((RemoteStartFragment) screen.mAdapter.instantiateItem(screen.mPager, 2)).getView();
		// Only the last page shows the start button.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_start).getVisibility());
		Button start = (Button) last.findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// Start opens location setup with updatecheck set to 1 and finishes the welcome screen, as
		// asserted below.
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivityLocationSet.class.getName(), next.getComponent().getClassName());

		// Recreated by the system, as on a rotation, each page keeps its picture.
		ActivityController<RemoteStartWelcome> rotated = Robolectric.buildActivity(RemoteStartWelcome.class, welcome).setup();
		// Recreates the activity as the system would, and checks that the first page's inner pager
		// still has its background drawable afterwards.
		rotated.recreate();
		RemoteStartWelcome again = rotated.get();
		View page = ((RemoteStartFragment) again.mAdapter.instantiateItem(again.mPager, 0)).getView();
		assertNotNull(((ViewGroup) page.findViewById(R.id.verticalviewpager)).getChildAt(0).findViewById(R.id.img_bg).getBackground());
		assertEquals(1, next.getIntExtra("updatecheck", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void locatedCityIsPreselectedAndItsOperatorsListed() throws Exception {
		Support.firstStart();
		// The property holds full names as "province,city". The spinners show the short names,
		// while the dialog quotes the full ones.
		System.setProperty("hremote.location", "广东省,深圳市");
		ActivityLocationSet screen = Host.launch(ActivityLocationSet.class, new Intent());
		Spinner province = (Spinner) screen.findViewById(R.id.province_spinner);
		Spinner city = (Spinner) screen.findViewById(R.id.city_spinner);
		ListView operators = (ListView) screen.findViewById(R.id.operators);
		assertEquals("广东", province.getSelectedItem());
		assertEquals("深圳", city.getSelectedItem());
		assertTrue(message().contains("广东省") && message().contains("深圳市"));
		assertEquals("天威视讯", row(operators, 0));

		// Picking city index 0 reloads the operator list for that city. The started intent shows
		// that index 0 is 广州, with provider 7. The pause lets the selection listener run before
		// the list is read.
		city.setSelection(0);
		Host.waitUntil(() -> false, 100);
		assertEquals("广东有线", row(operators, 0));
		shadowOf(operators).performItemClick(0);
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivitySelectControl.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("provider_id", 0));
		assertEquals("广州", next.getStringExtra("city"));
	}

	@Test
	public void withoutFixTheFirstProvinceAndCityAreOfferedByHand() throws Exception {
		Support.firstStart();
		ActivityLocationSet screen = Host.launch(ActivityLocationSet.class, new Intent());
		// With no fix, the dialog asks for a manual choice, and the first province with its first
		// operator is preselected.
		assertTrue(Host.waitUntil(() -> message().equals("请手动选择所在省市"), 12000));
		assertEquals("北京", ((Spinner) screen.findViewById(R.id.province_spinner)).getSelectedItem());
		assertEquals("歌华有线", row((ListView) screen.findViewById(R.id.operators), 0));
	}

	@Test
	public void fixOutsideTheDataGivesTheDefaultLocation() throws Exception {
		Support.firstStart();
		// A fix outside the supported data leads to a dialog. Confirming it stores the default bid
		// and province, opens the main screen and finishes setup.
		System.setProperty("hremote.location", "湖南省,长沙市");
		ActivityLocationSet screen = Host.launch(ActivityLocationSet.class, new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message().contains("所在地区暂不支持"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> true, 0);
		assertEquals(8000478, prefs().getInt("bid", 0));
		assertEquals("北京", prefs().getString("province", ""));
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivityEpgMain.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backIsRefusedUntilAControlIsChosen() throws Exception {
		Support.firstStart();
		System.setProperty("hremote.location", "北京市,北京市");
		ActivityLocationSet screen = Host.launch(ActivityLocationSet.class, new Intent());
		// Back is refused while no bid is stored; the screen stays and asks for an operator.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		assertEquals("请选择您的运营商", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Once a bid is stored, the same key finishes the screen.
		prefs().edit().putInt("bid", 8000478).commit();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void chosenControlIsStoredAndItsRemoteRegistered() throws Exception {
		Support.guideInstalled();
		// The extras give the provider, province, city and operator name that select control lists
		// controls for; two are offered here.
		Intent intent = new Intent().putExtra("provider_id", 5).putExtra("province", "北京").putExtra("city", "北京")
				.putExtra("operatorset", "歌华有线");
		ActivitySelectControl screen = Host.launch(ActivitySelectControl.class, intent);
		ListView controls = (ListView) screen.findViewById(R.id.controls);
		assertEquals(2, controls.getAdapter().getCount());
		assertEquals("歌华有线 标清机顶盒", row(controls, 0));
		// A click stores the control's bid, the provider id and the city, then finishes the
		// screen.
		shadowOf(controls).performItemClick(0);
		assertEquals(8000479, prefs().getInt("bid", 0));
		assertEquals(5, prefs().getInt("provider_id", 0));
		assertEquals("北京", prefs().getString("city", ""));
		assertTrue(screen.isFinishing());

		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivityEpgMain.class.getName(), next.getComponent().getClassName());
		// The update service is started before the main screen is launched with the intent that
		// selection produced.
		Host.startService(UpdateManagerService.class, new Intent());
		Host.launch(ActivityEpgMain.class, next);
		assertEquals("当前位置：歌华有线", ShadowToast.getTextOfLatestToast());
		// The chosen control sets the box code name and protocol, and the remote registration is
		// logged with both under the tag MultiRemote.
		assertEquals("remote_box_1007", GlobalVar.STB_CODE_NAME);
		assertEquals("dvb_pan_7051", GlobalVar.STB_PROTOCOL);
		assertTrue(ShadowLog.getLogsForTag("MultiRemote").stream()
				.anyMatch(log -> log.msg.equals("remote 3 remote_box_1007 dvb_pan_7051 50000")));
	}

	@Test
	public void settingsStoreTogglesCycleOrientationAndOpenLocationAndControl() throws Exception {
		Support.guideInstalled();
		ActivityEpgSetting screen = Host.launch(ActivityEpgSetting.class, new Intent());
		// The control name and operator shown come from the state Support.guideInstalled put in
		// place.
		assertEquals("歌华有线 高清机顶盒", ((TextView) screen.findViewById(R.id.updatetime1)).getText().toString());
		assertEquals("歌华有线", ((TextView) screen.findViewById(R.id.updatetime)).getText().toString());

		// Each click flips one setting: the OK-after-number flag goes on and vibration goes off.
		screen.findViewById(R.id.addok_on).performClick();
		screen.findViewById(R.id.shake_on).performClick();
		assertTrue(GlobalVar.NUM_WITH_OK);
		assertFalse(ContextWrap.getSettings().vibrator_on);
		// The flag is cleared in memory and the application's onCreate runs again, so true can
		// only come back from the stored settings.
		Support.freshProcess();
		GlobalVar.NUM_WITH_OK = false;
		((HRemoteApp) Host.app()).onCreate();
		assertTrue(GlobalVar.NUM_WITH_OK);

		TextView orientation = (TextView) screen.findViewById(R.id.txt_portrait);
		// Three clicks walk the full cycle from the starting orientation, ending on 正常.
		String[] cycle = { "自动旋转", "倒置", "正常" };
		for (String expected : cycle) {
			screen.findViewById(R.id.btn_portrait).performClick();
			assertEquals(expected, orientation.getText().toString());
		}

		// Update-lib reopens location setup. Update-control opens control selection for the
		// current provider.
		screen.findViewById(R.id.btn_updatelib).performClick();
		assertEquals(ActivityLocationSet.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.btn_updatecontrol).performClick();
		Intent control = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivitySelectControl.class.getName(), control.getComponent().getClassName());
		assertEquals(5, control.getIntExtra("provider_id", 0));

		// A settings screen launched after STBID is set to "99" sends provider_id 99, the string
		// parsed to an int.
		GlobalVar.STBID = "99";
		Host.launch(ActivityEpgSetting.class, new Intent()).findViewById(R.id.btn_updatecontrol).performClick();
		assertEquals(99, shadowOf(Host.app()).getNextStartedActivity().getIntExtra("provider_id", 0));
	}
}
