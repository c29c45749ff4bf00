/*
 * Turns schedule rows from a ProgramListModel into lists of string-keyed maps for display:
 * popular, now-playing and upcoming programs, name searches, and the channels that carry a
 * program. Each listing method queries the model, copies a fixed set of row fields into one
 * HashMap per row, and adds a progress code from getProcess. getProcess turns the row's weekday
 * into a calendar date through getSelectDate, which reads the schedule's base date from the model.
 * It then compares the row's start and end clock times, placed on today's date by getDateTime,
 * against the current moment. Time-based queries get getTime, the minutes since local midnight, as
 * their time argument.
 */
package com.rallevia.hremoteepg.epg.control;

import android.content.Context;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.epg.model.Channel;
import com.rallevia.hremoteepg.epg.model.ProgramListModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramListControl {
	/**
	 * The one data source for all queries and for the schedule base date; it is built in the
	 * constructor with the same Context.
	 */
	private ProgramListModel programListModel = null;
	/**
	 * Used only to look up the localized placeholder text shown when a program has no presenter.
	 */
	private Context mContext = null;

	public ProgramListControl(Context mContext) {
		this.mContext = mContext;
		programListModel = new ProgramListModel(this.mContext);
	}

	/**
	 * Lists popular programs without paging. The model call takes operatorId before weekDay, the
	 * reverse of this method's parameter order. These maps carry no presenter or channel_img keys.
	 */
	public List<Map<String, Object>> getHeatPrograms(String types,
			String weekDay, String operatorId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<ProgramListModel> programListModellList;
		programListModellList = programListModel.getHeatPrograms(types,
				operatorId, weekDay);
		// One HashMap per row. Consumers read these exact key strings, so a renamed key is simply
		// missing for them.
		for (ProgramListModel theprogramListModel : programListModellList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_sche_id", theprogramListModel._id);
			map.put("program_id", theprogramListModel.program_id);
			map.put("program_name", theprogramListModel.program_name);
			map.put("channel_name", theprogramListModel.channel_name);
			// Holds getProcess's code for this row: 0 to 100 while airing, or a negative status.
			map.put("playing_process",
					getProcess(theprogramListModel.start_time,
							theprogramListModel.end_time,
							theprogramListModel.day));
			map.put("start_time", theprogramListModel.start_time);
			map.put("channel_key", theprogramListModel.channel_key);
			map.put("program_image", theprogramListModel.program_img);
			map.put("day", theprogramListModel.day);
			list.add(map);
		}
		return list;
	}
	/**
	 * Paged form of getHeatPrograms. PageNum goes straight to the model's limited query, and the
	 * rows get the same keys.
	 */
	public List<Map<String, Object>> getHeatProgramsByPage(String types,
			String weekDay, String operatorId,int PageNum) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<ProgramListModel> programListModellList;
		programListModellList = programListModel.getHeatProgramsLimit(types,
				operatorId, weekDay,PageNum);
		for (ProgramListModel theprogramListModel : programListModellList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_sche_id", theprogramListModel._id);
			map.put("program_id", theprogramListModel.program_id);
			map.put("program_name", theprogramListModel.program_name);
			map.put("channel_name", theprogramListModel.channel_name);
			map.put("playing_process",
					getProcess(theprogramListModel.start_time,
							theprogramListModel.end_time,
							theprogramListModel.day));
			map.put("start_time", theprogramListModel.start_time);
			map.put("channel_key", theprogramListModel.channel_key);
			map.put("program_image", theprogramListModel.program_img);
			map.put("day", theprogramListModel.day);
			list.add(map);
		}
		return list;
	}

	/**
	 * Lists programs airing now. getTime supplies the current minute of the day, so at 18:35 the
	 * model receives "1115".
	 */
	public List<Map<String, Object>> getPlayingPrograms(String types,
			String weekDay, String operatorId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<ProgramListModel> programListModellList;
		programListModellList = programListModel.getPlayingPrograms(types,
				weekDay, getTime(), operatorId);

		for (ProgramListModel theprogramListModel : programListModellList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_sche_id", theprogramListModel._id);
			map.put("program_id", theprogramListModel.program_id);
			map.put("program_name", theprogramListModel.program_name);
			// A presenter that is empty or only whitespace is replaced by the localized
			// no-presenter text, so the view gets readable text instead of a blank.
			if(theprogramListModel.program_presenter.trim().isEmpty())
				map.put("program_presenter", mContext.getString(R.string.nopresenter));
			else
				map.put("program_presenter", theprogramListModel.program_presenter);
			map.put("channel_name", theprogramListModel.channel_name);
			map.put("playing_process",
					getProcess(theprogramListModel.start_time,
							theprogramListModel.end_time,
							theprogramListModel.day));
			map.put("start_time", theprogramListModel.start_time);
			map.put("channel_key", theprogramListModel.channel_key);
			map.put("program_image", theprogramListModel.program_img);
			map.put("day", theprogramListModel.day);
			map.put("channel_img", theprogramListModel.channel_img);
			list.add(map);
		}
		return list;
	}
	/**
	 * Paged form of getPlayingPrograms, with the same key set, presenter fallback and channel
	 * image.
	 */
	public List<Map<String, Object>> getPlayingProgramsByPage(String types,
			String weekDay, String operatorId,int pageNum) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<ProgramListModel> programListModellList;
		programListModellList = programListModel.getPlayingProgramsLimit(types,
				weekDay, getTime(), operatorId,pageNum);

		for (ProgramListModel theprogramListModel : programListModellList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_sche_id", theprogramListModel._id);
			map.put("program_id", theprogramListModel.program_id);
			map.put("program_name", theprogramListModel.program_name);
			if(theprogramListModel.program_presenter.trim().isEmpty())
				map.put("program_presenter", mContext.getString(R.string.nopresenter));
			else
				map.put("program_presenter", theprogramListModel.program_presenter);
			map.put("channel_name", theprogramListModel.channel_name);
			map.put("playing_process",
					getProcess(theprogramListModel.start_time,
							theprogramListModel.end_time,
							theprogramListModel.day));
			map.put("start_time", theprogramListModel.start_time);
			map.put("channel_key", theprogramListModel.channel_key);
			map.put("program_image", theprogramListModel.program_img);
			map.put("day", theprogramListModel.day);
			map.put("channel_img", theprogramListModel.channel_img);
			list.add(map);
		}
		return list;
	}

	/**
	 * Lists programs still to come on weekDay after the current minute. Late in the evening it
	 * also appends rows for the next weekday, with the same keys.
	 */
	public List<Map<String, Object>> getWillPlayPrograms(String types,
			String weekDay, String operatorId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<ProgramListModel> programListModellList;
		programListModellList = programListModel.getWillPlayPrograms(types,
				weekDay, getTime(), operatorId);
		for (ProgramListModel theprogramListModel : programListModellList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_sche_id", theprogramListModel._id);
			map.put("program_id", theprogramListModel.program_id);
			map.put("program_name", theprogramListModel.program_name);
			if(theprogramListModel.program_presenter.trim().isEmpty())
				map.put("program_presenter", mContext.getString(R.string.nopresenter));
			else
				map.put("program_presenter", theprogramListModel.program_presenter);
			map.put("channel_name", theprogramListModel.channel_name);
			map.put("playing_process",
					getProcess(theprogramListModel.start_time,
							theprogramListModel.end_time,
							theprogramListModel.day));
			map.put("start_time", theprogramListModel.start_time);
			map.put("channel_key", theprogramListModel.channel_key);
			map.put("program_image", theprogramListModel.program_img);
			map.put("day", theprogramListModel.day);
			map.put("channel_img", theprogramListModel.channel_img);
			list.add(map);
		}

		// Weekdays are numbered 1 to 7, as getWeekDay produces them, and the numbering does not
		// wrap. For day 7 the list holds only the current day's rows. A non-numeric weekDay makes
		// parseInt throw NumberFormatException after the first query has already run.
		int nextDay = Integer.parseInt(weekDay) + 1;
		if (nextDay < 8) {

			// getTime counts minutes since midnight, so 1200 is 20:00. At 21:15 curTime is 1275,
			// and the next day's rows are queried with the time argument fixed at 1 rather than
			// the current minute.
			Integer curTime = Integer.valueOf(getTime());
			if (curTime > 1200) {// Tomorrow's programs
				List<ProgramListModel> programListModellList1;
				programListModellList1 = programListModel.getWillPlayPrograms(
						types, String.valueOf(nextDay), String.valueOf(1),
						operatorId);
				for (ProgramListModel theprogramListModel : programListModellList1) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("program_sche_id", theprogramListModel._id);
					map.put("program_id", theprogramListModel.program_id);
					map.put("program_name", theprogramListModel.program_name);
					if(theprogramListModel.program_presenter.trim().isEmpty())
						map.put("program_presenter", mContext.getString(R.string.nopresenter));
					else
						map.put("program_presenter", theprogramListModel.program_presenter);
					map.put("channel_name", theprogramListModel.channel_name);
					map.put("playing_process",
							getProcess(theprogramListModel.start_time,
									theprogramListModel.end_time,
									theprogramListModel.day));
					map.put("start_time", theprogramListModel.start_time);
					map.put("channel_key", theprogramListModel.channel_key);
					map.put("program_image", theprogramListModel.program_img);
					map.put("day", theprogramListModel.day);
					map.put("channel_img", theprogramListModel.channel_img);
					list.add(map);
				}
				return list;
			} else {
				return list;
			}
		} else {
			return list;
		}
	}
	/**
	 * Paged form of getWillPlayPrograms. Unlike it, this method has no evening check: whenever a
	 * next weekday exists, that day's page is appended whatever the current time.
	 */
	public List<Map<String, Object>> getWillPlayProgramsByPage(String types,
			String weekDay, String operatorId,int pageNum) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<ProgramListModel> programListModellList;
		programListModellList = programListModel.getWillPlayProgramsLimit(types,
				weekDay, getTime(), operatorId,pageNum);
		for (ProgramListModel theprogramListModel : programListModellList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_sche_id", theprogramListModel._id);
			map.put("program_id", theprogramListModel.program_id);
			map.put("program_name", theprogramListModel.program_name);
			if(theprogramListModel.program_presenter.trim().isEmpty())
				map.put("program_presenter", mContext.getString(R.string.nopresenter));
			else
				map.put("program_presenter", theprogramListModel.program_presenter);
			map.put("channel_name", theprogramListModel.channel_name);
			map.put("playing_process",
					getProcess(theprogramListModel.start_time,
							theprogramListModel.end_time,
							theprogramListModel.day));
			map.put("start_time", theprogramListModel.start_time);
			map.put("channel_key", theprogramListModel.channel_key);
			map.put("program_image", theprogramListModel.program_img);
			map.put("day", theprogramListModel.day);
			map.put("channel_img", theprogramListModel.channel_img);
			list.add(map);
		}

		int nextDay = Integer.parseInt(weekDay) + 1;
		if (nextDay < 8) {

				List<ProgramListModel> programListModellList1;
				// The next day's rows are paged too, so each page adds its own of them.
				programListModellList1 = programListModel.getWillPlayProgramsLimit(
						types, String.valueOf(nextDay), String.valueOf(1),
						operatorId, pageNum);
				for (ProgramListModel theprogramListModel : programListModellList1) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("program_sche_id", theprogramListModel._id);
					map.put("program_id", theprogramListModel.program_id);
					map.put("program_name", theprogramListModel.program_name);
					if(theprogramListModel.program_presenter.trim().isEmpty())
						map.put("program_presenter", mContext.getString(R.string.nopresenter));
					else
						map.put("program_presenter", theprogramListModel.program_presenter);
					map.put("channel_name", theprogramListModel.channel_name);
					map.put("playing_process",
							getProcess(theprogramListModel.start_time,
									theprogramListModel.end_time,
									theprogramListModel.day));
					map.put("start_time", theprogramListModel.start_time);
					map.put("channel_key", theprogramListModel.channel_key);
					map.put("program_image", theprogramListModel.program_img);
					map.put("day", theprogramListModel.day);
					map.put("channel_img", theprogramListModel.channel_img);
					list.add(map);
				}
				return list;
		} else {
			return list;
		}
	}

	/**
	 * Searches by name for an operator. These maps use the keys program_img and program_process,
	 * not the program_image and playing_process of the listing methods, and add end_time, so
	 * readers of search results must use these names.
	 */
	public List<Map<String, Object>> searchPrograms(String program_name,
			String operator_id) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ProgramListModel> programListModellList;
		programListModellList = programListModel.searchPrograms(program_name,
				operator_id);
		for (ProgramListModel theprogramListModel : programListModellList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_sche_id", theprogramListModel._id);
			map.put("program_id", theprogramListModel.program_id);
			map.put("program_name", theprogramListModel.program_name);
			map.put("channel_name", theprogramListModel.channel_name);
			map.put("program_img", theprogramListModel.program_img);
			map.put("start_time", theprogramListModel.start_time);
			map.put("end_time", theprogramListModel.end_time);
			map.put("day", theprogramListModel.day);
			map.put("channel_key", theprogramListModel.channel_key);
			map.put("program_process",
					getProcess(theprogramListModel.start_time,
							theprogramListModel.end_time,
							theprogramListModel.day));
			list.add(map);
		}
		return list;
	}

	/**
	 * Searches by name on weekday from the current minute on. Unlike the other methods, it passes
	 * a null result from the model on as null, so callers must check for null as well as for an
	 * empty list.
	 */
	public List<Map<String, Object>> searchPlayingAndWillPlayPrograms(
			String program_name, String operator_id, String weekday) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<ProgramListModel> programListModellList;
		programListModellList = programListModel
				.searchPlayingAndWillPlayPrograms(weekday, getTime(),
						program_name, operator_id);
		if (programListModellList != null) {
			for (ProgramListModel theprogramListModel : programListModellList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("program_sche_id", theprogramListModel._id);
				map.put("program_id", theprogramListModel.program_id);
				map.put("program_name", theprogramListModel.program_name);
				map.put("channel_name", theprogramListModel.channel_name);
				map.put("program_img", theprogramListModel.program_img);
				map.put("start_time", theprogramListModel.start_time);
				map.put("end_time", theprogramListModel.end_time);
				map.put("day", theprogramListModel.day);
				map.put("channel_key", theprogramListModel.channel_key);
				map.put("program_process",
						getProcess(theprogramListModel.start_time,
								theprogramListModel.end_time,
								theprogramListModel.day));
				list.add(map);
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Lists the channels the model returns for a program id. The numeric channel _id is turned
	 * into a String for the channel_id key.
	 */
	public List<Map<String, Object>> searchSeemChannelInfo(String program_id) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<Channel> ChannelList;
		ChannelList = programListModel.searchSeemChannelInfo(program_id);
		for (Channel channelModel : ChannelList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channel_id", String.valueOf(channelModel._id));
			map.put("channel_name", channelModel.channel_name);
			map.put("channel_img", channelModel.channel_img);
			list.add(map);
		}
		return list;
	}

	/**
	 * Resolves weekDay to a schedule date first. Clock times are compared only when that date
	 * falls on today's day of month. For any other day the whole program counts as past or future.
	 */
	public double getProcess(String start_time, String end_time, String weekDay) {
		Date selectDate = getSelectDate(weekDay);
		Date today = new Date();
		Date now = new Date();
		double process;// 0-100 播放进度，-1 已播放过，-2 未播放

		if (selectDate.getDate() == today.getDate()) {
			// Both clock times are placed on today's date, so start "18:00" and end "19:00" become
			// today at 18:00 and 19:00.
			Date startTime = getDateTime(today, start_time);
			Date endTime = getDateTime(today, end_time);
			// An end before the start falls on the next day: the program runs past midnight.
			if (endTime.before(startTime))
				endTime = new Date(endTime.getTime() + 24 * 60 * 60 * 1000);
			if (startTime.before(now) && endTime.after(now)) {// 播放中
				// The percentage uses long integer division before it is widened to double, so it
				// is truncated. 45 minutes into a 60-minute slot gives 100*2700000/3600000 = 75,
				// and 59.9 minutes gives 99, never a fraction.
				long duration = endTime.getTime() - startTime.getTime();
				long passTime = now.getTime() - startTime.getTime();
				process = (100 * passTime) / duration;
			} else {// 判断当前时间是早于还是晚于开始时间，如早于，则process=-2,表示未播放,否则表示播放过了
				if (startTime.after(now))
					process = -2;
				else
					process = -1;
			}
		} else {
			// For another day no times are parsed: an earlier date gives -1 and a later one gives
			// -2.
			if (selectDate.before(today))
				process = -1;// 表示过去的播放过了
			else
				process = -2;// 未播放
		}
		return process;
	}

	// 根据日期取得星期几
	public int getWeekDay(Date dt) {
		// Calendar numbers Sunday 1 through Saturday 7. Subtracting 1 indexes this table so that
		// Monday maps to 1 and Sunday to 7: Wednesday (4) becomes index 3 and returns 3, and
		// Sunday becomes index 0 and returns 7.
		Integer[] weekDays = { 7, 1, 2, 3, 4, 5, 6 };
		Calendar cal = Calendar.getInstance(); // 获得一个日历
		cal.setTime(dt); // 给日历设置时间
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 一周第一天是否为星期天
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}

	/**
	 * Day 1 is the schedule's base date read from the model, and day n lies n-1 days after it.
	 * weekDay must be numeric, or parseInt throws.
	 */
	public Date getSelectDate(String weekDay) {
		int days = Integer.parseInt(weekDay);

		// 取数据服务内安排表日期
		String dateString = programListModel.getProgramSum().get("date")
				.toString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date monDate = new Date();
		// The base date must be in yyyy-MM-dd form. If it cannot be parsed, the stack trace is
		// printed and monDate keeps the current moment, so the days are counted from today.
		try {
			monDate = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();
		c.setTime(monDate);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar is lenient by default, so a day past the month's end rolls over. Base day 30
		// with weekDay 3 sets day 32, which becomes the 2nd of the next month after a 30-day month
		// or the 1st after a 31-day month.
		c.set(Calendar.DAY_OF_MONTH, day + days - 1);
		Date selectDate = c.getTime();
		return selectDate;
	}

	/**
	 * Joins the date part of date with an HH:mm string and parses the result in the default time
	 * zone, so "07:05" gives that same day at 07:05.
	 */
	public Date getDateTime(Date date, String time) {// time:"18:35"
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = sdf.format(date);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateStr = dateStr + " " + time;
		Date date1 = null;
		try {
			date1 = sdf2.parse(dateStr);
		} catch (ParseException e) {
			// an unparsable time yields null
		}
		return date1;
	}

	/**
	 * Returns the minutes since local midnight as a decimal string: 18:35 gives "1115" and
	 * midnight gives "0". This string is the time argument passed to the model's time-based
	 * queries.
	 */
	public String getTime() {
		Date now = new Date();
		int time = now.getHours() * 60 + now.getMinutes();
		return String.valueOf(time);
	}
}
