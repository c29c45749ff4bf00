/*
 * Common base for activities. It reads the name of the activity to return to from the intent,
 * removes the title bar and can force reverse portrait from the stored settings.
 */
package com.rallevia.hremoteepg.epg.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.rallevia.hremoteepg.data.ContextWrap;

/**
 *     把一些基础的东西统一起来
 */
public class SuperActivity extends Activity {
	/** 返回的touchActivity*/
	protected String backActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backActivity = getIntent().getStringExtra("backActivity");
		// Must run before any content is set, so subclasses should call super.onCreate before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//取消标题栏
			// Only 0 selects reverse portrait. Any other value leaves the orientation unchanged.
			if(ContextWrap.getSettings().screenPORTRAIT==0)
			{
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
	}
	
	public void onConfigurationChanged(Configuration conf)   
	{   
		super.onConfigurationChanged(conf);   
		
	}  
		
}
