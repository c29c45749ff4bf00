/*
 * Stores and reads the user's TV data: ordered reminders, favourite channels and programs, viewing
 * history, search history and hot items, plus provider and operator lookups. Every write goes
 * through execute into user.db. Each read opens user.db, epg.db or hremote.db for that one call
 * and closes it before returning. A MyTVModel instance is also the row object: query methods
 * return new instances whose public fields are filled from cursors, while collectProgram and
 * recordHistory insert the fields the caller set on this instance. getReminds calls getRemindsId
 * to fill sche_idList before it looks anything up.
 */
package com.rallevia.hremoteepg.epg.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyTVModel {
	static String orderProgramSql = "insert into tb_user_order (program_sche_id) values(?)";
	static String deleteOrderProgramSql = "delete  from tb_user_order where program_sche_id = ?";
	/**
	 * The insert column order must match the order of values in the bindArgs arrays built in
	 * collectProgram and recordHistory: seven columns map one-to-one to channel_id through
	 * per_des.
	 */
	static String collectProgramSql = "insert into tb_user_program (channel_id,program_id,date,program_name,start_time,end_time,per_des) " +
			"values(?,?,?,?,?,?,?)";
	static String deleteColleteProgramSql = "delete  from tb_user_program where channel_id = ? and program_id = ?";
	static String selectProgramSql = "select * from tb_program_sche where _id=?";
	static String collectChannelSql = "insert into tb_user_channel (channel_id) values(?)";
	static String deleteCollectChannelSql = "delete  from tb_user_channel where channel_id = ?";
	static String recordHistorySql = "insert into tb_history (channel_id,program_id,date,program_name,start_time,end_time,per_des) " +
			"values(?,?,?,?,?,?,?)";
	static String getCollectChannelsIdSql = "select channel_id from tb_user_channel";
	/**
	 * Joins the channel, channel type and operator-channel rows for one channel id.
	 * getCollectChannels reads result columns 0 to 4 by position, so this select list order
	 * matters.
	 */
	static String getCollectChannelsSql = "select c._id as channel_id,c.channel_name,ct.channel_type_name,c.channel_img,oc.channel_key from tb_channel c,tb_channel_type ct,tb_operator_channel oc"
			+ " where c.channel_type=ct._id and c._id=oc.channel_id and c._id=?";
	static String getCollectProgramsSql = "select * from tb_user_program";
	static String getProgramImgSql = "select program_img from tb_program_detail where _id=?";
	static String getChannelNameSql = "select channel_name from tb_channel where _id=?";
	static String getHistorySql = "select * from tb_history";
	static String getHistorySqlByDate = "select * from tb_history where date=?";
	static String getRemindsIdSql = "select program_sche_id from tb_user_order";
	/**
	 * Because ps.* comes first, channel_name and program_img follow the schedule columns.
	 * getReminds reads them at indexes 8 and 9, which holds only while tb_program_sche has exactly
	 * eight columns.
	 */
	static String getRemindsSql = "select ps.*, pc.channel_name, pd.program_img from tb_program_sche ps, tb_channel pc, tb_program_detail pd where ps.channel_id=pc._id and ps.program_id=pd._id and ps._id=?";
	static String isExistCollectChannelSql = "select * from tb_user_channel where channel_id=?";
	static String isExistCollectProgramSql = "select * from tb_user_program where program_id=?";
	static String isExistOrderProgramSql = "select * from tb_user_order where program_sche_id=?";
	static String getProgramSumSql= "select * from tb_program_sum where status=1";	
	static String getSearchHistory = "select item from tb_search_history order by _id desc";
	static String collectSearchItem="insert into tb_search_history(item) values(?)";
	static String getHotItems="select hotitem from tb_hot_program";
	static String isExistSearchHistory="select * from tb_search_history where item=?";
	static String clearSearchHistory = "delete from tb_search_history where 1";
	static String idConvert = "select provider_id from tb_idconvert where custom_id=?";
	static String getProviderOperator = "select distinct tb_provider_operator.provider_id,tb_provider_operator.provider_name from " +
			"tb_provider_operator,tb_operator,tb_idconvert where tb_provider_operator.provider_id=tb_idconvert.provider_id" +
			" and tb_idconvert.custom_id=tb_operator.bid and tb_operator.province=? and tb_operator.city=? order by tb_provider_operator.provider_name asc";
	static String getOperatorControl = "select distinct tb_operator.bid,tb_operator.operators from tb_operator,tb_idconvert" +
			" where tb_idconvert.custom_id=tb_operator.bid and tb_idconvert.provider_id=? order by tb_operator.operators asc";
	/**
	 * Row fields default to empty strings. Query methods overwrite them from cursors, and
	 * collectProgram and recordHistory bind them as insert values, so callers set them before
	 * those calls.
	 */
	public String channel_id = "";
	public String program_id = "";
	public String date = "";
	/**
	 * Only selectProgram fills day, from the schedule's column 3. Other readers put that column
	 * into date instead.
	 */
	public String day = "";
	public String program_name = "";
	public String start_time = "";
	public String end_time = "";
	public String per_des ="";
	public String channel_name ="";
	public String channel_type_name = "";
	public String channel_img = "";
	public String channel_key = "";
	public String program_img = "";
	public String program_sche_id = "";
	/**
	 * Stays null until getRemindsId replaces it.
	 */
	public List<String> sche_idList = null;
	/**
	 * Used to locate and open the database files, and passed on to every row object the queries
	 * create.
	 */
	private Context mContext = null;
	
	public MyTVModel(Context context){
		this.mContext = context;
	}
	
	@Override
	public String toString() {
		// Prefixes the default Object text and lists fields up to channel_key. program_img and
		// program_sche_id are not included.
		return super.toString() + "[" + (channel_id+","+program_id+"," + date + ","+ day +
				","+program_name+","+start_time+","+end_time+","+per_des+","+
				channel_name+","+channel_type_name+","+channel_img + ","+
				channel_key) + "]";
	}
	
	/**
	 * Opens user.db, runs one bound statement and closes it again. openOrCreateDatabase creates
	 * the file if it is absent. Every write method in the class uses this, so all writes land in
	 * user.db.
	 */
	protected void execute(String SQL, Object[] bindArgs) {
		SQLiteDatabase db = mContext.openOrCreateDatabase(
				"user.db", Context.MODE_PRIVATE, null);
		db.execSQL(SQL, bindArgs);
		db.close();	
	}
	
	public void orderProgram(String programScheId) {
		execute(orderProgramSql, new Object[] {programScheId});
	}
	
	public void deleteOrderProgram(String programScheId) {
		execute(deleteOrderProgramSql, new Object[] {programScheId});
	}
	
	public void collectProgram() {
		// Binds this instance's own fields, so the caller fills them first.
		execute(collectProgramSql, new Object[] {channel_id,program_id,date,program_name,
				start_time,end_time,per_des});
	}
	
	public void deleteCollectProgram(String channel_id, String program_id) {
		execute(deleteColleteProgramSql, new Object[] {channel_id,program_id});
	}
	
	/**
	 * Returns null without opening epg.db when its file is missing; otherwise openOrCreateDatabase
	 * would create an empty file. Reads columns 1 to 7 of the select * result by position. An
	 * unknown _id yields an empty list.
	 */
	public List<MyTVModel> selectProgram(String _id){
		
		List<MyTVModel> list =new  ArrayList<MyTVModel>();
		File db_name = mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			return null;
		}
		SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db",
				Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery(selectProgramSql, new String[]{_id});
		MyTVModel tvModel;
		Date date = new Date();
		// date is today's date, formatted yyyy-MM-dd in the default locale and time zone, not a
		// value from the row. The row's column 3 goes into day.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		while (cursor != null && cursor.moveToNext()) {
				tvModel= new MyTVModel(mContext);
				tvModel.channel_id = cursor.getString(1);
				tvModel.program_id = cursor.getString(2);
				tvModel.day = cursor.getString(3);
				tvModel.program_name = cursor.getString(4);
				tvModel.start_time = cursor.getString(5);
				tvModel.end_time = cursor.getString(6);
				tvModel.per_des = cursor.getString(7);
				tvModel.date = df.format(date);
				list.add(tvModel);
		}
		if (cursor != null) {
			cursor.close();
			db.close();
		}		
		return list;
	}
	
	public void collectChannel(String channelId) {
		execute(collectChannelSql, new Object[] {channelId});
	}
	
	public void deleteCollectChannel(String channelId) {
		execute(deleteCollectChannelSql, new Object[] {channelId});
	}
	public void recordHistory() {
		execute(recordHistorySql, new Object[] {channel_id, program_id, date, program_name,
				start_time, end_time, per_des});
	}
	
	/**
	 * Returns collected channel ids from user.db in query order, or an empty list when there are
	 * none.
	 */
	public List<String> getCollectChannelsId(){
		
		List<String> list =new  ArrayList<String>();
		String channel_id;
		
		
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery(getCollectChannelsIdSql, null);
		
		while (cursor != null && cursor.moveToNext()) {
			channel_id = cursor.getString(0);	
			list.add(channel_id);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * Reads the ids from user.db first, then runs one joined query per id on epg.db and keeps only
	 * the first row of each. Ids with no match across all three tables are skipped: with ids [3,
	 * 7] and only 3 matching, the result has one element. Returns null if the epg.db file is
	 * missing.
	 */
	public List<MyTVModel> getCollectChannels(){
		List<MyTVModel> list =new  ArrayList<MyTVModel>();
		List<String> idList = getCollectChannelsId();
		SQLiteDatabase db = null;
		Cursor cursor = null; 
		MyTVModel tvModel;
		File db_name = mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			return null;
		}
		db = mContext.openOrCreateDatabase(
				"epg.db", Context.MODE_PRIVATE, null);
		for(String channel_id : idList){
			cursor = db.rawQuery(getCollectChannelsSql, new String[]{channel_id});

			if (cursor != null && cursor.moveToNext()) {
				tvModel= new MyTVModel(mContext);
				tvModel.channel_id = cursor.getString(0);
				tvModel.channel_name = cursor.getString(1);
				tvModel.channel_type_name = cursor.getString(2);
				tvModel.channel_img = cursor.getString(3);
				tvModel.channel_key = cursor.getString(4);
				list.add(tvModel);
			}
			cursor.close();
		}
		db.close();
		return list;
	}
	
	/**
	 * Collected programs from user.db are enriched from epg.db with two lookups per row, one for
	 * the image and one for the channel name. Returns null when epg.db is missing or either handle
	 * is null; the already-open cursor and database are closed first on those returns.
	 */
	public List<MyTVModel> getCollectPrograms(){
		List<MyTVModel> list =new  ArrayList<MyTVModel>();
		MyTVModel tvModel;
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		if(db==null){
			return null;
		}
		Cursor cursor = db.rawQuery(getCollectProgramsSql, null);
		File db_name = mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			cursor.close();
			db.close();
			return null;
		}
		SQLiteDatabase db2 = mContext.openOrCreateDatabase(
				"epg.db", Context.MODE_PRIVATE, null);
		if(db2==null){
			if(null!=db)
				db.close();
			if(null!=cursor)
				cursor.close();
			return null;
		}
		Cursor cursor_temp = null;
		while (cursor != null && cursor.moveToNext()) {
				tvModel= new MyTVModel(mContext);
				tvModel.channel_id = cursor.getString(1);
				tvModel.program_id = cursor.getString(2);
				tvModel.date = cursor.getString(3);
				tvModel.program_name = cursor.getString(4);
				tvModel.start_time = cursor.getString(5);
				tvModel.end_time = cursor.getString(6);
				tvModel.per_des = cursor.getString(7);
				cursor_temp = db2.rawQuery(getProgramImgSql, new String[]{tvModel.program_id});
				// If several detail rows match, the last one wins. With none, program_img keeps
				// its empty-string default.
				while (cursor_temp != null && cursor_temp.moveToNext()) {
					tvModel.program_img = cursor_temp.getString(0);
				}
				cursor_temp.close();
				cursor_temp = db2.rawQuery(getChannelNameSql, new String[]{tvModel.channel_id});
				// The same rule applies here: the last matching channel name wins, and with no
				// match the name stays empty.
				while (cursor_temp != null && cursor_temp.moveToNext()) {
					tvModel.channel_name = cursor_temp.getString(0);
				}
				cursor_temp.close();
				list.add(tvModel);
		}
		if (null != cursor_temp) {
			cursor_temp.close();
		}
		if(null!=db2){
			db2.close();
		}
		if (null != cursor) {
			cursor.close();
		}
		if(null!=db){
			db.close();
		}		
		return list;
	}
	
	/**
	 * Returns every history row, with column 3 kept as the stored date rather than replaced by
	 * today's date.
	 */
	public List<MyTVModel> getHistory(){
		List<MyTVModel> list =new  ArrayList<MyTVModel>();
		MyTVModel tvModel;
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery(getHistorySql, null);
		while (cursor != null && cursor.moveToNext()) {
				tvModel= new MyTVModel(mContext);
				tvModel.channel_id = cursor.getString(1);
				tvModel.program_id = cursor.getString(2);
				tvModel.date = cursor.getString(3);
				tvModel.program_name = cursor.getString(4);
				tvModel.start_time = cursor.getString(5);
				tvModel.end_time = cursor.getString(6);
				tvModel.per_des = cursor.getString(7);
				list.add(tvModel);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public List<MyTVModel> getHistoryByDate(String Date){
		List<MyTVModel> list =new  ArrayList<MyTVModel>();
		MyTVModel tvModel;
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		// Matches the date column as an exact string, so the argument must use the same format
		// that was stored through recordHistory.
		Cursor cursor = db.rawQuery(getHistorySqlByDate, new String[]{Date});
		while (cursor != null && cursor.moveToNext()) {
				tvModel= new MyTVModel(mContext);
				tvModel.channel_id = cursor.getString(1);
				tvModel.program_id = cursor.getString(2);
				tvModel.date = cursor.getString(3);
				tvModel.program_name = cursor.getString(4);
				tvModel.start_time = cursor.getString(5);
				tvModel.end_time = cursor.getString(6);
				tvModel.per_des = cursor.getString(7);
				list.add(tvModel);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public void getRemindsId() {

		// Builds a fresh list on each call, so repeated calls do not pile up ids.
		sche_idList =new  ArrayList<String>();
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery(getRemindsIdSql, null);
		while (cursor != null && cursor.moveToNext()) {	
			sche_idList.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * Ids come from user.db through getRemindsId, and details come from epg.db with one joined
	 * query per id. An id whose schedule, channel or detail row is missing produces no element.
	 * Returns null, without refreshing sche_idList, when the epg.db file is absent.
	 */
	public List<MyTVModel> getReminds(){
		
		List<MyTVModel> list =new  ArrayList<MyTVModel>();
		MyTVModel tvModel;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		File db_name = mContext.getDatabasePath("epg.db");
		if(db_name.exists()){
			db = mContext.openOrCreateDatabase("epg.db",
					Context.MODE_PRIVATE, null);
			getRemindsId();
			for(String sche_id : sche_idList){
				cursor = db.rawQuery(getRemindsSql, new String[]{sche_id});
				if (cursor != null && cursor.moveToNext()) {
						tvModel= new MyTVModel(mContext);
						tvModel.channel_id = cursor.getString(1);
						tvModel.program_id = cursor.getString(2);
						tvModel.date = cursor.getString(3);
						tvModel.program_name = cursor.getString(4);
						tvModel.start_time = cursor.getString(5);
						tvModel.end_time = cursor.getString(6);
						tvModel.per_des = cursor.getString(7);
						tvModel.channel_name = cursor.getString(8);
						// Taken from the loop id rather than a column; the WHERE clause makes it
						// equal to ps._id.
						tvModel.program_sche_id = sche_id;
						tvModel.program_img = cursor.getString(9);
						list.add(tvModel);
				}
				cursor.close();
			}
		}else{
			return null;
		}
		db.close();
		return list;
	}
	
	public boolean isExistCollectChannel(String channelId){
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		Cursor cursor =  db.rawQuery(isExistCollectChannelSql, new String[]{channelId});
		// True when at least one row matches; getCount forces the query to run.
		boolean isExist = (cursor.getCount()>0) ? true:false; 
		cursor.close();
		db.close();
	    return isExist;
	}

	public boolean isExistCollectProgram(String programId){
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		Cursor cursor =  db.rawQuery(isExistCollectProgramSql, new String[]{programId});
		boolean isExist = (cursor.getCount()>0) ? true:false;
		cursor.close();
		db.close();
	    return isExist;
	}
	public boolean isExistOrderProgram(String program_sche_id){
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		Cursor cursor =  db.rawQuery(isExistOrderProgramSql, new String[]{program_sche_id});
		boolean isExist = (cursor.getCount()>0) ? true:false;
		cursor.close();
		db.close();
	    return isExist;
	}	
	
	/**
	 * Reads rows with status=1 from epg.db. When there are several, each overwrites the keys
	 * "date" and "version" with its columns 1 and 3, so the last row wins. Returns null when
	 * epg.db is missing, and an empty map when no row matches.
	 */
	public HashMap<String, Object> getProgramSum(){
		HashMap<String, Object> programSum = null;
		File db_name = mContext.getDatabasePath("epg.db");
		if(db_name.exists()){
			SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db",
					Context.MODE_PRIVATE, null);
			Cursor cursor = db.rawQuery(getProgramSumSql, null);
			programSum = new HashMap<String, Object>();
			while (cursor != null && cursor.moveToNext()) {
				programSum.put("date", cursor.getString(1));
				programSum.put("version", cursor.getString(3));
			}
			if(null!=db){
				db.close();
			}
			if(null!=cursor){
				cursor.close();
			}
		}		
		return programSum;
	}
	
	public List<String> getSearchHistory(){
		List<String> historylist = new ArrayList<String>();
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db", Context.MODE_PRIVATE, null);
		// Ordered by _id descending, so the newest entry comes first.
		Cursor cursor = db.rawQuery(getSearchHistory, null);
		
		while(cursor != null && cursor.moveToNext()){
			historylist.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return historylist;
	}
	
	public boolean isExistSearchItem(String tempitem){
		SQLiteDatabase db = mContext.openOrCreateDatabase("user.db",
				Context.MODE_PRIVATE, null);
		// collectSearchItem inserts unconditionally; this query is the check for an equal existing
		// item.
		Cursor cursor =  db.rawQuery(isExistSearchHistory, new String[]{tempitem});
		boolean isExist = (cursor.getCount()>0) ? true:false;
		cursor.close();
		db.close();
	    return isExist;		
	}
	
	public void collectSearchItem(String item){
		execute(collectSearchItem, new Object[]{item});
	}

	/**
	 * Returns null both when epg.db is missing and when the query throws, for example if
	 * tb_hot_program is absent. Otherwise it returns the list, possibly empty. list is assigned
	 * only after the loop finishes, so a failure never returns partial results.
	 */
	public List<String> getHotItems(){
		List<String> list = null;
		List<String> itemlist = new ArrayList<String> ();
		File db_name = mContext.getDatabasePath("epg.db");
		if(db_name.exists()){
			SQLiteDatabase db = mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			Cursor cursor = null;
			try{
				cursor = db.rawQuery(getHotItems, null);
				while(cursor != null && cursor.moveToNext()){
					itemlist.add(cursor.getString(0));
				}
				list = itemlist;
			}catch(Exception e){
				Log.e("getHotItems", "fail!");
				itemlist.clear();
				itemlist = null;
			}

			if(null!=db){
				db.close();
			}
			if(null!=cursor){
			   cursor.close();
			}
		}
		return list;	
	
	}
	
	public void clearSearchHistory(){
		 SQLiteDatabase db = mContext.openOrCreateDatabase("user.db", Context.MODE_PRIVATE, null);
		 // A null where clause makes delete remove every row of the table.
		 db.delete("tb_search_history", null, null);
		 db.close();
	}
	
	/**
	 * Maps a custom id to a provider_id through hremote.db, binding the int as its decimal string.
	 * Only the first match is used. Returns null when there is no match or the hremote.db file is
	 * missing.
	 */
	public String getProviderIdByUSTBID(int USTBID){
		String provider_id = null;
		File db_name = mContext.getDatabasePath("hremote.db");
		if(db_name.exists()){
			SQLiteDatabase db = mContext.openOrCreateDatabase("hremote.db",Context.MODE_PRIVATE,null);
			Cursor cursor = db.rawQuery(idConvert, new String[]{String.valueOf(USTBID)});
			List<String> itemlist = new ArrayList<String>();
			while(cursor != null && cursor.moveToNext()){
				itemlist.add(cursor.getString(0));
			}
			if(null!=db){
				db.close();
			}
			if(null!=cursor){
				cursor.close();
			}
			if(itemlist.size()>0)
				provider_id = itemlist.get(0);
		}
		return provider_id;
	}
	
	/**
	 * A null or blank province or city returns an empty list without opening the database. Both
	 * values are trimmed before binding, so " X " matches "X". Each map holds "_id" and
	 * "provider_name"; rows are distinct and sorted by name.
	 */
	public List<HashMap<String, String>> getProviderOperators(String province, String city){
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if(province == null || city == null || province.trim().isEmpty() || city.trim().isEmpty()){
			return list;
		}
		SQLiteDatabase db = mContext.openOrCreateDatabase("hremote.db",Context.MODE_PRIVATE,null);
		Cursor cursor = db.rawQuery(getProviderOperator, new String[]{province.trim(),city.trim()});
		HashMap<String, String> map = null;
		while(cursor != null && cursor.moveToNext()){
			 map = new HashMap<String, String>();
			 map.put("_id", cursor.getString(0));
			 map.put("provider_name", cursor.getString(1));
			 list.add(map);
		}
		cursor.close();
		db.close();
		return list;	
	}
	
	/**
	 * A null or blank provider_id returns an empty list without opening the database. Otherwise
	 * the trimmed id is bound and each result map holds "bid" and "control_name", sorted by
	 * operator name.
	 */
	public List<HashMap<String, String>> getOperatorControls(String provider_id){
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if(provider_id == null || provider_id.trim().isEmpty()){
			return list;
		}
		SQLiteDatabase db = mContext.openOrCreateDatabase("hremote.db",Context.MODE_PRIVATE,null);
		Cursor cursor = db.rawQuery(getOperatorControl, new String[]{provider_id.trim()});
		HashMap<String, String> map = null;
		while(cursor != null && cursor.moveToNext()){
			 map = new HashMap<String, String>();
			 map.put("bid", cursor.getString(0));
			 map.put("control_name", cursor.getString(1));
			 list.add(map);
		}
		cursor.close();
		db.close();
		return list;	
	}
}
