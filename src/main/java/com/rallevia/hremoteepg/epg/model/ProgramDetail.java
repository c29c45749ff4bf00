/*
 * Record type for program detail rows in epg.db. getProgramDetail reads one row by _id through
 * EPGSqlHelper and returns the first match or null.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class ProgramDetail extends Base{
	
	public int _id;
	public String program_name = "";
	public String program_type = "";
	public String program_info = "";
	public String program_des = "";
	public String program_img = "";
	public String description = "";
	
	public ProgramDetail(){
		// Sets the inherited dbName to "program_detail"; clone relies on this constructor as well.
		dbName = "program_detail";
	}
	
	@Override
	public ProgramDetail clone(){
		// Builds through the constructor so dbName is set, then copies _id and all six string
		// fields; Strings are immutable, so sharing them is enough.
		ProgramDetail clone=new ProgramDetail();
		
		clone._id=this._id;
		clone.program_name=this.program_name;
		clone.program_type=this.program_type;
		clone.program_info=this.program_info;
		clone.program_des=this.program_des;
		clone.program_img=this.program_img;
		clone.description=this.description;
		
		return clone;
	}

	public static ProgramDetail getProgramDetail(int _id){
		EPGSqlHelper dbhelper=new EPGSqlHelper("epg.db");
		List<?> remoteList = dbhelper.readFromDb(ProgramDetail.class, "_id=?", new String[] { _id + "" }, null, null);
		return remoteList.size() > 0 ? (ProgramDetail) remoteList.get(0) : null;
	}
	
	@Override
	public String toString() {
		return super.toString()+ "[" + (_id+","+program_name+","+program_type+","+program_info+","+program_des+","+program_img+","+description) + "]";
	}
}
