/*
 * Reads program and schedule details from the app's epg.db SQLite database into ProgramDetailModel
 * objects, and checks user.db for whether a program name has been collected. Each epg.db query
 * method first asks the Context whether the database file exists and returns null when it does
 * not. Otherwise it opens the file, walks the cursor and copies columns by position into new
 * models that share this Context, then closes the cursor and database. An instance is both the
 * query object and, through its public fields, a result row. The column order of each SQL string
 * must match the getString indexes in the method that runs it.
 */
package com.rallevia.hremoteepg.epg.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//节目实体类
public class ProgramDetailModel
{
	public String program_id="";
	public String program_name="";
	public String program_info="";
	public String program_des="";
	public String program_img="";
	public String program_type_name="";
	public String start_time="";
	public String end_time="";
	public String channel_name="";
	public String channel_key="";
	public String per_des="";
	public String day="";
	public String channel_id="";
	public String program_presenter="";
	private Context mContext=null;
	
	public ProgramDetailModel(Context context)
	{
		mContext=context;
	}
	
	/**
	 * Inner-joins the detail row to its type through program_type, so a detail whose type id has
	 * no tb_program_type row returns nothing; its seven columns map to indexes 0 to 6 in
	 * getProgramDetailById.
	 */
	static String getProgramDetailByIdSql="select pd._id as program_id,pd.program_name,pd.program_info,pd.program_des,pd.program_img,pt.program_type_name,pd.program_presenter from tb_program_detail pd,tb_program_type pt where pd.program_type=pt._id and pd._id=?";
	/**
	 * Binds operator_id first and the schedule _id second. The join through tb_operator_channel
	 * returns a schedule row only when that operator maps its channel, and returns one row per
	 * such mapping.
	 */
	static String getProgramByIdSql="select  ps.program_id,ps.day,ps.program_name,ps.start_time,ps.end_time,ps.per_des,c.channel_name,oc.channel_key,pd.program_img,c._id,pd.program_info,pd.program_des from tb_program_sche ps,tb_operator_channel oc,tb_program_detail pd,tb_channel c where ps.program_id=pd._id and ps.channel_id=c._id and ps.channel_id=oc.channel_id and oc.operator_id=? and ps._id=?";
	/**
	 * Same columns as the operator query minus channel_key, so every column after channel_name
	 * sits one index lower; for example program_img is index 7 here but 8 there.
	 */
	static String getProgramByIdSqlWithoutOperator="select  ps.program_id,ps.day,ps.program_name,ps.start_time,ps.end_time,ps.per_des,c.channel_name,pd.program_img,c._id,pd.program_info,pd.program_des from tb_program_sche ps,tb_program_detail pd,tb_channel c where ps.program_id=pd._id and ps.channel_id=c._id and ps._id=?";
	/**
	 * Only the channel_key column, with the same operator-then-schedule-id argument order as the
	 * operator query.
	 */
	static String getProgramChannelKey="select oc.channel_key from tb_program_sche ps,tb_operator_channel oc where ps.channel_id=oc.channel_id and oc.operator_id=? and ps._id=?";
	
	/**
	 * Uses select *, so the readers take date and version from column positions 1 and 3, which
	 * depend on the table's own column order.
	 */
	public static String getProgramSumSql="select * from tb_program_sum where status=1";
	/**
	 * Exact match on program_name; it is read only for its row count.
	 */
	public static String isCollectedProgramSql="select * from tb_user_program where program_name=?";
	
	@Override
	public String toString() {
		// Shows only the detail fields; schedule fields such as day or start_time are left out.
		return super.toString()+"["+program_id+","+program_name+","+program_info+","+program_des+","+program_img+","+program_type_name+"]";
	}
	
	/**
	 * Returns null when epg.db is missing and an empty list when no schedule row matches for this
	 * operator.
	 */
	public List<ProgramDetailModel> getProgramById(String program_sche_id,String operator_id){
		List<ProgramDetailModel> list=new ArrayList<ProgramDetailModel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			// The argument order must follow the placeholders: operator first, then schedule id.
			Cursor cursor=db.rawQuery(getProgramByIdSql, new String[]{operator_id,program_sche_id});
			while(cursor!=null&&cursor.moveToNext())
			{
				ProgramDetailModel listModel=new ProgramDetailModel(mContext);
				listModel.program_id=cursor.getString(0);
				listModel.day=cursor.getString(1);
				listModel.program_name=cursor.getString(2);
				listModel.start_time=cursor.getString(3);
				listModel.end_time=cursor.getString(4);
				listModel.per_des=cursor.getString(5);
				listModel.channel_name=cursor.getString(6);
				// Column 7 is channel_key, which only the operator query returns; the remaining
				// columns follow it.
				listModel.channel_key=cursor.getString(7);
				listModel.program_img=cursor.getString(8);
				listModel.channel_id=cursor.getString(9);
				listModel.program_info=cursor.getString(10);
				listModel.program_des=cursor.getString(11);
				list.add(listModel);
			}
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		
		return list;
	}
	
