/*
 * Lists scheduled programs from epg.db as ProgramListModel rows: popular programs of a type on a
 * day, programs playing now or still to come, keyword searches, the channels that carry a program,
 * and the data summary. The three type-filtered queries share one twelve-column layout and run
 * through getPrograms, which maps columns 0 to 11 by position. The two search queries use their
 * own nine-column layout with separate mapping loops. Paged variants add ORDER BY and then a
 * LIMIT/OFFSET clause of pageSize rows. Times are compared as minutes since midnight, computed in
 * SQL from start_time and end_time, against a minute value the caller passes as text.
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
public class ProgramListModel
{
	public String _id="";
	public String program_id="";
	public String channel_name="";
	public String day="";
	public String start_time="";
	public String end_time="";
	public String per_des="";
	public String program_name="";
    public String program_presenter="";
    /**
     * Unlike the other fields this starts as null, and the two search methods never set it.
     */
    public String channel_img;
	public String channel_key="";
	public String program_img="";
	private Context mContext=null;
	 
	public ProgramListModel(Context context)
	{
		mContext=context;
	}
	
	/**
	 * Plain positional placeholders: program_type, operator_id, then day.
	 */
	static String getHeatProgramsSql="select ps._id,ps.program_id,ps.program_name,pd.program_presenter, c.channel_name,ps.day,ps.start_time,ps.end_time,per_des,oc.channel_key,pd.program_img,c.channel_img from tb_program_detail pd,tb_program_sche ps,tb_channel c ,tb_operator_channel oc where ps.program_id=pd._id and ps.channel_id=c._id and pd.program_type=? and ps.channel_id=oc.channel_id and oc.operator_id=? and ps.day=?";
	static String getPlayingProgramsSql="select ps._id,ps.program_id,ps.program_name,pd.program_presenter, c.channel_name,ps.day,ps.start_time,ps.end_time,per_des,oc.channel_key,pd.program_img,c.channel_img from tb_program_detail pd,tb_program_sche ps,tb_channel c ,tb_operator_channel oc where ps.program_id=pd._id and ps.channel_id=c._id and pd.program_type=@program_type and ps.day=@day and (strftime('%H',start_time)*60+strftime('%M',start_time))<@time and  (strftime('%H',end_time)*60+strftime('%M',end_time))>@time and ps.channel_id=oc.channel_id  and oc.operator_id=@operator_id";
	static String getWillPlayProgramsSql="select ps._id,ps.program_id,ps.program_name,pd.program_presenter, c.channel_name,ps.day,ps.start_time,ps.end_time,per_des,oc.channel_key,pd.program_img,c.channel_img from tb_program_detail pd,tb_program_sche ps,tb_channel c ,tb_operator_channel oc where ps.program_id=pd._id and ps.channel_id=c._id and pd.program_type=@program_type and ps.day=@day and (strftime('%H',start_time)*60+strftime('%M',start_time))>@time and ps.channel_id=oc.channel_id and oc.operator_id=@operator_id";
	static int pageSize=10;
	/**
	 * The offset is the last placeholder. SQLite gives a bare ? the next index after the named
	 * ones, so it binds to the final array element.
	 */
	static String limitSql=" limit "+String.valueOf(pageSize)+" offset ?";
	static String orderbySql=" order by ps.start_time";
	static String searchProgramsSql="select ps._id,ps.program_id,ps.day,ps.program_name,ps.start_time,ps.end_time,c.channel_name,pd.program_img,oc.channel_key from tb_program_sche ps ,tb_channel c,tb_program_detail pd,tb_operator_channel oc where (ps.program_name like '%@keyword%' or pd.program_info like '%@keyword%') and c._id=ps.channel_id and pd._id=ps.program_id and oc.channel_id=c._id and oc.operator_id=?";
	static String getPlayingAndWillPlayProgramsSql="select ps._id,ps.program_id,ps.day,ps.program_name,ps.start_time,ps.end_time,c.channel_name,pd.program_img,oc.channel_key from tb_program_detail pd,tb_program_sche ps,tb_channel c ,tb_operator_channel oc where (ps.program_name like '%@keyword%' or pd.program_info like '%@keyword%') and (ps.day>@day or (ps.day=@day and (strftime('%H',end_time)*60+strftime('%M',end_time))>@time)) and c._id=ps.channel_id and pd._id=ps.program_id and oc.channel_id=c._id and oc.operator_id=? order by ps.day asc, start_time asc";
	/**
	 * Distinct channels whose schedule contains the given program_id, sorted by channel name.
	 */
	static String getSeemChannelInfo="select distinct tb_channel._id,tb_channel.channel_name,tb_channel.channel_img from tb_channel,tb_program_sche where tb_channel._id=tb_program_sche.channel_id and tb_program_sche.program_id=? order by tb_channel.channel_name asc";
	
	public static String getProgramSumSql="select * from tb_program_sum where status=1";
	
	@Override
	public String toString() {
		return super.toString()+"["+_id+","+program_id+","+program_name+","+channel_name+","+day+","+start_time+","+end_time+","+per_des+"]";
	}
	
	/**
	 * The SQL must produce the twelve-column layout of the type-filtered queries. Returns null
	 * when epg.db is missing and an empty list when nothing matches.
	 */
	public List<ProgramListModel> getPrograms(String Sql,String[] selectionArgs){
		List<ProgramListModel> list=new ArrayList<ProgramListModel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			Cursor cursor=db.rawQuery(Sql, selectionArgs);
			while(cursor!=null&&cursor.moveToNext())
			{
				ProgramListModel listModel=new ProgramListModel(mContext);
				listModel._id=cursor.getString(0);
				listModel.program_id=cursor.getString(1);
				listModel.program_name=cursor.getString(2);
				listModel.program_presenter=cursor.getString(3);
				listModel.channel_name=cursor.getString(4);
				listModel.day=cursor.getString(5);
				listModel.start_time=cursor.getString(6);
				listModel.end_time=cursor.getString(7);
				listModel.per_des=cursor.getString(8);
				listModel.channel_key=cursor.getString(9);
				listModel.program_img=cursor.getString(10);
				listModel.channel_img=cursor.getString(11);
				list.add(listModel);
			}
			cursor.close();
			db.close();
		}
		
		return list;
	}
	
	public List<ProgramListModel> getHeatPrograms(String programType,String operatorId,String _day){
		return getPrograms(getHeatProgramsSql+orderbySql, new String[]{programType,operatorId,_day});
	}
	
	public List<ProgramListModel> getHeatProgramsLimit(String programType,String operatorId,String _day,int pageNum){
		// The offset is (pageNum-1)*pageSize, so page 1 starts at row 0 and page 3 returns rows 21
		// to 30.
		return getPrograms(getHeatProgramsSql+orderbySql+limitSql, new String[]{programType,operatorId,_day,String.valueOf((pageNum-1)*pageSize)});
	}
	
	public List<ProgramListModel> getPlayingPrograms(String programType,String _day,String time,String operatorId){
		// Every @time becomes (@time+0), turning the bound text into a number so the minute
		// comparisons are numeric.
		String tempSql=getPlayingProgramsSql.replace("@time", "(@time+0)");
		return getPrograms(tempSql+orderbySql, new String[]{programType,_day,time,operatorId});
	}
	
	public List<ProgramListModel> getPlayingProgramsLimit(String programType,String _day,String time,String operatorId,int pageNum){
		String tempSql=getPlayingProgramsSql.replace("@time", "(@time+0)");
		// ORDER BY must come before LIMIT/OFFSET, so the order clause is added first.
		tempSql=tempSql+orderbySql;
		return getPrograms(tempSql+limitSql, new String[]{programType,_day,time,operatorId,String.valueOf((pageNum-1)*pageSize)});
	}
	
	public List<ProgramListModel> getWillPlayPrograms(String programType,String _day,String time,String operatorId){
		String tempSql=getWillPlayProgramsSql.replace("@time", "(@time+0)");
		return getPrograms(tempSql+orderbySql, new String[]{programType,_day,time,operatorId});
	}
	
	public List<ProgramListModel> getWillPlayProgramsLimit(String programType,String _day,String time,String operatorId,int pageNum){
		String tempSql=getWillPlayProgramsSql.replace("@time", "(@time+0)");
		tempSql=tempSql+orderbySql;
		return getPrograms(tempSql+limitSql, new String[]{programType,_day,time,operatorId,String.valueOf((pageNum-1)*pageSize)});
	}
	
	/**
	 * Matches the keyword against program_name or program_info for one operator. Presenter,
	 * per_des and channel_img are left at their defaults.
	 */
	public List<ProgramListModel> searchPrograms(String program_name,String operator_id){
		List<ProgramListModel> list=new ArrayList<ProgramListModel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			//关键字作为参数绑定
			String tempSql=searchProgramsSql.replace("'%@keyword%'", "?");
			// Wrapping the keyword in % matches it anywhere in the text; a % or _ typed by the
			// user also acts as a LIKE wildcard.
			String keyword="%"+program_name+"%";
			Cursor cursor=db.rawQuery(tempSql, new String[]{keyword,keyword,operator_id});
			while(cursor!=null&&cursor.moveToNext())
			{
				ProgramListModel listModel=new ProgramListModel(mContext);
				listModel._id=cursor.getString(0);
				listModel.program_id=cursor.getString(1);
				// This layout differs from getPrograms: index 2 is day and 3 is program_name, so
				// the reads are not in column order.
				listModel.program_name=cursor.getString(3);
				listModel.channel_name=cursor.getString(6);
				listModel.program_img=cursor.getString(7);
				listModel.day=cursor.getString(2);
				listModel.start_time=cursor.getString(4);
				listModel.end_time=cursor.getString(5);
				listModel.channel_key=cursor.getString(8);
				list.add(listModel);
			}
			cursor.close();
			db.close();
		}
		
		return list;
	}
	
	/**
	 * The array order must follow the parameter numbering: two keywords, day, time, then operator.
	 */
	public List<ProgramListModel> searchPlayingAndWillPlayPrograms(String _day,String time,String program_name,String operator_id){
		List<ProgramListModel> list=new ArrayList<ProgramListModel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			//关键字作为参数绑定
			String tempSql=getPlayingAndWillPlayProgramsSql.replace("'%@keyword%'", "?").replace("@time", "(@time+0)");
			String keyword="%"+program_name+"%";
			Cursor cursor=db.rawQuery(tempSql, new String[]{keyword,keyword,_day,time,operator_id});
			while(cursor!=null&&cursor.moveToNext())
			{
				ProgramListModel listModel=new ProgramListModel(mContext);
				listModel._id=cursor.getString(0);
				listModel.program_id=cursor.getString(1);
				listModel.program_name=cursor.getString(3);
				listModel.channel_name=cursor.getString(6);
				listModel.program_img=cursor.getString(7);
				listModel.day=cursor.getString(2);
				listModel.start_time=cursor.getString(4);
				listModel.end_time=cursor.getString(5);
				listModel.channel_key=cursor.getString(8);
				list.add(listModel);
			}
			cursor.close();
			db.close();
		}
		
		return list;
	}
	
	/**
	 * Builds Channel rows from the distinct channels that schedule this program; the id text is
	 * parsed with Integer.parseInt, so the column must hold integer text.
	 */
	public List<Channel> searchSeemChannelInfo(String program_id){
		List<Channel> list=new ArrayList<Channel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			Cursor cursor=db.rawQuery(getSeemChannelInfo, new String[]{program_id});
			while(cursor!=null&&cursor.moveToNext())
			{
				Channel listModel=new Channel();
				listModel._id=Integer.parseInt(cursor.getString(0));
				listModel.channel_name=cursor.getString(1);
				listModel.channel_img=cursor.getString(2);
				list.add(listModel);
			}
			cursor.close();
			db.close();
		}
		
		return list;
	}
	
	/**
	 * Returns null when epg.db is missing and an empty map when no status-1 row exists; each row
	 * overwrites date and version, so the last row read wins.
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
}
