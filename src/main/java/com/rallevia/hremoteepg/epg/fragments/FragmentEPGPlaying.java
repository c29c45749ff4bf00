/*
 * Shows the programs now playing for one program type in a grid, fetched through
 * ProgramListControl on worker threads and handed to the adapter ten rows per page. mHandler is
 * the hub: message 1 runs the first load, message 2 appends the next page when the user pulls at
 * the end of the grid, message 4 puts rows built off the UI thread into the adapter's list, and
 * message 3 redraws. Two timers share fields with these paths. A once-a-minute task refetches and
 * rebuilds every page shown so far, and a 50 ms tick counts down delaytime so the adapter's busy
 * flag is cleared some time after scrolling stops. newInstance has to run before onCreateView,
 * because it sets the static type and context that the view setup reads.
 */
package com.rallevia.hremoteepg.epg.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.epg.ActivityEpgProgramInfo;
import com.rallevia.hremoteepg.epg.base.MySimpleAdapter;
import com.rallevia.hremoteepg.epg.control.MyTVControl;
import com.rallevia.hremoteepg.epg.control.ProgramListControl;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentEPGPlaying extends Fragment {

	private static final String TAG = "FragmentEPGPlaying";
	/**
	 * Static, so every instance of the class reads whatever the latest newInstance call stored
	 * here.
	 */
	private static Context mContext;
	
	private static String mprogramType = null;
	/**
	 * Backing list of playAdapter. The first load fills it directly, and later updates come
	 * through message 4.
	 */
	ArrayList<Map<String, Object>> Playingarraylist;
	private ProgramListControl programlistcontrol = null;

	private ListView Playinglist;
	/**
	 * True while the single "no list" placeholder row is shown, since that row lacks the keys the
	 * click handler reads.
	 */
	private boolean noOnclick = false;

	private final static int MaxCount = 10;

	private MySimpleAdapter playAdapter;
	private View PlaymoreView;

	/**
	 * Page count rounded up. For example, 23 programs give 23 / 10 = 2 plus 1 for the remainder 3,
	 * so 3 pages; playCurPage counts the pages shown and stays 0 until a load finds programs.
	 */
	private int playMaxPage = 0;
	private int playCurPage = 0;

	/**
	 * Scroll tracking filled by onScroll: the first visible index at the last call, one past the
	 * last visible row, the total row count, and how many times the end was hit without moving.
	 */
	private int playfirstItem = 0;
	private int playlastItem = 0;
	private int playtotalItem = 0;
	private int lastItemCount = 0;

	/**
	 * Cleared on every scroll state change that happens while no page is being added. This lets
	 * lastItemCount grow at most once per such change.
	 */
	private boolean scrolling = true;

	List<Map<String, Object>> playitems = new ArrayList<Map<String, Object>>();

	boolean sendkeyflag = false;
	private Timer timer = new Timer();
	private Timer everysec = new Timer(); 
	/**
	 * Asks task2 to clear the busy flag and redraw once delaytime reaches 0. While it is set, the
	 * minute refresh reuses the programs it already has instead of refetching.
	 */
	private boolean updateflag = false;
	/**
	 * True from a next-page request until its worker has queued the rows. It blocks a second
	 * request for the same page and skips the busy-flag handling.
	 */
	private boolean adding = false;
	/**
	 * Milliseconds left before task2 may clear the busy flag; task2 lowers it by 50 each tick.
	 */
	private long delaytime = 0;
	/**
	 * Milliseconds since the last "no more" toast, capped at 2000 by task2. A toast needs more
	 * than 1000.
	 */
	private long scrolldelay = 0;
	
	private MyTVControl mytv;

	private GridView gvlist;
	
	private LinearLayout loading;

	/**
	 * Stores its arguments in static fields rather than in the fragment's arguments bundle, so the
	 * values apply to each instance.
	 */
	public static FragmentEPGPlaying newInstance(String programType,
			Context context) {

		FragmentEPGPlaying fragmentFirst = new FragmentEPGPlaying();

		mprogramType = programType;
		mContext = context;

		return fragmentFirst;
	}

	MultiRemote remote;
	String weekday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		remote = new MultiRemote();
		programlistcontrol = new ProgramListControl(mContext);
		mytv = new MyTVControl(mContext);
		// The weekday number from getWeekDay for today, as a string. getPlayingPrograms receives
		// it.
		weekday = String.valueOf(programlistcontrol.getWeekDay(new Date()));

		View v = inflater.inflate(R.layout.activity_epg_program_fragment,
				container, false);

		// Inflated without a parent. This class only changes its visibility.
		PlaymoreView = inflater.inflate(R.layout.activity_epg_more_view, null);

		
		Playinglist = (ListView) v.findViewById(R.id.Heatlist);
		gvlist = (GridView)v.findViewById(R.id.gridview_list);
		loading = (LinearLayout)v.findViewById(R.id.loadinginfo);
		// Starts the first load on a worker thread so the fetch stays off the UI thread.
		mHandler.sendEmptyMessage(1);
		
		// refresh the list every minute; task2 ticks every 50 ms for the busy/scroll delays
		timer.schedule(task, 60000, 60000);
		everysec.schedule(task2, 50, 50); 
		
		return v;
	}

	/**
	 * Runs on the worker started by message 1. If the fetch throws, the error is logged and
	 * playitems keeps its earlier value, which is an empty list at first. Empty results give a
	 * one-row placeholder adapter; otherwise page 1 is built. Either way, attaching the adapter
	 * and its listeners is posted to the UI thread.
	 */
	private void init_Playinglist() {
		// A fresh list on each call, so a repeated message 1 replaces the rows instead of
		// appending to them.
		Playingarraylist = new ArrayList<Map<String, Object>>();
		try {
			playitems = programlistcontrol.getPlayingPrograms(mprogramType, weekday, GlobalVar.STBID);
		} catch (Exception e) {
			Log.e(TAG, "init_list1 null e:" + e.toString());
		}

		if (playitems == null || playitems.size() < 1) {
			Log.e(TAG, "init_list1 null");
			try {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("PRO_NAME", getString(R.string.nolist));
				Playingarraylist.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			playAdapter = new MySimpleAdapter(mContext, Playingarraylist,
					R.layout.activity_epg_list_base_no, new String[] {
						"PRO_NAME" }, new int[] { R.id.base_left });
			noOnclick = true;
		} else {
			Log.i(TAG, "size:" + playitems.size());
			playMaxPage = playitems.size() / MaxCount;
			if (playitems.size() % MaxCount > 0) {
				playMaxPage += 1;
			}
			playCurPage = 1;
			List<Map<String, Object>> itemspage = getItemsPage(playitems, playCurPage);
			noOnclick = false;
			// The adapter holds this same list object, so rows added later show up after
			// notifyDataSetChanged.
			playAdapter = new MySimpleAdapter(mContext, Playingarraylist,
					R.layout.activity_epg_channel_base_list, new String[] {
						"imageUrl", "CHL_NAME", "PRO_NAME", "pro_presenter",
						"progressBar1", "TIME", "CHL_IMAGE" },
						new int[] { R.id.pro_image, R.id.txt_channel,
						R.id.txt_titlie, R.id.txt_presenter,
						R.id.progressbar_layout, R.id.txt_info, R.id.cha_image });
			try {
				addtolist(itemspage, Playingarraylist);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		// Views may only be changed on the UI thread, and this method runs on a worker.
		gvlist.post(new Runnable() {
			@Override
			public void run() {
				PlaymoreView.setVisibility(View.GONE);
				gvlist.setAdapter(playAdapter);
				gvlist.setOnItemClickListener(onitemlistener);

				gvlist.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// The last row is visible and scrolling has stopped, which counts as a
						// pull at the end of the grid.
						if ((playlastItem >= playtotalItem)
								&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
							if (!adding) {
								if (playMaxPage > playCurPage){
									// load the next page
									PlaymoreView.setVisibility(View.VISIBLE);
									mHandler.sendEmptyMessage(2);
									adding = true;
								}
								else{
									// repeated pull at the end: tell the user there is nothing more
									if (lastItemCount > 1
											&& scrolldelay > 1000) {
										mHandler.sendEmptyMessage(0);
										scrolldelay = 0;
									}
								}
							}
						}
						// Each state marks the adapter busy. Only idle sets updateflag, so task2
						// clears the flag 1000 ms after scrolling stops, and a new touch or fling
						// pushes that back to 3000 ms.
						if (!adding) {
							switch (scrollState) {
							case OnScrollListener.SCROLL_STATE_IDLE:
								playAdapter.setFlagBusy(true);
								delaytime = 1000;
								break;
							case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
								playAdapter.setFlagBusy(true);
								delaytime = 3000;
								break;
							case OnScrollListener.SCROLL_STATE_FLING:
								playAdapter.setFlagBusy(true);
								delaytime = 3000;
								break;
							default:
								break;
							}
							if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
								updateflag = true;
							scrolling = false;
						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						playlastItem = firstVisibleItem + visibleItemCount;
						playtotalItem = totalItemCount;

						// count how often the end of the list is reached without moving
						if ((firstVisibleItem + visibleItemCount) >= totalItemCount
								&& playfirstItem == firstVisibleItem) {
							if (lastItemCount == 0) {
								lastItemCount = 1;
							} else {
								if (!scrolling) {
									lastItemCount++;
									scrolling = true;
								}
							}
						} else {
							lastItemCount = 0;
						}
						playfirstItem = firstVisibleItem;
					}
				});
			}
		});
		
	

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 0 shows the "no more" toast, 1 runs the first load, 2 loads the next page, 3
			// redraws the adapter and 4 puts rows built on a worker into the adapter's list (arg1 1
			// replaces the rows it holds).
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), getString(R.string.nomore),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The worker shows and hides the loading view through post, because it is not on
				// the UI thread. Message 3 then redraws the grid with the new rows.
				new Thread(new Runnable() {
					@Override
					public void run() {
						loading.post(new Runnable() {
							@Override
							public void run() {
								loading.setVisibility(View.VISIBLE);
							}
						});
						init_Playinglist();
						loading.post(new Runnable() {
							@Override
							public void run() {
								loading.setVisibility(View.GONE);
							}
						});
						mHandler.sendEmptyMessage(3);
					}
				}).start();
				break;
			case 2:
				// Incremented on the handler's thread before the worker reads it, so the worker
				// builds the page just requested. The scroll listener already checked that
				// playMaxPage > playCurPage.
				playCurPage++;
				new Thread(new Runnable() {
					@Override
					public void run() {

						List<Map<String, Object>> itemspage = getItemsPage(playitems,
								playCurPage);
						ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						try {
							addtolist(itemspage,
									rows);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mHandler.obtainMessage(4, 0, 0, rows).sendToTarget();
						// Cleared only after message 4 is queued, so the next pull at the end
						// cannot request a page twice.
						adding = false;
						updateflag = true;
						// The rows are drawn through message 4; task2 clears the busy flag and
						// sends message 3 about 200 ms later, after four 50 ms ticks.
						delaytime = 200;
					}
				}).start();
				break;
			case 3:
				playAdapter.notifyDataSetChanged();
				break;
			case 4:
				// The list changes only here, on the UI thread, and the grid is told at once.
				if (msg.arg1 == 1)
					Playingarraylist.clear();
				// The cast relies on every sender putting an ArrayList of rows into obj.
				Playingarraylist.addAll((List<Map<String, Object>>) msg.obj);
				playAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	private AdapterView.OnItemClickListener onitemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				AdapterView<?> listView,
				View view, int position, long id) {

			if (!noOnclick) {
				Map<String, Object> map = (Map<String, Object>) listView
						.getItemAtPosition(position);
				String program_sche_id = ((String) map
						.get("PRO_SCHE_ID")).trim();
				String program_id = ((String) map.get("PRO_ID")).trim();
				// Set by addtolist to 0 (already played), 1 (playing now), 2 (not yet played), or
				// 3 (not yet played and mytv.isExistOrderProgram returns true).
				int showplay = (Integer) map.get("WITCH");
				Intent intent = new Intent(mContext,
						ActivityEpgProgramInfo.class);
				Bundle bundle = new Bundle();

				bundle.putString("program_sche_id", program_sche_id);
				bundle.putString("program_id", program_id);
				bundle.putInt("show_play", showplay);
				intent.putExtras(bundle);

				startActivity(intent);
				getActivity()
						.overridePendingTransition(R.anim.trans_come_to_left,
								R.anim.trans_keep);
			}
		}
	};

	/**
	 * Pages are 1-based, so page 2 covers indices 10 to 19. Indices past the end are skipped,
	 * which makes the last page shorter; with 23 programs, page 3 holds 3.
	 */
	private List<Map<String, Object>> getItemsPage(
			List<Map<String, Object>> items, int page) {
		int max = page * MaxCount;

		List<Map<String, Object>> itemspage = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * MaxCount; i < max; i++) {
			if (i < items.size()) {
				itemspage.add(items.get(i));
			}

		}

		return itemspage;
	}

	/**
	 * Changes each source map in place and appends it to list. It copies the source keys to the
	 * keys the adapter binds, loads the channel bitmap from assets, derives WITCH, TIME and
	 * progressBar1 from playing_process, and builds the image map.
	 */
	private void addtolist(List<Map<String, Object>> itemss,
			ArrayList<Map<String, Object>> list)
			throws Exception {

		for (Map<String, Object> item : itemss) {
			item.put("PRO_NAME", item.get("program_name"));
			item.put("pro_presenter", item.get("program_presenter"));

			String p_id = ((String) item.get("program_id"));
			item.put("PRO_ID", p_id);

			String pro_sche_id = ((String) item.get("program_sche_id"));
			item.put("PRO_SCHE_ID", pro_sche_id);

			item.put("CHL_NAME", item.get("channel_name"));
			// channel image from assets
			InputStream inStream = null;
			try {
				inStream = getActivity().getAssets().open(
						"image" + item.get("channel_img"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (inStream != null) {
				BitmapFactory.Options view_options = new BitmapFactory.Options();
				view_options.inJustDecodeBounds = false;
				// Purgeable, shareable bitmaps let older Android releases free the pixel memory
				// under pressure and decode it again later.
				view_options.inPurgeable = true;
				view_options.inInputShareable = true;
				Bitmap bitmap = BitmapFactory.decodeStream(inStream, null,
						view_options);

				item.put("CHL_IMAGE", bitmap);
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				item.put("CHL_IMAGE", R.drawable.btn_empty);
			}

			Double timestate = (Double) item.get("playing_process");
			// "day" is 1-based. whichday is the 0-based index into GlobalVar.isDay.
			int whichday = Integer.valueOf((String) item.get("day")) - 1;
			String play_day = null;
			int weekday = programlistcontrol.getWeekDay(new Date());
			// With today as weekday 3, a "day" of "3" gives whichday 2 and the label "today", and
			// "4" gives "tomorrow". Other days in 1 to 7 are labelled from GlobalVar.isDay.
			if (weekday - (whichday + 1) == 0) {
				play_day = getString(R.string.today);
			} else if ((whichday + 1) - weekday == 1) {
				play_day = getString(R.string.tomorrow);
			} else if ((whichday >= 0) && (whichday < 7)) {
				play_day = GlobalVar.isDay[whichday];
			}
			play_day += " " + item.get("start_time");
			
			// -1: already played, -2: not yet played, otherwise playing now
			 if(timestate == -1){
				   item.put("WITCH", 0);
				   item.put("TIME", getString(R.string.haveplay)+play_day); 
			   }else if(timestate == -2){
				   if(mytv.isExistOrderProgram(pro_sche_id)){
					   item.put("WITCH", 3);
				   }else{
					   item.put("WITCH", 2);
				   }
				   item.put("TIME", getString(R.string.playdate)+play_day);

			   }else{
				   item.put("WITCH", 1);
				   item.put("TIME", play_day);
			   }
			// The raw playing_process value goes to the progress view, including the -1 and -2
			// markers.
			item.put("progressBar1", timestate);
			item.put("KEY", item.get("channel_key"));

			HashMap<String, String> imageMap = new HashMap<String, String>();
			imageMap.put("program_id", p_id);
			String imageUrl = (String) item.get("program_image");
			// A value containing "http" is used as is. Otherwise the URL is
			// GlobalVar.GET_WEB_JPG_URL plus the program id plus ".jpg", so id "A1" gives that
			// base followed by "A1.jpg".
			if ((imageUrl != null) && (imageUrl.contains("http"))) {
				imageMap.put("image_url", imageUrl);
			} else {
				imageMap.put(
						"image_url",
						GlobalVar.GET_WEB_JPG_URL
								+ p_id + ".jpg");
			}

			item.put("imageUrl", imageMap);

			list.add(item);

		}

	}

	/**
	 * Runs on the Timer's own thread every 50 ms. scrolldelay climbs to its 2000 cap in 40 ticks.
	 */
	TimerTask task2 = new TimerTask() { 
		  
        @Override 
        public void run() { 
            // A delay of 50 or less drops straight to 0, so 200 takes four ticks: 150, 100, 50,
            // then 0.
            if(delaytime > 50){
            	delaytime -= 50;
            }else 
            	delaytime = 0; 
            if(scrolldelay < 2000){
            	scrolldelay += 50;
            }
            
            if (updateflag && delaytime == 0) { 
            	  playAdapter.setFlagBusy(false);
            	  updateflag = false;
            	  mHandler.sendEmptyMessage(3);
            }
		}
	};
	
	TimerTask task = new TimerTask() {  
        @Override
        public void run() {  
            Log.i(TAG, "frash time");
            update_everymin();
        }  
	}; 
	
	/**
	 * Runs on a worker. If nothing has been shown yet (playCurPage 0) and programs now exist, it
	 * hands off to message 1. Otherwise it rebuilds every shown page and sends the rows as a
	 * replacement with arg1 set to 1.
	 */
	private void update_everymin(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!updateflag){
					try {
						weekday = String.valueOf(programlistcontrol.getWeekDay(new Date()));
						
						playitems = programlistcontrol.getPlayingPrograms(mprogramType, weekday, GlobalVar.STBID);
						
					} catch (Exception e) {
						Log.e(TAG, "init_list1 null e:" + e.toString());
					}
				}
				// Nothing was shown so far: programs that have come since get the first load.
				if (playCurPage == 0 && playitems != null && playitems.size() > 0) {
					mHandler.sendEmptyMessage(1);
					return;
				}
				ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if (playitems == null || playitems.size() < 1) {
					Log.e(TAG, "init_list1 null");
					try {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("PRO_NAME", getString(R.string.nolist));
						rows.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
					noOnclick = true;
					playMaxPage = 0;
				} else {
					Log.i(TAG, "size:" + playitems.size());
					playMaxPage = playitems.size() / MaxCount;
					if (playitems.size() % MaxCount > 0) {
						playMaxPage += 1;
					}	
					noOnclick = false;
				}
	
				// Keeps the shown pages within the new count. For example, 3 shown pages and a
				// list that shrinks to 8 programs give playMaxPage 1, so only page 1 is rebuilt;
				// an empty list leaves 0 pages and just the placeholder row.
				if(playCurPage > playMaxPage)
					playCurPage = playMaxPage;
				
				// reload every page that was already shown
				for(int i = 1;i <= playCurPage;i++){
					List<Map<String, Object>> itemspage = getItemsPage(playitems,
							i);
					try {
						addtolist(itemspage,
								rows);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				mHandler.obtainMessage(4, 1, 0, rows).sendToTarget();
				
			}
		}).start();
	}
	
	/**
	 * Sleeps on a new thread for time milliseconds, then sends the message with that code to
	 * mHandler. An interrupt ends the sleep early and the message is still sent.
	 */
	private void delaysend(final int flag, final long time) {
		Thread adddate = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				mHandler.sendEmptyMessage(flag);
			}
		});
		adddate.start();
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics runs only when GlobalVar.useUmeng is on, and the start here is
		// paired with the end in onPause.
		if (GlobalVar.useUmeng) {
			MobclickAgent.onPageStart("FragmentEPGPlay");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (GlobalVar.useUmeng) {
			MobclickAgent.onPageEnd("FragmentEPGPlay");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the minute refresh and the 50 ms tick, so neither touches the adapter after the
		// fragment is gone.
		timer.cancel();
		everysec.cancel();
	}
}
