/*
 * Builds absolute paths for the app's data files by appending the GlobalVar directory suffixes to
 * a root directory, and builds asset paths relative to the assets root. The context comes from the
 * constructor and is kept in a static field. The root is app-internal storage, or app-specific
 * external storage when Settings.fileAtSdCard is true. Each call reads that setting again, so
 * changing it moves every path built afterwards.
 */
package com.rallevia.hremoteepg.data;

import android.content.Context;

public class FilePathHelper {
	
	private static Context applicationContext=null;
	private static String absRootDir=null;

	public FilePathHelper(Context applicationContext){
		
		FilePathHelper.applicationContext=applicationContext;
		
	}
	
	public static String getAbsRootDir(){
		
		
		if(absRootDir!=null){
			return absRootDir;
		}
		
		// With no context passed to the constructor, the root is "". Derived paths then start at
		// "/com.rallevia.hremoteepg/...".
		if(applicationContext==null){
			return "";
		}
		
		Settings settings=ContextWrap.getSettings();
		
		boolean isAtSD=settings.fileAtSdCard;
		
		if(!isAtSD){
			
			
			return applicationContext.getFilesDir().getAbsolutePath();
			
		}else{
			
			return applicationContext.getExternalFilesDir(null).getAbsolutePath();
			
		}
		
	}
	
	public static String getAbsDirOf(String relativePath){
		
		return getAbsRootDir() + relativePath;
		
	}
	
	public static String getAbsUpdateFilePath(String Name){
		
		// For example, "a.zip" gives "<root>/com.rallevia.hremoteepg/update/a.zip".
		return getAbsDirOf(GlobalVar.CONF_UPDATE_ROOT_DIR) + "/" + Name;
		
	}
	
	public static String getAbsProtocolFilePath(String  protocolName){
		
		// For example, "dvb_pan_7051" gives
		// "<root>/com.rallevia.hremoteepg/protocol/dvb_pan_7051.xml".
		return getAbsDirOf(GlobalVar.CONF_PROTOCOL_DIR) + "/" + protocolName +".xml" ;
		
	}
	
	public static String getAbsProtocolFilePathWithoutxml(String  protocolName){
		
		return getAbsDirOf(GlobalVar.CONF_PROTOCOL_DIR) + "/" + protocolName;
		
	}
	
	/**
	 * For example, "remote_box_1006" gives
	 * "<root>/com.rallevia.hremoteepg/remote/remote_box_1006.xml".
	 */
	public static String getAbsCodeFilePath(String codeNameString){
		return getAbsDirOf(GlobalVar.CONF_CODE_ROOT_DIR)+"/"+codeNameString+".xml";
	}
	public static String getAbsCodeFilePathWithoutxml(String codeNameString){
		return getAbsDirOf(GlobalVar.CONF_CODE_ROOT_DIR)+"/"+codeNameString;
	}
	public static String getAssetProtocolFilePath(String  protocolName){
		
		// Asset paths carry no root and no leading slash. "dvb_pan_7051" gives
		// "protocol/dvb_pan_7051.xml".
		return "protocol/" + protocolName +".xml" ;
		
	}
	
	public static String getAssetCodeFilePath(String codeName){
		
		return "remote/" + codeName +".xml" ;
		
	}
}
