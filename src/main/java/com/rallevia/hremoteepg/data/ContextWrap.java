/*
 * Keeps the application context in a static field, set when an instance is constructed, and gives
 * static access to the app's version name and to one cached Settings object. Every static method
 * dereferences that context, so the constructor must run before any of them. getSettings loads all
 * preferences from the "hremote_setting" file once and then returns the same object. Both
 * updateSetting overloads find the Settings field whose name equals the preference key by
 * reflection, then write the value to the preferences file and to that field.
 */
package com.rallevia.hremoteepg.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rallevia.hremoteepg.R;

public class ContextWrap {
	
	private static Context appContext=null;
	
	private static Settings settings=null;

	public ContextWrap(Context context) {
		appContext=context.getApplicationContext();
	}

	public static Context getApplicationContext(){
		
		return appContext;
		
	}
	
	/**
	 * Returns the versionName of this package as found by the package manager, or "" when the
	 * lookup throws; the exception is only printed.
	 */
	public static String getVersion() {
		PackageManager manager;  
		PackageInfo info = null;  
        String curversion="";
		try {  
		    manager = getApplicationContext().getPackageManager();  
		    info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);  
		    curversion= info.versionName;
		  } catch (Exception e) {  
		    e.printStackTrace();    
		 }  
		   
		  return curversion;
	}
	
	public static Settings getSettings(){
		// Built only on the first call; every later call returns the same object, so a field
		// changed on it is seen by every caller. Each default below equals the field's initializer
		// in Settings, except nowversion, which falls back to a string resource.
		if(settings==null){
			settings=new Settings();
			SharedPreferences sp =  getApplicationContext().getSharedPreferences("hremote_setting", Context.MODE_PRIVATE);
	       
			settings.vibrator_on=sp.getBoolean("vibrator_on",true);
	        settings.addok_on=sp.getBoolean("addok_on",false);
	        settings.fileAtSdCard=sp.getBoolean(GlobalVar.FILE_AT_SD_BOOL,false);
	        settings.firstInstallFlag=sp.getBoolean(GlobalVar.FIRST_INSTALL_FLAG,true);
	        settings.flushLastModified=sp.getLong(GlobalVar.FLUSH_LAST_MODIFY_TIME,0);
	        settings.auto_inphase=sp.getBoolean("auto_inphase", true);
	        settings.remoteSingleType=sp.getInt("remoteSingleType", 0);
	        settings.auto_updateLib=sp.getBoolean("auto_updateLib", true);	
	        settings.copylib_finish=sp.getBoolean("copylib_finish", false);	
			settings.nowversion=sp.getString("nowversion",appContext.getString(R.string.nowversion));
			settings.versionlib=sp.getInt("versionlib",GlobalVar.HREMOTE_LIB_VESION);
			settings.versionname=sp.getString("versionname",GlobalVar.HREMOTE_VESION_FLAG);	
			settings.screenPORTRAIT=sp.getInt("screenPORTRAIT",1);
			settings.audioswitch=sp.getBoolean("audioswitch", false);
			settings.rotationstatus=sp.getInt("rotationstatus",1);
			settings.hasNews=sp.getBoolean("hasNews",false);
			settings.newsCount=sp.getInt("newsCount",0);
			settings.versionEPGLib=sp.getInt("versionEPGLib", GlobalVar.HREMOTE_EPG_VERSION);
			settings.versionEPGChannelKey=sp.getInt("versionEPGChannelKey",0);
		}
		
		return settings;
		
	}
	
	
	/**
	 * Stores the text, parsed to the type of the public Settings field named by key, under the same
	 * key, then sets the field to the stored value. Preference keys must therefore equal field
	 * names, and an unknown key throws NoSuchFieldException.
	 */
	public static void updateSetting(String key,String value) throws Exception{
		
		
		if(key==null || key.equals("")){
		 throw  new Exception("setting key is not available.");
		}
		
		SharedPreferences sp =  getApplicationContext().getSharedPreferences("hremote_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// getType().getName() gives "int" for a primitive field and "java.lang.Integer" for a
		// boxed one. The checks below are substring tests, so both spellings select the same
		// branch. For example, vibrator_on gives "boolean", which is found in
		// "boolean|java.lang.Boolean", so the value is stored with putBoolean.
		String typeClass=Settings.class.getField(key).getType().getName();
		String allType="int|java.lang.Integer,long|java.lang.Long,boolean|java.lang.Boolean,float|java.lang.Float,java.lang.String";
		if(allType.contains(typeClass)){
			
			// A parse failure here, such as "abc" for an int field, throws NumberFormatException
			// before commit, so nothing is written. Boolean.parseBoolean gives true only for
			// "true" in any case and false for any other text.
			if("int|java.lang.Integer".contains(typeClass)){
				editor.putInt(key, Integer.parseInt(value));
				
			}else if("long|java.lang.Long".contains(typeClass)){
				editor.putLong(key, Long.parseLong(value));
				
			}else if("boolean|java.lang.Boolean".contains(typeClass)){
				editor.putBoolean(key, Boolean.parseBoolean(value));
				
			}else if("float|java.lang.Float".contains(typeClass)){
				editor.putFloat(key, Float.parseFloat(value));
				
			}else if("java.lang.String".contains(typeClass)){
				editor.putString(key, value);
				
			}
			
		}else{
			throw  new Exception("setting value cannot be type "+typeClass);
		}
		
		
		// The field is set only after the synchronous commit, from the value just stored. getAll
		// returns it boxed, and Field.set unboxes it for a primitive field.
		editor.commit();
		Settings.class.getField(key).set(settings, sp.getAll().get(key));
		
	}
	
	/**
	 * The value must already be the boxed type of the field. The field is set before the
	 * preference is written, so if a cast below throws, the field keeps the new value while the
	 * file keeps the old one.
	 */
	public static void updateSetting(String key,Object value) throws Exception{
		
		
		if(key==null || key.equals("")){
		 throw  new Exception("setting key is not available.");
		}
		
		
		Settings.class.getField(key).set(settings, value);
		
		SharedPreferences sp =  getApplicationContext().getSharedPreferences("hremote_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		String typeClass=Settings.class.getField(key).getType().getName();
		String allType="int|java.lang.Integer,long|java.lang.Long,boolean|java.lang.Boolean,float|java.lang.Float,java.lang.String";
		if(allType.contains(typeClass)){
			
			if("int|java.lang.Integer".contains(typeClass)){
				editor.putInt(key, (Integer)value);
				
			}else if("long|java.lang.Long".contains(typeClass)){
				editor.putLong(key, (Long)value);
				
			}else if("boolean|java.lang.Boolean".contains(typeClass)){
				editor.putBoolean(key, (Boolean)value);
				
			}else if("float|java.lang.Float".contains(typeClass)){
				editor.putFloat(key, (Float)value);
				
			}else if("java.lang.String".contains(typeClass)){
				editor.putString(key, (String)value);
				
			}
			
		}else{
			throw  new Exception("setting value cannot be type "+typeClass);
		}
		
		
		editor.commit();
		
	}
}
