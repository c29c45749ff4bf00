/*
 * Lists the remote controls offered by the TV operator whose provider id arrives in the intent,
 * and opens the main programme guide once the user picks one. The rows come from
 * MyTVControl.getOperatorControls. A tapped row's position indexes that same controls list to read
 * its bid. A pick saves province, city, bid and provider id to the "isFirstStart" preferences,
 * which RemoteStartActivity also uses. It then finishes any registered main, settings or location
 * screens and starts a fresh ActivityEpgMain. A rightward drag, the back key or the back view
 * closes the screen with a slide-out animation.
 */
package com.rallevia.hremoteepg.epg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.control.HRemoteApp;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.epg.base.SuperActivity;
import com.rallevia.hremoteepg.epg.control.MyTVControl;
import com.rallevia.hremoteepg.location.Location;
import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitySelectControl extends SuperActivity{
	private MyActivityManager mActManager;
	private GestureDetector mDetector_list;
	public ProgressDialog process_dialog = null;
	private ListView mlv;
	/**
	 * Each map is read for its "control_name" (shown text) and "bid" (saved on selection) keys.
	 */
	private List<HashMap<String, String>> controls = new ArrayList<HashMap<String,String>>();
	private ArrayAdapter listadapter;
	/**
	 * Defaults to 0 when the intent has no "provider_id", and then no list is built.
	 */
	private int provider_id;
	private String province;
	private String city;
	private Location mLocation;
	private MyTVControl mytvcontrol = new MyTVControl(this);
	private String operatorset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epg_selectcontrol);
		mActManager = MyActivityManager.getInstance();
        // Registering in the shared activity list lets this and other screens find open activities
        // by class name and finish them.
        mActManager.activityList.add(this);
		mDetector_list = new GestureDetector(this, listenerlist);
		mLocation = ((HRemoteApp) getApplication()).mLocation;
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		operatorset = getIntent().getStringExtra("operatorset");
		provider_id = getIntent().getIntExtra("provider_id",0);
		mlv = (ListView) this.findViewById(R.id.controls);
		initControlllist();
	}
	/**
	 * Returns true after filling the list when a provider id exists; with id 0 the ListView keeps
	 * no adapter and false is returned.
	 */
	private boolean initControlllist() {
		if (provider_id != 0) {
			controls = mytvcontrol.getOperatorControls(String.valueOf(provider_id));
				List<String> control_list = new ArrayList<String>();
				// Names are added in the same order as controls, so list position i shows the name
				// of controls entry i, which onItemClick relies on.
				for(HashMap<String, String> map:controls){
					control_list.add(map.get("control_name"));
				}
				listadapter = new ArrayAdapter(ActivitySelectControl.this,android.R.layout.simple_list_item_1,control_list);
				mlv.setAdapter(listadapter);
				mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							SharedPreferences sp = getSharedPreferences(
									"isFirstStart", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("province", province);		
							editor.putString("city", city);					
							// Integer.valueOf throws if the row's "bid" is missing or not numeric,
							// before anything is committed.
							editor.putInt("bid", Integer.valueOf(controls.get(position).get("bid")));	
							editor.putInt("provider_id", provider_id);
							editor.putInt("FirstGoForOperator", 1);
							editor.commit();
							mLocation.setmProvince("");
							mLocation.setmCity("");
							// close the screens that will be reopened with the new selection
							for (int i = 0;i<mActManager.activityList.size(); i++){
								String name = mActManager.activityList.get(i).getClass().getSimpleName();
								if(name.equals("ActivityEpgMain")||
										name.equals("ActivityEpgSetting")||
										name.equals("ActivityLocationSet"))
									mActManager.activityList.get(i).finish();
							}
							Intent intent = new Intent(ActivitySelectControl.this,ActivityEpgMain.class);
							intent.putExtra("did", 3);
							intent.putExtra("selected", 1);
							// The operatorset extra received on entry is passed through unchanged.
							intent.putExtra("operatorset", operatorset);
							startActivity(intent);
							overridePendingTransition(R.anim.trans_keep, R.anim.trans_come_to_right);
							// Finishing here keeps back navigation from returning to the selection
							// list.
							ActivitySelectControl.this.finish();
					}
				});
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the window's views leave unhandled go to the gesture detector, which reports
		// whether they were consumed.
		return mDetector_list.onTouchEvent(event);
	}
	
	private final GestureDetector.OnGestureListener listenerlist = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		// swipe to the right closes the screen
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			boolean flag = false;
			// Only horizontal travel counts: a drag from x=100 to x=250 gives 150 > 120 and closes
			// the screen, while a leftward or mostly vertical drag does nothing.
			if (e2.getX() - e1.getX() > 120){
				finish();
				overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
				flag = true;
			}
			return flag;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		public void onLongPress(MotionEvent e) {

		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
			return false;
		}
	};
	public void onClicked(View v) {
		switch(v.getId()) {
		// Only the back view is handled; other ids are ignored.
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.remote_start, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so keys other than back are consumed without effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
	     }
		return true;
	}
	@Override
    protected void onPause() {
      super.onPause();
      // Analytics page tracking runs only when GlobalVar.useUmeng is set, with the same page name
      // in onPause and onResume.
      if(GlobalVar.useUmeng) {
	      MobclickAgent.onPageEnd("ActivitySelectControl");
	      MobclickAgent.onPause(this);
      }
    }

    @Override
    protected void onResume() {
      super.onResume();
      if(GlobalVar.useUmeng) {
    	  MobclickAgent.onPageStart("ActivitySelectControl");
		  MobclickAgent.onResume(this);
      }
    }
}
