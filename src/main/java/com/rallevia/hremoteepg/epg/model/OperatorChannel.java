/*
 * Record type for operator-channel key mappings held in epg.db. Its static helpers each build a
 * fresh EPGSqlHelper on epg.db and pass reads, inserts, updates or deletes to it. The read helpers
 * return the first match or null. The write helpers catch any exception, print and log it, and
 * return false.
 */
package com.rallevia.hremoteepg.epg.model;

import android.util.Log;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class OperatorChannel extends Base{
	
	public int _id;
	public int operator_id;
	public int channel_id;
	public int channel_key;
	
	/**
	 * Sets the inherited dbName to "operator_channel"; every instance, including clones, gets it
	 * here.
	 */
	public OperatorChannel(){
		dbName = "operator_channel";
	}
	
	@Override
	public OperatorChannel clone(){
		// Builds through the constructor so dbName is set, then copies all four int fields.
		OperatorChannel clone=new OperatorChannel();		
		clone._id=this._id;
		clone.operator_id=this.operator_id;
		clone.channel_id=this.channel_id;
		clone.channel_key=this.channel_key;	
		
		return clone;
	}
	
	public static OperatorChannel getOperatorChannel(int _id){
		EPGSqlHelper dbhelper=new EPGSqlHelper("epg.db");
		// The int _id is bound as a string; returns null when no row matches.
		List<?> remoteList = dbhelper.readFromDb(OperatorChannel.class, "_id=?", new String[] { _id + "" }, null, null);
		return remoteList.size() > 0 ? (OperatorChannel) remoteList.get(0) : null;
	}
	
	/**
	 * Returns true unless the helper throws; in that case it prints the stack trace, logs the
	 * failure and returns false.
	 */
	public static boolean updateDb(List<?> objs){
		boolean res=true;
		EPGSqlHelper dbhelper=new EPGSqlHelper("epg.db");
		try{
			dbhelper.updateDb(objs);
		}
		catch(Exception e){
			e.printStackTrace();
			res=false;
			Log.e("operator_channel","update fail...");
		}
		return res;
	}
	
	/**
	 * Returns a single record, the first row matching both ids, or null.
	 */
	public static OperatorChannel getOperatorlist(String operator_id,String channel_id){
		EPGSqlHelper dbhelper=new EPGSqlHelper("epg.db");
		List<?> remoteList = dbhelper.readFromDb(OperatorChannel.class, "operator_id=? and channel_id=?", new String[] { operator_id,channel_id }, null, null);
		return remoteList.size() > 0 ? (OperatorChannel) remoteList.get(0) : null;
	}
	
	public static boolean insertDb(List<?> objs){
		boolean res=true;
		EPGSqlHelper dbhelper=new EPGSqlHelper("epg.db");
		try{
			dbhelper.insertToDb(objs);
		}
		catch(Exception e){
			e.printStackTrace();
			res=false;
			Log.e("operator_channel","insertDb fail...");
		}
		return res;
	}
	
	public static boolean removeDb(List<? extends Base> objs){
		boolean res=true;
		EPGSqlHelper dbhelper=new EPGSqlHelper("epg.db");
		try{
			dbhelper.deleteFromDb(objs);
		}
		catch(Exception e){
			e.printStackTrace();
			res=false;
			Log.e("operator_channel","removeDb fail...");
		}
		return res;
	}
	
	@Override
	public String toString() {
		return super.toString()+ "[" + (_id+","+operator_id+","+channel_id+","+channel_key) + "]";
	}
	
}
