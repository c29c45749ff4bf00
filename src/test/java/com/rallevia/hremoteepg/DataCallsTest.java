/*
 * Robolectric tests over the data layer with the guide installed. They cover MyTVControl's
 * reminders, favourites, history and search list; the guide queries of the list, channel and
 * detail controls; and library records, settings, system messages and the backup kept across a
 * database reset. Many counts assume the installed guide has, for type 1 and provider 5, 11
 * channels, each airing 24 hourly programmes a day over 7 days. Results that depend on the time of
 * day are compared against today and now, which setUp takes once per test.
 */
package com.rallevia.hremoteepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDebug;

import com.rallevia.hremoteepg.data.ConnectToService;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.SystemMessage;
import com.rallevia.hremoteepg.data.sql.SqlHelper;
import com.rallevia.hremoteepg.data.sql.model.Code;
import com.rallevia.hremoteepg.data.sql.model.Protocol;
import com.rallevia.hremoteepg.data.sql.model.Remoteinfo;
import com.rallevia.hremoteepg.data.sql.model.Userremote;
import com.rallevia.hremoteepg.epg.control.ChannelListControl;
import com.rallevia.hremoteepg.epg.control.ChannelMainControl;
import com.rallevia.hremoteepg.epg.control.MyTVControl;
import com.rallevia.hremoteepg.epg.control.ProgramDetailControl;
import com.rallevia.hremoteepg.epg.control.ProgramListControl;
import com.rallevia.hremoteepg.epg.model.ChannelType;
import com.rallevia.hremoteepg.epg.model.ProgramMainModel;
import com.rallevia.hremoteepg.host.Host;
import com.rallevia.hremoteepg.junit.EPGJUnit;
import com.rallevia.hremoteepg.services.UpdateManagerService;
import com.rallevia.hremoteepg.util.MaintainDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** User data calls, guide queries, library data calls, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataCallsTest {
	private String today;
	private String now;

	@Before
	public void setUp() throws Exception {
		Support.freshProcess();
		Support.guideInstalled();
		// today is the weekday number as ProgramListControl computes it, kept as text because the
		// controls take the day as a string.
		today = String.valueOf(new ProgramListControl(Host.app()).getWeekDay(new Date()));
		// Zero-padded HH:mm lets plain string comparison order times, as in
		// now.compareTo("00:05").
		now = new SimpleDateFormat("HH:mm").format(new Date());
	}

	/** The schedule id of the programme that channel 12 airs today at the given hour. */
	private String scheduleAt(int hour) {
		for (Map<String, Object> row : new ChannelListControl(Host.app()).getProgramsByChannel("12", today)) {
			// %02d pads the hour, so 9 matches the start time 09:00.
			if (row.get("start_time").equals(String.format("%02d:00", hour))) {
				return row.get("program_sche_id").toString();
			}
		}
		throw new AssertionError("no programme at " + hour);
	}

	@Test
	public void userDataCalls() throws Exception {
		MyTVControl tv = new MyTVControl(Host.app());
		// Recorded so that the later check can show these calls leave no extra database open.
		int openBefore = SQLiteDebug.getDatabaseInfo().dbStats.size();
		tv.getCollectChannels();
		tv.getReminds();
		tv.orderProgram(scheduleAt(20));
		tv.orderProgram(scheduleAt(21));
		tv.collectChannel("3");
		tv.collectChannel("4");
		tv.collectProgram(scheduleAt(20));
		tv.collectProgram(scheduleAt(21));
		// Each call stored one row, so two of each kind are expected.
		assertEquals(2, tv.getReminds().size());
		assertEquals(2, tv.getCollectChannels().size());
		assertEquals(2, tv.getCollectPrograms().size());
		assertEquals(openBefore, SQLiteDebug.getDatabaseInfo().dbStats.size());
		tv.deleteOrderProgram(scheduleAt(20));
		tv.deleteOrderProgram(scheduleAt(21));
		tv.deleteCollectChannel("3");
		tv.deleteCollectChannel("4");
		tv.deleteCollectProgram("12", tv.getCollectPrograms().get(1).get("program_id").toString());
		tv.deleteCollectProgram("12", tv.getCollectPrograms().get(0).get("program_id").toString());

		String sche = scheduleAt(23);
		tv.orderProgram(sche);
		// Ordering the same schedule twice must still leave a single reminder.
		tv.orderProgram(sche);
		assertTrue(tv.isExistOrderProgram(sche));
		List<Map<String, Object>> reminds = tv.getReminds();
		assertEquals(1, reminds.size());
		// Before 23:00 the programme has not started and its progress must be -2.0; from 23:00 on,
		// any value is accepted.
		assertEquals(now.compareTo("23:00") < 0 ? -2.0 : reminds.get(0).get("playing_process"), reminds.get(0).get("playing_process"));
		tv.deleteOrderProgram(sche);
		assertFalse(tv.isExistOrderProgram(sche));

		tv.collectChannel("3");
		tv.collectChannel("3");
		assertTrue(tv.isExistCollectChannel("3"));
		assertEquals("频道3", tv.getCollectChannels().get(0).get("channel_name"));
		// The lite list of my channels must show the same single favourite.
		assertEquals(1, new ChannelMainControl(Host.app()).getMyChannelsLite().size());
		tv.deleteCollectChannel("3");
		assertFalse(tv.isExistCollectChannel("3"));

		tv.collectProgram(sche);
		Map<String, Object> collected = tv.getCollectPrograms().get(0);
		String programId = collected.get("program_id").toString();
		assertTrue(tv.isExistCollectProgram(programId));
		// ProgramDetailControl checks the favourite by programme name rather than by id, and must
		// agree with MyTVControl.
		assertTrue(new ProgramDetailControl(Host.app()).isCollectedPorgram(collected.get("program_name").toString()));
		tv.deleteCollectProgram("12", programId);
		assertFalse(tv.isExistCollectProgram(programId));

		tv.recordHistory(sche);
		assertEquals(1, tv.getHistory().size());
		// History can be filtered by a yyyy-MM-dd date, and a far past date yields nothing.
		assertEquals(1, tv.getHistoryByDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).size());
		assertEquals(0, tv.getHistoryByDate("2000-01-01").size());

		tv.collectSearchItem("新闻");
		tv.collectSearchItem("体育");
		tv.collectSearchItem("新闻");
		// The repeated term is kept once, and the list comes back in this order.
		assertEquals(Arrays.asList("体育", "新闻"), tv.getSearchHistory());
		tv.clearSearchHistory();
		assertEquals(Collections.emptyList(), tv.getSearchHistory());

		assertEquals(Arrays.asList("电影1", "新闻2", "体育1"), tv.getHotPrograms());
		assertEquals("8", tv.getProviderIdByUSTBID(8000482));
		// A city padded with spaces still finds the operator, while an empty city finds none.
		assertEquals("天威视讯", tv.getProviderOperators("广东", " 深圳 ").get(0).get("provider_name"));
		assertEquals(0, tv.getProviderOperators("广东", "").size());
		assertEquals("东方有线 高清机顶盒", tv.getOperatorControls("6").get(0).get("control_name"));
	}

	@Test
	public void remindFlagsAndProgressFollowTheClock() throws Exception {
		UpdateManagerService service = Host.startService(UpdateManagerService.class, new Intent());
		MyTVControl tv = new MyTVControl(Host.app());
		tv.orderProgram("1");
		// The second argument of gettimeflag is a weekday number. A reminder for tomorrow at 23:59
		// gets flag 1 and stays stored.
		assertEquals(1, service.gettimeflag("23:59", String.valueOf(Integer.parseInt(today) + 1), "1"));
		assertTrue(tv.isExistOrderProgram("1"));
		// A reminder for yesterday gets flag 3, and the reminder is removed.
		assertEquals(3, service.gettimeflag("00:00", String.valueOf(Integer.parseInt(today) - 1), "1"));
		assertFalse(tv.isExistOrderProgram("1"));
		// Guarded so that five minutes ago still falls on today. A programme that started then
		// gets flag 2.
		if (now.compareTo("00:05") > 0) {
			String fiveAgo = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() - 5 * 60000));
			assertEquals(2, service.gettimeflag(fiveAgo, today, "2"));
		}

		ProgramListControl list = new ProgramListControl(Host.app());
		// getProcess gives -1.0 for a programme on an earlier day and -2.0 for one on a later day.
		// A whole-day slot today gives a percentage from 0 up to just below 100.
		assertEquals(-1.0, list.getProcess("00:00", "23:59", String.valueOf(Integer.parseInt(today) - 1)), 0);
		assertEquals(-2.0, list.getProcess("00:00", "23:59", String.valueOf(Integer.parseInt(today) + 1)), 0);
		double playing = list.getProcess("00:00", "23:59", today);
		assertTrue(playing >= 0 && playing < 100);
		// A slot that starts and ends at 23:59 today must give -2.0.
		assertEquals(-2.0, list.getProcess("23:59", "23:59", today), 0.0);

		// A programme that began a minute ago and ends at midnight is on now.
		if (now.compareTo("00:05") > 0) {
			String minuteAgo = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() - 60000));
			// The getProcess of all five controls must agree on this case; ChannelMainControl's
			// version takes no day.
			assertTrue(list.getProcess(minuteAgo, "00:00", today) >= 0);
			assertTrue(new ChannelListControl(Host.app()).getProcess(minuteAgo, "00:00", today) >= 0);
			assertTrue(new ProgramDetailControl(Host.app()).getProcess(minuteAgo, "00:00", today) >= 0);
			assertTrue(new ChannelMainControl(Host.app()).getProcess(minuteAgo, "00:00") >= 0);
			assertTrue(new MyTVControl(Host.app()).getProcess(minuteAgo, "00:00", today) >= 0);
		}
	}

	@Test
	public void guideQueries() throws Exception {
		ProgramListControl list = new ProgramListControl(Host.app());
		// The heat list holds every programme of the 11 channels today: 11 × 24 = 264 rows.
		assertEquals(11 * 24, list.getHeatPrograms("1", today, "5").size());
		// There is one playing programme per channel. Pages hold 10 rows, so page 1 has 10 and
		// page 2 has the remaining 1.
		assertEquals(11, list.getPlayingPrograms("1", today, "5").size());
		assertEquals(10, list.getPlayingProgramsByPage("1", today, "5", 1).size());
		assertEquals(1, list.getPlayingProgramsByPage("1", today, "5", 2).size());
		int hour = Integer.parseInt(now.substring(0, 2));
		// Counts the programmes that start after the current hour; for example, at 14:30 there are
		// 11 × (23 − 14) = 99.
		assertEquals(11 * (23 - hour), list.getWillPlayPrograms("1", today, "5").size());
		List<Object> pageOne = new java.util.ArrayList<Object>();
		for (Map<String, Object> row : list.getWillPlayProgramsByPage("1", today, "5", 1)) {
			pageOne.add(row.get("program_sche_id"));
		}
		// The two pages must not share any schedule id.
		for (Map<String, Object> row : list.getWillPlayProgramsByPage("1", today, "5", 2)) {
			assertFalse(pageOne.contains(row.get("program_sche_id")));
		}
		assertEquals("综艺", new ProgramMainModel(Host.app()).getProgramTypes("3").get(0).program_type_name);
		assertEquals("卫视", ChannelType.getChannelType(2).channel_type_name);
		List<Map<String, Object>> found = list.searchPrograms("电影", "5");
		// Search covers the whole week: 11 × 24 × 7 = 1848 matches.
		assertEquals(11 * 24 * 7, found.size());
		// Covers today's playing and later programmes, so there are at least 11 × (24 − hour)
		// results.
		assertTrue(list.searchPlayingAndWillPlayPrograms("电影", "5", today).size() >= 11 * (24 - hour));
		assertEquals(11, list.searchSeemChannelInfo("11").size());

		ChannelMainControl channels = new ChannelMainControl(Host.app());
		assertEquals(7, channels.getChannelsLite("2").size());
		assertEquals(7, channels.getChannels("1").size());
		assertEquals(0, channels.getMyChannels().size());

		ChannelListControl channel = new ChannelListControl(Host.app());
		assertEquals(24, channel.getProgramsByChannel("12", today).size());
		assertEquals("12", channel.getChannelKey("12", "5"));
		// The same channel's key gets the prefix 6 for provider 6 and no prefix for provider 5.
		assertEquals("612", channel.getChannelKey("12", "6"));

		ProgramDetailControl detail = new ProgramDetailControl(Host.app());
		String sche = scheduleAt(10);
		Map<String, Object> byId = detail.getProgramDetailByIdNew(sche, "5");
		assertEquals("频道12", byId.get("channel_name"));
		assertEquals("12", byId.get("channel_key"));
		assertEquals("主持人11", detail.getProgramDetailById("11").get("program_presenter"));
		assertEquals("电影", detail.getProgramDetailById("11").get("program_type_name"));

		EPGJUnit checks = new EPGJUnit();
		checks.setContext(Host.app());
		// EPGJUnit's own checks run against the same context.
		checks.testEPGUpdate();
		checks.testChannelMainControl();
		checks.testChannelListModel();

		ConnectToService service = new ConnectToService(Host.app());
		service.getHotWord();
		// getHotWord loads asynchronously, so the test polls getloading for up to 5000 ms before
		// reading the flag and the list.
		assertTrue(Host.waitUntil(() -> !service.getloading(), 5000));
		assertTrue(service.getFlag());
		assertEquals(Arrays.asList("电影1", "新闻2", "体育1"), service.getHotList());
	}

	@Test
	public void libraryDataCalls() throws Exception {
		assertEquals("remote_box_1006", Code.getCode(1006).alias);
		// Of these ids, only code 1006 is stored locally.
		assertTrue(Code.codeExistAtLocal(1006));
		assertFalse(Code.codeExistAtLocal(1007));
		assertFalse(Code.codeExistAtLocal(4242));
		assertEquals("dvb_pan_7051", Protocol.getProtocol(7051).name);
		assertEquals(8000479, Remoteinfo.getRemoteinfo(2).bid);
		assertNull(Userremote.getUserremote(9));
		Userremote typed = new Userremote();
		typed.rtype = 1;
		assertEquals(1, typed.clone().rtype);
		// A setting update must reach both the in-memory settings and the hremote_setting
		// preferences.
		ContextWrap.updateSetting("newsCount", "3");
		assertEquals(3, ContextWrap.getSettings().newsCount);
		assertEquals(3, Host.app().getSharedPreferences("hremote_setting", 0).getInt("newsCount", 0));

		Code code = Code.jsonToObject("{\"results\":[{\"code_id\":7,\"code_alias\":\"a\",\"code_path\":\"p\",\"code_version\":2,\"pair_code1\":\"x\",\"pair_code2\":\"y\"}]}").get(0);
		// jsonToObject maps server keys to fields, for example code_id to cid and pair_code2 to
		// code2.
		assertEquals(7, code.cid);
		assertEquals("y", code.code2);
		assertEquals("n", Protocol.jsonToObject("{\"results\":[{\"protocol_id\":1,\"protocol_name\":\"n\",\"protocol_path\":\"p\"}]}").get(0).name);
		Remoteinfo info = Remoteinfo.jsonToObject("{\"results\":[{\"brand_id\":1,\"code_id\":2,\"device_id\":3,\"panel_id\":4,\"protocol_id\":5,"
				+ "\"model_description\":\"d\",\"model_id\":6,\"model_name\":\"m\",\"model_cgid\":7}]}").get(0);
		// Here model_id becomes rid and model_name becomes type.
		assertEquals(6, info.rid);
		assertEquals("m", info.type);
		try {
			// A record that lacks code_alias must throw JSONException instead of producing an
			// object.
			Code.jsonToObject("{\"results\":[{\"code_id\":7}]}");
			throw new AssertionError("a code without its alias was read");
		} catch (org.json.JSONException expected) {
		}

		SystemMessage message = SystemMessage.jsonToObject("{\"results\":[{\"id\":5,\"title\":\"t\",\"message\":\"m\",\"datetime\":\"d\"}]}").get(0);
		SystemMessage.insertMessage(message);
		assertEquals(5, SystemMessage.getMaxSmId());
		// A newly inserted message counts as unread until it is marked READED, after which its
		// status reads "0".
		assertEquals(1, SystemMessage.getNotReadMessage());
		SystemMessage.updateMessage(5, GlobalVar.READED);
		assertEquals(0, SystemMessage.getNotReadMessage());
		assertEquals("0", SystemMessage.getSystemMessage(5).status);
		SystemMessage.updateMessage(5, GlobalVar.DELETED);
		// Once its only message is DELETED, getAllSystemMessage returns null.
		assertNull(SystemMessage.getAllSystemMessage());

		Userremote remote = new Userremote();
		remote.name = "卧室";
		remote.rid = 2;
		SqlHelper.insertToDb(Collections.singletonList(remote));
		MaintainDB keeper = new MaintainDB(Host.app());
		// The user remote is backed up before the database file is deleted and rebuilt, and the
		// rebuilt file lacks it. Restoring the backup must bring the row back.
		keeper.backupUserData();
		Host.app().deleteDatabase("hremote.db");
		new SqlHelper(Host.app()).initDatabaseSystem();
		assertNull(Userremote.getUserremote(2));
		keeper.restoreUserData();
		assertEquals("卧室", Userremote.getUserremote(2).name);
	}
}
