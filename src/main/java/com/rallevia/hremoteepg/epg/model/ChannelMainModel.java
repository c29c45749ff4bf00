/*
 * Each instance is both a channel row, optionally with the program airing on it now, and a query
 * helper that keeps a Context. Methods open epg.db, or user.db for the user's own channel ids, and
 * run SQL whose columns are copied by index into new instances. The "now" queries build their
 * filter from getTime, which gives minutes since midnight, and getWeekDay, which gives a day code
 * from 1 to 7 with Sunday as 7. They keep a program only when its start minute is strictly below
 * and its end minute strictly above the current minute. When epg.db is missing, the list methods
 * return null.
 */
package com.rallevia.hremoteepg.epg.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChannelMainModel
{
    public String channel_id = "";
    public String channel_name = "";
    public String channel_img = "";
    public String program_id = "";
    public String program_img = "";
    public String program_name = "";
    public String start_time = "";
    public String end_time = "";
    /**
     * Filled only by getChannels; the other queries leave program fields at their empty defaults
     * unless they select them.
     */
    public String program_presenter = "";
    public ChannelMainModel(Context context)
    {
    	mContext = context;
    }
    
    private Context mContext = null;

	public String toString()
	{
		String str = super.toString();
		str += "[";
		str += channel_id + "," + channel_name + "," + channel_img + "," + program_id + "," + program_name + "," + start_time + "," + end_time;
		str += "]";
		return str;
	}
	
	/**
	 * Lists channels of the given type that have a program airing now, joining channel, schedule
	 * and program detail rows and ordering by channel id. Several schedule rows matching at once
	 * give several entries for one channel.
	 */
	public List<ChannelMainModel> getChannels(String channel_type)
	{        
        List<ChannelMainModel> list = new ArrayList<ChannelMainModel>();
        ChannelMainModel listModel = null;
        
        File db_name = mContext.getDatabasePath("epg.db");
        if(!db_name.exists())
        {
            list = null;
        }
        else
        {
        	SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db", android.content.Context.MODE_PRIVATE, null);

        	String time = getTime();
        	String day = getWeekDay();
        	// strftime turns start_time and end_time into minutes since midnight to compare with
        	// time. For example, at 14:35 time is 875, and a 14:00–15:00 program (840 and 900)
        	// matches. A program starting exactly at 14:35 does not, because both comparisons are
        	// strict.
        	String Sql = "select c._id as channel_id, c.channel_name, c.channel_img, ps.program_id, ps.program_name, " +
        			"ps.start_time, ps.end_time, pd.program_img,pd.program_presenter from tb_channel c,tb_program_sche ps, tb_program_detail pd " +
        			"where c._id=ps.channel_id and pd._id = ps.program_id "+
        			"and (strftime('%H',start_time)*60+strftime('%M',start_time))<" + time + 
        			" and (strftime('%H',end_time)*60+strftime('%M',end_time))>" + time + 
        			" and day=" + day + " and c.channel_type=? order by c._id asc";
        	Cursor cursor = db.rawQuery(Sql, new String[]{String.valueOf(channel_type)});
        	while (cursor!=null && cursor.moveToNext())
        	{
        		listModel = new ChannelMainModel(mContext);
        		listModel.channel_id = cursor.getString(0);
        		listModel.channel_name = cursor.getString(1);
        		listModel.channel_img = cursor.getString(2);
				listModel.program_id = cursor.getString(3);
				listModel.program_name = cursor.getString(4);
				listModel.start_time = cursor.getString(5);
				listModel.end_time = cursor.getString(6);
				listModel.program_img = cursor.getString(7);
				listModel.program_presenter = cursor.getString(8);
        		list.add(listModel);
        	}
        	if (cursor != null)
        		cursor.close();
            if (db != null)
                db.close();
        }        
        return list;
    }
	
	static String getMyChannelsIdSql = "select channel_id from tb_user_channel";
	/**
	 * Reads every channel_id in tb_user_channel in row order. It opens user.db with
	 * openOrCreateDatabase without the existence check the epg.db methods make.
	 */
	public List<String> getMyChannelsId()
	{        
        List<String> list = new ArrayList<String>();
        
        SQLiteDatabase db = mContext.openOrCreateDatabase("user.db", android.content.Context.MODE_PRIVATE, null);

        Cursor cursor = db.rawQuery(getMyChannelsIdSql, null);
        while (cursor!=null && cursor.moveToNext())
        {          
            String _id = cursor.getString(0);
            list.add(_id);
        }
        if (cursor != null)
    		cursor.close();
        if (db != null)
            db.close();
              
        return list;
    }
	
	/**
	 * Same current-program filter as getChannels, but for one channel id and without the detail
	 * join, so program_img and program_presenter stay empty. channel_id is copied from the
	 * argument instead of being read from a column.
	 */
	public List<ChannelMainModel> getMyChannels(String _id)
	{        
        List<ChannelMainModel> list = new ArrayList<ChannelMainModel>();
        ChannelMainModel listModel = null;
        
        File db_name = mContext.getDatabasePath("epg.db");
        if(!db_name.exists())
        {
            list = null;
        }
        else
        {
        	SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db", android.content.Context.MODE_PRIVATE, null);

        	String time = getTime();
        	String day = getWeekDay();
        	String Sql = "select c.channel_name, c.channel_img, ps.program_id, ps.program_name, " +
        			"ps.start_time, ps.end_time from tb_channel c,tb_program_sche ps where " +
        			"c._id=ps.channel_id "+
        			"and (strftime('%H',start_time)*60+strftime('%M',start_time))<" + time + 
        			" and (strftime('%H',end_time)*60+strftime('%M',end_time))>" + time + 
        			" and day=" + day + " and c._id=?";
        	Cursor cursor = db.rawQuery(Sql, new String[]{String.valueOf(_id)});
        	while (cursor!=null && cursor.moveToNext())
        	{
        		listModel = new ChannelMainModel(mContext);
        		listModel.channel_id = _id;
        		listModel.channel_name = cursor.getString(0);
        		listModel.channel_img = cursor.getString(1);
				listModel.program_id = cursor.getString(2);
				listModel.program_name = cursor.getString(3);
				listModel.start_time = cursor.getString(4);
				listModel.end_time = cursor.getString(5);
        		list.add(listModel);
        	}
        	if (cursor != null)
        		cursor.close();
            if (db != null)
                db.close();
        }        
        return list;
    }

	
	/**
	 * Returns only id, name and image for each channel of the type, ordered by id; program fields
	 * keep their empty defaults.
	 */
	public List<ChannelMainModel> getChannelsByType(String channel_type)
	{        
        List<ChannelMainModel> list = new ArrayList<ChannelMainModel>();
        ChannelMainModel listModel = null;
        
        File db_name = mContext.getDatabasePath("epg.db");
        if(!db_name.exists())
        {
            list = null;
        }
        else
        {
        	SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db", android.content.Context.MODE_PRIVATE, null);

        	String Sql = "select _id, channel_name, channel_img from tb_channel where channel_type=? order by _id asc";
        	Cursor cursor = db.rawQuery(Sql, new String[]{String.valueOf(channel_type)});
        	while (cursor!=null && cursor.moveToNext())        	
        	{
        		listModel = new ChannelMainModel(mContext);
        		listModel.channel_id = cursor.getString(0);
        		listModel.channel_name = cursor.getString(1);
        		listModel.channel_img = cursor.getString(2);           		
        		list.add(listModel);
        	}

        	if (cursor != null)
        		cursor.close();
            if (db != null)
                db.close();
        }        
        return list;
    }
	
	/**
	 * Returns the name and image for the given id as a list, which is empty when no channel row
	 * has that id.
	 */
	public List<ChannelMainModel> getChannelsById(String _id)
	{        
        List<ChannelMainModel> list = new ArrayList<ChannelMainModel>();
        ChannelMainModel listModel = null;
        
        File db_name = mContext.getDatabasePath("epg.db");
        if(!db_name.exists())
        {
            list = null;
        }
        else
        {
        	SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db", android.content.Context.MODE_PRIVATE, null);

        	String Sql = "select channel_name, channel_img from tb_channel where _id=?";
        	Cursor cursor = db.rawQuery(Sql, new String[]{String.valueOf(_id)});
        	while (cursor!=null && cursor.moveToNext())        	
        	{
        		listModel = new ChannelMainModel(mContext);
        		listModel.channel_id = _id;
        		listModel.channel_name = cursor.getString(0);
        		listModel.channel_img = cursor.getString(1);          		
        		list.add(listModel);
        	}

        	if (cursor != null)
        		cursor.close();
            if (db != null)
                db.close();
        }        
        return list;
    }
	
	/**
	 * Minutes since midnight in local time: 09:05 gives 9*60+5 = 545.
	 */
	public String getTime()
	{
        final Date date_base = new Date();
        int time = date_base.getHours()*60 + date_base.getMinutes();
        return String.valueOf(time);
	}
	
	/**
	 * Maps Calendar's DAY_OF_WEEK (Sunday 1 through Saturday 7) to the schedule's day codes.
	 * Sunday gives w = 0, which returns "7"; Monday gives w = 1, which returns "1"; Saturday gives
	 * w = 6, which returns "6".
	 */
	public String getWeekDay()
	{
		String[] weekDays = new String[]{"7","1","2","3","4","5","6"};
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		
		return weekDays[w];
	}
}
