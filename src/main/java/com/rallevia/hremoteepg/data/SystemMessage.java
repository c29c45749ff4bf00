/*
 * A system message stored through SqlHelper under the name "systemMessage", with static helpers
 * that read, insert and change the status of stored messages. Status uses the GlobalVar codes "1"
 * unread, "0" read and "-1" deleted. Server JSON is parsed into new messages marked unread, ready
 * to be passed to insertMessage.
 */
package com.rallevia.hremoteepg.data;

import com.rallevia.hremoteepg.data.sql.SqlHelper;
import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SystemMessage extends Base{
	
	public SystemMessage(){
		this.dbName = "systemMessage";
	}
	
	public int smid = 0;//主键

	public String title = "";//标题

	public String message = "";//内容

	public String date = "";//日期

	//0已读 1未读 -1删除
	public String status = "1";
	
	/**
	 * Returns the first row whose smid matches, or null when there is none.
	 */
	public static SystemMessage getSystemMessage(int smid){
        List<?> SystemMessageList = SqlHelper.readFromDb(SystemMessage.class, "smid=?", new String[]{smid+""}, null, null);
    
    	if (SystemMessageList.size()>0) {
    		return (SystemMessage) SystemMessageList.get(0);
		}
    	return null;
	}
	
	public static List<?>  getAllSystemMessage(){
        // Lists every message not marked deleted; it returns null rather than an empty list when
        // there are none.
        List<?> SystemMessageList = SqlHelper.readFromDb(SystemMessage.class, "status<>?", new String[]{GlobalVar.DELETED}, null, null);
    
    	if (SystemMessageList.size()>0) {
    		return SystemMessageList;
		}
    	return null;
	}
	
	public static boolean updateMessage(int smid,String status)throws Exception{
		
		// An unknown smid gives null here, and the next line then throws NullPointerException.
		SystemMessage sm = SystemMessage.getSystemMessage(smid);
		
		sm.status = status;
		
		List updateaddList = new ArrayList();
		updateaddList.add(sm);
		
		SqlHelper.updateDb(updateaddList);
		
	    return true;
	}
	
	public static int getMaxSmId(){
		
		int i = 0;
		
		// Sorting by smid in descending order puts the highest id first; the result is 0 when the
		// table is empty.
		List<?> SystemMessageList = SqlHelper.readFromDb(SystemMessage.class, null, null, null, "smid desc");
		
		if(SystemMessageList.size()>0){
			SystemMessage sm = (SystemMessage) SystemMessageList.get(0);
			
			i = sm.smid;
		}
		
		return i;
	}
	
	public static boolean insertMessage(SystemMessage sm)throws Exception{
		
		List updateaddList = new ArrayList();
		updateaddList.add(sm);
		
		SqlHelper.insertToDb(updateaddList);
		
	    return true;
		
	}
	
	public static int getNewSystemMessageCount(String json)throws JSONException{
		
		JSONTokener jsonParser = new JSONTokener(json);
		// Expects a JSON object with an integer "count". Other top-level JSON makes the cast throw
		// ClassCastException, and a missing "count" throws JSONException.
		JSONObject data = (JSONObject) jsonParser.nextValue();
		
		return data.getInt("count");
		
	}
	
	
	public static List<SystemMessage> jsonToObject(String json)throws JSONException{
		
		List<SystemMessage> mLists = new ArrayList<SystemMessage> ();
		
		JSONTokener jsonParser = new JSONTokener(json);
		// Expects an object whose "results" array holds objects with "id", "title", "message" and
		// "datetime". Any missing key throws JSONException and no list is returned.
		JSONArray SystemMessages = ((JSONObject) jsonParser.nextValue()).getJSONArray("results");
		
		for (int i = 0; i<SystemMessages.length(); i++) {
			
			JSONObject data = SystemMessages.getJSONObject(i);
			
			SystemMessage sm = new SystemMessage();
			
		    sm.smid=data.getInt("id");

		    sm.title=data.getString("title");

		    sm.message=data.getString("message");

		    // Each parsed message starts unread, whatever the server sent.
		    sm.status = GlobalVar.NOT_READ;

		    sm.date = data.getString("datetime");
		    
			mLists.add(sm);
		}
		
		return mLists;
	}
	
	public static int getNotReadMessage(){
		 // Counts the stored rows whose status is "1".
		 List<?> SystemMessageList = SqlHelper.readFromDb(SystemMessage.class, "status=?", new String[]{GlobalVar.NOT_READ}, null, null);
		 
		 return SystemMessageList.size();
	}
}
