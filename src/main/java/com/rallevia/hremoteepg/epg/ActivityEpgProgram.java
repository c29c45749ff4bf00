/*
 * Shows programs of one type in two tabs, on now and coming up, built as fragments in a ViewPager
 * headed by a TabPageIndicator. The starting type comes from the "Type_id" intent extra, and a
 * title spinner lists every type returned by ProgramMainControl. Picking another type swaps
 * programType and resets the pager adapter so both fragments are rebuilt with it. Volume keys are
 * forwarded to the remote box through MultiRemote on a worker thread. Back, the back or app-name
 * views, onLeftToRight and a rightward drag on the first tab all close the screen with the same
 * slide-out animation.
 */
package com.rallevia.hremoteepg.epg;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.epg.base.SpinnerAdapter;
import com.rallevia.hremoteepg.epg.control.ProgramMainControl;
import com.rallevia.hremoteepg.epg.fragments.FragmentEPGPlaying;
import com.rallevia.hremoteepg.epg.fragments.FragmentEPGWillPlay;
import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.rallevia.hremoteepg.util.SwipeInterface;
import com.rallevia.hremoteepg.util.Utils;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityEpgProgram extends FragmentActivity implements SwipeInterface{
	
	private static final String TAG = "ActivityEpgProgram";

	private FragmentStatePagerAdapter mAdapter;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;
	
	private Spinner mSpinner;
	
	/**
	 * Id of the type now shown; getItem reads it whenever a fragment is created, so it must be set
	 * before the pager rebuilds.
	 */
	private String programType = null;
	
	private ArrayList<String> typeList=new ArrayList<String>();
	private ArrayList<String> nameList=new ArrayList<String>();
	
	private SpinnerAdapter adapter;
	/**
	 * Spinner position of the starting type, found by subtracting one from the intent's id; e.g.
	 * "Type_id" "3" selects position 2.
	 */
	private int index;
	
	private ProgramMainControl programMainControl;
	private MultiRemote remote;
	/**
	 * True while a worker thread is sending keys; further key sends are dropped until it is
	 * cleared.
	 */
	private boolean sendkeyflag = false;
	
	private int curStatus=0;//当前viewpager的状态：0闲置，1滚动，2设置当前页
	private int curPage=0;//当前viewpager的当前页
	
	MyActivityManager mActManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_epg_program);
		
		// Orientation is forced to reverse portrait only when the setting is 0; otherwise the
		// default orientation is left alone.
		if(ContextWrap.getSettings().screenPORTRAIT==0)
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		
		this.mActManager = MyActivityManager.getInstance();
		mActManager.activityList.add(this);
		
		mDetector_list = new GestureDetector(this, listenerlist);
		programType = getIntent().getStringExtra("Type_id");
		// The extra must be a decimal number string, and ids are taken to be 1-based and in the
		// same order as the spinner list.
		index=Integer.valueOf(programType)-1;
		
		programMainControl=new ProgramMainControl(this);
		remote=new MultiRemote();
		
		// Each map must hold String values under program_type_name and program_type_id; a null or
		// empty result leaves the spinner empty. Both lists are filled in one pass, so a spinner
		// position indexes the matching id.
		List<Map<String, Object>> items=programMainControl.getProgramTypes();
		if(items!=null&&items.size()>0){
			for (Map<String, Object> item : items) {
				String name=(String) item.get("program_type_name");
				String type=(String) item.get("program_type_id");
				nameList.add(name);
				typeList.add(type);
			}
		}
		
        mAdapter = new ProgramFragmentAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // The listener is set on the indicator because the indicator registers itself as the
        // pager's listener in setViewPager and forwards page events.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (GlobalVar.useUmeng) {// 友盟统计
					try {
						// The array is indexed by page position, and the adapter has exactly two
						// pages, so position is 0 or 1.
						int[] resID = {R.string.program_top2,R.string.program_top3};
						MobclickAgent.onEvent(getApplicationContext(), "programTopTab",getString(resID[position]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				curPage = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				curStatus = state;
			}
		});

		init_program();
	}
	
	private final GestureDetector.OnGestureListener listenerlist = new GestureDetector.OnGestureListener() {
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
			boolean flag = false;
			float mx = Math.abs(e2.getX() - e1.getX());
			float my = Math.abs(e2.getY() - e1.getY());
			// The drag must be mostly horizontal and go more than 120 pixels to the right; e.g.
			// dx=150, dy=40 closes the screen, while dx=150, dy=200 does not.
			if (mx > my&&(e2.getX() - e1.getX()) > 120) {
				finish();
				overridePendingTransition(R.anim.trans_keep,R.anim.trans_hide_to_right);
				flag = true;
			}
			return flag;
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
	private GestureDetector mDetector_list;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		// The detector only sees touches on the first tab, so on the second tab a rightward drag
		// scrolls the pager back instead of closing the screen. Once the detector consumes an
		// event, the event is not passed on to the views.
		if (curPage == 0) {
			flag = mDetector_list.onTouchEvent(ev);
		}
		return flag ? true : super.dispatchTouchEvent(ev);
	}
	
	private void init_program() {
		mSpinner = (Spinner) findViewById(R.id.title);
		adapter=new SpinnerAdapter(this, R.layout.epg_base_spinneradapter_item, nameList);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.epg_base_spinneradapter_dropdown);
		// The adapter keeps its own record of the selected position for drawing items; it is
		// updated again on each new selection.
		adapter.setPositionSelected(index);
		mSpinner.setAdapter(adapter);
		mSpinner.setSelection(index, true);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				adapter.setPositionSelected(position);
				programType=typeList.get(position);
				// Going back to the first tab and then setting the same adapter again discards the
				// cached fragments, so getItem rebuilds both with the new programType.
				mIndicator.setCurrentItem(0);
				mPager.setAdapter(mAdapter);//重新加载viewpager，必须要。不然会出现加载原来缓存的fragment。
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		findViewById(R.id.back).setOnClickListener(listener);
		findViewById(R.id.appname).setOnClickListener(listener);
	}
	
	private View.OnClickListener listener=new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.back:
	        case R.id.appname:
	            finish();
	            overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
	            break;
	        default:
	            break;
	        }
	    }
	};
	
    /**
     * Fixed two-page adapter; getItem and getPageTitle return null for any position other than 0
     * or 1.
     */
    class ProgramFragmentAdapter extends FragmentStatePagerAdapter {
        public ProgramFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
            	fragment = FragmentEPGPlaying.newInstance(programType,ActivityEpgProgram.this);
                break;
            case 1:
            	fragment = FragmentEPGWillPlay.newInstance(programType,ActivityEpgProgram.this);
                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
            case 0:
            	title = ActivityEpgProgram.this.getText(R.string.program_top2);
                break;
            case 1:
            	title = ActivityEpgProgram.this.getText(R.string.program_top3);
                break;
            default:
                break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// One-element key sequence; Remotesendkey accepts several keys and paces them.
		short[] keysend = new short[1];
		// Handled volume keys leave flag true, so the event is consumed and the phone's own volume
		// does not change.
		if ((event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
			keysend[0]=GlobalVar.KEY_VOL_UP;
			Remotesendkey(keysend);
			if (GlobalVar.useUmeng) {// 友盟统计
				MobclickAgent.onEvent(getApplicationContext(), "button","KEYCODE_VOLUME_UP");
			}
		}else if ((event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
			keysend[0]=GlobalVar.KEY_VOL_DOWN;
			Remotesendkey(keysend);
			if (GlobalVar.useUmeng) {// 友盟统计
				MobclickAgent.onEvent(getApplicationContext(), "button","KEYCODE_VOLUME_DOWN");
			}
		}else if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
			if (GlobalVar.useUmeng) {// 友盟统计
				MobclickAgent.onEvent(getApplicationContext(), "button","KEYCODE_BACK");
			}
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 在后台线程中依次发送遥控按键，每个按键间隔400毫秒
	 * 
	 * @param keysend 要发送的按键
	 */
	private void Remotesendkey(final short[] keysend) {
		// The vibration runs even when the key is then dropped because a send is already in
		// progress.
		Utils.vibrator();
		// The flag is checked and set on the main thread and cleared by the worker, so a second
		// volume press within about 400 ms of the first is ignored.
		if (sendkeyflag) return;
		sendkeyflag = true;
		Thread sendkeyThread=new Thread(new Runnable() {
			@Override
			public void run() {
				if (keysend != null) {
					for (short key : keysend) {
						// Each key is followed by a 400 ms pause, so the flag stays set for at
						// least 400 ms per key in the sequence.
						remote.processKey(key);
						try {
							Thread.sleep(400L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Cleared only after the last key and its pause, which allows the next key press
				// to send again.
				sendkeyflag = false;
			}
		});
		sendkeyThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only session tracking is done here; unlike the feedback screen, there are no page start
		// or end events.
		if (GlobalVar.useUmeng) {
			MobclickAgent.onPause(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalVar.useUmeng) {
			MobclickAgent.onResume(this);
		}
	}

	/**
	 * Right-to-left swipes are ignored; only the left-to-right callback closes the screen.
	 */
	@Override
	public void onRightToLeft(View v) {
	}

	@Override
	public void onLeftToRight(View v) {
		// Closes the screen the same way as a rightward drag on the first tab.
		finish();
		overridePendingTransition(R.anim.trans_keep,R.anim.trans_hide_to_right);
	}
	
}
