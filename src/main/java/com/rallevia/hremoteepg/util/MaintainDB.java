/*
 * Keeps user remote records in memory while a database is replaced, and copies a downloaded
 * database file into place. backupUserData reads all Userremote rows through SqlHelper into a
 * field, and restoreUserData writes them back, so both must run on the same instance in that
 * order. copyDB finds the live database through the Context or through the path given to the other
 * constructor.
 */
package com.rallevia.hremoteepg.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallevia.hremoteepg.data.FilePathHelper;
import com.rallevia.hremoteepg.data.sql.SqlHelper;
import com.rallevia.hremoteepg.data.sql.model.Userremote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MaintainDB {
    private Context mContext = null;
    private String mDBPath = null;
    private static final String savePath = "";
    /**
     * Filled by backupUserData; while it is null, restoreUserData returns false.
     */
    private List userremoteList = null;
    
    public MaintainDB(Context context) {
    	mContext = context;
    }
    public MaintainDB(String dbPath) {
    	mDBPath = dbPath;
    }
    /**
     * Exceptions from the read reach the caller; true means a list was obtained, even an empty
     * one.
     */
    public boolean backupUserData() throws Exception {
    	boolean ret = false;

    	userremoteList = SqlHelper.readFromDb(Userremote.class);
    	ret = userremoteList != null;
        
    	return ret;
    }
    
    public boolean restoreUserData() {
    	boolean ret = false;
    	
    	try {
    		if(userremoteList != null) {
    			// An empty backup counts as restored without touching the database; otherwise the
    			// insert result decides.
    			ret = userremoteList.isEmpty() || SqlHelper.insertToDb(userremoteList); 
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
    	return ret;
    }
    
    /**
     * Overwrites the database file with the named file from the update directory, then deletes
     * that source file. Returns true only when the copy finished without an IOException.
     */
    private boolean copyDB(String dbFileName)
    {
    	boolean ret = false;
    	File file = null;
    	if (mContext != null) {
	    	// Opening and closing the database makes sure its file exists before getDatabasePath
	    	// is used.
	    	SQLiteDatabase db = mContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);
	        db.close();
	        file = mContext.getDatabasePath("hremote.db");
    	}
    	else {
    		file = new File(mDBPath);
    	}
        String dopath = FilePathHelper.getAbsUpdateFilePath("");
        String srcPath = dopath + dbFileName;
        if (file.exists() && new File(srcPath).canRead())
        {
            // The current database file is removed only when there is a new copy to write over it.
            file.delete();
        }
        try
        {
        	File srcfile = new File(srcPath);
            // If the source is missing, this throws before anything is written and the method
            // returns false.
            InputStream in = new FileInputStream(srcfile);
            OutputStream out = new FileOutputStream(file);
 
            // Transfer bytes from in to out
            byte[] buf = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
            srcfile.delete();
            
            Log.i("copyfile", "copy " + srcPath + "  finish!");
            ret = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    return ret;
    }
}
