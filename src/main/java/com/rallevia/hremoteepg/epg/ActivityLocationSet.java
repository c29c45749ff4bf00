/*
 * Lets the user pick a province, city and TV operator, starting from the application's shared
 * location result. onCreate loads province names from the local Operator table and starts the
 * app's location client. It then either matches the current location at once through
 * checkSupportLocation or, while the city is still empty, waits six seconds on a background thread
 * and hands the result to mHandler. A match drives initProvinceSpinner, initCitySpinner and
 * InitOperatorList, which fill linked spinners and an operator list whose rows open
 * ActivitySelectControl; no match leads to locationnotexist, which writes default preferences and
 * restarts ActivityEpgMain. The "isFirstStart" preference file is shared state: its "bid" value
 * decides whether back navigation may leave, and "FirstGoForOperator" picks which confirmation
 * dialog appears.
 */
package com.rallevia.hremoteepg.epg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.control.HRemoteApp;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.sql.SqlHelper;
import com.rallevia.hremoteepg.data.sql.model.Operator;
import com.rallevia.hremoteepg.epg.base.SpinnerAdapter;
import com.rallevia.hremoteepg.epg.base.SuperActivity;
import com.rallevia.hremoteepg.epg.control.MyTVControl;
import com.rallevia.hremoteepg.location.Location;
import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityLocationSet extends SuperActivity{

	/**
	 * Shown only on the delayed-location path; the waiting thread dismisses it in its finally
	 * block, so it closes even when the sleep is interrupted.
	 */
	public ProgressDialog process_dialog = null;
	ListView brandListView = null;
	ListView operatorList = null;
	ListView cityListView  = null;
	private List remoteinfoList = null;
	private int brandid = -1;
	
	/**
	 * Set by checkSupportLocation to the stored province and city names that matched the located
	 * strings.
	 */
	private String match_province = "";
	private String match_city = "";
	
	private int did = 3;
	
	private int uid = 0;
    
    /**
     * Refers to the Location object the application held when last read, so clearlocation()
     * empties that shared object, not a private copy.
     */
    private Location mLocation;
    /**
     * Holds the province and city currently chosen on screen; InitOperatorList and the intent to
     * ActivitySelectControl read it.
     */
    private Location tempLocation;
    /**
     * Indexes into provincelist and into the matched province's city rows; -1 means not matched.
     */
    private int provinceexist = -1;
    private int cityexist = -1;
    /**
     * True only when the last checkSupportLocation found both a province and a city.
     */
    private boolean locationexist = true;
    public LocationClient mLocationClient = null;
	/**
	 * Read from the intent; when it is 1, the back1 button and the right swipe do nothing.
	 */
	private int updatecheck = 0;
	/**
	 * provincelist is filled once in onCreate and backs the province spinner; citylist is cleared
	 * and refilled by every initCitySpinner call.
	 */
	private ArrayList<String> provincelist = new ArrayList<String>();
	private ArrayList<String> citylist = new ArrayList<String>();
	
	private Spinner provincespinner,cityspinner;
	private SpinnerAdapter provinceadapter,cityadapter;
	/**
	 * Rows from getProviderOperators, each read for "provider_name" and "_id"; row positions match
	 * the list view positions because ope_list is built in the same order.
	 */
	private List<HashMap<String, String>> operators = new ArrayList<HashMap<String, String>>();;
	private ArrayAdapter listadapter;
	private ListView mlv;
	
	private MyTVControl mytvcontrol = new MyTVControl(this);

	private MyActivityManager mActManager; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epg_locationset);
		
		// Only a screenPORTRAIT value of 0 forces reverse portrait; any other value leaves
		// orientation as the layout sets it.
		if(ContextWrap.getSettings().screenPORTRAIT == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		
		//将Activity 加入到列表容器中，方便一次性销毁
		mActManager = MyActivityManager.getInstance();
		// Registration in the shared list is what lets locationnotexist find and finish other
		// screens.
		mActManager.activityList.add(this);
		
		mDetector_list = new GestureDetector(this, listenerlist);
    	
    	tempLocation = new Location();
		uid = getIntent().getIntExtra("uid", 0);
		updatecheck = getIntent().getIntExtra("updatecheck", 0);
		// 0 means the first-start dialog (no cancel button) is used; locationnotexist writes 1
		// here so later visits use goForOperator.
		isFirstStart = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).getInt("FirstGoForOperator", 0);
		
	    provincespinner = (Spinner) findViewById(R.id.province_spinner);
	    cityspinner = (Spinner) findViewById(R.id.city_spinner);
	    mlv= (ListView) findViewById(R.id.operators);
	    
	    //初始化省份list
	    initProvinceList();
	    // initProvinceList has to run before this point because checkSupportLocation and both
	    // spinner builders index provincelist.
	    findViewById(R.id.back1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				// Leaving needs a nonzero "bid" in preferences; without it forceForOperator keeps
				// the user on this screen.
				if (updatecheck != 1) {
					if (getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).getInt("bid", 0) != 0) {
						clearlocation();
						finish();
						overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
					} else {
						forceForOperator();
					}
				}
            }
	    });
	    
		// Starts the application's location client only once; getPosition then refreshes the
		// application's mLocation, which is read right after.
		mLocationClient = ((HRemoteApp)getApplication()).mLocationClient;
		if(!mLocationClient.isStarted()){
			mLocationClient.start();
    	}
		
		((HRemoteApp)getApplication()).getPosition();
        mLocation = ((HRemoteApp)getApplication()).mLocation;
        
		// An empty city means no fix yet, so the six-second wait path is taken instead of matching
		// now.
		if(mLocation.getmCity().isEmpty())
		{
			process_dialog = ProgressDialog.show(this,getString(R.string.waitingtitle), getString(R.string.waitingmessage));
			
			//延迟6秒获取定位信息
			new Thread()
	         {
	             @Override
	             public void run()
	             {
	                 try
	                 {
	                	((HRemoteApp)getApplication()).getPosition();
	                	// Posting message 0 after the sleep moves the remaining work onto the
	                	// thread that owns mHandler, where the spinners can be touched; an
	                	// interrupted sleep skips the message.
	                	sleep(6000);
	                	mHandler.sendEmptyMessage(0);
	                 }catch (Exception e)
	                 {
	                     e.printStackTrace();
	                 }finally{
	                	//关闭ProgressDialog
	         	        process_dialog.dismiss();
	                 }
	             }
	         }.start();
		}else{
			//获取定位信息
			checkSupportLocation(mLocation.getmProvince(), mLocation.getmCity());
			if(locationexist){
				
				boolean proflag = initProvinceSpinner(provinceexist);
				// provincelist.get(provinceexist) is only valid because locationexist is true here,
				// which guarantees provinceexist is at least 0.
				boolean cityflag = initCitySpinner(provincelist.get(provinceexist).trim(), cityexist);
				
				//初始化运营商，滤波器界面
				InitOperatorList(tempLocation.getmProvince(),tempLocation.getmCity());
				
				//根据定位的省份，城市，选择对应的spinner
				if((proflag && cityflag)){
					//自动弹出提示用户选择运营商
					if(isFirstStart == 0){
						firstGoForOperator();
					}else{
						goForOperator();
					}
				}else{
					Toast.makeText(this, "database has error", Toast.LENGTH_SHORT).show();
				}
			}else{
				locationnotexist();
			}
		}
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Touches not consumed by child views go to the gesture detector, whose onScroll handles
        // the swipe back.
        return this.mDetector_list.onTouchEvent(event);
    }
    
    //获取省份列表
    private void initProvinceList(){
    	// Appends the province of each returned Operator row in the order the query gives; a null
    	// or empty result leaves provincelist empty, and initProvinceSpinner then sets no adapter.
    	List list = SqlHelper.readFromDb(Operator.class, null, null, "province", "pro_order ASC");
		if (list == null || list.isEmpty()) {
			return;
		}
		for (int j = 0; j < list.size(); j++) {
			provincelist.add(((Operator) list.get(j)).province);
		}
    }
    
    //定位的省份和spinner的索引
    private int province_position = 0;
    
    //初始化省份spinner
    public boolean initProvinceSpinner(int locateposition){
    	// Returns true only when locateposition is non-negative and inside provincelist. Example:
    	// -1 selects index 0 and returns false; an index equal to the list size also selects 0,
    	// writes the first province into tempLocation and returns false. An empty list sets no
    	// adapter and returns false.
    	boolean flag = false;
    	boolean posflag = true;
    	if(locateposition < 0){
    		posflag = false;
    		locateposition = 0;
    	}
    	if(provincelist.size() > 0){
	    	provinceadapter = new SpinnerAdapter(this, R.layout.epg_base_spinneradapter_item, provincelist);
	        provinceadapter.setDropDownViewResource(R.layout.epg_base_spinneradapter_dropdown);
	        flag = true;
	        if(locateposition >= provincelist.size()){
	        	locateposition = 0;
	        	tempLocation.setmProvince(provincelist.get(0));
	        	flag=false;
	        }
	        provinceadapter.setPositionSelected(locateposition);
	        // Recorded before the listener is attached so the selection event for this same index
	        // does not rebuild the city spinner and discard the city index chosen by
	        // initCitySpinner.
	        province_position = locateposition;
	        provincespinner.setAdapter(provinceadapter);
	        provincespinner.setSelection(locateposition, true);
	        provincespinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				//根据省份获取city
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Every selection updates tempLocation, but the city spinner is rebuilt,
					// starting at its first city, only when the index differs from the remembered
					// one.
					provinceadapter.setPositionSelected(position);
					tempLocation.setmProvince(provincelist.get(position).trim());
					if(province_position != position){
						province_position = position;
						initCitySpinner(provincelist.get(position).trim(), 0);
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
    	}
        return posflag && flag;    
    }
    
    //跟随省份获取城市
    private boolean initCitySpinner(String province,int cityposition){
    	// Returns true only when cityposition is non-negative and below the number of city rows.
    	// Example: index 2 with 5 cities selects the third city and returns true; -1 selects the
    	// first and returns false.
    	boolean cityflag = true;
    	boolean flag=false;
    	if(cityposition < 0){
    		cityflag = false;
    		cityposition = 0;
    	}
    	// Cleared in place because the same list object is handed to the new adapter below.
    	citylist.clear();
    	List list = SqlHelper.readFromDb(Operator.class, "province=?",new String[]{province}, "city", "city_order ASC");
		if (list != null && !list.isEmpty()) {
			for (int j = 0; j < list.size(); j++) {
				citylist.add(((Operator) list.get(j)).city);
			}
		}
    	cityadapter = new SpinnerAdapter(this, R.layout.epg_base_spinneradapter_item, citylist);
        cityadapter.setDropDownViewResource(R.layout.epg_base_spinneradapter_dropdown);
        
        // An out-of-range index falls back to the first city and writes that city into
        // tempLocation so it stays consistent with the spinner.
        if(cityposition >= list.size()){
        	cityposition = 0;
        	tempLocation.setmCity(((Operator) list.get(0)).city);
        	flag=false;
        }else{
        	flag=true;
        }
        cityadapter.setPositionSelected(cityposition);
        cityspinner.setAdapter(cityadapter);
        cityspinner.setSelection(cityposition, true);
        cityspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			//根据设定省份和城市获取对应的运营商
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A city pick stores the city and reloads the operator list for the current
				// province and city pair.
				cityadapter.setPositionSelected(position);
				tempLocation.setmCity(citylist.get(position).trim());
				//获取运营商列表
				InitOperatorList(tempLocation.getmProvince(),tempLocation.getmCity());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        return cityflag && flag;
    }
    
    //初始化运营商LIST
    private void InitOperatorList(String province,String city) {
        // Any exception from the lookup leaves operators null, which yields an empty list view
        // below.
        try{
        	operators = mytvcontrol.getProviderOperators(province, city);
        }catch(Exception e){
        	operators = null;
        	e.printStackTrace();
        }
        List<String> ope_list = new ArrayList<String>();
        if(operators != null && operators.size() > 0){
        	for(HashMap<String, String> record:operators){
        		ope_list.add(record.get("provider_name"));
        	}
        }
        // A fresh adapter per call replaces the previous province and city's operators.
        listadapter =new ArrayAdapter(this, android.R.layout.simple_list_item_1,ope_list);
        
        mlv.setAdapter(listadapter); 

        mlv.setOnItemClickListener(new OnItemClickListener(){
		    @Override 
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		    {
				// Passes the chosen province, city, provider name and its "_id" parsed as an
				// Integer; position indexes operators directly because ope_list was built from it
				// in order.
				Intent intent = new Intent(ActivityLocationSet.this,ActivitySelectControl.class);
				intent.putExtra("province", tempLocation.getmProvince());
				intent.putExtra("city", tempLocation.getmCity());
				intent.putExtra("selected", 1);
		        intent.putExtra("operatorset", operators.get(position).get("provider_name"));
		        intent.putExtra("provider_id", Integer.valueOf(operators.get(position).get("_id")));
		        startActivity(intent);
		        overridePendingTransition(R.anim.trans_keep, R.anim.trans_come_to_right);
		    }
		});
    }
	
    
    //检查是否有内置的数据库支持定位，并定位到城市
	private void checkSupportLocation(String pro, String cty){
		// Matching is by containment: a stored province counts when the located string contains
		// it, so stored "Hebei" matches located "Hebei Province".
		for (int j = 0; j < provincelist.size(); j++) {
			String tempprovince = provincelist.get(j);
			if(pro.indexOf(tempprovince) > -1){
				provinceexist = j;
				match_province = tempprovince;
				tempLocation.setmProvince(tempprovince);
				
				List list = SqlHelper.readFromDb(Operator.class, "province=?",
						new String[] { tempprovince }, "city", "city_order ASC");
				if (list != null && !list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						String tempcity = ((Operator) list.get(i)).city;
						// The loop does not stop at a hit, so within one province the last
						// matching city in city order wins.
						if (cty.indexOf(tempcity) > -1) {
							cityexist = i;
							match_city = tempcity;
							tempLocation.setmCity(tempcity);
						}
					}
				}
				// A province with no matching city resets both indexes and the search goes on, so
				// the first province that also has a matching city wins. Example: provinces 0 and
				// 3 both match, only 3 has a city, giving provinceexist 3. tempLocation keeps the
				// last names tried even after a reset.
				if(cityexist != -1 && provinceexist != -1){
					break;
				}else{
					provinceexist = -1;
					cityexist = -1;
				}
			}
		}
    	
		if(cityexist != -1 && provinceexist != -1){
			locationexist = true;
		}else{
			locationexist = false;
		}
    };
    
    /**
     * Created as a field on the UI thread, so messages from the waiting thread are handled there.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
	        // Message 0 re-reads the location after the wait; message 1 repeats onCreate's
	        // immediate matching against it.
	        switch (msg.what) {
	            case 0:
					((HRemoteApp)getApplication()).getPosition();
			        mLocation = ((HRemoteApp)getApplication()).mLocation;
			        tempLocation.setmProvince(mLocation.getmProvince());
			        tempLocation.setmCity(mLocation.getmCity());
			        if(mLocation.getmCity().isEmpty())
			        {
			            // On first start the failure dialog only offers next step; later visits
			            // also get cancel, which closes the screen.
			            if (isFirstStart == 0) {
			                new AlertDialog.Builder(ActivityLocationSet.this)
			                        .setTitle(R.string.locatefailed)
			                        .setMessage(R.string.locatebyhand)
			                        .setPositiveButton(R.string.nextstep,
			                                new DialogInterface.OnClickListener() {
			                                    @Override
			                                    public void onClick(
			                                            DialogInterface dialog,
			                                            int which) {
			                                    }
			                                }).show();
			            } else {
			                new AlertDialog.Builder(ActivityLocationSet.this)
			                        .setTitle(R.string.locatefailed)
			                        .setMessage(R.string.locatebyhand)
			                        .setPositiveButton(R.string.nextstep,
			                                new DialogInterface.OnClickListener() {
			                                    @Override
			                                    public void onClick(
			                                            DialogInterface dialog,
			                                            int which) {
			                                    }
			                                }).setNegativeButton(R.string.cancel,
			                        new DialogInterface.OnClickListener() {
			                            @Override
			                            public void onClick(DialogInterface dialog,
			                                    int which) {
			                                finish();
			                            }
			                        }).show();
			            }

			            // With no fix, both spinners start at index 0 and the operator list is
			            // loaded for the first province's first city.
			            initProvinceSpinner(0);
			            initCitySpinner(provincelist.get(0).trim(), 0);
						
			            //初始化运营商，滤波器界面
			            InitOperatorList(provincelist.get(0).trim(),citylist.get(0).trim());
			            
			            return;
			        }else{
			        	// Hands off to case 1 with the refreshed mLocation, matching the path
			        	// onCreate takes when a city is already known.
			        	mHandler.sendEmptyMessage(1);
			        }
	            	return;
	            case 1:
	            	checkSupportLocation(mLocation.getmProvince(), mLocation.getmCity());
	        		if(locationexist){
	        			boolean proflag = initProvinceSpinner(provinceexist);
	        			boolean cityflag = initCitySpinner(provincelist.get(provinceexist).trim(), cityexist);
	            		
	            		//初始化运营商，滤波器界面
	        			InitOperatorList(tempLocation.getmProvince(),tempLocation.getmCity());
	        			
	        			//根据定位的省份，城市，选择对应的spinner
	        			if((proflag && cityflag)){
	        				//自动弹出提示用户选择运营商
	        				if(isFirstStart == 0){
	        					firstGoForOperator();
	        				}else{
	        					goForOperator();
	        				}
	        			}else{
	        				Toast.makeText(ActivityLocationSet.this, "database has error", Toast.LENGTH_SHORT).show();
	        			}
	        		}else{
	        			locationnotexist();
	        		}
            		return;
            	default:
            		return;
	        }
    	}
    };
    
    //在地图上获取位置成功后，询问是否接受默认的运营商
    public void goForOperator(){
    	// Shows the located province and city from mLocation, not the matched stored names. Both
    	// buttons save them as "oldprovince" and "oldcity"; cancel also closes the screen.
    	new AlertDialog.Builder(this).setTitle(R.string.locateresult)
		.setMessage(
			new StringBuilder().append(getString(R.string.selectoperatortitle))
			.append("\n    ").append(mLocation.getmProvince())
			.append("\n    ").append(mLocation.getmCity())
			.append("\n\n")
			.append(getString(R.string.selectoperatormessage))
			.toString())
		.setPositiveButton(R.string.nextstep, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  SharedPreferences preferences = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
				  SharedPreferences.Editor edit = preferences.edit();
				  edit.putString("oldprovince", mLocation.getmProvince());
				  edit.putString("oldcity", mLocation.getmCity());
				  edit.commit();
	          }
     	})
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
          	  SharedPreferences preferences = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
			  SharedPreferences.Editor edit = preferences.edit();
			  edit.putString("oldprovince", mLocation.getmProvince());
			  edit.putString("oldcity", mLocation.getmCity());
			  edit.commit();
        	  finish();
            }
        }).show();
    	
    }
    
    //作为一个条件
    private int isFirstStart = 0;
    
    //在地图上获取位置成功后，询问是否接受默认的运营商,第一时间进入询问
    public void firstGoForOperator(){
	    // Same dialog as goForOperator without a cancel button, so a first-time user cannot close
	    // the screen from it.
	    new AlertDialog.Builder(this).setTitle(R.string.locateresult)
		.setMessage(
			new StringBuilder().append(getString(R.string.selectoperatortitle))
			.append("\n    ").append(mLocation.getmProvince())
			.append("\n    ").append(mLocation.getmCity())
			.append("\n\n")
			.append(getString(R.string.selectoperatormessage))
			.toString())
		.setPositiveButton(R.string.nextstep, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  SharedPreferences preferences = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
				  SharedPreferences.Editor edit = preferences.edit();
				  edit.putString("oldprovince", mLocation.getmProvince());
				  edit.putString("oldcity", mLocation.getmCity());
				  edit.commit();
	          }
     	}).show();
    }
  //提示用户必须先选择运营商
    public void forceForOperator(){
	    // Confirm only dismisses the dialog; the user stays on this screen.
	    new AlertDialog.Builder(this).setTitle(R.string.selectoperatormessage)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	          }
     	}).show();
    }
    
    /**
     * 清除当前的位置信息
     */
    private void clearlocation(){
    	// Empties the shared location, so screens reading it see an empty city until the
    	// application's location is refreshed.
    	mLocation.setmProvince("");
		mLocation.setmCity("");
    }
    
    /**
     * 用于定位失败后的操作，需定制关闭上一级的Setting页和Menu页
     */
    private void locationnotexist(){
    	new AlertDialog.Builder(this).setTitle(R.string.locateresult)
		.setMessage(
			new StringBuilder().append(getString(R.string.selectoperatortitle))
			.append("\n    ").append(mLocation.getmProvince())
			.append("\n    ").append(mLocation.getmCity())
			.append("\n\n")
			.append(getString(R.string.locationnotexit))
			.toString())
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  // Writing a nonzero "bid" and FirstGoForOperator 1 means later back presses may
	        	  // leave and later visits use goForOperator.
	        	  SharedPreferences preferences = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
				  SharedPreferences.Editor edit = preferences.edit();
				  edit.putString("oldprovince", mLocation.getmProvince());
				  edit.putString("oldcity", mLocation.getmCity());
				  edit.putString("province", getString(R.string.defaultprovince));
				  edit.putString("city", getString(R.string.defaultcity));
				  edit.putInt("bid", 8000478);
				  edit.putInt("FirstGoForOperator", 1);
				  edit.commit();
	        	  clearlocation();
	        	  
	        	  // Finishes registered ActivityEpgMain and ActivityEpgSetting screens by simple
	        	  // class name so the fresh ActivityEpgMain started below replaces them.
	        	  for(int i=0;i<mActManager.activityList.size();i++){
	        		  String activityName = mActManager.activityList.get(i).getClass().getSimpleName();
	        		  if(activityName.equals("ActivityEpgMain")){
	        			  mActManager.activityList.get(i).finish();
	        		  }else if(activityName.equals("ActivityEpgSetting")){
	        			  mActManager.activityList.get(i).finish();
	        		  }
	        	  }
	        	  
	        	  Intent intent = new Intent(ActivityLocationSet.this,ActivityEpgMain.class);
	        	  intent.putExtra("bid", 8000478);
				  intent.putExtra("did", 3);
				  intent.putExtra("selected", 1);
				  intent.putExtra("operatorset", getString(R.string.defaultlocation));
				  intent.putExtra("provider_id", 5);
				  startActivity(intent);
				  overridePendingTransition(R.anim.trans_keep, R.anim.trans_come_to_right);
				  finish();
	          }
     	}).show();
    }
    
    private void Umeng(Operator bidpress){
		// 上传边看边控的数据，用于统计使用量
    	if(GlobalVar.useUmeng)
    	{
    		// Sends the "stb" event only when analytics are on and the row's city equals one of
    		// the three listed names.
    		if((bidpress.city.equals("北京")||bidpress.city.equals("上海")||bidpress.city.equals("深圳"))){
	    		HashMap<String, String> map = new HashMap<String, String>();
	    		map.put("city", bidpress.city);
	    		map.put("operator", bidpress.operators);
	    		MobclickAgent.onEvent(getApplicationContext(), "stb", map);
	    	}
    	}
    }
  //对控件进行侦听
  	public void onClicked(View view) {
  		// Same leave-or-insist rule as back1, but without the updatecheck test.
  		switch (view.getId()) {
  		    case R.id.back:
  		    	if (getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).getInt("bid", 0) != 0) {
  					clearlocation();
  			    	finish();
  			    	overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);	
  				} else {
  					forceForOperator();
  				}
  		    	break;
  		    default:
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
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes every key; back follows the "bid" rule and menu does nothing.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).getInt("bid", 0) != 0) {
					clearlocation();
			    	finish();
			    	overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);	
				} else {
					forceForOperator();
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume so the analytics page timing covers
		// only the visible period.
		if(GlobalVar.useUmeng){
			MobclickAgent.onPageEnd("ActivityLocationSet"); 
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(GlobalVar.useUmeng){
			MobclickAgent.onPageStart("ActivityLocationSet"); 
			MobclickAgent.onResume(this);
		}
	}
	
	private final OnGestureListener listenerlist = new OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
        }
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean bool = false;
            // A rightward drag of more than 120 px from the touch-down point closes the screen,
            // without the "bid" check or clearing the location, unless updatecheck is 1.
            if (e2.getX() - e1.getX() > 120.0F && updatecheck !=1 ) {
            	finish();
            	overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);	
				bool = true;
            }
            return bool; 
        } 
		
        @Override
        public void onLongPress(MotionEvent e) {}  
        
        @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Fling, tap and down return false, so only the scroll above can consume a gesture.
            return false;
        }
        
        @Override
		public boolean onDown(MotionEvent e) {
            return false;
        }
	};

	private GestureDetector mDetector_list; 
}
