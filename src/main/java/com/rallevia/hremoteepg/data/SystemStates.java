/*
 * Eagerly created singleton that records the screen size and network state once, when the class is
 * first loaded. Loading calls ContextWrap.getApplicationContext, so ContextWrap must be
 * constructed first. Nothing here refreshes the stored values. Only the connection flag can change
 * later, through its setter.
 */
package com.rallevia.hremoteepg.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class SystemStates{
	
	private static SystemStates state_obj = new SystemStates();
	private boolean net_connect_state = true;
	private int screen_height = 0;
	private int screen_width = 0;
	
	public static SystemStates getInstance(){
		return state_obj;
	}
	
	
	private SystemStates(){
		
		DisplayMetrics dm = ContextWrap.getApplicationContext().getResources().getDisplayMetrics();
		this.screen_width = dm.widthPixels;
		this.screen_height = dm.heightPixels;
		ConnectivityManager connManager = (ConnectivityManager)ContextWrap.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// If no connectivity service is returned, the flag keeps its default of true.
		if(connManager!=null){
		    NetworkInfo net_info = connManager.getActiveNetworkInfo();
		    // No active network is taken to mean disconnected.
		    if(net_info==null){
		  	   this.net_connect_state = false;
		    }else{
		  	   this.net_connect_state = net_info.isConnected();
		    }
		}
	}
	
	public boolean getNet_connect_state(){
		return this.net_connect_state; 
	}
	
	public int getScreen_height(){
		return this.screen_height;
	}
	
	
	public int getScreen_width(){
		return this.screen_width;
	}
	
	public void setNet_connect_state(boolean net_connect_state){
		this.net_connect_state = net_connect_state;
	}
	
}
