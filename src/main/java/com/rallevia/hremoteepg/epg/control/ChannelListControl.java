/*
 * Turns one channel's schedule rows from ChannelListModel into maps for the UI, and adds a playing
 * progress for each program. Progress comes from getProcess. It finds the row's calendar day
 * through getSelectDate, which starts from the "date" entry of the model's program summary and
 * adds a day offset. It then places the "HH:mm" start and end times on today through getDateTime.
 * One model is made in the constructor and serves the schedule, summary and channel key lookups.
 */
package com.rallevia.hremoteepg.epg.control;

import android.content.Context;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.epg.model.ChannelListModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListControl {
	
	/**
	 * Read only for the placeholder text shown when a program has no presenter.
	 */
	private Context mContext = null;
	
	private ChannelListModel channelListModel = null;
	
	public ChannelListControl(Context context){
		
		mContext = context;
		channelListModel = new ChannelListModel(context);
	}
	
	/**
	 * get the programs of a channel on the given day
	 * 
	 */
	public List<Map<String, Object>> getProgramsByChannel(String channel_id, String day) {
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		// Each row's day field is a day offset that getProcess passes on to getSelectDate, so it
		// must parse as an integer.
		List<ChannelListModel> channelListModelList = channelListModel.getProgramsByChannel(channel_id, day);
		
		for (ChannelListModel theChannelListModel : channelListModelList) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_sche_id", theChannelListModel._id);
			map.put("program_id", theChannelListModel.program_id);
			map.put("program_name", theChannelListModel.program_name);
			map.put("playing_process", getProcess(theChannelListModel.start_time, theChannelListModel.end_time,
					theChannelListModel.day));
			map.put("start_time", theChannelListModel.start_time);
			map.put("program_image", theChannelListModel.program_img);
			
			// The presenter is trimmed before the blank check, so a name made only of spaces also
			// gets the placeholder text.
			if (theChannelListModel.program_presenter.trim().isEmpty()) {
				
				map.put("program_presenter", mContext.getString(R.string.nopresenter));
			}else{
				
				map.put("program_presenter", theChannelListModel.program_presenter);
			}
			list.add(map);
		}
		
		return list;
	}
	
	/**
	 * 0-100 playing finished at the percent
	 * -1  finished
	 * -2  not started
	 * 
	 * @param startTime
	 * @param endTime
	 * @param weekDay
	 * @return
	 */
	public double getProcess(String startTime, String endTime, String weekDay){
		
		double process = 0.0;
		
		Date selectDate = getSelectDate(weekDay);
		Date today = new Date();
		
		Date now = new Date();
		
		// Compares only the day of the month, through the deprecated Date.getDate in local time.
		if (selectDate.getDate() == today.getDate()) {
			
			// Both times are placed on today's date; an end before the start is taken as the
			// next day's, for a program that runs past midnight.
			Date begin = getDateTime(today, startTime);
			Date end = getDateTime(today, endTime);
			if (end.before(begin))
				end = new Date(end.getTime() + 24 * 60 * 60 * 1000);
			if (begin.before(now) && end.after(now)) {
				
				long duration = end.getTime()-begin.getTime();
				long processtime =now.getTime()-begin.getTime();
				// The long product is divided before it is widened to double, so the result is a
				// whole number: begin 20:00, end 21:00 and now 20:40 give 2,400,000 * 100 /
				// 3,600,000 = 66.
				process=processtime*100/duration;
			}else{
				
				if (begin.after(now)) {
					
					process = -2;
				}else{
					
					process = -1;
				}
			}
		}else{
			
			// Any other day that lies before now counts as finished (-1), and any later day counts
			// as not started (-2).
			if (selectDate.before(today)) {
				process = -1;
			}else{
				process = -2;
			}
		}
		
		return process;
	}
	
	public int getWeekDay(Date dt) {

		// Indexed by Calendar.DAY_OF_WEEK minus one. Sunday (1) maps to 7 and Monday (2) maps to
		// 1, which numbers the week from Monday as 1 to Sunday as 7.
		Integer[] weekDays = { 7, 1, 2, 3, 4, 5, 6 };

		Calendar cal = Calendar.getInstance();

		cal.setTime(dt);

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

		if (w < 0) {
			w = 0;
		}

		return weekDays[w];

	}
		
	public Date getSelectDate(String weekDay){
		
		int days = Integer.parseInt(weekDay);
		
		// The anchor date is read from the model's program summary as "yyyy-MM-dd". If it doesn't
		// parse, the stack trace is printed and the current date and time are used instead.
		String dateString = channelListModel.getProgramSum().get("date").toString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date monDate = new Date();
		try 
		{
			monDate = sdf.parse(dateString);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		Calendar c = Calendar.getInstance();
		c.setTime(monDate);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Offset 1 means the anchor day itself, and 3 means two days later. The default lenient
		// Calendar carries a day past the month's end into the next month, so anchor day 30 with
		// offset 3 sets day 32.
		c.set(Calendar.DAY_OF_MONTH, day+days-1);
		Date selectDate = c.getTime();
		
		return selectDate;
	}
	
	/**
	 * combines the day of date with a "HH:mm" time,
	 * returns null if the time can't be parsed
	 * 
	 * @param date
	 * @param time
	 * @return
	 */
	public Date getDateTime(Date date, String time){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr =  sdf.format(date);
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateStr = dateStr+ " " + time;
		Date date1 = null;
		
		try{
			date1 = sdf2.parse(dateStr);
		}catch(ParseException e){
			
		}
		
		return date1;
	}
	
	public String getChannelKey(String channel_id, String operator_id){
		
		return channelListModel.getChannelKey(channel_id, operator_id);
	}
}
