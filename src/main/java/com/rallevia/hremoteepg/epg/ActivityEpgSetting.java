/*
 * Settings screen for the remote app that reads the stored Settings through ContextWrap and writes
 * each change back with ContextWrap.updateSetting. In init, three toggles (vibration, adding an OK
 * key, automatic library update) are wired to one shared listener, and a button cycles the
 * portrait mode. The screen also shows the current operator and provider names read from SQL by
 * the ids in GlobalVar, and opens the location and control selection screens. A right-drag gesture
 * or the back views close it with a slide-out animation. updateAtOnce pairs a polling thread with
 * mHandler, so the progress bar and result toast change on the UI thread.
 */
package com.rallevia.hremoteepg.epg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.control.RotationStatus;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.Settings;
import com.rallevia.hremoteepg.data.UpdateData;
import com.rallevia.hremoteepg.data.sql.SqlHelper;
import com.rallevia.hremoteepg.data.sql.model.Operator;
import com.rallevia.hremoteepg.data.sql.model.Provider;
import com.rallevia.hremoteepg.epg.base.SuperActivity;
import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.rallevia.hremoteepg.util.Utils;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ActivityEpgSetting extends SuperActivity{
	private TextView operatorText;
	private TextView providerText;
	private ProgressBar progressBar1;
	
	
	/**
	 * Message codes for mHandler: START shows the progress bar and FINISH reports the result and
	 * hides it.
	 */
	private static final int START = 1; 
	private static final int FINISH = 2;
	private GestureDetector				mDetector_list;
	/**
	 * Created in init; updateAtOnce and mHandler's FINISH branch both poll this same object for
	 * completion and success.
	 */
	private UpdateData newdata;
	private Button btn_updatecontrol;
	private Button btn_updatelib;
	/**
	 * Cleared in init, set by the first shake toggle callback, so only later callbacks can
	 * vibrate.
	 */
	private boolean 	 switchshake=false;//打开activity时的首次开关设置不震动
	MyActivityManager mActManager ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
    	// Registers this activity with the shared manager list, which updatePanelActivity scans by
    	// class name.
    	setContentView(R.layout.activity_epg_setting);
    	
    	// 获取activity管理者
        mActManager = MyActivityManager.getInstance();
        // 把自己加入管理者中
        mActManager.activityList.add(this);
    	
		mDetector_list = new GestureDetector(this, this.listenerlist);
		findViewById(R.id.back).setOnClickListener(onlistener);
		findViewById(R.id.appname).setOnClickListener(onlistener);
		init();
	}
	
	/**
	 * Shared by the back arrow and the app name, and both close the screen with the same animation
	 * as the swipe gesture.
	 */
	private View.OnClickListener onlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
			case R.id.appname:
				finish();
				overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
			break;
			default:	
			}
		}
	};
	/** onTouchEvent作用是将android屏幕事件交给mDetector来判断*/
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Every touch on the activity goes to the gesture detector, so only listenerlist decides
		// whether the event is consumed.
		return mDetector_list.onTouchEvent(event);
	}

	private final GestureDetector.OnGestureListener listenerlist = new OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			boolean ret = false;
			// Closes only on a rightward drag: for example, a drag from x=40 to x=170 is 130 > 120
			// and finishes, while a leftward or vertical drag never does.
			if ((e2.getX() - e1.getX()) > 120) {
				finish();
				overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
				ret = true;
			} 						
			return ret;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
	};
	/**
	 * Must run after setContentView, because every view it looks up comes from that layout.
	 */
	private void init() {
		switchshake=false;
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		providerText = (TextView) findViewById(R.id.updatetime);
		operatorText = (TextView) findViewById(R.id.updatetime1);
		
		
		btn_updatelib = (Button)findViewById(R.id.btn_updatelib);
		btn_updatelib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(GlobalVar.useUmeng)
					MobclickAgent.onEvent(getApplicationContext(), "Setting", "LocationSet");
				
				Intent mn_location = new Intent(ActivityEpgSetting.this,ActivityLocationSet.class);
				startActivity(mn_location);
				overridePendingTransition(R.anim.trans_come_to_left, R.anim.trans_keep);
			}
		});
		
		btn_updatecontrol = (Button)findViewById(R.id.btn_updatecontrol);
		// Kept in a field because updateAtOnce and mHandler use it after init returns.
		newdata = new UpdateData(ActivityEpgSetting.this);
		final ToggleButton shake_onButton = (ToggleButton) findViewById(R.id.shake_on);
		final ToggleButton addok_onButton = (ToggleButton) findViewById(R.id.addok_on);
		final ToggleButton updatelib_onButton = (ToggleButton) findViewById(R.id.update_on);
		
		Button portrait_onButton = (Button) findViewById(R.id.btn_portrait);
		final TextView title =(TextView)findViewById(R.id.txt_portrait);
		// Listen to button to rotate screen orientation
		portrait_onButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				
				// Reads the current mode before it is changed, so the value below is the old mode
				// plus one.
				int onrotation = ContextWrap.getSettings().screenPORTRAIT;
				if(GlobalVar.useUmeng)
					MobclickAgent.onEvent(getApplicationContext(), "Setting", "portrait");
				
				// If the rotation status is 0, it is first set to 1 and "rotationstatus" is saved
				// as 0, before the portrait mode changes.
				if(RotationStatus.getRotationStatus(getBaseContext()) == 0){
					RotationStatus.setRotationStatus(getBaseContext(), 1);
					try {
						ContextWrap.updateSetting("rotationstatus", 0);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// Cycles 0 → 1 → 2 → 0: for example, a stored 2 becomes 3, which is over 2 and
				// wraps to 0 (reverse portrait).
				onrotation=onrotation+1;
				if(onrotation>2)
					onrotation=0;
				try {
					ContextWrap.updateSetting("screenPORTRAIT", onrotation);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				// Re-reads the stored value rather than using onrotation, so the view follows what
				// updateSetting actually saved; any value other than 0 or 1 falls to sensor
				// portrait.
				if(ContextWrap.getSettings().screenPORTRAIT==0){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					title.setText(R.string.reverse);
				}else if(ContextWrap.getSettings().screenPORTRAIT==1)
					{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					title.setText(R.string.normal);		
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						title.setText(R.string.autorotate);
					}
				GlobalVar.screen_portrait_flag = true;
			}
		});
		
		// 更新Toggle开关状态
		updatelib_onButton.setOnCheckedChangeListener(listener);
		// The listener is attached before setChecked below, so loading stored values can trigger
		// onCheckedChanged and write the same values back.
		shake_onButton.setOnCheckedChangeListener(listener);
		addok_onButton.setOnCheckedChangeListener(listener);
		
		Settings settings = ContextWrap.getSettings();
		shake_onButton.setChecked(settings.vibrator_on);
		addok_onButton.setChecked(settings.addok_on);
		updatelib_onButton.setChecked(settings.auto_updateLib);
		// Uses the same mapping as the rotate button: 1 is normal, 0 is reverse, anything else is
		// autorotate.
		if(settings.screenPORTRAIT == 1)
			title.setText(R.string.normal);
		else if(settings.screenPORTRAIT == 0)
			title.setText(R.string.reverse);
		else
			title.setText(R.string.autorotate);
		
		final List<?> operatorlist;
		
		//获取当前设置的运营商及机顶盒提供商
		operatorlist = SqlHelper.readFromDb(Operator.class, "bid=?",
				new String[] { GlobalVar.U_STBID }, null, null);		
		// Captured as final so the control-button click can read the provider name later without
		// another query.
		final List<?> providerlist = SqlHelper.readFromDb(Provider.class, "provider_id=?",
				new String[] { GlobalVar.STBID }, null, null);		

		// An empty result only logs an error, and the text view keeps its layout text.
		if (operatorlist.size() <= 0) {
			Log.e("updateSTBbaseinfo", "readFromDb operatorlist fail.");
		} else {
			String operatorName = ((Operator)operatorlist.get(0)).operators;
			operatorText.setText(operatorName);
		}
		if (providerlist.size() <= 0) {
			Log.e("updateSTBbaseinfo", "readFromDb providerlist fail.");
		} else {
			String providerName = ((Provider) providerlist.get(0)).provider_name;
			providerText.setText(providerName);
		}
		// 运营商及控制器更新、选择
		btn_updatecontrol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Province and city come from the "isFirstStart" preferences, and default to an
				// empty string when not set.
				SharedPreferences sharedPreferences = ActivityEpgSetting.this.getSharedPreferences("isFirstStart", Activity.MODE_PRIVATE);
				Intent i = new Intent(ActivityEpgSetting.this, ActivitySelectControl.class);
				Bundle bundle = new Bundle();
				// Integer.valueOf throws NumberFormatException if GlobalVar.STBID is not a decimal
				// number, and the click then fails.
				bundle.putInt("provider_id", Integer.valueOf(GlobalVar.STBID));
				bundle.putString("province", sharedPreferences.getString("province", ""));
				bundle.putString("city", sharedPreferences.getString("city", ""));
				// Passes null when no provider row matched the id.
				bundle.putString("operatorset", providerlist.size() > 0 ? ((Provider) providerlist.get(0)).provider_name : null);
				i.putExtras(bundle);
				ActivityEpgSetting.this.startActivity(i);
				ActivityEpgSetting.this.overridePendingTransition(R.anim.trans_come_to_left,R.anim.trans_keep);
			}
		});
	}
	
	/**
	 * One listener for all three toggles, chosen by view id; each update is wrapped in a
	 * try/catch, so a failed write only prints a stack trace.
	 */
	private final OnCheckedChangeListener listener = new OnCheckedChangeListener() {			
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.shake_on:
				try {
					if(GlobalVar.useUmeng)
						MobclickAgent.onEvent(getApplicationContext(), "Setting", "shake_on");
				ContextWrap.updateSetting("vibrator_on", isChecked);
						// Vibrates only when the stored setting is now on and this is not the
						// first shake callback, so the initial setChecked in init stays silent.
						if(ContextWrap.getSettings().vibrator_on&&switchshake){
							Utils.vibrator();//开关设置时震动反馈
						}
						switchshake=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case R.id.addok_on:
				try {
					if(GlobalVar.useUmeng)
						MobclickAgent.onEvent(getApplicationContext(), "Setting", "addok_on");
				ContextWrap.updateSetting("addok_on", isChecked);
				// Copies the saved value into GlobalVar so other screens can see the OK-key choice
				// without reading the settings again.
				GlobalVar.NUM_WITH_OK = ContextWrap.getSettings().addok_on;//根据设置判断是否添加OK键
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case R.id.update_on:
				try {
					ContextWrap.updateSetting("auto_updateLib", isChecked);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	


	//处理数据库更新的进度显示
	private Handler mHandler = new Handler() {  	
        // The Handler is created with this activity on the main thread, so these view and toast
        // calls run on the UI thread even when the worker thread sends FINISH.
        public void handleMessage(Message msg) {
            switch (msg.what) {   
            case START:
            	progressBar1.setVisibility(View.VISIBLE);
            	
                break;   
                
            case FINISH:
            	// Success is read only after gethavefinish turned true in the polling thread.
            	if(newdata.getupdatesuc()){
            		Toast.makeText(getBaseContext(), R.string.libinfo, Toast.LENGTH_SHORT).show();
            	}else{
            		Toast.makeText(getBaseContext(), R.string.updatefail, Toast.LENGTH_SHORT).show();
            	}
            	progressBar1.setVisibility(View.INVISIBLE);
                break;   
            }   
        }   
    };
	public void updateAtOnce(){
		// Shows a toast and starts nothing while a library update is already running.
		if(GlobalVar.LIB_IS_UPDATING){
			Toast.makeText(this, R.string.libUpdateinfo, Toast.LENGTH_SHORT).show();
		} else {
			Settings settings = ContextWrap.getSettings();
			// Nothing happens unless copylib_finish is set.
			if (settings.copylib_finish) {
				progressBar1.setVisibility(View.VISIBLE);
				// The bar is already shown directly, and START shows it again when the handler
				// runs.
				mHandler.sendEmptyMessage(START);
				newdata.sendCodeVersion();
				// Polls every 500 ms until the update reports it is done; an interrupt only prints
				// a stack trace, and the loop keeps waiting.
				new Thread(new Runnable() {//等待更新完成
					@Override
					public void run() {
						while (true) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (newdata.gethavefinish()) {
									break;
							}
						}
						// Sent only after the loop ends, so FINISH always comes after the update
						// reports it is done.
						mHandler.sendEmptyMessage(FINISH);
					}
				}).start();
			}
		}
	}

	//当圆形面板设置改变时，改变显示
		private void updatePanelActivity(){
	    	// Hands the stored panel type to a short-lived MultiRemote, which is released right
	    	// after the call.
	    	int remoteSingleType = ContextWrap.getSettings().remoteSingleType;
	    	Log.e("remoteSingleType",String.valueOf(remoteSingleType));
	    	MultiRemote mRemote = new MultiRemote();
	    	mRemote.SetRemoteSingleType(remoteSingleType);
	    	mRemote.release();

			// 获取activity管理者
	        MyActivityManager mActManager = MyActivityManager.getInstance();  
	          
	        // Finds registered activities by simple class name and finishes each one named
	        // RemotePanelActivityWithScroller.
	        for (int i = 0; i < mActManager.activityList.size(); i++) {  
	            if (mActManager.activityList.get(i).getClass().getSimpleName().equals("RemotePanelActivityWithScroller")) { 
	                mActManager.activityList.get(i).finish();
	            }
	        } 
		}

	/**
	 * Ends the analytics page that onResume starts, only when GlobalVar.useUmeng is set.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(GlobalVar.useUmeng){
			MobclickAgent.onPageEnd( "ActivityEpgSetting" ); //统计页面
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Starts page tracking under the same name that onPause ends.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(GlobalVar.useUmeng){
			MobclickAgent.onPageStart( "ActivityEpgSetting" ); //统计页面
			MobclickAgent.onResume(this);
		}
	}
}
