/*
 * Translates digits into the remote control's numeric key codes and turns a digit string into the
 * key sequence to send. GlobalVar can make that sequence end with an OK key. The class also reads
 * the current time from the Date header of an HTTP response, and getDate falls back to the device
 * clock when that request fails.
 */
package com.rallevia.hremoteepg.epg.base;

import com.rallevia.hremoteepg.data.GlobalVar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class EpgKeyCode {
	
	/**
	 * Takes either a plain digit 0–9 or its ASCII character '0'–'9', because callers pass raw
	 * bytes. For example, '7' (55) gives 518 and 7 also gives 518. Any other value returns 0, and
	 * 0 maps to 521, after 9's 520.
	 */
	public static short getKeyCode(int c){
		short key_0 = 521;
		short key_1 = 512;
		short key_2 = 513;
		short key_3 = 514;
		short key_4 = 515;
		short key_5 = 516;
		short key_6 = 517;
		short key_7 = 518;
		short key_8 = 519;
		short key_9 = 520;
		short key = 0;
		switch (c) {
		case 0:
			key = key_0;
			break;
		case 1:
			key = key_1;
			break;
		case 2:
			key = key_2;
			break;
		case 3:
			key = key_3;
			break;
		case 4:
			key = key_4;
			break;
		case 5:
			key = key_5;
			break;
		case 6:
			key = key_6;
			break;
		case 7:
			key = key_7;
			break;
		case 8:
			key = key_8;
			break;
		case 9:
			key = key_9;
			break;
		case '0':
			key = key_0;
			break;
		case '1':
			key = key_1;
			break;
		case '2':
			key = key_2;
			break;
		case '3':
			key = key_3;
			break;
		case '4':
			key = key_4;
			break;
		case '5':
			key = key_5;
			break;
		case '6':
			key = key_6;
			break;
		case '7':
			key = key_7;
			break;
		case '8':
			key = key_8;
			break;
		case '9':
			key = key_9;
			break;
		}
		return key;
	}
	
	/**
	 * Returns null for a null or empty string. Each byte goes through getKeyCode, so non-digits
	 * become 0. With NUM_WITH_OK set, "12" gives {512, 513, KEY_OK}.
	 */
	public static short[] StringToshort(String s){
		short[] keyCodes=null;
		if(s==null)return null;
	  	int onlyOneKeyOnlyOk=GlobalVar.KEY_OK;//数字键之后追加的OK键
	  	boolean withOk = GlobalVar.NUM_WITH_OK;
	  	byte[] bsx = s.getBytes();
	    	if (bsx.length > 0) {
	    		if(!withOk)
	    		{
	    			keyCodes = new short[bsx.length];
		    		for (int i = 0; i < bsx.length; i++) {
		    			keyCodes[i] =getKeyCode(bsx[i]);
	    			}
		   		}
		   		else
		   		{
		   			keyCodes = new short[bsx.length + 1];
		    		for (int i = 0; i < bsx.length; i++) {
		    			keyCodes[i] =getKeyCode(bsx[i]);
	    			}
	    			keyCodes[bsx.length] = (short) onlyOneKeyOnlyOk;
	    		}
	  		}
	    return keyCodes;
	}
	
	
	
	/**
	 * Does blocking network I/O. getDate() returns 0 when the response has no Date header, which
	 * gives the epoch.
	 */
	public static Date getNettime() throws IOException {
        URL url = new URL("http://www.bjtime.cn");    //取得资源对象   
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();   
           //发出连接
        uc.connect();   
           //取得网站日期时间   
        long ld = uc.getDate();   
        uc.disconnect();
           
           Date date=new Date(ld);
           return date;
		
    }   
  
	/**
	 * On an IOException the device's own clock is used, so the result is never null.
	 */
	public static Date getDate(){
		Date date=null;
    	try {
    		date=getNettime();   
		} catch (IOException e) {
			e.printStackTrace();
			date=new Date();
		}  
		return date;
    
	}
}
