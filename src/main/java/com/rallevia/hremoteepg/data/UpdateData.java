/*
 * Keeps a local library (code, protocol and database files) and an EPG database in step with the
 * server. The library path runs sendCodeVersion, then the shared listener, then checkCodeVersion
 * and, if newer, Jsoncheck and jsontodata. jsontodata downloads every listed file into the update
 * folder, copies them into place, stores the new version and calls sendCodeVersion again,
 * repeating until the server reports nothing newer. The EPG path runs sendEPGVersion, then the
 * listener, then parseEPGJson or updateEpg, with the same download, MD5 check, copy and re-check
 * loop. Progress is shown through this instance's havefinish/updatesuc flags and through GlobalVar
 * flags that other code reads.
 */
package com.rallevia.hremoteepg.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.util.FileCache;
import com.rallevia.hremoteepg.util.MD5FileUtil;
import com.rallevia.hremoteepg.util.net.Http;
import com.rallevia.hremoteepg.util.net.HttpParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One listener serves every request kind, so each response is routed by the what code stored in
 * its HttpParameter.
 */
public class UpdateData {
	/**
	 * Null when built from a path: disconnect toasts are then skipped, and database copies go to
	 * dbpath instead.
	 */
	private Context mContext=null;
	
	/*返回值用*/
	private boolean interceptFlag=false;
	/**
	 * Starts true, so gethavefinish reports finished before any check has run; it becomes false
	 * only in sendCodeVersion.
	 */
	private boolean havefinish=true;	//检测版本结束标志
	private boolean updatesuc=false;	//检测版本是否成功
	/**
	 * Only gates the network-disconnected toasts; log output is not affected.
	 */
	private boolean showinfo=true;	//输出日志/显示信息
	
	/**
	 * Destination file for both DB_PATH and EPG_PATH copies when there is no Context.
	 */
	private String dbpath=null;
	private final static String savePath="";
	
	/*事件标志*/
	private final static int CHECK_LIB=1;	//查询库更新
	/**
	 * These codes travel in HttpParameter.what and choose the branch in onNetFinished and
	 * onNetError.
	 */
	private final static int CHECK_NEW_LIB=2;	//查询最新库版本
	private final static int CHECK_EPG=3;	//查询最新epg

	/*接口*/
	private final static String CHECK_CODE_VERSION="checkEPGCodeVersionByApp";
	private final static String GET_UPGRADE_POLICY="getEPGUpgradePolicy";
	
	/*End*/
	
	/*文件类型*/
	private final static int DB_PATH=1;	
	/**
	 * checkfileType produces DB_PATH, REMOTE_PATH and PROTOCOL_PATH; EPG_PATH is passed only by
	 * parseEPGJson.
	 */
	private final static int REMOTE_PATH=2;
	private final static int PROTOCOL_PATH=3;
	private final static int EPG_PATH=4;
	/*End*/
	
	public UpdateData(Context c_con) {
		mContext=c_con;
	}
	/**
	 * For use without a Context; c_path is the database file that DB_PATH and EPG_PATH copies
	 * overwrite.
	 */
	public UpdateData(String c_path) {
		mContext=null;
		dbpath=c_path;
	}
	
	public void setshowinfo(boolean flag){
		showinfo=flag;
	}
	private boolean getshowinfo(){
		return showinfo;
	}
	
	/**
	 * 检测结束标志
	 * @param flag	结束标志
	 */
	public void sethavefinish(boolean flag){
		// GlobalVar.LIB_IS_UPDATING is kept as the inverse, so code without this instance can see
		// that a library check is running.
		GlobalVar.LIB_IS_UPDATING=!flag;
		havefinish=flag;
	}
	/**
	 * 获取结束标志
	 * @return	是否结束
	 */
	public boolean gethavefinish(){
		return havefinish;
	}
	/**
	 * 设置是否升级成功
	 * @param flag	是否成功
	 */
	public void setupdatesuc(boolean flag){
		updatesuc=flag;
	}
	/**
	 * 获取是否升级成功
	 * @return	是否成功
	 */
	public boolean getupdatesuc(){
		return updatesuc;
	}
	
