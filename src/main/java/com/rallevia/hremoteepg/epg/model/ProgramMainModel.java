/*
 * Reads program categories from tb_program_type in epg.db into ProgramMainModel rows, either all
 * categories with an _id below 9 or one chosen id within that range. Both methods return null when
 * the database file is missing and copy columns 0 to 3 by position from a select *, so they depend
 * on the table's column order.
 */
package com.rallevia.hremoteepg.epg.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//节目实体类
public class ProgramMainModel
{
	public String _id="";
	public String program_type_name="";
	public String program_type_name_en="";
	public String program_type_img="";
	
	private Context mContext=null;
	
	public ProgramMainModel(Context context)
	{
		mContext=context;
	}
	
	/**
	 * The single-id method appends " and _id=?", so the id must also be below 9; for example, "12"
	 * yields an empty list.
	 */
	static String getProgramTypesSql="select * from tb_program_type where _id < 9";
	
	@Override
	public String toString() {
		return super.toString()+"["+_id+","+program_type_name+","+program_type_name_en+","+program_type_img+"]";
	}
	
	//获取节目分类数据
	public List<ProgramMainModel> getProgramTypes(String _id){
		
		// Returns null when epg.db is missing and an empty list when the id is outside the < 9
		// range or absent.
		List<ProgramMainModel> list=new ArrayList<ProgramMainModel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			// The id is bound as a parameter after the fixed range condition.
			Cursor cursor=db.rawQuery(getProgramTypesSql+" and _id=?", new String[]{_id});
			while(cursor!=null&&cursor.moveToNext())
			{
				ProgramMainModel listModel=new ProgramMainModel(mContext);
				listModel._id=cursor.getString(0);
				listModel.program_type_name=cursor.getString(1);
				listModel.program_type_name_en=cursor.getString(2);
				listModel.program_type_img=cursor.getString(3);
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
	 * Returns every category with an _id below 9, in the order the cursor yields them.
	 */
	public List<ProgramMainModel> getProgramTypes(){
		
		List<ProgramMainModel> list=new ArrayList<ProgramMainModel>();
		
		File db_name=mContext.getDatabasePath("epg.db");
		if(!db_name.exists()){
			list=null;
		}else{
			SQLiteDatabase db=mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
			Cursor cursor=db.rawQuery(getProgramTypesSql, null);
			while(cursor!=null&&cursor.moveToNext())
			{
				ProgramMainModel listModel=new ProgramMainModel(mContext);
				listModel._id=cursor.getString(0);
				listModel.program_type_name=cursor.getString(1);
				listModel.program_type_name_en=cursor.getString(2);
				listModel.program_type_img=cursor.getString(3);
				list.add(listModel);
			}
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		
		return list;
	}
	
}
