/*
 * Each instance is both one scheduled-program row and a query helper that keeps a Context. Every
 * query method first checks that epg.db exists under the app's database path, opens it, runs a
 * fixed SQL string with positional arguments, copies columns by index into new instances or a map,
 * and closes what it opened. A missing database yields null, while a database with no matching
 * rows yields an empty list, an empty map or a null key.
 */
package com.rallevia.hremoteepg.epg.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelListModel
{
    public String _id = "";
    public String channel_id = "";
    public String program_id = "";
    public String day = "";
    public String program_name = "";
    public String start_time = "";
    public String end_time = "";
    public String per_des = "";
    public String program_img = "";
    /**
     * Unlike the other fields this starts as null; it is set only by getProgramsByChannel.
     */
    public String program_presenter;
    /**
     * Never filled by getProgramsByChannel; the key is fetched separately through getChannelKey.
     */
    public String channel_key = "";
    
    private Context mContext = null;

    public ChannelListModel(Context context)
    {
    	mContext = context;
    }

	public String toString()
	{
		String str = super.toString();
		str += "[";
		str += _id + "," + channel_id + "," + program_id + "," + day + "," + program_name + "," + start_time + "," + end_time + "," + per_des;
		str += "]";
		return str;
	}
		
	/**
	 * Joins each schedule row for a channel and day with its program detail and sorts the rows by
	 * start_time. The copy code reads the schedule's own columns at indices 0–7 and the two detail
	 * columns at 8 and 9.
	 */
	public static String getProgramsByChannelSql = 
			"select tb_program_sche.*, tb_program_detail.program_img,tb_program_detail.program_presenter from tb_program_sche,tb_program_detail where channel_id=? and day=? and tb_program_detail._id=tb_program_sche.program_id order by start_time";
	public static String getProgramSumSql =
			"select * from tb_program_sum where status=1";
	public static String getChannelKeySql =
			"select channel_key from tb_operator_channel  where channel_id=? and operator_id=?";
	/**
	 * Returns channel_key from the first tb_operator_channel row matching the channel and
	 * operator, or null when epg.db is missing or no row matches.
	 */
	public String getChannelKey(String channel_id, String operator_id)
	{
		String channel_key = null;
		File db_name = mContext.getDatabasePath("epg.db");
		if(db_name.exists()) {
			SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db", android.content.Context.MODE_PRIVATE, null);

			Cursor cursor = db.rawQuery(getChannelKeySql, new String[]{channel_id, operator_id});
			if (cursor != null&& cursor.moveToNext()) {
				channel_key = cursor.getString(0);
			}
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return channel_key;
	}
    public List<ChannelListModel> getProgramsByChannel(String channelId, String _day)
    {        
        List<ChannelListModel> list = new ArrayList<ChannelListModel>();
        ChannelListModel listModel = null;
        
        File db_name = mContext.getDatabasePath("epg.db");
        if(!db_name.exists())
        {
            list = null;
        }
        else
        {
            SQLiteDatabase db = mContext.openOrCreateDatabase( "epg.db", android.content.Context.MODE_PRIVATE, null); 
            
            // Positional arguments: the first ? takes channelId and the second takes _day.
            Cursor cursor = db.rawQuery( getProgramsByChannelSql, new String[]{channelId, _day});
            while (cursor!=null && cursor.moveToNext())
            {
            	listModel = new ChannelListModel(mContext);
            	// These index reads require tb_program_sche to list its columns as _id,
            	// channel_id, program_id, day, program_name, start_time, end_time, per_des,
            	// because the query selects it with *.
            	listModel._id = cursor.getString(0);
            	listModel.channel_id = cursor.getString(1);
            	listModel.program_id = cursor.getString(2);
            	listModel.day = cursor.getString(3);
            	listModel.program_name = cursor.getString(4);
            	listModel.start_time = cursor.getString(5);
            	listModel.end_time = cursor.getString(6);
            	listModel.per_des = cursor.getString(7);
            	listModel.program_img = cursor.getString(8);
				listModel.program_presenter = cursor.getString(9);
            	list.add(listModel);
            }
            cursor.close();

            db.close();
        }        
        return list;
    }

    /**
     * Gathers date (column 1) and version (column 3) from tb_program_sum rows with status 1. Each
     * row overwrites the same two keys, so with several such rows the last one read wins; with
     * none the map is empty rather than null.
     */
    public HashMap<String, Object> getProgramSum()
    {
        HashMap<String, Object> map = null;
        File db_name = mContext.getDatabasePath("epg.db");
        if(db_name.exists())
        {
        	SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db", android.content.Context.MODE_PRIVATE, null);

        	Cursor cursor = db.rawQuery(getProgramSumSql, null);
        	map = new HashMap<String, Object>();
        	while (cursor != null&& cursor.moveToNext()) {
				map.put("date", cursor.getString(1));
				map.put("version", cursor.getString(3));
				
        	}
        	if (db != null)
        		db.close();
        	if (cursor != null)
        		cursor.close();
        }

        return map;
    }
}
