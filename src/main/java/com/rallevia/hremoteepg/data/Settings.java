/*
 * Mutable holder for user settings, one public field for each preference key. ContextWrap fills it
 * and updates it by field name, so renaming a field also changes the preference key it reads and
 * writes.
 */
package com.rallevia.hremoteepg.data;

public class Settings {
	
	public boolean vibrator_on = true;

	public boolean addok_on = false;

	public boolean fileAtSdCard = false;

	public boolean firstInstallFlag = true;

	public boolean auto_inphase = true;
	public boolean auto_updateLib = true;
	public int remoteSingleType = 0;
	public boolean copylib_finish=false;
	/**
	 * No initializer, so it stays null until ContextWrap.getSettings loads it.
	 */
	public String nowversion;
	public int versionlib = GlobalVar.HREMOTE_LIB_VESION;
	public int versionEPGLib = GlobalVar.HREMOTE_EPG_VERSION;
	public int versionEPGChannelKey = 0;
	
	public long flushLastModified = 0L;
	
	public String versionname = GlobalVar.HREMOTE_VESION_FLAG;
	
	public int screenPORTRAIT=1;
	public boolean audioswitch = false;
	public int rotationstatus=1;
	
	public boolean hasNews=false;
	
	public int newsCount=0;
	
}
