/*
 * Prepares the app at startup: it records a storage setting, reads a version number from an asset
 * file into GlobalVar, then clears the file cache and sets up the main and user databases. The
 * constructor puts the Context in a static field, and the static searchDBversion reads that field,
 * so an instance must be built before either is used. init runs the steps in a fixed order.
 */
package com.rallevia.hremoteepg.control;

import android.content.Context;
import android.util.Log;

import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.sql.SqlHelper;
import com.rallevia.hremoteepg.epg.model.EPGSqlHelper;
import com.rallevia.hremoteepg.util.FileCache;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class InitSystem
{
	/**
	 * Static and shared by all instances; it stays null until the constructor runs.
	 */
	private static Context mContext = null;
	
	public InitSystem(Context mcontext)
	{
		mContext = mcontext;
	}
	public void init()
	{
		initFileSystem();
		try
		{
			// A failure is logged and not rethrown, so database setup still runs and
			// HREMOTE_LIB_VESION keeps whatever value it had before.
			searchDBversion();
        }
		catch (Exception e)
		{
			Log.e("searchDBversion", e.toString());
			e.printStackTrace();
		}
		
		initSqlSystem();
	}
	
	public static void searchDBversion() throws Exception 
	{
		InputStreamReader inputReader = new InputStreamReader(mContext.getAssets().open("dbversion.txt"));
		BufferedReader bufReader = new BufferedReader(inputReader);
		String line="";
		// Every line is parsed as a base-10 integer and the last one wins; a non-numeric line
		// throws NumberFormatException, which init catches.
		while((line = bufReader.readLine()) != null)
		{
			GlobalVar.HREMOTE_LIB_VESION = Integer.valueOf(line.trim(), 10);
		}
		bufReader.close();
	}
	
	private void initFileSystem()
	{
		// hasSdcard always returns false, so only the else branch runs and fileAtSdCard is always
		// stored as false.
		if( hasSdcard())
		{
			try
			{
				ContextWrap.updateSetting("fileAtSdCard", true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				ContextWrap.updateSetting("fileAtSdCard", false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void initSqlSystem()
	{
		//clear cache
		FileCache rmfile = new FileCache(mContext);
		// The cache is cleared on every startup, before the databases are initialized.
		rmfile.clear();
		
		//初始化SQL表
	    SqlHelper sqlHelper = new SqlHelper(mContext);
	    sqlHelper.initDatabaseSystem();
	    
	    //初始化用户库
	    EPGSqlHelper user = new EPGSqlHelper(mContext, "user.db");
		user.initDatabaseSystem();
	}
	
	public static boolean hasSdcard()
    {
		//始终按无SD卡处理
		return false;
    }
}
