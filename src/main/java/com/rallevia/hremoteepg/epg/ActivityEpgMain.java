/*
 * Shows the EPG home screen: a grid of program-type tiles, a sliding side menu, and the first-run
 * flow that waits for a network and shows EPG download progress. onCreate adopts the stored
 * set-top box id, builds the tiles, binds the update service, then uses firstInstallFlag to choose
 * between the first-install dialogs and the location check with the new-EPG prompt. Background
 * threads poll shared globals and the iType field and post numbered messages to mHandler, which
 * does all UI work on the main thread. Volume keys are forwarded to the remote as key codes, and
 * Back closes the menu or applies a double-press exit that kills the process.
 */
package com.rallevia.hremoteepg.epg;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.control.HRemoteApp;
import com.rallevia.hremoteepg.control.RotationStatus;
import com.rallevia.hremoteepg.data.APKUpdate;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.SystemStates;
import com.rallevia.hremoteepg.data.UpdateData;
import com.rallevia.hremoteepg.data.sql.SqlHelper;
import com.rallevia.hremoteepg.data.sql.model.Code;
import com.rallevia.hremoteepg.data.sql.model.Protocol;
import com.rallevia.hremoteepg.data.sql.model.Remoteinfo;
import com.rallevia.hremoteepg.epg.base.MultiDirectionSlidingDrawer;
import com.rallevia.hremoteepg.epg.base.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.rallevia.hremoteepg.epg.base.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import com.rallevia.hremoteepg.epg.base.SuperActivity;
import com.rallevia.hremoteepg.epg.control.ProgramMainControl;
import com.rallevia.hremoteepg.epg.model.ProgramType;
import com.rallevia.hremoteepg.location.Location;
import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.rallevia.hremoteepg.services.AppStatusService;
import com.rallevia.hremoteepg.services.UpdateManagerService;
import com.rallevia.hremoteepg.util.Utils;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityEpgMain extends SuperActivity {
	private static final String TAG = "ActivityEpgMain";

	private ProgramMainControl programMainControl;
	
	/**
	 * addImage reads items from current_page * count up to (current_page + 1) * count, so page 0
	 * with count 20 covers indices 0..19; column divides the screen width into tile units.
	 */
	private int current_page = 0;
	private int count = 20;
	private int column = 3;
	
	/**
	 * Tile unit in pixels, set by initView: a 1080 px wide screen gives 1080 / 3 - 5 = 355.
	 */
	private int item_width;
	/**
	 * Static, so it is shared by every instance; it is cleared only after a delayed version check
	 * actually reached the bound service, so a later instance retries if the service was not
	 * connected in time.
	 */
	private static boolean checkonce = true;
	
	//controller views
	private MultiDirectionSlidingDrawer drawer;
	private ScrollView scr_view;
	
	private APKUpdate mUpdateManager = null;
	private UpdateManagerService uService;
	/**
	 * Shared between the UI thread and the init_dialog polling thread: 1 means no network, 2
	 * Wi-Fi, 4 mobile data, and these also serve as handler message ids; 3 is set when the
	 * no-network dialog is confirmed and keeps the wait loop running after that dialog closes.
	 */
	private int iType = 0;
	/**
	 * Written by the drawer's touch listener just before the gesture detector runs, so onDown can
	 * tell whether the press landed on the menu content.
	 */
	private View touchView;
	private AlertDialog noNetDialog;
	private Context mContext;
	/**
	 * Time of the last Back press that showed the exit toast; a second press within 2000 ms of it
	 * exits.
	 */
	private long exitTime = 0;
	
	/**
	 * True while a key-sending thread runs; presses arriving meanwhile are dropped rather than
	 * queued.
	 */
	private boolean sendkeyflag = false;
	private MultiRemote remote = null;
	/**
	 * Box id from preferences; onCreate compares it with GlobalVar.U_STBID to decide whether
	 * remote code globals must be reloaded.
	 */
	private int bid = 0;
	private String operatorset = "";
	private int provider_id = 0;
	private MyActivityManager mActManager;
	private AlertDialog downloadDialog;
	private AlertDialog newEpgDialog;
	private ProgressBar mProgress;
	private Intent intent;
	
	//feedback agent
	private FeedbackAgent agent;
	/**
	 * Set after the feedback screen is opened; onResume syncs the feedback agent once and clears
	 * it, and the message-7 thread loops only while it stays true.
	 */
	private boolean update_agent = false;
	
	/**
	 * Reference to the application's shared location result, refreshed by getCurrentPosition.
	 */
	private Location mLocation;
	/**
	 * Province and city saved in preferences, compared against the located ones in checkForLocate.
	 */
	private Location tempLocation;
	private boolean locate_success = false;
	private LocationClient mLocationClient = null;
	
	/**
	 * The title toggles the drawer; every menu entry records an analytics event when enabled, and
	 * entries 4, 5 and 6 also open the settings, feedback and about screens with the same slide-in
	 * animation.
	 */
	private OnClickListener viewOnClicked = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.title:
					if(drawer.isOpened()){
						drawer.animateClose();					
					}else{
						drawer.animateOpen();
					}
					break;
				case R.id.menu_1:
					if(GlobalVar.useUmeng){
						MobclickAgent.onEvent(mContext, "menu", "Favor");	
					}
					break;
				case R.id.menu_2:
					if(GlobalVar.useUmeng){
						MobclickAgent.onEvent(mContext, "menu", "Awoke");	
					}
					break;
				case R.id.menu_3:
					if(GlobalVar.useUmeng){
						MobclickAgent.onEvent(mContext, "menu", "MyChannel");	
					}
					break;
				case R.id.menu_4:
					if(GlobalVar.useUmeng){
						MobclickAgent.onEvent(mContext, "menu", "Setting");	
					}
					intent = new Intent(ActivityEpgMain.this,ActivityEpgSetting.class);
					startActivity(intent);
					overridePendingTransition(R.anim.trans_come_to_left, R.anim.trans_keep);
					break;
				case R.id.menu_5:
					if(GlobalVar.useUmeng){
						MobclickAgent.onEvent(mContext, "menu", "Feedback");	
					}
					agent.startFeedbackActivity();
					// Marks that the user left for the feedback screen, so the next onResume syncs
					// replies.
					update_agent = true;
					overridePendingTransition(R.anim.trans_come_to_left, R.anim.trans_keep);
					break;
				case R.id.menu_6:
					if(GlobalVar.useUmeng){
						MobclickAgent.onEvent(mContext, "menu", "About");	
					}
					intent = new Intent(ActivityEpgMain.this,ActivityEpgAbout.class);
					startActivity(intent);
					overridePendingTransition(R.anim.trans_come_to_left, R.anim.trans_keep);
					break;
			}	
		}
	};

	private GestureDetector mDetector_list;
	/**
	 * Shared by the scroll view and the drawer through mDetector_list; the boolean each callback
	 * returns becomes the touch listener's result, so returning true consumes the event.
	 */
	private final OnGestureListener listenerlist = new OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// While the menu is open, every press is consumed so the content underneath does not
			// react; it closes the menu unless the press was on the menu content itself.
			if(drawer.isOpened())
			{
				if(touchView.getId() != R.id.drawer_content)
				{
				    drawer.animateClose();
				}
				return true;
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, 
			float distanceX, float distanceY) {
			// Opens the menu on a mostly horizontal left-to-right drag of more than 120 px: from x
			// 50 to x 200 with a 30 px vertical change gives dx 150 > dy 30 and 150 > 120;
			// right-to-left drags give a negative difference and never open it.
			float dx = Math.abs(e2.getX() - e1.getX()); 
			float dy = Math.abs(e2.getY() - e1.getY()); 
			if((dx > dy) && (e2.getX() - e1.getX() > 120 ))
			{
				if(!drawer.isOpened())
				{
					drawer.animateOpen();
					return true;
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, 
			float velocityX, float velocityY) {
			return false;
		}
	};
	
	/**
	 * Setting iType to 3 keeps the init_dialog loop alive after this dialog is dismissed, so it
	 * keeps waiting for firstInstallFlag to clear and then rebuilds the tiles.
	 */
	private DialogInterface.OnClickListener positivebuttonlistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			iType = 3;
		}
	};
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there; the background
	 * threads in this class only post message ids and never touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					// Message 1: no-network notice that an outside touch cannot dismiss;
					// init_dialog then polls until the network returns or the first install
					// finishes.
					noNetDialog = new AlertDialog.Builder(ActivityEpgMain.this)
						  .setTitle(R.string.info)
						  .setMessage(R.string.feedback_net_disconnect)
						  .setPositiveButton(R.string.confirm, positivebuttonlistener).create();
					noNetDialog.setCanceledOnTouchOutside(false);
					noNetDialog.show();
					init_dialog(noNetDialog);
					break;
				// Message 2: a non-cancelable dialog holding the progress bar, watched by
				// init_dialog so it is dismissed once firstInstallFlag clears.
				case 2:	
					LayoutInflater inflater = LayoutInflater.from(ActivityEpgMain.this);
					View v = inflater.inflate(R.layout.progress, null);
					mProgress = (ProgressBar) v.findViewById(R.id.progress);
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEpgMain.this);
					builder.setTitle(R.string.info);
					builder.setMessage(R.string.update_epg_info);
					builder.setView(v);
					downloadDialog = builder.create();
					downloadDialog.setCanceledOnTouchOutside(false);
					downloadDialog.setCancelable(false);
					downloadDialog.show();
					init_dialog(downloadDialog);
					
					 new Thread(new Runnable() {
				            @Override
				            public void run() {
					            // Sleeps before each post, so a value that reaches 100 during a
					            // sleep is still posted once before the loop ends, and the handler
					            // reads the current value, leaving the bar at 100.
					            while (GlobalVar.EPG_PROGRESS < 100) {
					                try {
					                    Thread.sleep(500);
					                } catch (InterruptedException e) {
					                    e.printStackTrace();
					                }
					                mHandler.sendEmptyMessage(6);
					            }
				            }
				        }).start();
					break;
				// Also reached from init_first_install when iType is 4, meaning mobile data on
				// first install.
				case 4:
					init_new_epg_info();
					break;
				// Posted by init_dialog once the first install is over, to rebuild the tiles from
				// the now available program types.
				case 5:
					initView();
					break;
				case 6:
					// Uses the progress bar from the most recent message 2, which must have run
					// first.
					mProgress.setProgress(GlobalVar.EPG_PROGRESS);
					break;
				case 7:
					// Syncs feedback every 2 s through message 8 for as long as update_agent stays
					// true.
					new Thread(new Runnable() {					
	            		@Override
	            		public void run() {
						    while(update_agent){
						    	try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						        mHandler.sendEmptyMessage(8);
						    }	
	            		}			  
					}).start();
					break;
				case 8:
					Log.i("ActivityEpgMain", "update_agent: true");
					agent.sync();
					break;
				case 9:
					// Shows or hides the new-version badge in the menu; posted once from init_div
					// and again from the delayed update check.
					if(GlobalVar.HAVE_NEW_VERSION)
					{					
						drawer.findViewById(R.id.menu_new_vision).setVisibility(View.VISIBLE);
					}
					else
					{
						drawer.findViewById(R.id.menu_new_vision).setVisibility(View.GONE);
					}
					break;
			}
		}
	};
	
	/**
	 * uService stays null until the bind completes, which happens asynchronously after bindService
	 * returns; onDestroy unbinds only when it is set.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			uService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			uService = ((UpdateManagerService.LocalBinder)service).getService();
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epg_program_type_big);
		
		mActManager = MyActivityManager.getInstance();
		mActManager.activityList.add(this);
		
		mContext = this;
		agent = new FeedbackAgent(mContext);
		agent.sync();
		
		// The "isFirstStart" preferences hold bid, provider_id, province, city, oldprovince and
		// oldcity.
		SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		bid = preferences.getInt("bid", 8000478);
		// May be null when the launching intent has no such extra; init_locate shows the toast
		// only when it is present.
		operatorset = getIntent().getStringExtra("operatorset");
		provider_id = preferences.getInt("provider_id", 0);
		
		remote = new MultiRemote();
		programMainControl = new ProgramMainControl(this);
		
		// When the stored box id differs from the current global one, adopts it, takes STBID from
		// provider_id, reloads the code name and protocol from the database, and registers a
		// remote with them.
		if(bid != 0){
			if(Integer.valueOf(GlobalVar.U_STBID).intValue() != bid){
				GlobalVar.U_STBID = String.valueOf(bid);
				GlobalVar.STBID = String.valueOf(provider_id);
				Log.v(TAG, "STBID = " + GlobalVar.STBID);
				updateSTBbaseinfo(GlobalVar.U_STBID);
				
				if(MultiRemote.multiCode > 0){
					MultiRemote.multiCode = 0;
				}
				MultiRemote remote = new MultiRemote();
				// Uses whatever STB_CODE_NAME and STB_PROTOCOL hold after updateSTBbaseinfo, which
				// leaves them unchanged if any lookup failed.
				remote.addRemote(3, GlobalVar.STB_CODE_NAME, GlobalVar.STB_PROTOCOL, 50000);
			}	
		}
		
		// Handler messages sent during onCreate are processed only after it returns, so drawer,
		// assigned later in init_div, is set before any message handler reads it.
		initView();
		init_updateapp_info();
		
		// Must exist before init_first_install, because getCurrentPosition writes into it on the
		// non-first-install path.
		tempLocation = new Location();
		tempLocation.setmProvince(preferences.getString("province", ""));
		tempLocation.setmCity(preferences.getString("city", ""));
		
		init_first_install();
		init_div();
	}
	
	private void initView(){	
		// Stored globally as well as used here; integer division gives the unit, e.g. 720 px wide:
		// 720 / 3 - 5 = 235.
		GlobalVar.screen_width = getWindowManager().getDefaultDisplay().getWidth();
		item_width = (GlobalVar.screen_width)/column - 5;

		// add image
		addImage(current_page, count);
	}
	
	private void addImage(int current_page, int count){
		List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
		// A failure is logged and leaves the empty list, so no tile is changed.
		try{
			items = programMainControl.getProgramTypes();
		}catch (Exception e) {
			Log.e(TAG, "pragrammaincontrol.getProgramTypes fail");
		}
		
		if((items != null) && (items.size() > 0)){
			int imagecount = items.size();
			// Only indices 0..7 have tile views; later items in the page find no slot, so their
			// views stay null and nothing is drawn for them.
			for(int i = current_page * count; (i < (current_page+1) * count) && (i < imagecount); i++){			
				String type_img = (String) items.get(i).get("program_type_img");
				String type_id = (String) items.get(i).get("program_type_id");
				String type_name = (String) items.get(i).get("program_type_name");
								
				ImageView newView = null;
				TextView newText = null;
				// The slot is chosen by the absolute index i, not by its position within the page.
				switch (i) {
					case 0:
						newView = (ImageView) findViewById(R.id.type_image1);
						newText = (TextView)findViewById(R.id.type_txt1);
						break;
					case 1:
						newView = (ImageView) findViewById(R.id.type_image2);
						newText = (TextView)findViewById(R.id.type_txt2);
						break;
					case 2:
						newView = (ImageView) findViewById(R.id.type_image3);
						newText = (TextView)findViewById(R.id.type_txt3);
						break;
					case 3:
						newView = (ImageView) findViewById(R.id.type_image4);
						newText = (TextView)findViewById(R.id.type_txt4);
						break;
					case 4:
						newView = (ImageView) findViewById(R.id.type_image5);
						newText = (TextView)findViewById(R.id.type_txt5);
						break;
					case 5:
						newView = (ImageView) findViewById(R.id.type_image6);
						newText = (TextView)findViewById(R.id.type_txt6);
						break;
					case 6:
						newView = (ImageView) findViewById(R.id.type_image7);
						newText = (TextView)findViewById(R.id.type_txt7);
						break;
					case 7:
						newView = (ImageView) findViewById(R.id.type_image8);
						newText = (TextView)findViewById(R.id.type_txt8);
						break;
				}
				
				// Tile size follows the asset's natural size in units of item_width: above 500 px
				// gives three units, above 300 gives two (height adds 5 px), otherwise one; with
				// item_width 235 a 600x400 image becomes 705x475.
				BitmapFactory.Options options = getBitmapBounds(type_img);			
				int setwidth,setheight;
				if(options.outWidth > 500){
					setwidth = item_width * 3;
				}else if(options.outWidth > 300){
					setwidth = item_width * 2;
				}else{
					setwidth = item_width;
				}
				if(options.outHeight > 500){
					setheight = item_width * 3;
				}else if(options.outHeight > 300){
					setheight = item_width * 2 + 5;
				}else{
					setheight = item_width;
				}
									
		        if(newText != null){
		        	newText.setText(type_name);
		        	newText.setBackgroundResource(R.color.program_item_txt_bg);
				}
				if(newView != null){ 
					InputStream inStream = null; 
					try {
						// The asset path is "image" followed directly by the stored name, so the
						// name must carry any separator itself.
						inStream = this.getResources().getAssets().open("image" + type_img);
					} catch (IOException e) {
						e.printStackTrace();
					} 
					
					ViewGroup.LayoutParams layoutParams = newView.getLayoutParams();
					layoutParams.height = setheight;
					layoutParams.width = setwidth;

					if(inStream != null){
				        BitmapFactory.Options view_options = new BitmapFactory.Options();
				        // Full decode this time; the bounds pass in getBitmapBounds only measured
				        // the image.
				        view_options.inJustDecodeBounds = false;
				        view_options.inPurgeable = true;
				        view_options.inInputShareable = true;
				        Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, view_options);
				        
				        newView.setLayoutParams(layoutParams);
				        newView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				        newText.setWidth(setwidth);
				        
				        try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						} 
			    	} 
					
					// The type id travels on the view's tag so the shared click handler can read
					// it back.
					newView.setTag(type_id);		
					// The gray state image is the foreground drawn above the bitmap set as
					// background.
					newView.setImageResource(R.anim.btn_color_gray);
					newView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A failed name lookup only skips the analytics event; the program
							// screen still opens with the type id in the "Type_id" extra.
							String programType = (String) v.getTag();
							if(GlobalVar.useUmeng){
								try{
									ProgramType mProgramType = ProgramType.getProgramType(Integer.valueOf(programType));
									MobclickAgent.onEvent(mContext, "programType", mProgramType.program_type_name);	
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							Intent intent = new Intent(mContext, ActivityEpgProgram.class);
							Bundle bundle = new Bundle();
							bundle.putString("Type_id", programType);
							intent.putExtras(bundle);
							startActivity(intent);	
							
							overridePendingTransition(R.anim.trans_come_to_left, R.anim.trans_keep);
						}
					});
				}
			}
		} 
	}
	
	/**
	 * With inJustDecodeBounds set, decodeStream reads only the header and fills outWidth and
	 * outHeight without allocating pixels; the returned options carry that size to addImage.
	 */
	private BitmapFactory.Options getBitmapBounds(String imageName){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inPurgeable = true;
        options.inInputShareable = true;
        
        InputStream is = null;
		try {
			is = this.getAssets().open("image" + imageName);
		} catch (IOException e1) 
		{
			e1.printStackTrace();
		}
        BitmapFactory.decodeStream(is, null, options);
        try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return options;
	}
	
	private void init_div(){
		//controller view
		drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);	
		scr_view = (ScrollView) findViewById(R.id.waterfall_scroll);
		
		// One detector serves both the scroll view and the drawer, so its callbacks see presses
		// from either.
		mDetector_list =  new GestureDetector(this, listenerlist); 
		scr_view.setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				return mDetector_list.onTouchEvent(event); 
			} 	 
		}); 	
		
		// Stretches the drawer to the full display width so its outside area covers the screen and
		// can catch taps that close it.
		ViewGroup.LayoutParams params = drawer.getLayoutParams();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		params.width = displayMetrics.widthPixels;
		drawer.setLayoutParams(params);
		// The drawer background is tinted while open and transparent while closed.
		drawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				drawer.setBackgroundResource(R.color.menu_half_bg); 
			}
		});
		
		drawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				drawer.setBackgroundResource(R.color.transparent); 
		}});
		
		final View content = drawer.findViewById(R.id.drawer_content);
		drawer.setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) { 
				// Presses left of the content's right edge count as inside the menu; e.g. with
				// content ending at x 400, a tap at x 600 sets touchView to the drawer itself, and
				// onDown then closes the menu.
				touchView = arg1.getX() < content.getRight() ? content : arg0;
				return mDetector_list.onTouchEvent(arg1); 
			} 
		}); 
		
		drawer.findViewById(R.id.menu_1).setOnClickListener(viewOnClicked);
		drawer.findViewById(R.id.menu_2).setOnClickListener(viewOnClicked);
		drawer.findViewById(R.id.menu_3).setOnClickListener(viewOnClicked);
		drawer.findViewById(R.id.menu_4).setOnClickListener(viewOnClicked);
		drawer.findViewById(R.id.menu_5).setOnClickListener(viewOnClicked);
		drawer.findViewById(R.id.menu_6).setOnClickListener(viewOnClicked);	
		
		// Sets the initial state of the new-version badge once the drawer reference exists.
		mHandler.sendEmptyMessage(9);
		findViewById(R.id.title).setOnClickListener(viewOnClicked);
	}
	
	private void init_first_install(){
		// On first install the network state picks iType and the matching message: 1 no-network
		// dialog, 2 download dialog on Wi-Fi, 4 new-EPG prompt on mobile data.
		boolean firstInstallFlag = ContextWrap.getSettings().firstInstallFlag;
		if(firstInstallFlag){
			if(SystemStates.getInstance().getNet_connect_state() == false){
				iType = 1;
			}else if(GlobalVar.CONNECT_WITH_WIFI == true){
				iType = 2;		
			}else{
				iType = 4;
			}
			
			if(iType == 4){
				// The mobile-data case is posted after 1000 ms; the runnable reads iType when it
				// fires, not when it is scheduled.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(iType);
					}
				}, 1000);
			}else{
				mHandler.sendEmptyMessage(iType);
			}
			
		}else{
			// Non-first start: checks location first, then offers a new EPG through message 4.
			init_locate();
			mHandler.sendEmptyMessage(4);	
		}
	} 
	
	/**
	 * Polls every 500 ms on a background thread while the dialog shows, or while iType is 3 after
	 * a confirmed no-network dialog; e.g. no network, user confirms, iType 3: the network branch
	 * is skipped and the loop only waits for firstInstallFlag to clear.
	 */
	private void init_dialog(final AlertDialog dialog) {
		Thread wait_thread = new Thread(new Runnable() {		
			@Override
			public void run() {
				while (dialog.isShowing() || iType == 3) {
					boolean firstlFlag = ContextWrap.getSettings().firstInstallFlag;
					// Once the first install has finished, closes the dialog unless the confirm
					// button already did, and rebuilds the tiles via message 5.
					if(!firstlFlag){
						if(iType != 3){
							dialog.dismiss();
						}
						mHandler.sendEmptyMessage(5);
						break;
					}
	
					// When the network comes back during the no-network dialog, switches to the
					// Wi-Fi path; message 2 then shows the download dialog and starts a new watch
					// loop for it.
					if(iType == 1){
						if(SystemStates.getInstance().getNet_connect_state() == true){
							dialog.dismiss();
							iType = 2;
							mHandler.sendEmptyMessage(2);
							break;
						}
					}
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}		
			}
		});
		wait_thread.start();
	}
	
	/**
	 * Runs only after the first install; binding is asynchronous, so the version check is delayed
	 * 1500 ms to give the service time to connect.
	 */
	private void init_updateapp_info(){				
		boolean firstInstallFlag = ContextWrap.getSettings().firstInstallFlag;
		if(!firstInstallFlag){
			if(uService == null){
				intent = new Intent(this,UpdateManagerService.class);
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			}
			mUpdateManager = new APKUpdate(this);
			
			if(checkonce){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(9);
						
						// If the service has not connected within 1500 ms, checkonce stays true
						// and this instance skips the check; the badge is still refreshed through
						// message 9.
						if(uService != null){
							if(uService.getupdateflag()){
								mUpdateManager.checkversionwithoutinfo(uService.getupdateflag(), uService.getupdateversion());
							}
							checkonce = false;
						}
					}
				}, 1500);
			}
		}
	}
	
	private void init_new_epg_info(){
		// Asks only when a new EPG exists, the device is not on Wi-Fi and no EPG update is already
		// running; with Wi-Fi or after confirming, this returns without a dialog.
		if((GlobalVar.HAVE_NEW_EPG == true) && (GlobalVar.CONNECT_WITH_WIFI == false) && (GlobalVar.EPG_UPDATE_SWITCH == false)){
			Log.e("ActivityEpgMain", "init_new_epg_info");
			
			String message = getString(R.string.epg_db_info1);
			message = message + "\n" + getString(R.string.epg_db_fileSize) + GlobalVar.EPG_DB_FILESIZE;
			message = message + "\n" + getString(R.string.epg_db_info2);
			
			// Called from message 4 and on every onResume, so this check keeps a second prompt
			// from stacking over one that is still showing.
			if((newEpgDialog == null) || (!newEpgDialog.isShowing())){
				   newEpgDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.info)
					.setMessage(message)
					.setPositiveButton(R.string.epg_db_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Setting the switch first makes later calls skip the prompt; the
							// version request is sent and message 2 then shows the progress
							// dialog.
							GlobalVar.EPG_UPDATE_SWITCH = true;
							
							UpdateData newdata = new UpdateData(ActivityEpgMain.this);
							newdata.setshowinfo(false);
							newdata.sendEPGVersion();
							
							mHandler.sendEmptyMessage(2);
						}
					})
					.setNegativeButton(R.string.epg_db_cancel, null)
					.create();
				newEpgDialog.show();
			}
		}
	}
	
	private void init_locate(){
		checkForLocate();
		if(operatorset != null)
		{
			Toast.makeText(this,getString(R.string.currentlocation) + operatorset, Toast.LENGTH_SHORT).show();
    	}
	}
	/**
	 * Offers the wireless settings screen after a failed location lookup; choosing no simply
	 * closes the dialog.
	 */
	public void locatefailedForNewwork(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.locatefailed)
		.setMessage(R.string.changnewwork)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);  
				startActivity(intent);
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	/**
	 * Reads mLocation, so it needs getCurrentPosition to have run first; the message lists the
	 * located province and city above the previously stored ones.
	 */
	public void locationChangeForLocate(String oldprovince, String oldcity){			
		new AlertDialog.Builder(this)
		.setTitle(R.string.locationchange)
		.setMessage(getString(R.string.locateresult) + "\n"
				+ "    " + mLocation.getmProvince()
				+ "\n"
				+ "    " + mLocation.getmCity()
				+ "\n"
				+getString(R.string.userchoice)+ "\n"
				+ "    " + oldprovince
				+"\n"
				+ "    " + oldcity
				+"\n\n" 
				+getString(R.string.changeornot))
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;							
				intent = new Intent(ActivityEpgMain.this,ActivityLocationSet.class);
				startActivity(intent);
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		})
		.show();				
	}
	
	public void checkForLocate(){	
		getCurrentPosition();
		// When nothing could be located and no province was ever saved, the user must pick one on
		// the location screen.
		if(locate_success == false){
			if(tempLocation.getmProvince().isEmpty() == true)
            {
            	Intent intent = new Intent(this,ActivityLocationSet.class);
        		startActivity(intent);
             }
		}else{
			SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
			String oldprovince = preferences.getString("oldprovince", "");
			String oldcity = preferences.getString("oldcity", "");
			
			if(tempLocation.getmProvince().isEmpty() == true)
			{
				Intent intent = new Intent(this,ActivityLocationSet.class);
				startActivity(intent);
			}
			else if ((oldprovince != null) && (oldcity != null) && (oldprovince.isEmpty() == false) && (oldcity.isEmpty() == false)) {
                 if((mLocation.getmProvince().equals(oldprovince)) && (mLocation.getmCity().equals(oldcity))) {
                 }else {
                  	SharedPreferences.Editor edit = preferences.edit();
             		     edit.putString("oldprovince", mLocation.getmProvince());
             		     edit.putString("oldcity", mLocation.getmCity());
             		     edit.commit();
             		locationChangeForLocate(oldprovince,oldcity);
                 }
            }
		}
	}
	/**
	 * Starts the application's shared location client if needed and requests a position, retrying
	 * once when the province is still empty; mLocation is read again after the retry because the
	 * application may hold a new object.
	 */
	public void getCurrentPosition(){
		mLocationClient = ((HRemoteApp)getApplication()).mLocationClient;
		if(!mLocationClient.isStarted())
		{
			mLocationClient.start();
		}
		mLocation = ((HRemoteApp)getApplication()).mLocation;
		
		SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		tempLocation.setmProvince(preferences.getString("province", ""));
		tempLocation.setmCity(preferences.getString("city", ""));
		
		((HRemoteApp)getApplication()).getPosition();
		if(mLocation.getmProvince().isEmpty())
		{
		    ((HRemoteApp)getApplication()).getPosition();
		    mLocation = ((HRemoteApp)getApplication()).mLocation;
		}	
		
		// Success means only that a province is known; the city is not checked.
		if(mLocation.getmProvince().isEmpty())
		{
			locate_success = false;
		}else{
			locate_success = true;
		}
	}
	
	/**
	 * Follows box id to the Remoteinfo row (cid, protocol_id), then to the Protocol row by pid and
	 * the Code row by cid, using the first row each time; the globals are written only when all
	 * three lookups return rows.
	 */
	private void updateSTBbaseinfo(String sbid){
		int cid = 0;
		int protocolid = 0;
		
		List remoteinfolist = SqlHelper.readFromDb(Remoteinfo.class, "bid=?", new String[]{sbid}, null, null);
		if(remoteinfolist.size() <= 0){
			Log.e("updateSTBbaseinfo", "readFromDb Remoteinfo fail.");
		}else{
			cid = ((Remoteinfo)remoteinfolist.get(0)).cid;
			protocolid = ((Remoteinfo)remoteinfolist.get(0)).protocol_id;
				
			List protocollist = SqlHelper.readFromDb(Protocol.class, "pid=?", new String[]{String.valueOf(protocolid)}, null, null);
			if(protocollist.size() <= 0){
				Log.e("updateSTBbaseinfo", "readFromDb protocollist fail.");
			}else{
				List codelist = SqlHelper.readFromDb(Code.class, "cid=?", new String[]{String.valueOf(cid)}, null, null);
				if(codelist.size() <= 0){
					Log.e("updateSTBbaseinfo", "readFromDb codelist fail.");
				}else{
					GlobalVar.STB_CODE_NAME = ((Code)codelist.get(0)).alias;
					GlobalVar.STB_PROTOCOL = ((Protocol)protocollist.get(0)).name;
				}
			}
		}
	}
	
	/**
	 * Handles only ACTION_DOWN of Back and the volume keys; every other event, including the
	 * matching key-up events, goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = false;
		
        short[] keysend = new short[1];	
		// Back is swallowed while the EPG download dialog shows.
		// Otherwise it closes an open drawer first, and only then applies the
		// press-twice-within-2-s exit.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			if((downloadDialog == null) || (!downloadDialog.isShowing())){
				if(drawer.isOpened()){
					drawer.animateClose();
				}else{
					if(System.currentTimeMillis() - exitTime > 2000){
						Toast.makeText(getApplicationContext(), R.string.onemoretoexit, Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					}else{
						// Finishes every activity registered in MyActivityManager, including this
						// one, before the process is killed.
						for(int i = 0; i<mActManager.activityList.size(); i++){
						    if(mActManager.activityList.get(i) != null){
							    mActManager.activityList.get(i).finish();
						    }
						}
						
						// Applies a rotation status of 0 and stores 1 in the setting, only when
						// the stored value is 0.
						if(ContextWrap.getSettings().rotationstatus == 0){
							RotationStatus.setRotationStatus(this,0);
							try {
								ContextWrap.updateSetting("rotationstatus", Integer.valueOf(1));
						    } catch (Exception e) {
						    	e.printStackTrace();
						    }	
						}
						
						// Both services are stopped explicitly so they do not keep running after
						// the exit.
						stopService(new Intent(this, UpdateManagerService.class));
						stopService(new Intent(this, AppStatusService.class));
						Log.e("stop:", "all the Service...");
						
						AudioManager localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						// Reset before the process is killed.
						localAudioManager.setMode(AudioManager.MODE_NORMAL);
						Process.killProcess(Process.myPid());
					}
				}
			}else{
				bRet = true;
			}
		}else if((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
			// Volume keys are consumed and sent to the remote instead, so the phone's own volume
			// does not change.
			keysend[0] = GlobalVar.KEY_VOL_UP;
			Remotesendkey(keysend);
			bRet = true;
			
			if(GlobalVar.useUmeng){
				MobclickAgent.onEvent(getApplicationContext(), "button", "KEYCODE_VOLUME_UP");
			}
		}else if((event.getKeyCode() ==KeyEvent.KEYCODE_VOLUME_DOWN)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
			keysend[0] = GlobalVar.KEY_VOL_DOWN;
			Remotesendkey(keysend);
			bRet = true;
			
			if(GlobalVar.useUmeng){
				MobclickAgent.onEvent(getApplicationContext(), "button", "KEYCODE_VOLUME_DOWN");
			}
		}else{
			bRet = super.dispatchKeyEvent(event);
		}
		
		return bRet;
	}
	
	/**
	 * Vibrates on every press, but only one sending thread runs at a time; a press during the 400
	 * ms pause after each key is dropped, not queued.
	 */
	private void Remotesendkey(final short[] keysend){
        Utils.vibrator();
        
        if(sendkeyflag == false){
        	sendkeyflag = true;
        	Thread sendkeyThread = new Thread(new Runnable() {
    			@Override
    			public void run() {
    				if(keysend != null){
                        for (short key: keysend){		
                        	remote.processKey(key);
                        	try {
                    			Thread.sleep(400);
                    		} catch (InterruptedException e) {
                    			e.printStackTrace();
                    		}
                        }
                    }
                    sendkeyflag = false;
    			}		
    		});
    		sendkeyThread.start();
        }
	}
	
	@Override
	protected void onResume() {	
		// Applies the saved orientation only once per raised flag: setting 0 gives reverse
		// portrait, 1 portrait, anything else sensor portrait.
		if(GlobalVar.screen_portrait_flag){
			if(ContextWrap.getSettings().screenPORTRAIT == 0)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			else if (ContextWrap.getSettings().screenPORTRAIT == 1)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}		
			GlobalVar.screen_portrait_flag = false;
		}
		
		init_new_epg_info();
		
		// Syncs feedback once when returning from the feedback screen, then clears the flag so
		// later resumes skip it.
		if(update_agent){
			agent.sync();
			update_agent = false;
			Log.i("ActivityEpgMain", "update_agent: false");
		}
		
		super.onResume();
		if(GlobalVar.useUmeng){
			MobclickAgent.onPageStart("ActivityEpgMain");
	        MobclickAgent.onResume(this);  
		}
	}
	
	@Override
	protected void onPause() {	
		// Ends the analytics page started in onResume so each visit is counted as a pair.
		super.onPause();
		if(GlobalVar.useUmeng){
			MobclickAgent.onPageEnd("ActivityEpgMain");
		    MobclickAgent.onPause(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds only when the service connection delivered a service; clearing uService
		// afterwards makes a repeated call skip this.
		if(uService != null){
			unbindService(mConnection);
			uService = null;	
		}
		
		super.onDestroy();
	}
}
