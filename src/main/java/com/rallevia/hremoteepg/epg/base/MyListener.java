/*
 * Callback for a touch on a list item, receiving the view, the event and the item position.
 */
package com.rallevia.hremoteepg.epg.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义listview的回调接口
 */
public interface MyListener {  
    public void viewOnclicklistener(View v,MotionEvent event, int itempostion);  
}
