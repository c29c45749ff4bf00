/*
 * Holds one schedule row, with numeric ids and day plus text times, on top of Base with dbName set
 * to program_sche. It can be copied field by field or loaded by _id from epg.db through
 * EPGSqlHelper.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

//节目时刻表数据
public class ProgramSche extends Base
{
	public int _id=0; 							
	public int channel_id=0; 					
	public int program_id=0; 					
	public int day=0; 							
	public String program_name="";
	public String start_time=""; 				
	public String end_time=""; 				
	public String per_des="";
	
	public ProgramSche()
	{
		dbName="program_sche";
	}
	
	@Override
	public ProgramSche clone()
	{
		// Builds the copy through the constructor, so dbName is set again there, and only the
		// eight fields declared here are copied.
		ProgramSche programSche=new ProgramSche();
		programSche._id=_id;
		programSche.channel_id=channel_id;
		programSche.program_id=program_id;
		programSche.day=day;
		programSche.program_name=program_name;
		programSche.start_time=start_time;
		programSche.end_time=end_time;
		programSche.per_des=per_des;
		
		return programSche;
	}
	
	public static ProgramSche getProgramSche(int _id)
	{
		EPGSqlHelper dbhelper=new EPGSqlHelper("epg.db");
		// The int id is turned into text for the _id=? selection; the first element is returned,
		// or null when the list is empty.
		List<?> remoteList=dbhelper.readFromDb(ProgramSche.class, "_id=?", new String[]{_id+""}, null, null);
		if(remoteList.size()>0)
			return (ProgramSche)remoteList.get(0);
		return null;
	}
	
	
	@Override
	public String toString() {
		// Appends all eight schedule fields to the default object text.
		return super.toString()+"["+_id+","+channel_id+","+program_id+","+day+","+program_name+","+start_time+","+end_time+","+per_des+"]";
	}
}
