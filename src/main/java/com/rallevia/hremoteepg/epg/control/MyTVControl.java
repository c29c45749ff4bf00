/*
 * Wraps MyTVModel for the user's own TV data: ordered programs, collected programs and channels,
 * viewing history, search history, and provider and operator lookups. The adding methods check for
 * an existing entry first and insert only when there is none, so repeated calls don't create
 * duplicates. The list getters turn model rows into maps keyed by column names. getReminds also
 * adds a progress through getProcess, which resolves the row's day offset through getSelectDate
 * against the "date" entry of the model's program summary. One model, made in the constructor,
 * serves the delegating calls.
 */
package com.rallevia.hremoteepg.epg.control;

import android.content.Context;

import com.rallevia.hremoteepg.epg.model.MyTVModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTVControl {

	private MyTVModel myTVModel = null;
	
	public MyTVControl(Context context){
		
		myTVModel = new MyTVModel(context);
	}
	
	public boolean orderProgram(String program_sche_id){
		
		// Orders the schedule entry only if it isn't ordered yet; the method returns true either
		// way.
		if (!myTVModel.isExistOrderProgram(program_sche_id)) {
			
			myTVModel.orderProgram(program_sche_id);
		}
		return true;
	}
	
	public boolean collectProgram(String program_sche_id){
		
		// The schedule id is resolved to its program rows, and each row stores itself through its
		// own collectProgram. A row is skipped when its program_id is already collected, and an id
		// that matches nothing collects nothing but still returns true.
		List<MyTVModel> list = myTVModel.selectProgram(program_sche_id);
		
		for (MyTVModel theTVModel : list) {
			
			if (!theTVModel.isExistCollectProgram(theTVModel.program_id)) {
				
				theTVModel.collectProgram();
			}
		}
		return true;
	}
	
	public boolean deleteCollectProgram(String channel_id, String program_id){
		
		// Deletion takes channel and program ids, not the schedule id that collectProgram starts
		// from.
		myTVModel.deleteCollectProgram(channel_id, program_id);
		return true;
	}
	
	public boolean deleteOrderProgram(String program_sche_id){
		
		myTVModel.deleteOrderProgram(program_sche_id);
		return true;
	}
	
	
	public boolean collectChannel(String channel_id){
		
		if (!myTVModel.isExistCollectChannel(channel_id)) {
			
			myTVModel.collectChannel(channel_id);
		}
		return true;
	}
	
	public boolean deleteCollectChannel(String channel_id){
		
		myTVModel.deleteCollectChannel(channel_id);
		return true;
	}
	
	public boolean recordHistory(String program_sche_id){
		
		boolean ret = false;
		
		// Each row matched by the schedule id records its own history entry.
		List<MyTVModel> list = myTVModel.selectProgram(program_sche_id);
		for (MyTVModel theTVModel : list) {
			
			theTVModel.recordHistory();
		}
		
		return ret;
	}

	public List<Map<String, Object>> getCollectChannels(){
		
			
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		List<MyTVModel> myTvModelList = myTVModel.getCollectChannels();	
		
		// The loop variable hides the myTVModel field, so inside the loop the name refers to the
		// row, not the shared model.
		for(MyTVModel myTVModel : myTvModelList){
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("channel_id", myTVModel.channel_id);
			map.put("channel_name", myTVModel.channel_name);
			map.put("channel_type_name", myTVModel.channel_type_name);
			map.put("channel_img", myTVModel.channel_img);
			map.put("channel_key", myTVModel.channel_key); 
			
			list.add(map);
		}
		
		return list;
	}
	
	public List<Map<String, Object>> getCollectPrograms(){
		
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();	
		List<MyTVModel> myTvModelList = myTVModel.getCollectPrograms();
		
		// A null from the model is passed on as null, while no rows give an empty list, so callers
		// must handle both.
		if (myTvModelList == null) {
			list = null;
		}else{
		
			for(MyTVModel myTVModel : myTvModelList){
				
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("program_id", myTVModel.program_id);
				map.put("program_name", myTVModel.program_name);
				map.put("channel_id", myTVModel.channel_id);
				map.put("date", myTVModel.date);  
				map.put("start_time", myTVModel.start_time);
				map.put("end_time", myTVModel.end_time);
				map.put("per_des", myTVModel.per_des);
				map.put("program_img", myTVModel.program_img);
				map.put("channel_name", myTVModel.channel_name);
				
				list.add(map);
			}
		}
		
		return list;
	}
	
	public List<Map<String, Object>> getHistory(){
		
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		// The model's list is iterated directly, so it must not be null here.
		List<MyTVModel> myTvModelList = myTVModel.getHistory();
		
		for(MyTVModel myTVModel : myTvModelList){
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("program_id", myTVModel.program_id);
			map.put("program_name", myTVModel.program_name);
			map.put("channel_id", myTVModel.channel_id);
			map.put("date", myTVModel.date);
			map.put("start_time", myTVModel.start_time);
			map.put("end_time", myTVModel.end_time);
			map.put("per_des", myTVModel.per_des);
			
			list.add(map);
		}
		return list;
	}
	
	
	public List<Map<String, Object>> getHistoryByDate(String Date){
		
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		// Gives the same keys as getHistory, with rows chosen by the model for the given date
		// string.
		List<MyTVModel> myTvModelList = myTVModel.getHistoryByDate(Date);
		
		for(MyTVModel myTVModel : myTvModelList){
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("program_id", myTVModel.program_id);
			map.put("program_name", myTVModel.program_name);
			map.put("channel_id", myTVModel.channel_id);
			map.put("date", myTVModel.date);
			map.put("start_time", myTVModel.start_time);
			map.put("end_time", myTVModel.end_time);
			map.put("per_des", myTVModel.per_des);
			
			list.add(map);
		}
		return list;
	} 
	
	
	public List<Map<String, Object>> getReminds(){
		
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		List<MyTVModel> myTvModelList = myTVModel.getReminds();
		// As in getCollectPrograms, a null from the model becomes a null result.
		if (myTvModelList == null) {
			list = null;
		}else{
			for(MyTVModel myTVModel : myTvModelList){
				
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("program_id", myTVModel.program_id);
				map.put("program_name", myTVModel.program_name);
				map.put("channel_id", myTVModel.channel_id);
				map.put("date", myTVModel.date);
				map.put("start_time", myTVModel.start_time);
				map.put("end_time", myTVModel.end_time);
				map.put("per_des", myTVModel.per_des);
				map.put("channel_name", myTVModel.channel_name);
				map.put("program_sche_id", myTVModel.program_sche_id);
				
				// The row's date field is used as the day offset, which getSelectDate reads with
				// Integer.parseInt. It must therefore hold a number such as "3", not a formatted
				// date.
				map.put("playing_process", getProcess(myTVModel.start_time, myTVModel.end_time, myTVModel.date));
				map.put("program_image", myTVModel.program_img);
				list.add(map);
			}
		}
		
		return list;
	}
	
	
	/**
	 * Returns a whole percentage from 0 to 100 while the program plays now, -1 once it is finished
	 * and -2 before it starts. For a day other than today, the program counts as wholly finished
	 * or wholly ahead. An end time earlier than the start is taken as the next day's.
	 */
	public double getProcess(String startTime, String endTime, String weekDay){
		
		double process = 0.0;
		
		Date selectDate = getSelectDate(weekDay);
		Date today = new Date();
		
		Date now = new Date();
		// Compares only the day of the month, in local time.
		if (selectDate.getDate() == today.getDate()) {
			
			Date begin = getDateTime(today, startTime);
			Date end = getDateTime(today, endTime);
			// An end before the start falls on the next day: the program runs past midnight.
			if (end.before(begin))
				end = new Date(end.getTime() + 24 * 60 * 60 * 1000);
			if (begin.before(now) && end.after(now)) {
				
				long duration = end.getTime()-begin.getTime();
				long processtime =now.getTime()-begin.getTime();
				// Example: begin 08:00, end 09:30 and now 08:45 give 2,700,000 * 100 / 5,400,000 =
				// 50.
				process=processtime*100/duration;
			}else{
				
				if (begin.after(now)) {
					
					process = -2;
				}else{
					
					process = -1;
				}
			}
		}else{
			
			if (selectDate.before(today)) {
				process = -1;
			}else{
				process = -2;
			}
		}
		
		return process;
	}
		
	public Date getSelectDate(String weekDay){
		
		int days = Integer.parseInt(weekDay);
		
		// The summary's "date" entry is offset 1. A parse failure prints the stack trace and keeps
		// the current date and time.
		String dateString = myTVModel.getProgramSum().get("date").toString();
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
		// Offset n adds n - 1 days, and the lenient Calendar carries an overflowing day into the
		// next month: anchor day 29 with offset 5 sets day 33.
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
		
		// Both formatters use the default time zone, so the day and the time are read as local.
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
	
	/**
	 * decide if the program has been ordered
	 * @param program_sche_id
	 * @return
	 */
	public boolean isExistOrderProgram(String program_sche_id){
		
		return myTVModel.isExistOrderProgram(program_sche_id);
	}
	
	/**
	 * decide if the program has been collected
	 * @param program_id
	 * @return
	 */
	public boolean isExistCollectProgram(String program_id){
		
		return myTVModel.isExistCollectProgram(program_id);
	}
	
	/**
	 * decide if the channel has been collected
	 * @param channel_id
	 * @return
	 */
	public boolean isExistCollectChannel(String channel_id){
		
		return myTVModel.isExistCollectChannel(channel_id);
	}
	
	/**
	 * get the search history
	 * @return
	 */
	public List<String> getSearchHistory(){
		
		return myTVModel.getSearchHistory();
	}
	
	/**
	 * store a search item if it isn't stored yet
	 * @param tempitem
	 */
	public void  collectSearchItem(String tempitem){
		
		// Stores the item only when the model doesn't hold it yet, so repeated searches keep a
		// single entry.
		if (!myTVModel.isExistSearchItem(tempitem)) {
			
			myTVModel.collectSearchItem(tempitem);
		}
	}
	
    public List<String> getHotPrograms()
    {   
		return myTVModel.getHotItems();
    }
	
	public void clearSearchHistory(){
		
		myTVModel.clearSearchHistory();
	}
	
	
	public String getProviderIdByUSTBID(int USTBID)
	{   
		return myTVModel.getProviderIdByUSTBID(USTBID);
	}
	
	/**
	 * Returns the model's list of string maps as it comes, without building new maps.
	 */
	public List<HashMap<String, String>> getProviderOperators(String province, String city)
	{   
		return myTVModel.getProviderOperators(province, city);
	}
	
	public List<HashMap<String, String>> getOperatorControls(String provider_id)
	{   
		return myTVModel.getOperatorControls(provider_id);
	}
}