	/**
	 * Same flow as getProgramById without the operator filter, so channel_key keeps its default
	 * empty string.
	 */
	public List<ProgramDetailModel> getProgramByIdWithoutOperator(String program_sche_id){
		List<ProgramDetailModel> list=new ArrayList<ProgramDetailModel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			Cursor cursor=db.rawQuery(getProgramByIdSqlWithoutOperator, new String[]{program_sche_id});
			while(cursor!=null&&cursor.moveToNext())
			{
				ProgramDetailModel listModel=new ProgramDetailModel(mContext);
				listModel.program_id=cursor.getString(0);
				listModel.day=cursor.getString(1);
				listModel.program_name=cursor.getString(2);
				listModel.start_time=cursor.getString(3);
				listModel.end_time=cursor.getString(4);
				listModel.per_des=cursor.getString(5);
				listModel.channel_name=cursor.getString(6);
				// Indexes from here on are one lower than in getProgramById because the query has
				// no channel_key column.
				listModel.program_img=cursor.getString(7);
				listModel.channel_id=cursor.getString(8);
				listModel.program_info=cursor.getString(9);
				listModel.program_des=cursor.getString(10);
				list.add(listModel);
			}
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		
		return list;
	}
	
	/**
	 * Several keys can come back if the operator maps the channel more than once; the result is
	 * null if epg.db is missing.
	 */
	public List<String> getProgramChannelKey(String program_sche_id,String operator_id){
		List<String> list=new ArrayList<String>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			Cursor cursor=db.rawQuery(getProgramChannelKey, new String[]{operator_id,program_sche_id});
			while(cursor!=null&&cursor.moveToNext())
			{
				String channel_key=cursor.getString(0);
				list.add(channel_key);
			}
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		
		return list;
	}
	
	/**
	 * Looks up a program by its detail _id rather than a schedule id, and fills the type name and
	 * presenter that the schedule queries leave empty.
	 */
	public List<ProgramDetailModel> getProgramDetailById(String _id){
		List<ProgramDetailModel> list=new ArrayList<ProgramDetailModel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			Cursor cursor=db.rawQuery(getProgramDetailByIdSql, new String[]{_id});
			while(cursor!=null&&cursor.moveToNext())
			{
				ProgramDetailModel listModel=new ProgramDetailModel(mContext);
				listModel.program_id=cursor.getString(0);
				listModel.program_name=cursor.getString(1);
				listModel.program_info=cursor.getString(2);
				listModel.program_des=cursor.getString(3);
				listModel.program_img=cursor.getString(4);
				listModel.program_type_name=cursor.getString(5);
			    listModel.program_presenter=cursor.getString(6);
				list.add(listModel);
			}
			cursor.close();
			db.close();
		}
		
		return list;
	}
	
	/**
	 * Returns null when epg.db is missing and an empty map when no row has status 1.
	 */
	public HashMap<String, Object> getProgramSum(){
		HashMap<String, Object> map=null;
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(db_name.exists()){
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			Cursor cursor=db.rawQuery(getProgramSumSql, null);
			map=new HashMap<String, Object>();
			while(cursor!=null&&cursor.moveToNext())
			{
				// Each row overwrites the same two keys, so with two status-1 rows the map keeps
				// whichever one the cursor yields last.
				map.put("date", cursor.getString(1));
				map.put("version", cursor.getString(3));
			}
			if(db!=null){
				db.close();
			}
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return map;
	}
	
	/**
	 * Opens user.db with openOrCreateDatabase, which creates the file if it is absent, and returns
	 * true when one or more rows carry exactly this name.
	 */
	public boolean isCollectedPorgram(String program_name){
		SQLiteDatabase db=mContext.openOrCreateDatabase("user.db", Context.MODE_PRIVATE, null);
		Cursor cursor=db.rawQuery(isCollectedProgramSql, new String[]{program_name});
		boolean collected=cursor!=null&&cursor.getCount()>0;
		cursor.close();
		db.close();
		return collected;
	}
	
}
