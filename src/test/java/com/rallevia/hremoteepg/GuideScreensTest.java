/*
 * Drives the main screen, the programme list and the programme info screen against the guide that
 * Support.guideInstalled puts in place, with UpdateManagerService started in setUp. Input arrives
 * as raw MotionEvents and KeyEvents. Infrared sends are observed through log lines under the tag
 * MultiRemote, whose messages start with "key <code> ". The list's two grids are found by walking
 * the pager's views and are told apart by their x position. Fragment internals, the scroll
 * listener and the minute task, are reached by reflection so loads can be triggered without
 * waiting for real scrolling or time.
 */
package com.rallevia.hremoteepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallevia.hremoteepg.control.RotationStatus;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.epg.ActivityEpgAbout;
import com.rallevia.hremoteepg.epg.ActivityEpgFeedback;
import com.rallevia.hremoteepg.epg.ActivityEpgMain;
import com.rallevia.hremoteepg.epg.ActivityEpgProgram;
import com.rallevia.hremoteepg.epg.ActivityEpgProgramInfo;
import com.rallevia.hremoteepg.epg.ActivityEpgSetting;
import com.rallevia.hremoteepg.epg.base.MultiDirectionSlidingDrawer;
import com.rallevia.hremoteepg.host.Host;
import com.rallevia.hremoteepg.services.UpdateManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Main screen, programme list and programme info, with the served guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {
	@Before
	public void setUp() throws Exception {
		Support.freshProcess();
		Support.guideInstalled();
		Host.startService(UpdateManagerService.class, new Intent());
	}

	private static String startedClass() {
		return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The trailing space keeps the match exact: checking key 52 does not match a "key 527 " line.
	 */
	private static boolean keySent(int key) {
		return ShadowLog.getLogsForTag("MultiRemote").stream().anyMatch(log -> log.msg.startsWith("key " + key + " "));
	}

	/** A finger's swipe to the right that starts at (x, y) on the view. */
	private static void swipeRight(View view, int x, int y) {
		// All four events share the down time t. The finger moves 70 and then 170 px right while
		// drifting only 2 and 5 px down, so the gesture reads as a horizontal swipe.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 70, y + 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 170, y + 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + 170, y + 5, 0));
	}

	/** A finger's tap on the view: down and up on the same spot. */
	private static void tap(View view) {
		// Down and up land on the same point 50 ms apart, so this counts as a click and not a
		// drag. The zero wait afterwards returns at once.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.waitUntil(() -> true, 0);
	}

	@Test
	public void mainScreenTilesDrawerAndKeys() throws Exception {
		// Set before launch so the new-version menu entry is visible, as checked below.
		GlobalVar.HAVE_NEW_VERSION = true;
		ActivityEpgMain main = Host.launch(ActivityEpgMain.class, new Intent());
		String[] types = { "电影", "电视剧", "综艺", "体育", "新闻", "少儿", "纪录片", "财经" };
		int[] texts = { R.id.type_txt1, R.id.type_txt2, R.id.type_txt3, R.id.type_txt4, R.id.type_txt5, R.id.type_txt6, R.id.type_txt7, R.id.type_txt8 };
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], ((TextView) main.findViewById(texts[i])).getText().toString());
		}
		// Integer division sets the cell size. For a screen_width of 480, the cell is 480/3-5 =
		// 155, so the first tile is 310 wide and the second 155.
		int cell = GlobalVar.screen_width / 3 - 5;
		assertEquals(cell * 2, main.findViewById(R.id.type_image1).getLayoutParams().width);
		assertEquals(cell, main.findViewById(R.id.type_image2).getLayoutParams().width);
		assertEquals(400, ((BitmapDrawable) main.findViewById(R.id.type_image1).getBackground()).getBitmap().getWidth());
		// The third tile opens the programme list with Type_id "3", passed as a string.
		main.findViewById(R.id.type_image3).performClick();
		Intent list = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivityEpgProgram.class.getName(), list.getComponent().getClassName());
		assertEquals("3", list.getStringExtra("Type_id"));

		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) main.findViewById(R.id.drawer);
		// The 100 ms pause lets the drawer finish laying out before it is used.
		Host.waitUntil(() -> false, 100);
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_new_vision).getVisibility());
		main.findViewById(R.id.title).performClick();
		assertTrue(drawer.isOpened());
		main.findViewById(R.id.menu_4).performClick();
		assertEquals(ActivityEpgSetting.class.getName(), startedClass());
		main.findViewById(R.id.menu_6).performClick();
		assertEquals(ActivityEpgAbout.class.getName(), startedClass());
		main.findViewById(R.id.menu_5).performClick();
		// The feedback intent is checked by resolving it, so it need not name its component.
		Intent feedback = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivityEpgFeedback.class.getName(),
				Host.app().getPackageManager().resolveActivity(feedback, 0).activityInfo.name);
		// While the drawer is open, back only closes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(drawer.isOpened());
		// Open, a touch on the menu's empty part keeps the drawer; one beside the menu closes it.
		main.findViewById(R.id.title).performClick();
		Host.waitUntil(() -> true, 0);
		// Coordinates are in the window and go to the decor view. A touch near the drawer's
		// bottom-left corner hits the menu's empty part and keeps it open. One near its top-right
		// corner lies beside the menu and closes it.
		int[] at = new int[2];
		drawer.getLocationInWindow(at);
		View root = main.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + drawer.getHeight() - 5, 0));
		assertTrue(drawer.isOpened());
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + drawer.getWidth() - 5, at[1] + 5, 0));
		assertFalse(drawer.isOpened());
		View last = main.findViewById(R.id.type_layout8);
		// A swipe starting 10 px right of and below the last tile's corner opens the drawer again.
		swipeRight(main.findViewById(R.id.waterfall_scroll), last.getRight() + 10, last.getTop() + 10);
		assertTrue(drawer.isOpened());
		drawer.animateClose();

		// Volume up is sent as infrared key 527.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(Host.waitUntil(() -> keySent(527), 2000));
		// The first back only shows the exit toast. The second one, after rotationstatus is set to
		// 0, exits: it stops the service, leaves rotation status 0 with the stored value 1 and
		// kills the process.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		ContextWrap.updateSetting("rotationstatus", 0);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertEquals(UpdateManagerService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, RotationStatus.getRotationStatus(main));
		assertEquals(1, ContextWrap.getSettings().rotationstatus);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** The grid of the pager's page: 0 playing now, 1 upcoming (pages lie side by side). */
	private static GridView grid(ActivityEpgProgram screen, int page) {
		// Collects every grid under the pager. A grid at x 0 counts as page 0 and one at any
		// positive x as page 1. Throws if the page has no grid yet.
		java.util.List<GridView> grids = new java.util.ArrayList<GridView>();
		collect(screen.findViewById(R.id.pager), grids);
		for (GridView grid : grids) {
			int[] at = new int[2];
			grid.getLocationInWindow(at);
			if ((at[0] > 0 ? 1 : 0) == page) {
				return grid;
			}
		}
		throw new AssertionError("no grid on page " + page);
	}

	/**
	 * Depth-first, so grids come back in view-tree order.
	 */
	private static void collect(View view, java.util.List<GridView> grids) {
		if (view instanceof GridView) {
			grids.add((GridView) view);
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), grids);
			}
		}
	}

	/**
	 * Rows are maps keyed by names such as PRO_NAME and TIME.
	 */
	private static Map<?, ?> item(GridView grid, int position) {
		return (Map<?, ?>) grid.getAdapter().getItem(position);
	}

	private static ActivityEpgProgram programList(String type) {
		// Both grids must have adapters before the list counts as loaded.
		ActivityEpgProgram screen = Host.launch(ActivityEpgProgram.class, new Intent().putExtra("Type_id", type));
		assertTrue(Host.waitUntil(() -> grid(screen, 0).getAdapter() != null && grid(screen, 1).getAdapter() != null, 10000));
		return screen;
	}

	/** Scrolls the grid to its last row and lets it come to rest, as a finger would. */
	private static void scrollToEnd(GridView grid) throws Exception {
		// Calls the grid's private scroll listener directly. With 10 rows, the first visible row
		// is 7 and three rows are visible, so row 9, the last, is on screen. The idle state that
		// follows triggers the next load.
		java.lang.reflect.Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(grid);
		int count = grid.getAdapter().getCount();
		listener.onScroll(grid, count - 3, 3, count);
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Timer threads alive: each grid fragment runs its own. */
	private static int timerThreads() {
		// java.util.Timer names its threads "Timer-" plus a number.
		return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void emptyFirstLoadFillsOnTheMinuteRefresh() throws Exception {
		// STBID 77 has no programmes, so the placeholder row shows. After switching to 5, the
		// playing fragment's private task is run directly instead of waiting for the minute
		// refresh.
		GlobalVar.STBID = "77";
		ActivityEpgProgram screen = programList("1");
		assertEquals("暂无节目", item(grid(screen, 0), 0).get("PRO_NAME"));
		GlobalVar.STBID = "5";
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		Object playing = pager.getAdapter().instantiateItem(pager, 0);
		java.lang.reflect.Field minute = playing.getClass().getDeclaredField("task");
		minute.setAccessible(true);
		((Runnable) minute.get(playing)).run();
		assertTrue(Host.waitUntil(() -> grid(screen, 0).getAdapter().getCount() == 10
				&& item(grid(screen, 0), 0).get("PRO_NAME").toString().startsWith("电影"), 10000));
	}

	@Test
	public void programListTabsPagesAndTypeSwitch() throws Exception {
		ActivityEpgProgram screen = programList("1");
		GridView playing = grid(screen, 0);
		assertEquals(10, playing.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			assertTrue(item(playing, i).get("PRO_NAME").toString().startsWith("电影"));
			assertTrue(item(playing, i).get("TIME").toString().startsWith("今天 "));
		}
		scrollToEnd(playing);
		assertTrue(Host.waitUntil(() -> playing.getAdapter().getCount() == 11, 10000));

		// Upcoming rows are capped at 10. For hour 22, 11*(23-22) = 11 gives min 10, so any hour
		// before 23 expects 10. At 23 nothing is left today and only the placeholder shows.
		int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
		GridView upcoming = grid(screen, 1);
		if (hour < 23) {
			assertEquals(Math.min(10, 11 * (23 - hour)), upcoming.getAdapter().getCount());
			assertTrue(item(upcoming, 0).get("TIME").toString().startsWith("将播今天 "));
		} else {
			assertEquals("暂无节目", item(upcoming, 0).get("PRO_NAME"));
		}

		// The thread count from before the type switch must come back, so the replaced fragments'
		// timers end with them.
		int timers = timerThreads();
		((Spinner) screen.findViewById(R.id.title)).setSelection(1);
		assertTrue(Host.waitUntil(() -> {
			GridView now = grid(screen, 0);
			return now != playing && now.getAdapter() != null;
		}, 10000));
		assertTrue(Host.waitUntil(() -> timerThreads() == timers, 3000));
		GridView reloaded = grid(screen, 0);
		for (int i = 0; i < reloaded.getAdapter().getCount(); i++) {
			String name = item(reloaded, i).get("PRO_NAME").toString();
			assertTrue(name, name.startsWith("电视剧") || name.equals("暂无节目"));
		}
	}

	@Test
	public void programInfoShowsTextsPictureAndPlaysTheChannel() throws Exception {
		ActivityEpgProgram list = programList("1");
		// Opening a programme from the playing grid passes show_play 1.
		shadowOf(grid(list, 0)).performItemClick(0);
		Intent open = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivityEpgProgramInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("show_play", 0));
		ActivityEpgProgramInfo info = Host.launch(ActivityEpgProgramInfo.class, open);

		String texts = ((TextView) info.findViewById(R.id.des_txt)).getText().toString();
		// Lines have the form "label：value\n", and the extra text keeps its paragraph breaks.
		assertTrue(texts, texts.startsWith("节目：电影") && texts.contains("频道：频道1\n") && texts.contains("时间：今天 "));
		assertTrue(texts.contains("主持：主持人1"));
		String more = ((TextView) info.findViewById(R.id.des_txt_more)).getText().toString();
		assertTrue(more, more.contains("介绍\n第二段"));
		ImageView picture = (ImageView) info.findViewById(R.id.info_img);
		// The picture loads asynchronously and must end up as a 160 px wide bitmap.
		assertTrue(Host.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160, 10000));

		// With the audio switch off, play reports that no headphone-jack infrared remote was
		// found.
		tap(info.findViewById(R.id.btn_play));
		assertEquals("未检测到耳机口红外遥控器", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With the switch on and the OK flag set, play sends the channel keys, 533 and then 512. A
		// tap while they are still sending is refused with a toast.
		ContextWrap.updateSetting("audioswitch", true);
		GlobalVar.NUM_WITH_OK = true;
		tap(info.findViewById(R.id.btn_play));
		assertTrue(Host.waitUntil(() -> keySent(533), 5000));
		assertTrue(keySent(512));
		tap(info.findViewById(R.id.btn_play));
		assertEquals("正在发送，请稍后再试", ShadowToast.getTextOfLatestToast());

		View play = info.findViewById(R.id.btn_play);
		// A drag of 55 by 35 px moves the button. Its new margins are stored with BtnMoved set to
		// 1, and the stored values must equal the layout margins.
		long t = SystemClock.uptimeMillis();
		play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 40, 0));
		android.content.SharedPreferences prefs = Host.app().getSharedPreferences("isFirstStart", 0);
		assertEquals(1, prefs.getInt("BtnMoved", 0));
		assertEquals(prefs.getInt("LeftPosition", -1), ((android.widget.RelativeLayout.LayoutParams) play.getLayoutParams()).leftMargin);
		assertEquals(prefs.getInt("TopPosition", -1), ((android.widget.RelativeLayout.LayoutParams) play.getLayoutParams()).topMargin);

		// A schedule id not in the guide has no channel key, so play shows a toast and sends
		// nothing.
		Bundle unknown = new Bundle();
		unknown.putString("program_sche_id", "999999");
		unknown.putString("program_id", "11");
		unknown.putInt("show_play", 1);
		ActivityEpgProgramInfo missing = Host.launch(ActivityEpgProgramInfo.class, new Intent().putExtras(unknown));
		tap(missing.findViewById(R.id.btn_play));
		assertEquals("该频道暂无键值", ShadowToast.getTextOfLatestToast());
	}
}
