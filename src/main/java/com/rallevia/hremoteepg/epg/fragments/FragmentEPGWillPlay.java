/*
 * Shows the current and upcoming programs of one program type in a grid, ten at a time, and opens
 * a program's detail screen on tap. The first load fetches the full list on a worker thread, turns
 * page 1 into display rows and attaches the adapter. Reaching the bottom of the grid while idle
 * appends the next page through message 4. Later pages and refreshes reach the adapter's list on
 * the UI thread through message 6. A 50 ms timer counts delaytime down and, once an update is
 * flagged, ends the adapter's busy state and refreshes it. newInstance must run before the view is
 * created, because onCreateView reads the static type and context it stores.
 */
package com.rallevia.hremoteepg.epg.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class FragmentEPGWillPlay extends Fragment {
	private ProgramListControl programlistcontrol = null;
	private boolean noOnclick = false;
	/**
	 * Page size: each page holds up to this many programs, so 23 programs give willMaxPage 3.
	 */
	private static final int MaxCount = 10;
	private LinearLayout loading;
	/**
	 * willMaxPage is the page count of willitems; willCurPage is how many pages are in the grid,
	 * and stays 0 until the first load adds page 1.
	 */
	private int willMaxPage = 0;
	private int willCurPage = 0;
	/**
	 * Grid position from the last onScroll call: the first visible index, one past the last
	 * visible index, and the total row count. The scroll-state handler reads these to tell whether
	 * the bottom is reached.
	 */
	private int willfirstItem = 0;
	private int willlastItem = 0;
	private int willtotalItem = 0;
	private View WillmoreView;
	private static Context mContext;
	private static final String TAG = "FragmentEPGWillPlay";
	/**
	 * Rows backing the adapter; willitems holds every fetched program, and each map gets its
	 * display keys in place as its page is added.
	 */
	ArrayList<Map<String, Object>> Willplayarraylist = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> willitems = new ArrayList<Map<String, Object>>();
	private static String mprogramType = null;
	MultiRemote remote;
	private MyTVControl mytv;
	private GridView gvlist;
	private MySimpleAdapter willAdapter;
	private ListView Willplaylist;
	boolean sendkeyflag = false;
	String weekday;
	private boolean isLoading = false;
	private Timer timer = new Timer();
	private Timer everysec = new Timer();
	/**
	 * Asks task2 to end the adapter's busy state and refresh the grid once delaytime reaches zero.
	 */
	private boolean updateflag = false;
	/**
	 * Lets onScroll count at most one extra bottom hit per scroll-state change.
	 */
	private boolean scrolling = true;
	/**
	 * Both are milliseconds stepped by task2 every 50 ms: delaytime counts down to 0 and
	 * scrolldelay counts up to 2000.
	 */
	private long delaytime = 0;
	private long scrolldelay = 0;
	/**
	 * True from asking for the next page until the worker has built it, so a second idle at the
	 * bottom does not ask again.
	 */
	private boolean adding = false;
	/**
	 * How many times the grid has rested at its bottom without its first row moving; above 1 with
	 * no pages left, it lets the "no more" toast show.
	 */
	private int lastItemCount = 0;

	@SuppressWarnings("unchecked")
	private AdapterView.OnItemClickListener onitemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The placeholder row and a page that is still loading don't open details; WITCH tells
			// the detail screen which play state the program had.
			if (!noOnclick && !isLoading) {
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				String program_sche_id = ((String) map.get("PRO_SCHE_ID"))
						.trim();
				String program_id = ((String) map.get("PRO_ID")).trim();
				int showplay = (Integer) map.get("WITCH");
				Intent intent = new Intent(mContext,
						ActivityEpgProgramInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("program_sche_id", program_sche_id);
				bundle.putString("program_id", program_id);
				bundle.putInt("show_play", showplay);
				intent.putExtras(bundle);
				FragmentEPGWillPlay.this.startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.trans_come_to_left, R.anim.trans_keep);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 shows the "no more" toast, 1 does the first load off the main
			// thread, 4 appends the next page, 5 refreshes the adapter and clears isLoading, 6 puts
			// rows built on a worker into the adapter's list (arg1 1 replaces the rows it holds).
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), getString(R.string.nomore), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
							init_WillPlaylist();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case 4:// 向下刷新
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 自增当前页码
						isLoading = true;
						willCurPage++;

						// 获取下一页数据
						List<Map<String, Object>> items = getItemsPage(
								willitems, willCurPage);
						ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						try {
							addtolist(items, rows);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Rows go to the UI thread as message 6 with arg1 0, so they are appended.
						// delaytime 200 makes task2 send message 5, which clears isLoading, about
						// four ticks later.
						mHandler.obtainMessage(6, 0, 0, rows).sendToTarget();
						adding = false;
						updateflag = true;
						delaytime = 200;
					}
				}).start();
				break;
			case 5:
				willAdapter.notifyDataSetChanged();
				isLoading = false;
				break;
			case 6:
				// The list changes only here, on the UI thread, and the grid is told at once.
				if (msg.arg1 == 1)
					Willplayarraylist.clear();
				Willplayarraylist.addAll((List<Map<String, Object>>) msg.obj);
				willAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	public FragmentEPGWillPlay() {
	}

	public static FragmentEPGWillPlay newInstance(String programType,
			Context context) {
		FragmentEPGWillPlay fragment = new FragmentEPGWillPlay();
		// Stored in static fields shared by all instances and read in onCreateView, so the latest
		// call wins.
		mprogramType = programType;
		mContext = context;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		remote = new MultiRemote();
		programlistcontrol = new ProgramListControl(mContext);
		mytv = new MyTVControl(mContext);
		weekday = String.valueOf(programlistcontrol.getWeekDay(new Date()));

		View v = inflater.inflate(R.layout.activity_epg_program_fragment,
				container, false);
		// The footer view is inflated but not added to the grid here; it is only made visible when
		// a page is requested.
		WillmoreView = inflater.inflate(R.layout.activity_epg_more_view, null);
		WillmoreView.setVisibility(View.GONE);
		Willplaylist = (ListView) v.findViewById(R.id.Heatlist);
		gvlist = (GridView) v.findViewById(R.id.gridview_list);
		loading = (LinearLayout) v.findViewById(R.id.loadinginfo);
		// Message 1 starts the first load on a worker thread; task2 then runs every 50 ms until
		// onDestroy cancels it.
		mHandler.sendEmptyMessage(1);
		everysec.schedule(task2, 50, 50);
		return v;
	}

	private void init_adapter() {

		willitems = programlistcontrol.getWillPlayPrograms(mprogramType,
				weekday, GlobalVar.STBID);
		// The page count is rounded up: 23 programs give 23/10 = 2, plus 1 for the remainder of 3,
		// so 3 pages, and page 1 is added at once.
		if (willitems != null && willitems.size() >= 1) {
			Log.i(TAG, "size:" + willitems.size());
			willMaxPage = willitems.size() / MaxCount;
			if (willitems.size() % MaxCount > 0) {
				willMaxPage += 1;
			}

			willCurPage = 1;

			Log.i(TAG, "willMaxPage=" + willMaxPage);

			List<Map<String, Object>> itemspage = getItemsPage(willitems, willCurPage);
			noOnclick = false;
			willAdapter = new MySimpleAdapter(
					mContext,
					Willplayarraylist,
					R.layout.activity_epg_channel_base_list,
					new String[] { "imageUrl", "CHL_NAME", "PRO_NAME",
							"pro_presenter", "progressBar1", "TIME",
							"CHL_IMAGE" },

					new int[] { R.id.pro_image, // image_url关联图片资源区

							R.id.txt_channel, R.id.txt_titlie,
							R.id.txt_presenter, R.id.progressbar_layout,
							R.id.txt_info, R.id.cha_image

					});
			try {
				addtolist(itemspage, Willplayarraylist);
			} catch (Exception e3) {
				e3.printStackTrace();
			}
		} else {
			// Otherwise a single row with the "no list" text and a one-field layout is shown, and
			// noOnclick keeps taps on it from reading program keys it lacks.
			Log.e(TAG, "init_list2 null");
			try {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("PRO_NAME", getString(R.string.nolist));
				Willplayarraylist.add(item);
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			willAdapter = new MySimpleAdapter(
					mContext,
					Willplayarraylist,
					R.layout.activity_epg_list_base_no,
					new String[] { "PRO_NAME" },

					new int[] { R.id.base_left });
			noOnclick = true;
		}
	}

	private void setwillAdapter() {
		// Posted so the adapter and listeners are set on the UI thread, although this runs on the
		// worker started by message 1.
		gvlist.post(new Runnable() {
			@Override
			public void run() {
				gvlist.setAdapter(willAdapter);
				gvlist.setOnItemClickListener(onitemlistener);
				gvlist.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

						// At rest with the last row visible, message 4 loads the next page if
						// pages remain. Otherwise the toast shows only after the bottom has been
						// hit twice and more than a second has passed since the last toast.
						if (scrollState == SCROLL_STATE_IDLE
								&& willlastItem >= willtotalItem && !adding) {
							// 数据已经加载到最后一页
							if (willMaxPage > willCurPage) {
								WillmoreView.setVisibility(View.VISIBLE);

								mHandler.sendEmptyMessage(4);
								adding = true;
							} else // 已经加载完毕
							{
								if (lastItemCount > 1 && scrolldelay > 1000) {
									mHandler.sendEmptyMessage(0);
									scrolldelay = 0;
								}
							}
						}
						// Skipped while a page is being added. Both branches mark the adapter
						// busy: an idle stop waits 1000 ms and a scroll or fling 3000 ms. Only the
						// idle case sets updateflag, so task2 ends the busy state about a second
						// after scrolling stops.
						if (!adding) {
							switch (scrollState) {
							// 空闲状态
							case SCROLL_STATE_IDLE:
								willAdapter.setFlagBusy(true);
								delaytime = 1000;
								break;
							// 滚动状态
							case SCROLL_STATE_TOUCH_SCROLL:
							case SCROLL_STATE_FLING:
								willAdapter.setFlagBusy(true);
								delaytime = 3000;
								break;
							}
							if (scrollState == SCROLL_STATE_IDLE) {
								updateflag = true;
							}
							scrolling = false;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						willlastItem = firstVisibleItem + visibleItemCount;// 计算最后一条可见条目
						willtotalItem = totalItemCount;
						// At the bottom with the same first row as the previous call, the first
						// call sets the count to 1 and later ones add 1 only once per scroll-state
						// change. Any other position resets it to 0.
						if (willlastItem >= willtotalItem
								&& willfirstItem == firstVisibleItem) {
							if (lastItemCount == 0)
								lastItemCount = 1;
							else if (!scrolling) {
								lastItemCount++;
								scrolling = true;
							}
						} else
							lastItemCount = 0;
						willfirstItem = firstVisibleItem;
					}
				});
			}
		});
	}

	private void init_WillPlaylist() throws Exception {
		loading.post(new Runnable() {

			@Override
			public void run() {
				loading.setVisibility(View.VISIBLE);
			}
		});
		// Runs on the worker thread between the posts that show and hide the loading view; message
		// 5 then refreshes the grid and clears isLoading.
		init_adapter();
		setwillAdapter();
		loading.post(new Runnable() {

			@Override
			public void run() {
				loading.setVisibility(View.GONE);
			}
		});
		mHandler.sendEmptyMessage(5);
	}

	/**
	 * 分页
	 */
	private List<Map<String, Object>> getItemsPage(
			List<Map<String, Object>> list, int page) {
		List<Map<String, Object>> itemspage = new ArrayList<Map<String, Object>>();
		// Page 2 covers indices 10 to 19. Indices past the end are skipped, so the last page of 23
		// programs has 3 items and a page beyond the end is empty.
		for (int i = (page - 1) * MaxCount; i < page * MaxCount; i++) {
			if (i < list.size()) {
				itemspage.add(list.get(i));
			}
		}
		return itemspage;
	}

	private void addtolist(List<Map<String, Object>> itemss,
			ArrayList<Map<String, Object>> list) throws Exception {
		// Each source map is changed in place: its fields are copied under the keys the adapter
		// binds, and the map is then added to list.
		for (Map<String, Object> item : itemss) {
			item.put("PRO_NAME", item.get("program_name"));
			item.put("pro_presenter", item.get("program_presenter"));
			String p_id = (String) item.get("program_id");
			item.put("PRO_ID", p_id);
			String pro_sche_id = (String) item.get("program_sche_id");
			item.put("PRO_SCHE_ID", pro_sche_id);
			item.put("CHL_NAME", item.get("channel_name"));
			InputStream inStream;
			// Channel logos come from the app assets under "image" followed by channel_img; when
			// opening fails, the btn_empty drawable is stored instead.
			try {
				inStream = this.getActivity().getAssets()
						.open("image" + item.get("channel_img"));
			} catch (Exception e1) {
				inStream = null;
				e1.printStackTrace();
			}
			if (inStream != null) {
				Bitmap bitmap;
				BitmapFactory.Options view_options = new BitmapFactory.Options();
				view_options.inJustDecodeBounds = false;
				view_options.inPurgeable = true;
				view_options.inInputShareable = true;

				bitmap = BitmapFactory
						.decodeStream(inStream, null, view_options);
				item.put("CHL_IMAGE", bitmap);
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				item.put("CHL_IMAGE", R.drawable.btn_empty);
			}
			// playing_process picks the state: -1 gives WITCH 0 with the haveplay prefix, and -2
			// gives WITCH 3 if MyTVControl holds an order for the schedule id, else WITCH 2. Any
			// other value gives WITCH 1 with the mytvplaying prefix. The value also feeds the
			// progress bar.
			Double timestate = (Double) item.get("playing_process");

			String play_day = null;
			// day is 1-based; whichday is the 0-based index into GlobalVar.isDay and is used only
			// when it is in 0..6.
			int whichday = Integer
					.valueOf((String) item.get("day"))
					.intValue() - 1;
			int weekday = programlistcontrol.getWeekDay(new Date());
			// With today as week day 3, day "3" gives today, day "4" gives tomorrow, and day "1"
			// gives GlobalVar.isDay[0].
			if (weekday - (whichday + 1) == 0) {
				play_day = getString(R.string.today);
			} else if ((whichday + 1) - weekday == 1) {
				play_day = getString(R.string.tomorrow);
			} else if (whichday >= 0 && whichday < 7) {
				play_day = GlobalVar.isDay[whichday];
			}
			play_day += " "
					+ item.get("start_time");
			if (timestate.doubleValue() == -1) {
				item.put("WITCH", 0);
				item.put("TIME", getString(R.string.haveplay) + play_day);
			} else if (timestate.doubleValue() == -2) {
				if (mytv.isExistOrderProgram(pro_sche_id)) {
					item.put("WITCH", 3);
				} else
					item.put("WITCH", 2);
				item.put("TIME", getString(R.string.playdate) + play_day);

			} else {
				item.put("WITCH", 1);
				item.put("TIME", getString(R.string.mytvplaying) + play_day);
			}
			item.put("progressBar1", timestate);
			item.put("KEY", item.get("channel_key"));
			HashMap<String, String> imageMap = new HashMap<String, String>();
			imageMap.put("program_id", p_id);
			String imageUrl = (String) item.get("program_image");
			// An image value containing "http" is used as is; otherwise the URL is
			// GET_WEB_JPG_URL, the program id and ".jpg".
			if (imageUrl != null && imageUrl.contains("http"))
				imageMap.put("image_url", imageUrl);
			else
				imageMap.put("image_url",
						GlobalVar.GET_WEB_JPG_URL
								+ p_id + ".jpg");
			item.put("imageUrl", imageMap);

			list.add(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
					}
				}, 50);
			}
		}
	}

	TimerTask task2 = new TimerTask() {

		@Override
		public void run() {
			// On each 50 ms tick, a delaytime of 200 reaches 0 after four ticks; a flagged update
			// then clears the busy state and sends message 5.
			if (delaytime > 50)
				delaytime -= 50;
			else
				delaytime = 0;
			if (scrolldelay < 2000) {
				scrolldelay += 50;
			}
			if (updateflag && delaytime == 0) {
				willAdapter.setFlagBusy(false);
				updateflag = false;
				mHandler.sendEmptyMessage(5);
			}
		}
	};

	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Log.e(TAG, "frash time");
			update_everymin();
		}
	};

	private void update_everymin() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The fetch is skipped while a busy-state update is pending, and the rows are then
				// rebuilt from the list already held.
				if (!updateflag) {
					try {
						weekday = String.valueOf(programlistcontrol
								.getWeekDay(new Date()));
						willitems = programlistcontrol.getWillPlayPrograms(
								mprogramType, weekday, GlobalVar.STBID);
					} catch (Exception e) {
						Log.e(TAG, "init_list1 null e:" + e.toString());
					}
				}
				// Nothing was shown so far: programs that have come since get the first load.
				if (willCurPage == 0 && willitems != null && willitems.size() > 0) {
					mHandler.sendEmptyMessage(1);
					return;
				}
				// Pages 1 to willCurPage are rebuilt and sent as message 6 with arg1 1, which
				// replaces the grid's rows. If the list shrank from 23 to 15 programs while 3
				// pages were shown, willCurPage drops to 2 and 15 rows are sent.
				ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if (willitems != null && willitems.size() >= 1) {
					Log.i(TAG, "size:" + willitems.size());
					willMaxPage = willitems.size() / MaxCount;
					if (willitems.size() % MaxCount > 0) {
						willMaxPage += 1;
					}
					noOnclick = false;
				} else {
					Log.e(TAG, "init_list2 null");
					try {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("PRO_NAME", getString(R.string.nolist));
						rows.add(item);
					} catch (Exception e3) {
						e3.printStackTrace();
					}
					noOnclick = true;
					willMaxPage = 0;
				}
				if (willCurPage > willMaxPage)
					willCurPage = willMaxPage;
				for (int i = 1; i <= willCurPage; i++) {
					List<Map<String, Object>> items = getItemsPage(willitems, i);
					try {
						addtolist(items, rows);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.obtainMessage(6, 1, 0, rows).sendToTarget();
			}

		}).start();

	}

	/**
	 * Sends the empty message flag to mHandler after sleeping t ms on a new thread; an interrupted
	 * sleep still sends it.
	 */
	private void delaysend(final int flag, final long t) {
		Thread adddate = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(t);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(flag);
			}
		});
		adddate.start();
	}

	public void onResume() {
		super.onResume();
		// Analytics page start and end are reported only when GlobalVar.useUmeng is set.
		if (GlobalVar.useUmeng)
			MobclickAgent.onPageStart("FragmentEPGWillPlay");
	}

	public void onPause() {
		super.onPause();
		if (GlobalVar.useUmeng)
			MobclickAgent.onPageEnd("FragmentEPGWillPlay");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling everysec stops task2's 50 ms ticks, which touch the adapter and post message
		// 5.
		timer.cancel();
		everysec.cancel();
	}

}
