/*
 * Loads one program's details from ProgramDetailModel and flattens the first matching row into a
 * map, adding its playing progress. Lookups go by schedule id with an operator, by schedule id
 * with the channel key fetched in a second query, or by program id alone for the program's general
 * facts. Progress follows the same path as in the schedule lists: getProcess resolves the row's
 * day offset through getSelectDate, starting from the "date" entry of the model's program summary,
 * then places the HH:mm times on today. getTime gives the current minute of the day as a string.
 */
package com.rallevia.hremoteepg.epg.control;

import android.content.Context;
import android.util.Log;

import com.rallevia.hremoteepg.epg.model.ProgramDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramDetailControl {
	
	private ProgramDetailModel programDetailModel = null;
	
	/**
	 * Used to build the model; no other method here reads it.
	 */
	private Context mContext = null; 
	
	public ProgramDetailControl(Context context){
		
		mContext = context;
		programDetailModel = new ProgramDetailModel(mContext);
	}
	
	public Map<String, Object> getProgramDetailById(String program_sche_id, String operator_id){
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		List<ProgramDetailModel> prodetaillist = programDetailModel.getProgramById(program_sche_id, operator_id);
		
		// When no rows match, this only logs the ids and returns an empty map, not null. When
		// several rows match, only the first is used.
		if (prodetaillist == null || prodetaillist.size() < 1) {
			
			Log.e("getProgramDetailById", "pro_sche_id:" + program_sche_id+" operator_id"+operator_id);
		}else{
			
			ProgramDetailModel p = prodetaillist.get(0);
			
			map.put("programe_name", p.program_name);
			map.put("start_time", p.start_time);
			map.put("end_time", p.end_time);
			map.put("playing_process", getProcess(p.start_time,p.end_time,p.day));
			map.put("per_des", p.per_des);
			map.put("channel_name", p.channel_name);
			map.put("program_img", p.program_img);
			map.put("channel_key", p.channel_key);
			map.put("channel_id", p.channel_id);
			map.put("program_info", p.program_info);
			map.put("program_des", p.program_des);
			map.put("day", p.day);
		}
		
		return map;
	}
	
	public Map<String, Object> getProgramDetailByIdNew(String program_sche_id, String operator_id){
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		// The program comes from a query without the operator, and the channel key from a second
		// query with it. A program found without a key for this operator still yields a full map.
		List<ProgramDetailModel> prodetaillist = programDetailModel.getProgramByIdWithoutOperator(program_sche_id);
		
		if (prodetaillist == null || prodetaillist.size() < 1) {
			
			Log.e("getProgramDetailById", "pro_sche_id:" + program_sche_id);
		}else{
			
			ProgramDetailModel p = prodetaillist.get(0);
			
			List<String> channelkey = programDetailModel.getProgramChannelKey(program_sche_id,operator_id);
			
			map.put("programe_name", p.program_name);
			map.put("start_time", p.start_time);
			map.put("end_time", p.end_time);
			map.put("playing_process", getProcess(p.start_time,p.end_time,p.day));
			map.put("per_des", p.per_des);
			map.put("channel_name", p.channel_name);
			map.put("program_img", p.program_img);
			// A found key is trimmed. An operator with no key gets "-1".
			if (channelkey.size()>0) {
				
				map.put("channel_key", channelkey.get(0).trim());
			}else{
				
				map.put("channel_key", "-1");
			}
			map.put("channel_id", p.channel_id);
			map.put("program_info", p.program_info);
			map.put("program_des", p.program_des);
			map.put("day", p.day);
		}
		
		
		return map;
	}
	
	
	public Map<String, Object> getProgramDetailById(String program_id){
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		List<ProgramDetailModel> prodetaillist = programDetailModel.getProgramDetailById(program_id);
		
		if (prodetaillist == null || prodetaillist.size() < 1) {
			
			// This overload returns null when nothing matches, unlike the schedule-id versions,
			// which return an empty map.
			map = null;
			Log.e("getProgramDetailById", "program_id:" + program_id);
		}else{
			
			ProgramDetailModel p = prodetaillist.get(0);
			
			map.put("programe_name", p.program_name);
			map.put("program_id", p.program_id);
			map.put("program_info", p.program_info);
			map.put("program_img", p.program_img);
			map.put("program_des", p.program_des);
			map.put("program_type_name", p.program_type_name);
			map.put("program_presenter", p.program_presenter);
		}
		
		return map;
	}
	
	public boolean isCollectedPorgram(String program_name){
		
		return programDetailModel.isCollectedPorgram(program_name);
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
		
		// Only the day of the month is compared, through the deprecated Date.getDate in local
		// time.
		if (selectDate.getDate() == today.getDate()) {
			
			Date begin = getDateTime(today, startTime);
			Date end = getDateTime(today, endTime);
			// An end before the start falls on the next day: the program runs past midnight.
			if (end.before(begin))
				end = new Date(end.getTime() + 24 * 60 * 60 * 1000);
			if (begin.before(now) && end.after(now)) {
				
				long duration = end.getTime()-begin.getTime();
				long processtime =now.getTime()-begin.getTime();
				// The long product is divided before it is widened, so the result is whole: begin
				// 21:00, end 23:00 and now 21:20 give 1,200,000 * 100 / 7,200,000 = 16.
				process=processtime*100/duration;
			}else{
				
				if (begin.after(now)) {
					
					process = -2;
				}else{
					
					process = -1;
				}
			}
		}else{
			
			// Any other day before now is finished (-1), and any later day is not started (-2).
			if (selectDate.before(today)) {
				
				process = -1;
			}else{
				
				process = -2;
			}
		}
		
		return process;
	}
	
	public int getWeekDay(Date dt) {

		// Indexed by DAY_OF_WEEK minus one, so Sunday maps to 7, Monday to 1 and Saturday to 6.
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
		
		// The summary's "date" is offset 1. If it doesn't parse, the stack trace is printed and
		// the current date and time are used.
		String dateString = programDetailModel.getProgramSum().get("date").toString();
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
		// Adds weekDay - 1 days, and the lenient Calendar rolls days past the month's end into the
		// next month: offset 3 from day 30 sets day 32.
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
		
		// Formats and parses in the default time zone, so the result is local time on date's day.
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
	
	
	public String getTime()
	{
		Date now = new Date();
		
		// Minutes since local midnight, from the deprecated getHours and getMinutes: 14:05 gives
		// 14 * 60 + 5 = 845, returned as "845".
		int time = now.getHours()*60+now.getMinutes();
		
		return String.valueOf(time);
	}
}
