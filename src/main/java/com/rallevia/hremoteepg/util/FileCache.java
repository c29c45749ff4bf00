/*
 * Manages an app cache directory, on external storage when it is mounted and otherwise under the
 * device data directory. The constructor creates the directory, getFile maps a name into it
 * without touching the disk, and clear removes the directory with everything in it.
 */
package com.rallevia.hremoteepg.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileCache {
	
	private static final String TAG = "FileCache";
    private String dirString;
    
    public FileCache( Context context ) 
    {
        // Find the dir to save cached files
        dirString = getCacheDir();
        
        createDirectory(dirString);        
    }
    
    /**
     * Only builds a path, and the file need not exist. The directory is worked out again on each
     * call, so a change in mount state since construction gives a different base path. For
     * example, "a.png" becomes the base path plus "a.png".
     */
    public File getFile(String name) 
    {
        String path = getCacheDir() + name;
        File f = new File(path);
        return f;
    }
    
    /**
     * Both paths end in a slash so names can be appended directly.
     */
    public String getCacheDir() {
    	String path;
    	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
    		path = Environment.getDataDirectory().getAbsolutePath() + "/data/com.rallevia.hremoteepg/files/";
    	}
    	else
    	{
    		path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.rallevia.hremoteepg/files/";
    	}        
        return path;
    }
    
    public void clear() {
    	deleteDirectory(dirString);
    }
    
    /**
     * Returns true if the directory already exists or mkdirs created it; null gives false.
     */
    private boolean createDirectory(final String filePath) {
    	boolean ret = false;
		if (filePath == null) {
		}
		else {
			File file = new File(filePath);
			if (file.exists()) {	
				ret = true;		
			}
			else {
				ret = file.mkdirs();
			}
		}
		return ret;
	}
	
    /**
     * Deletes depth-first, emptying subdirectories before the directory itself, since a non-empty
     * directory cannot be deleted. Returns true whenever the path existed, even if some delete
     * calls failed.
     */
    private boolean deleteDirectory(final String filePath) {
    	boolean ret = false;
		if (filePath == null) {
			Log.e(TAG, "Invalid param. filePath: " + filePath);
		}
		else {
			File file = new File(filePath);
			if (file != null && file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (int i=0; i<files.length; i++) {
						Log.d(TAG, "delete filePath: " + files[i].getAbsolutePath());
						if (files[i].isDirectory()) {
							deleteDirectory(files[i].getAbsolutePath());
						}
						else {
							files[i].delete();
						}
					}
				}
				Log.d(TAG, "delete filePath: " + file.getAbsolutePath());
				file.delete();
				
				ret = true;
			}
		}
		
		return ret;
	}

}