	/**
	 * 服务器交互
	 * 发送版本,检查是否有新版本,有则更新版本
	 */
	public void sendCodeVersion(){
		// Returns before touching the flags, so havefinish and updatesuc keep their previous
		// values (true and false on a fresh instance).
		if(SystemStates.getInstance().getNet_connect_state()==false){
			if(mContext!=null&&getshowinfo()){
				Toast.makeText(mContext, mContext.getString(R.string.feedback_net_disconnect),Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Both are reset before the request; the listener sets them again once the check chain
		// ends.
		sethavefinish(false);
		setupdatesuc(false);
		
		Settings c_setting=ContextWrap.getSettings();
		HttpParameter param = new HttpParameter();
		param.what=CHECK_LIB;
		param.url=GlobalVar.SERVER + "/everycontrol/"+CHECK_CODE_VERSION;
		param.param2 = new HashMap<String, String>();
		// The int version is appended to "" because the parameter map holds strings.
		param.param2.put("version", c_setting.versionlib+"");
		param.param2.put("innerversion", GlobalVar.HREMOTE_VESION_FLAG);
		param.param2.put("os", "android");
		param.param2.put("appversion", ContextWrap.getVersion());
		param.param2.put("uid", "ks");
		// The reply comes back through listener.onNetFinished with what CHECK_LIB, or through
		// onNetError.
		param.listener=listener;
		new Http(param).get();	
				
	}
	
	/**
	 * Json方式汇报版本号,检测是否有新版本
	 */
	public void Jsoncheck(){
		// Leaves the flags alone: it is reached from the CHECK_LIB branch while havefinish is
		// already false.
		if(SystemStates.getInstance().getNet_connect_state()==false){
			if(mContext!=null&&getshowinfo()){
				Toast.makeText(mContext, mContext.getString(R.string.feedback_net_disconnect),Toast.LENGTH_SHORT).show();
			}
			return;
		}
		
		Settings c_setting=ContextWrap.getSettings();
		HttpParameter param = new HttpParameter();
		param.what=CHECK_NEW_LIB;
		param.url=GlobalVar.SERVER + "/everycontrol/"+GET_UPGRADE_POLICY;
		
		// Request body, e.g. {"currentVersion":"5","scope":"all"} when versionlib is 5.
		JSONObject message=new JSONObject();
		try {
			message.put("currentVersion", c_setting.versionlib+"");
			message.put("scope", "all");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		param.param1=message.toString();
		
		param.listener=listener;
		new Http(param).post();	
	}
	
	private final Http.NetActionListener listener=new Http.NetActionListener() {
		
		@Override
		public void onNetProgressChanged(float proportion, HttpParameter param) {
			
		}
		@Override
		public void onNetFinished(String body, HttpParameter param) {
			// what was set by the method that built the request, so it tells which reply this body
			// answers.
			switch (param.what) {
			case CHECK_LIB:
			{//向服务器汇报版本,查询是否有新版本
				// A new version keeps havefinish false; jsontodata later either finishes it or
				// starts another round.
				if(checkCodeVersion(body)){
					Jsoncheck();
					Log.e("codecheck", "have a new code");
				}else{
					setupdatesuc(true);
					sethavefinish(true);
					Log.i("codecheck", "have no new code");
				}
				break;
			}
			case CHECK_NEW_LIB:
			{//新版本更新
				// On success jsontodata has already set the flags or started the next round, so
				// only a failure is finished here; updatesuc stays false in that case.
				boolean result=jsontodata(body);
				if(!result){
					sethavefinish(true);
					Log.e("codecheck", "update fail!!!");
				}
				Log.i("codecheck", "CHECK_NEW_LIB:"+body);
				break;
			}
			case CHECK_EPG:
			{//EPG查询是否有新版本
				boolean result;
				// With WIFI the EPG is downloaded at once; otherwise updateEpg downloads only when
				// EPG_UPDATE_SWITCH is on.
				if(GlobalVar.CONNECT_WITH_WIFI){
					Log.v("CHECK_EPG", "WIFI OPEN ");
					result=parseEPGJson(body);
				}else{
					Log.v("CHECK_EPG", "WIFI CLOSE ");
					result=updateEpg(body);
				}
				if(!result){
					GlobalVar.EPG_IS_UPDATING=false;
					// 101 lies outside the 0–100 range that downloadfile writes, so readers can
					// tell a failure from progress.
					GlobalVar.EPG_PROGRESS=101;
					Log.e("epgcheck", "update fail!!!");
				}
				Log.i("epgcheck", "CHECK_NEW_LIB:"+body);
				break;
			}
			default:
				sethavefinish(true);
				break;
			}
		}
		
		@Override
		public void onNetError(String message,HttpParameter param) {
			Log.e("Http", "Error:"+message);
			// EPG errors clear only the EPG flag; library errors end the check with updatesuc
			// still false.
			if(param.what==CHECK_EPG){
				GlobalVar.EPG_IS_UPDATING=false;
			}else{
				sethavefinish(true);
			}
		}
	};

	/**
	 * 获取版本号
	 * @param json
	 * @return	是否有新版本
	 */
	private boolean checkCodeVersion(String json) {   
		// Stays 0 if parsing fails or the key is missing, so a bad reply counts as "no new
		// version" and the caller marks success.
		int hasVersion=0;
		JSONTokener jsonParser = new JSONTokener(json);   
		try {
			JSONObject dataEntry = (JSONObject) jsonParser.nextValue();

			hasVersion=dataEntry.getInt("hasVersion");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}   
		if(hasVersion==0){//没有新版本
			return false;
		}else{//有新版本
			// For example {"hasVersion":1} gives true and {"hasVersion":0} gives false.
			return true;
		}
		
	}
	
	/**
	 * 处理服务器返回的更新信息
	 * @param json	下载更新数据
	 * @return 是否更新成功
	 */
	private boolean jsontodata(String json) {   
		// Works in two phases: every file is downloaded into the update folder first, and copying
		// starts only if all downloads succeeded.
		boolean result_flag=false;
		
		int version,count,i,i_count;
		JSONTokener jsonParser = new JSONTokener(json);   
		try {
			JSONObject dataEntry = (JSONObject) jsonParser.nextValue();

			version=dataEntry.getInt("version");
			count=dataEntry.getInt("count");
			// The loops trust count rather than the array length; a count larger than the array
			// makes get throw a JSONException, which is caught below.
			if(count>0){
		        JSONArray resultsJsonArray = dataEntry.getJSONArray("results");   
		        for (i = 0; i < count; i++) {   
		            JSONObject obj = (JSONObject) resultsJsonArray.get(i);   
		            String fileName=obj.getString("file_name");
		            String filePath=obj.getString("file_path");
		            i_count=0;
		            // Up to three attempts per file; i_count reaches 3 only when all of them
		            // failed, and one such file aborts the whole update.
		            while(i_count<3){
		            	boolean downloaded=downloadfile(filePath, fileName);
		            	if(downloaded){
		            		break;
		            	}else{
		            		i_count++;
		            		Log.e("downloadfile", filePath+":fail!!!"+i_count);
		            	}
		            }
		            //下载失败，退出
		            if(i_count>=3){
		            	result_flag=false;
		            	break;
		            }
		            result_flag=true;
		        }
		        if(!result_flag){
		        	return false;
		        }
		        result_flag=false;
		        for (i = 0; i < count; i++) {   
		            JSONObject obj = (JSONObject) resultsJsonArray.get(i);   
		            String fileName=obj.getString("file_name");
		            String fileType=obj.getString("file_type");
		            String action=obj.getString("action");
		            
		            i_count=0;
		            while(i_count<3){
		            	// An unknown file_type maps to -1, which copyfile rejects at once, so all
		            	// three attempts fail and the update stops.
		            	if(copyfile(fileName,checkfileType(fileType))){
		            		break;
		            	}else{
		            		i_count++;
		            	}
		            }
		            if(action.equals("delete")){
		            	
		            }else if(action.equals("add")){
		            	
		            }else if(action.equals("")){
		            	
		            }
		            if(i_count>=3){
		            	result_flag=false;
		            	break;
		            }
		            result_flag=true;
		        }
		        if(!result_flag){
		        	return false;
		        }else{
		        	try {
		        		// The version is saved only after every copy has succeeded. The follow-up
		        		// sendCodeVersion reports it, so several upgrade steps chain until the
		        		// server answers hasVersion 0.
		        		ContextWrap.updateSetting("versionlib", version);
		        		sendCodeVersion();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("updateSetting:versionlib", e.toString());
					sethavefinish(true);
					return false;
				}
		        }
			}else{//没有新版本
				// No files to fetch: the check ends, but updatesuc is not set on this path.
				sethavefinish(true);
			}
		} catch (JSONException e) {
			e.printStackTrace(); 
			Log.e("jsontodata", e.toString());
			sethavefinish(true);
			return false;
		}   
		// Also returned when count is 0.
		return true;
	}
	
	/**
	 * 判断文件类型
	 * @param filetype	服务器上文件类型列别
	 * @return	自定义文件类型
	 */
	private int checkfileType(String filetype){
		// Null, empty or unrecognised types stay -1.
		int type=-1;
		
		if(filetype==null||filetype.equals("")){
			
		}else if(filetype.equals("code")){
			type=REMOTE_PATH;
		}else if(filetype.equals("protocol")){
			type=PROTOCOL_PATH;
		}else if(filetype.equals("db")){
			type=DB_PATH;
		}
		
		return type;
	}
	
	/**
	 * 复制文件(从更新数据文件夹到相应文件夹)
	 * @param name	文件名
	 * @param type	类型
	 */
	private boolean copyfile(String name,int type)
	{	
		File f=null;
		
		// Names come from the server; anything with a directory part, or "." or "..", is refused,
		// so source and target stay inside their folders.
		if(!isPlainFileName(name)){
			Log.e("copyfile", "invalid file name, copy fail");
			return false;
		}
		if(type<0){
			Log.e("copyfile", "type < 0, copy fail");
			return false;
		}else{
			String topath;
			
			switch (type) {	//获取路径
			// Opening and closing the database creates the file and its folder if absent, so
			// getDatabasePath names a real location before it is overwritten.
			case DB_PATH:{	//地址重定向
				if(mContext!=null){
					SQLiteDatabase mDB = mContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);
					mDB.close();
					f=mContext.getDatabasePath("hremote.db");
				}else{
					f=new File(dbpath);
				}
				break;
			}
			case REMOTE_PATH:{
				topath=FilePathHelper.getAbsCodeFilePathWithoutxml(name);
				f=new File(topath);
				break;
			}
			case PROTOCOL_PATH:{
				topath=FilePathHelper.getAbsProtocolFilePathWithoutxml(name);
				f=new File(topath);
				break;
			}
			case EPG_PATH:{
				if(mContext!=null){
					SQLiteDatabase epgDB = mContext.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
					epgDB.close();
					f=mContext.getDatabasePath("epg.db");
				}else{
					f=new File(dbpath);
				}
				break;
			}
			default:
				break;
			}
			
			//组合绝对路径
			String dopath=FilePathHelper.getAbsUpdateFilePath("");
			String dofile=dopath+name;
			
			//执行
	        try {
	        	
	        	// Any existing target is removed before being rewritten from the staged copy.
	        	if(f.exists()){
	        		f.delete();
	        	}

	        	File updateFile= new File(dofile);
				InputStream in = new FileInputStream(updateFile);
				OutputStream out = new FileOutputStream(f);
				
				byte[] buf = new byte[4096];
				int len;
				
				while ((len = in.read(buf)) !=-1) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				
				/*删除复制后的文件*/
				updateFile.delete();
				
				Log.i("copyfile", "copy "+dofile+"  finish!");
				
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
	        
		}
		
		return true;
	}
	
	/**
	 * 下载指定路径文件到指定文件夹
	 * @param path	路径
	 * @param savename	保存名
	 */
	private boolean downloadfile(String path,String savename){
		URL url;
		int length;
		
		// Same name rule as copyfile, so a file is never written outside the update folder.
		if(!isPlainFileName(savename)){
			Log.e("downloadfile", "invalid file name: "+savename);
			return false;
		}
		try {
			url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			// Taken from the response header and used only for the progress percentage.
			length = conn.getContentLength();
			
			InputStream input = conn.getInputStream();
			
			
			String dopath=FilePathHelper.getAbsUpdateFilePath("");
			File filedir=new File(dopath);
			// mkdir creates only the last folder level, so its parent must already exist.
			if(!filedir.exists()){
				filedir.mkdir();
				Log.i("savetpath", "mkdir :"+dopath);
			}
			String saveFile=dopath+savename;
			
			
			File file = new File(saveFile);
			FileOutputStream fos = new FileOutputStream(file);
	
			byte buf[] = new byte[1024];
			int count=0;
			// Reads in 1 KB chunks until read reports no data or interceptFlag is true.
			// EPG_PROGRESS holds the percentage, e.g. 5120 of 10240 bytes gives 50; library
			// downloads also write it.
			do {
				int numread = input.read(buf);
				count += numread;
				GlobalVar.EPG_PROGRESS = (int) (((float) count / length) * 100);
				if (numread <= 0) {
					GlobalVar.EPG_PROGRESS=100;
					break;
				}
				fos.write(buf, 0, numread);
			} while (!interceptFlag);
			
			fos.close();
			input.close();
			
			Log.i("downloadfile", "downloadfile "+path+": finish!");
			return true;
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
	}

	/*EPG数据更新相关*/
	/**
	 * 服务器交互
	 * 发送EPG版本,检查是否有新版本,有则更新版本
	 */
	public void sendEPGVersion(){
		// Unlike the library check, no flag is changed when the network is down.
		if(SystemStates.getInstance().getNet_connect_state()==false){
			if(mContext!=null&&getshowinfo()){
				Toast.makeText(mContext, mContext.getString(R.string.feedback_net_disconnect),Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Set before the request; every EPG result path in the listener, updateEpg and
		// parseEPGJson clears it again.
		GlobalVar.EPG_IS_UPDATING =true;
		
		Settings c_setting=ContextWrap.getSettings();
		HttpParameter param = new HttpParameter();
		param.what=CHECK_EPG;
		param.url=GlobalVar.SERVER + "/everycontrol/getNewEpg";
		param.param2 = new HashMap<String, String>();
		param.param2.put("appkind", "epg");
		param.param2.put("version", c_setting.versionEPGLib+"");
		param.listener=listener;
		new Http(param).get();	
	}
	/**
	 * WIFI没有打开时处理版本变化
	 * @param json	json数据
	 * @return	修改版本成功success
	 */
	private boolean updateEpg(String json){
		// Stays true unless parsing fails or parseEPGJson reports failure; "no new EPG" also
		// counts as success.
		boolean success=true;
		JSONTokener jsonParser = new JSONTokener(json); 
		int count;
		
		try {
			JSONObject dataEntry = (JSONObject) jsonParser.nextValue();
			count=dataEntry.getInt("count");
			if(count>0){
				JSONArray resultsJsonArray = dataEntry.getJSONArray("results");
				// Only the first result's filesize is recorded, as a string.
				JSONObject obj = (JSONObject) resultsJsonArray.get(0); 
				GlobalVar.EPG_DB_FILESIZE=obj.getString("filesize");
				Log.v("EPG DB", "filesize = "+GlobalVar.EPG_DB_FILESIZE);
				
				GlobalVar.HAVE_NEW_EPG=true;
				// When downloads are off, EPG_UPDATE_IFNO_SWITCH marks that a new EPG is waiting
				// and the check ends without downloading.
				if(GlobalVar.EPG_UPDATE_SWITCH){//更新
					GlobalVar.EPG_UPDATE_IFNO_SWITCH=false;
					
					// The same reply is parsed again in full to perform the download.
					success=parseEPGJson(json);
				}else{
					GlobalVar.EPG_UPDATE_IFNO_SWITCH=true;
					GlobalVar.EPG_IS_UPDATING=false;
				}
			}else{
				GlobalVar.HAVE_NEW_EPG=false;
				GlobalVar.EPG_UPDATE_SWITCH=false;
				GlobalVar.EPG_UPDATE_IFNO_SWITCH=false;
				GlobalVar.EPG_IS_UPDATING=false;
			}
		} catch (JSONException e) {
			e.printStackTrace(); 
			Log.e("parseEPGJson", e.toString());
			GlobalVar.EPG_IS_UPDATING=false;
			GlobalVar.EPG_UPDATE_IFNO_SWITCH=false;
			GlobalVar.HAVE_NEW_EPG=false;
			success=false;
		}  
		
		return success;
	}
	/**
	 * 处理服务器返回的EPG库更新信息
	 * @param json	返回的消息
	 * @return	更新是否成功
	 */
	private boolean parseEPGJson(String json) {  
		// Same two phases as jsontodata, but each download must also match the server's MD5 before
		// it counts.
		boolean result_flag=false;
		
		int version,count,i,i_count;
		JSONTokener jsonParser = new JSONTokener(json);   
		try {
			JSONObject dataEntry = (JSONObject) jsonParser.nextValue();

			version=dataEntry.getInt("version");
			count=dataEntry.getInt("count");
			if(count>0){
				GlobalVar.HAVE_NEW_EPG=true;
				GlobalVar.EPG_PROGRESS=0;	//下载复位
				
		        JSONArray resultsJsonArray = dataEntry.getJSONArray("results");   
		        for (i = 0; i < count; i++) {   
		            JSONObject obj = (JSONObject) resultsJsonArray.get(i);   
		            String fileName=obj.getString("dbname");
		            String filePath=obj.getString("dburl");
		            String fileMd5=obj.getString("md5");
		            
		            i_count=0;
		            // A failed download and an MD5 mismatch both use one of the three attempts; a
		            // mismatched file is downloaded again over the old one.
		            while(i_count<3){
		            	if(!downloadfile(filePath, fileName)){
		            		i_count++;
		            		Log.e("downloadfile", filePath+":fail!!!"+i_count);
		            	}else if(!checkMD5(fileMd5,fileName)){
		            		i_count++;
		            		Log.e("downloadfile", filePath+":checkMd5 fail!!!"+i_count);
		            	}else{
		            		break;
		            	}
		            }
		            //下载失败，退出
		            if(i_count>=3){
		            	result_flag=false;
		            	break;
		            }
		            result_flag=true;
		        }
		        if(!result_flag){
		        	//更新失败
		        	GlobalVar.EPG_IS_UPDATING=false;
		        	return false;
		        }
		        
		        result_flag=false;
		        for (i = 0; i < count; i++) {   
		            JSONObject obj = (JSONObject) resultsJsonArray.get(i);   
		            String fileName=obj.getString("dbname");
		            // Each EPG copy is tried only once, unlike the three tries used for library
		            // copies.
		            if(!copyfile(fileName,EPG_PATH)){
		            	result_flag=false;
		            	break;
		            }
		            result_flag=true;
		        }
		        if(!result_flag){
		        	//更新失败
		        	GlobalVar.EPG_IS_UPDATING=false;
		        	return false;
		        }else{
		        	try {
		        		// After all copies succeed, the version is saved, the first-install flag
		        		// and new-EPG switches are cleared, the file cache is emptied and the date
		        		// stamped. sendEPGVersion then asks again, repeating until count is 0.
		        		ContextWrap.updateSetting("versionEPGLib", version);
		        		if(ContextWrap.getSettings().firstInstallFlag)
		        			ContextWrap.updateSetting("firstInstallFlag", false);
		        		GlobalVar.HAVE_NEW_EPG=false;
		        		GlobalVar.EPG_UPDATE_SWITCH=false;
		        		
		        		//清除缓存
		        		if(mContext!=null){
		        			FileCache fCache=new FileCache(mContext);
		        			fCache.clear();
		        		}
		        		/*更新日期*/
		        		GlobalVar.EPG_UPDATE_DATE=GlobalVar.getData();
		        		
		        		sendEPGVersion();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("updateSetting:versionEPGLib", e.toString());
						GlobalVar.EPG_IS_UPDATING=false;
						return false;
					}
		        	// Cleared after the follow-up request has been issued.
		        	GlobalVar.EPG_IS_UPDATING=false;
		        }
			}else{//没有新版本
				GlobalVar.HAVE_NEW_EPG=false;
				GlobalVar.EPG_IS_UPDATING=false;
			}
		} catch (JSONException e) {
			e.printStackTrace(); 
			Log.e("parseEPGJson", e.toString());
			GlobalVar.HAVE_NEW_EPG=false;
			GlobalVar.EPG_IS_UPDATING=false;
			return false;
		}   
		return true;
	}
	/**
	 * 检验md5
	 * @param md5	md5值
	 * @param fileName	文件名
	 * @return	校验是否通过
	 */
	private boolean checkMD5(String md5,String fileName){
		// A refused name counts as an MD5 failure and uses one of parseEPGJson's attempts.
		if(!isPlainFileName(fileName)){
			return false;
		}
		//组合绝对路径
		String dopath=FilePathHelper.getAbsUpdateFilePath("");
		String dofile=dopath+fileName;
		
		File updateFile= new File(dofile);
		
		// Checks the staged file in the update folder, the same path downloadfile wrote.
		return MD5FileUtil.checkMD5(md5, updateFile);
	}
	
	/**
	 * 判断文件名是否为不含目录部分的单一文件名
	 * @param name	文件名
	 * @return	是否为单一文件名
	 */
	private static boolean isPlainFileName(String name){
		// Accepts only names equal to their own last path element, e.g. "epg.db" passes while
		// "a/epg.db" (getName gives "epg.db"), "..", "." and null are refused.
		return name!=null&&name.equals(new File(name).getName())
				&&!name.equals(".")&&!name.equals("..");
	}
}
