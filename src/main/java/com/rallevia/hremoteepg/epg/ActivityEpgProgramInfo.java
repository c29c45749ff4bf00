/*
 * Shows the details of one programme and lets the user send its channel to a set-top box through a
 * remote. Text details come from ProgramDetailControl, and the large still image arrives from
 * ConnectToService. Worker threads never touch views: they post numbered messages to mHandler,
 * which does the UI work on the main thread. The play button can be dragged, and its position, the
 * measured screen size and first-visit flags are kept in the "isFirstStart" preferences so later
 * visits can restore them. A rightward swipe, back, the back view or the app name closes the
 * screen with a slide-out animation.
 */
package com.rallevia.hremoteepg.epg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.ConnectToService;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.epg.base.EpgKeyCode;
import com.rallevia.hremoteepg.epg.control.MyTVControl;
import com.rallevia.hremoteepg.epg.control.ProgramDetailControl;
import com.rallevia.hremoteepg.epg.control.ProgramListControl;
import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.rallevia.hremoteepg.util.ImageLoader;
import com.rallevia.hremoteepg.util.SwipeInterface;
import com.rallevia.hremoteepg.util.Utils;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ActivityEpgProgramInfo extends FragmentActivity implements
        SwipeInterface {

    private View contentview;

    /**
     * program_id keys the image request and the presenter lookup, and program_sche_id keys the
     * main schedule details lookup.
     */
    private String program_id = null, program_sche_id = null;
    MyActivityManager mActManager;

    private ImageView Image_info;
    private ImageButton Btn_play, Btn_order, Btn_order_already;
    private ImageButton info_collect, info_collect_ready;
    /**
     * 1 marks a programme playing now, which is the only state with a click action; anything above
     * 1 shows the upcoming picture; the default from the extras is 0.
     */
    private int show_play;

    /**
     * Comes from the programme details, and stays null when they are not found; "-1" means no key.
     * It is also the text of the message-2 toast.
     */
    private String channelkey = null;
    private ImageLoader mImageLoader;

    private MyTVControl mytv;

    private String channelId = null;

    private ProgramListControl programListControl;
    private ProgramDetailControl programDetailControl;
    /**
     * True while a send thread runs, so further sends are refused until the thread has finished
     * its keys and its 3.5 s hold.
     */
    boolean sendkeyflag = false;
    private MultiRemote remote;

    private GestureDetector mDetector_list;
    private ConnectToService connectservice;

    /**
     * Limits the "try again" toast to one per busy window; each new send resets it.
     */
    private boolean hasShow = false;
    /**
     * Set by the volume keys so neither the channel-key toast nor the "try again" toast appears;
     * the send thread clears it when it ends.
     */
    private boolean donotshow = false;

    /**
     * Edges start from the saved values, or 0, 0, 90, 90 when none are saved. A screen size of 0
     * means it has not been measured yet.
     */
    private int left, top, right, bottom, screenWidth, screenHeight;// 按钮位置信息，进行移动播放按钮
    /**
     * Both are 0/1 flags mirrored in preferences; positionBtn restores a saved place only when
     * both are 1.
     */
    private int firstaccess = 0, btn_moved = 0;
    /**
     * Only the pair for the current show_play is filled; the other pair stays 0.
     */
    private int playingbtnheight = 0, playingbtnwidth = 0, willplaybtnheight = 0, willplaybtnwidth = 0;
    /**
     * clickormove tells onClick whether the last touch was a tap; cancelgesture blocks
     * swipe-to-close while a finger is on the button; hasMeasured makes the screen measurement run
     * once.
     */
    private boolean clickormove = false, cancelgesture = false, hasMeasured = false;
    private String des_txt;

    private static final String TAG = "ActivityEpgProgramInfo";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_epg_program_info_change);
        // A setting of 0 turns the screen to reverse portrait.
        if (ContextWrap.getSettings().screenPORTRAIT == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        mActManager = MyActivityManager.getInstance();
        // Registers this screen in the shared activity list.
        mActManager.activityList.add(this);


        // The detector gets every touch through dispatchTouchEvent, before any child view.
        mDetector_list = new GestureDetector(this, listenerlist);
        // The intent must carry extras, because the bundle is read without a check.
        Bundle bundle = getIntent().getExtras();
        program_id = bundle.getString("program_id");
        program_sche_id = bundle.getString("program_sche_id");
        show_play = bundle.getInt("show_play", 0);
        programDetailControl = new ProgramDetailControl(this);
        programListControl = new ProgramListControl(this);
        mytv = new MyTVControl(this);
        remote = new MultiRemote();
        SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);// 读取按钮位置、屏幕尺寸及首次进入页面标志位
        left = preferences.getInt("LeftPosition", 0);
        top = preferences.getInt("TopPosition", 0);
        right = preferences.getInt("RightPosition", 90);
        bottom = preferences.getInt("BottomPosition", 90);
        firstaccess = preferences.getInt("FirstAccessProgramInfo", 0);
        btn_moved = preferences.getInt("BtnMoved", 0);
        screenWidth = preferences.getInt("ScreenWidth", 0);
        screenHeight = preferences.getInt("ScreenHeight", 0);
        connectservice = new ConnectToService(this);
        // The image is requested only when a programme id was passed.
        if (program_id != null) {
            connectservice.getBigImage(program_id);
            // Polls every 100 ms until the service stops loading. Because of do-while it always
            // sleeps at least once. It then posts message 3 so loadingIMG runs on the main thread
            // with the fetched URL.
            new Thread(new Runnable() {
                public void run() {
                    // 等待图片地址加载完成
                    do {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (connectservice.getloading());
                    mHandler.sendEmptyMessage(3);
                }
            }).start();
        }
        // Runs at once, without waiting for the image.
        init_program_info();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A consumed gesture, which is a swipe that closed the screen, keeps the event from the
        // views. Otherwise the event is dispatched as usual. On ACTION_DOWN the detector runs
        // before the button's listener sets cancelgesture, so a drag that starts on the button is
        // already blocked by the first move.
        return mDetector_list.onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);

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
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float x = Math.abs(e2.getX() - e1.getX());
            float y = Math.abs(e2.getY() - e1.getY());
            // A rightward swipe must be more horizontal than vertical and more than 120 px from
            // the down point. For example, down at x=100 and now x=250 with 30 px of vertical
            // travel gives 150 > 30 and 150 > 120, so the screen closes.
            if (x > y && e2.getX() - e1.getX() > 120) {
                if (!cancelgesture) {
                    finish();
                    overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);// 消失
                    return true;
                }

            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    private void init_program_info() {
        // With no saved size, the content view is measured on its first pre-draw and the size is
        // saved. The listener stays registered, but hasMeasured stops any repeat, and returning
        // true lets drawing go on.
        if (screenWidth == 0 || screenHeight == 0) {
            contentview = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            ViewTreeObserver vto = contentview.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                public boolean onPreDraw() {
                    if (!hasMeasured) {
                        hasMeasured = true;
                        screenHeight = contentview.getMeasuredHeight();
                        screenWidth = contentview.getMeasuredWidth();
                        SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putInt("ScreenHeight", screenHeight);
                        edit.putInt("ScreenWidth", screenWidth);
                        edit.commit();
                    }
                    return true;
                }
            });
        }

        Image_info = (ImageView) findViewById(R.id.info_img);
        Btn_play = (ImageButton) findViewById(R.id.btn_play);
        if (show_play > 1) {
            Btn_play.setBackgroundResource(R.drawable.pic_upcoming);
        }
        // The intrinsic size of the drawable in use is what positionBtn uses to keep a restored
        // button on screen. With show_play 0, both pairs stay 0.
        if (show_play > 1) {
            willplaybtnheight = getResources().getDrawable(R.drawable.pic_upcoming).getIntrinsicHeight();
            willplaybtnwidth = getResources().getDrawable(R.drawable.pic_upcoming).getIntrinsicWidth();
        } else if (show_play == 1) {
            playingbtnheight = getResources().getDrawable(R.drawable.btn_play_change).getIntrinsicHeight();
            playingbtnwidth = getResources().getDrawable(R.drawable.btn_play_change).getIntrinsicWidth();

        }
        Btn_play.setOnTouchListener(new View.OnTouchListener() {//播放按钮绑定滑动移动事件
            // lastX and lastY hold the previous raw pointer position; flag records that a move
            // happened since the last down.
            int lastX, lastY;
            boolean flag = false;


            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        // The down point is kept so ACTION_UP can tell a tap from a drag.
                        downx = lastX;
                        downy = lastY;
                        clickormove = true;
                        cancelgesture = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        flag = true;
                        // Raw screen deltas since the last event are added to the view's current
                        // bounds.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        left = v.getLeft() + dx;
                        top = v.getTop() + dy;
                        right = v.getRight() + dx;
                        bottom = v.getBottom() + dy;

                        // Clamps the button inside the measured content area. For example, with
                        // screenWidth 720 and a 90 px button, a right edge of 760 becomes 720 and
                        // left becomes 630.
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        // Moves the view directly for smooth dragging; the margins set on
                        // ACTION_UP are what keep the spot after the next layout pass.
                        v.layout(left, top, right, bottom);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        // The first drag ever records BtnMoved, so positionBtn restores the saved
                        // place on later visits.
                        if (btn_moved == 0) {
                            btn_moved = 1;
                            SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putInt("BtnMoved", btn_moved);
                            edit.commit();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        cancelgesture = false;
                        // A lift within 10 px of the down point on both axes counts as a tap.
                        if (Math.abs((int) (event.getRawX() - downx)) <= 10 && Math.abs((int) (event.getRawY() - downy)) <= 10) {
                            clickormove = true;
                        } else clickormove = false;
                        if (flag) {
                            flag = false;

                            if (show_play == 1)
                                v.setBackgroundResource(R.anim.btn_play_change);
                            // New params carry only the dragged left and top as margins, replacing
                            // any earlier layout rules.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = left;
                            params.topMargin = top;
                            Btn_play.setLayoutParams(params);

                            // All four edges are saved so the next visit starts from this spot.
                            SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putInt("LeftPosition", left);
                            edit.putInt("TopPosition", top);
                            edit.putInt("RightPosition", right);
                            edit.putInt("BottomPosition", bottom);
                            edit.commit();

                        }
                        break;
                }
                // Returning false lets the button's normal click handling run, so onClick follows
                // ACTION_UP and reads clickormove.
                return false;

            }
        });
        // Only a programme that is playing now gets a click action.
        if (show_play == 1) {
            Btn_play.setOnClickListener(onclicklis);
        }
        // The picture spans the display width at a 3:2 ratio; for example, width 1080 gives a
        // height of 720.
        int item_width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = Image_info.getLayoutParams();
        layoutParams.width = item_width;
        layoutParams.height = item_width * 2 / 3;
        Image_info.setLayoutParams(layoutParams);
        String txt_program_name;
        String txt_time = "";
        String txt_channel_name;
        String txt_channel_presenter = null;
        TextView desview = (TextView) findViewById(R.id.des_txt);
        TextView desview_more = (TextView) findViewById(R.id.des_txt_more);
        int weekday;
        // When the lookup returns null or an empty map, the text views keep their layout text and
        // channelkey stays null.
        Map<String, Object> items = programDetailControl.getProgramDetailByIdNew(program_sche_id, GlobalVar.STBID);
        if (items != null && items.size() > 0) {
            channelId = (String) items.get("channel_id");
            channelkey = (String) items.get("channel_key");
            txt_program_name = (String) items.get("programe_name");
            // "day" is one-based and whichday is its zero-based index into GlobalVar.isDay. A
            // day one after today's weekday shows the tomorrow label, the same day the today
            // label, and any other in-range day shows its name. Out of range, only the start time
            // is shown, after a leading space.
            int whichday = Integer.valueOf((String) items.get("day")).intValue() - 1;
            weekday = programListControl.getWeekDay(new Date());
            // For example, if getWeekDay returns 3, a day of "3" shows today and "4" shows
            // tomorrow.
            if ((weekday - (whichday + 1)) == 0)
                txt_time = getString(R.string.today);
            else if (((whichday + 1) - weekday) == 1)
                txt_time = getString(R.string.tomorrow);
            else if (whichday >= 0 && whichday < 7) {
                txt_time = GlobalVar.isDay[whichday];
            }

            txt_time = txt_time + " " + items.get("start_time");
            String pro_des;
            // A missing description is replaced by the no-description text.
            if (items.get("program_des") == null) {
                pro_des = getString(R.string.nodes);
            } else pro_des = (String) items.get("program_des");
            txt_channel_name = (String) items.get("channel_name");
            Map<String, Object> items2 = programDetailControl.getProgramDetailById(program_id);
            // A missing or empty presenter is replaced by the no-presenter text below.
            txt_channel_presenter = (String) items2.get("program_presenter");
            if (txt_channel_presenter == null || txt_channel_presenter.isEmpty()) {
                txt_channel_presenter = getString(R.string.nopresenter);
            }
            String colon = getString(R.string.colon);
            // Builds four "label: value" lines for name, channel, time and presenter.
            des_txt = getString(R.string.mypram) + colon + txt_program_name + "\n" + getString(R.string.mychannel) + colon + txt_channel_name + "\n"
                    + getString(R.string.programinfo_time) + colon + txt_time + "\n" + getString(R.string.programinfo_presenter) + colon + txt_channel_presenter;
            desview.setText(des_txt);
            // Turns the stored markup into plain text: <BR> becomes a newline and &nbsp; is
            // removed.
            String des_txt_more = getString(R.string.programinfo_des) + colon + "\t" + pro_des.replace("<BR>", "\n").replaceAll("&nbsp;", "");
            desview_more.setText(des_txt_more);
        }
        // The back view and the app name share the close branch of onclicklis.
        findViewById(R.id.back).setOnClickListener(onclicklis);
        findViewById(R.id.appname).setOnClickListener(onclicklis);

        // Posting message 4 from a thread puts positionBtn in a later main-thread message, after
        // onCreate has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(4);
            }
        }).start();
    }

    /**
     * 剧照图片加载
     */
    private void loadingIMG(String imageUrl) {

        // A new loader is made on each call; onDestroy clears its cache.
        mImageLoader = new ImageLoader(this);
        // Only URLs containing "http" are loaded, keyed by program id as a "big" image; anything
        // else gets the default picture. Load exceptions are printed and the view is left as it
        // is.
        if (imageUrl != null && imageUrl.contains("http")) {
            HashMap<String, String> imageMap = new HashMap<String, String>();
            imageMap.put("program_id", program_id);
            imageMap.put("image_url", imageUrl);
            imageMap.put("type", "big");
            try {
                mImageLoader.DisplayImage(imageMap, Image_info,false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Image_info.setImageResource(R.drawable.epg_default);
        }

    }



    /**
     * 根据不同的状态显示的按钮
     *
     * @param btn
     */
    private void setshowbtn(int btn) {
        switch (btn) {

            case 1:// 正在播放的节目
                Btn_play.setVisibility(View.VISIBLE);
                Btn_order.setVisibility(View.GONE);
                Btn_order_already.setVisibility(View.GONE);
                break;
            case 2:// 即将播放的节目
                Btn_play.setVisibility(View.GONE);
                Btn_order.setVisibility(View.VISIBLE);
                Btn_order_already.setVisibility(View.GONE);
                break;
            case 3:// 已经预约的节目
                Btn_play.setVisibility(View.GONE);
                Btn_order.setVisibility(View.GONE);
                Btn_order_already.setVisibility(View.VISIBLE);
                break;
            default:
                Btn_play.setVisibility(View.GONE);
                Btn_order.setVisibility(View.GONE);
                Btn_order_already.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * OnClick监听
     */
    private final View.OnClickListener onclicklis = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_play:
                    // Acts only when the last touch was a tap, so releasing a dragged button does
                    // not send a key.
                    if (clickormove) {
                        // A channel key of "-1", or none when the programme's details were not
                        // found, means there is no key to send, so a toast is shown instead.
                        if (channelkey != null && !channelkey.equals("-1"))
                            Remotesendkey(EpgKeyCode.StringToshort(channelkey));
                        else
                            Toast.makeText(ActivityEpgProgramInfo.this, R.string.programinfo_nokey, Toast.LENGTH_SHORT).show();

                        if (GlobalVar.useUmeng)
                            MobclickAgent.onEvent(getApplicationContext(), "play", "ProgramInfo");
                    }

                    break;
                // Both ids fall through to the same close with the slide-out animation.
                case R.id.back:
                case R.id.appname:
                    if (GlobalVar.useUmeng)
                        MobclickAgent.onEvent(getApplicationContext(), "button", "info_back");
                    finish();
                    overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);// 消失
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean t_bool = true;
        short[] keysend = new short[1];
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            keysend[0] = GlobalVar.KEY_VOL_UP;
            donotshow = true;
            Remotesendkey(keysend);
            if (GlobalVar.useUmeng)
                MobclickAgent.onEvent(getApplicationContext(), "button", "KEYCODE_VOLUME_UP");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            keysend[0] = GlobalVar.KEY_VOL_DOWN;
            donotshow = true;
            Remotesendkey(keysend);
            if (GlobalVar.useUmeng)
                MobclickAgent.onEvent(getApplicationContext(), "button", "KEYCODE_VOLUME_DOWN");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);// 消失
            if (GlobalVar.useUmeng)
                MobclickAgent.onEvent(getApplicationContext(), "button", "KEYCODE_BACK");
        } else t_bool = super.onKeyDown(keyCode, event);
        return t_bool;

    }

    private int downx, downy;// 记录按钮按下的位置和动作坐标，区分点击滑动事件

    private void Remotesendkey(final short[] keysend) {
        // With the audio switch off, message 0 shows the no-hardware dialog and nothing is sent.
        if (!ContextWrap.getSettings().audioswitch) mHandler.sendEmptyMessage(0);
        else {
            Utils.vibrator();
            Log.e(TAG, "sendkey:" + keysend);
            // Only one send thread runs at a time. It shows the channel key unless donotshow is
            // set, sends each key 400 ms apart, and then holds for 3.5 s. A single key keeps the
            // lock for about 3.9 s, and presses in that time only post the "try again" message.
            if (!sendkeyflag) {
                sendkeyflag = true;
                hasShow = false;
                Thread sendkeyThread = new Thread(new Runnable() {
                    public void run() {
                        if (keysend != null) {
                            if (!donotshow) mHandler.sendEmptyMessage(2);
                            for (short key : keysend) {
                                remote.processKey(key);
                                try {
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            Thread.sleep(3500);
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                        sendkeyflag = false;
                        donotshow = false;
                    }
                });
                sendkeyThread.start();
            } else if (!donotshow) mHandler.sendEmptyMessage(1);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking runs only when it is enabled.
        if (GlobalVar.useUmeng)
            MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GlobalVar.useUmeng)
            MobclickAgent.onResume(this);
    }

    /**
     * 提示框
     *
     * @param type
     */
    private void show_Dialog(int type) {
        String mes = null, btn_name = null, btn_exit = null;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        AlertDialog dialog = null;
        // 0:未连接硬件 1：重试提示 2：频道键值
        switch (type) {
            case 0:
                mes = getString(R.string.info_no_hardware);
                btn_exit = getString(R.string.confirm);
                break;
            case 1:
                mes = getString(R.string.info_try_again);
                break;
            case 2:
                mes = channelkey;
                break;
            default:
                break;
        }
        // Types 1 and 2 add a try-again button whose listener does nothing beyond the dialog's own
        // dismissal. Type 0 has only the confirm button.
        if (type == 1 || type == 2) {
            btn_name = getString(R.string.try_again);
            btn_exit = getString(R.string.exit);
            builder.setPositiveButton(btn_name, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.setTitle(R.string.info);
        builder.setMessage(mes);
        builder.setNegativeButton(btn_exit, null);
        dialog = builder.create();
        dialog.show();
        // Touching outside does not dismiss the dialog; a button must be used.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // The loader exists only after loadingIMG has run.
        if (mImageLoader != null) mImageLoader.clearCache();
        super.onDestroy();
    }

    @Override
    public void onRightToLeft(View v) {

    }

    /**
     * A left-to-right swipe closes the screen the same way as back.
     */
    public void onLeftToRight(View v) {
        finish();
        overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);// 消失
    }

    private void positionBtn() {
        // The saved place is restored only after the first visit and once the button has been
        // dragged. The first visit only records its flag, and a later visit with no drag keeps the
        // layout position.
        if (firstaccess != 0 && btn_moved != 0) {
            int btnheight = show_play == 1 ? playingbtnheight : willplaybtnheight;
            int btnwidth = show_play == 1 ? playingbtnwidth : willplaybtnwidth;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // An unconstrained measure gives the button's natural height for the bottom-edge
            // check.
            Btn_play.measure(widthSpec, heightSpec);

            // Pins a button that would pass the bottom edge to the bottom. For example, with
            // screenHeight 1200, top 1150 and a 90 px button, top becomes 1200 minus the drawable
            // height.
            if ((top + Btn_play.getMeasuredHeight()) > screenHeight) {
                bottom = screenHeight;
                top = screenHeight - btnheight;
            }
            // A button past the right edge is moved to fit, but left never goes below 0.
            if (screenWidth - (left + btnwidth) < 0) {
                left = screenWidth - btnwidth;
                if (left < 0) left = 0;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = left;
            params.topMargin = top;
            Btn_play.setLayoutParams(params);

        } else if (firstaccess == 0) {
            SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("FirstAccessProgramInfo", 1);
            edit.commit();
            firstaccess = 1;
        }
    }

    /**
     * Built on the main thread when the activity is created, so every message is handled there: 0
     * is the no-hardware dialog, 1 a one-time retry toast, 2 the channel key toast, 3 the image
     * load and 4 button placement.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    show_Dialog(0);
                    break;
                case 1:
                    if (!hasShow) {
                        hasShow = true;
                        Toast.makeText(ActivityEpgProgramInfo.this, getString(R.string.info_try_again), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(ActivityEpgProgramInfo.this, channelkey, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    loadingIMG(connectservice.getUrl());
                    break;
                case 4:
                    positionBtn();
                    break;
            }
        }

    };

}
