/*
 * Builds map lists of channels for the UI from ChannelMainModel. The full form includes the
 * program now playing and its progress; the lite form holds only the channel's id, name and image.
 * Channels come either by type, or from the ids the model reports for the user's own channels;
 * those are looked up one id at a time and appended in id order. Progress here comes from the
 * two-argument getProcess, which takes both times as today's.
 */
package com.rallevia.hremoteepg.epg.control;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.epg.model.ChannelMainModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelMainControl {
	
	/**
	 * Read only for the placeholder presenter text in getChannels.
	 */
	private Context mContext;
	private ChannelMainModel channelMainModel = null;
	
	public ChannelMainControl(Context context)
	{
		mContext = context;
		channelMainModel =  new ChannelMainModel(context);
	}

	public List<Map<String, Object>> getChannels(String type)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
			
		// The playing_ keys describe the program that the model pairs with each channel row.
		List<ChannelMainModel> channelMainModelList = channelMainModel.getChannels(type);	
			
		for( ChannelMainModel theChannelMainModel : channelMainModelList)
		{	
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("channel_id", theChannelMainModel.channel_id);
			map.put("channel_name", theChannelMainModel.channel_name);
			map.put("channel_img", theChannelMainModel.channel_img);
			map.put("playing_program_id", theChannelMainModel.program_id);
			map.put("playing_program", theChannelMainModel.program_name);
			map.put("playing_start", theChannelMainModel.start_time);
			map.put("playing_process", getProcess(theChannelMainModel.start_time, theChannelMainModel.end_time));
			map.put("program_img", theChannelMainModel.program_img);
			
			// The presenter is not trimmed here, unlike in the schedule list, so a name made only
			// of spaces passes through unchanged.
			if (theChannelMainModel.program_presenter.isEmpty()) {
				map.put("program_presenter",mContext.getString(R.string.nopresenter));
			}else{
				map.put("program_presenter", theChannelMainModel.program_presenter);
			}
			
			list.add(map);
		}
			
		return list;
	}
		
public List<Map<String, Object>> getChannelsLite(String type)
{
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
	// Uses getChannelsByType, a separate model query from getChannels, and fills no program keys.
	List<ChannelMainModel> channelMainModelList = channelMainModel.getChannelsByType(type);
		
	for( ChannelMainModel theChannelMainModel : channelMainModelList)
	{	
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("channel_id", theChannelMainModel.channel_id);
		map.put("channel_name", theChannelMainModel.channel_name);	
		map.put("channel_img", theChannelMainModel.channel_img);
		
		list.add(map);
	}
		
	return list;
}
	
	public List<Map<String, Object>> getMyChannels()
	{
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		List<String> idList = channelMainModel.getMyChannelsId();
		
		for(String theId : idList)
		{
			// One id can yield several rows, and all of them are appended in turn. These maps
			// carry no presenter or program image, unlike those from getChannels.
			List<ChannelMainModel> channelMainModelList = channelMainModel.getMyChannels(theId);
		
			for( ChannelMainModel theChannelMainModel : channelMainModelList)
			{	
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("channel_id", theChannelMainModel.channel_id);
				map.put("channel_name", theChannelMainModel.channel_name);
				map.put("playing_program_id", theChannelMainModel.program_id);
				map.put("playing_program", theChannelMainModel.program_name);
				map.put("playing_process", getProcess(theChannelMainModel.start_time, theChannelMainModel.end_time));
				map.put("channel_img", theChannelMainModel.channel_img);
				map.put("playing_start", theChannelMainModel.start_time);
				
				list.add(map);
			}
		}
		return list;
	}
	
	public List<Map<String, Object>> getMyChannelsLite()
	{
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		List<String> idList = channelMainModel.getMyChannelsId();
		for(String theId : idList)
		{
			// Uses getChannelsById rather than getMyChannels, so only the three channel keys are
			// filled.
			List<ChannelMainModel> channelMainModelList = channelMainModel.getChannelsById(theId);
			for( ChannelMainModel theChannelMainModel : channelMainModelList)
			{	
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("channel_id", theChannelMainModel.channel_id);
				map.put("channel_name", theChannelMainModel.channel_name);	
				map.put("channel_img", theChannelMainModel.channel_img);
				
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Returns 0-100 while the program plays now, else -1. Unlike the three-argument versions, not
	 * started and finished both give -1. Both times are taken as today's, except an end before the
	 * start, which is the next day's.
	 */
	public double getProcess(String startTime, String endTime)
	{
		double process = 0.0;
		
		Date today = new Date();
		Date now = new Date();	
		// Both times must parse as HH:mm. getDateTime gives null otherwise, and the comparisons
		// below need both dates.
		Date begin = getDateTime(today,startTime);
		Date end = getDateTime(today,endTime);
		if(end.before(begin))
			end = new Date(end.getTime() + 24 * 60 * 60 * 1000);

		if(begin.before(now) && end.after(now))
		{		
			long duration = end.getTime()-begin.getTime();
			long processtime =now.getTime()-begin.getTime();
			// Example across midnight: start 23:30, end 00:30, now 23:45. The end moves to
			// tomorrow's 00:30, and 900,000 * 100 / 3,600,000 = 25, with the long division
			// truncating.
			process=processtime*100/duration;
		}
		else{		
			
			// A now exactly equal to begin or end also lands here, because before and after are
			// strict comparisons.
			process=-1;
		}
		return process;
	}
	
	/**
	 * Parses with the default time zone, so the result is a local time on the day of date.
	 */
	@SuppressLint("SimpleDateFormat")
	public Date getDateTime(Date date, String time)
	{	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr =  sdf.format(date);	
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateStr = dateStr+" "+time;	
		Date date1 = null;	
		try{
			date1 = sdf2.parse(dateStr);
		}catch(ParseException e){	
		}	
		return date1;
	}	
}
