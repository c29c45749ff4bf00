/*
 * Shows the about screen: the installed version name, an update button, and contact entries that
 * copy text to the clipboard or open a mail composer prefilled with device details. The activity
 * adds itself to MyActivityManager's activityList. It closes on a tap on back or the app name, or
 * on a rightward drag of more than 120 pixels. An update check runs through APKUpdate, while a
 * background thread polls its finish flag and posts messages to mHandler to show and hide a
 * progress bar. Page start and end go to MobclickAgent only when GlobalVar.useUmeng is set.
 */
package com.rallevia.hremoteepg.epg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.APKUpdate;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.Settings;
import com.rallevia.hremoteepg.epg.base.SuperActivity;
import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.rallevia.hremoteepg.util.EmailProperties;
import com.umeng.analytics.MobclickAgent;

public class ActivityEpgAbout extends SuperActivity {
    /**
     * Guards the update button's click handler against re-entry; it is set at the start of the
     * handler and cleared at its end.
     */
    private boolean updateflag = false;
    private ProgressBar progbar;
    private Button update_btn = null;
    private APKUpdate mUpdateManager = null;
    /**
     * Written by the polling thread and read on the main thread when mHandler handles message 2,
     * which resets it to false after the toast.
     */
    private boolean checkfail = false;
    private GestureDetector mDetector_list;
    private ClipboardManager clipBoard = null;
    private EmailProperties emailProperties = new EmailProperties();
    private MyActivityManager mActManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_about);

        mActManager=MyActivityManager.getInstance();
        mActManager.activityList.add(this);
        
        // Touches not consumed by child views reach onTouchEvent and go to this detector, which
        // drives the swipe-to-close.
        mDetector_list = new GestureDetector(this, listenerlist);
        findViewById(R.id.back).setOnClickListener(listener);
        findViewById(R.id.appname).setOnClickListener(listener);
        findViewById(R.id.email_adress).setOnClickListener(listener);
        findViewById(R.id.weixin_num).setOnClickListener(listener);
        findViewById(R.id.qq_num).setOnClickListener(listener);

        TextView verinfo = (TextView) findViewById(R.id.versino_info);
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        // If the package lookup fails, info stays null and the version text is left as laid out.
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info != null) {
            verinfo.setText(info.versionName);
        }

        // Copies go through this android.text.ClipboardManager's setText as plain text.
        clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // init must run after setContentView so its findViewById calls find the update views.
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hands each touch to the gesture detector and returns whether one of its callbacks
        // consumed it.
        return mDetector_list.onTouchEvent(event);
    }

    private final GestureDetector.OnGestureListener listenerlist = new GestureDetector.OnGestureListener() {

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean needtoOver = false;
            // Closes once the finger is more than 120 pixels right of the touch-down point. For
            // example, down at x=100 and now at x=230 gives 130 > 120. Smaller or leftward drags
            // return false.
            if ((e2.getX() - e1.getX()) > 120) {
                ActivityEpgAbout.this.finish();
                // The first animation applies to the screen being revealed and the second to this
                // one as it leaves.
                overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
                needtoOver = true;
            }
            return needtoOver;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                // Back and the app name fall through to the same close path, including the exit
                // animation.
                case R.id.appname: {
                    ActivityEpgAbout.this.finish();
                    ActivityEpgAbout.this.overridePendingTransition(R.anim.trans_keep, R.anim.trans_hide_to_right);
                }
                    break;
                case R.id.weixin_num: {
                    // Copies the string resource for this entry and confirms with the copysuc
                    // toast; the QQ case below follows the same pattern.
                    clipBoard.setText(ActivityEpgAbout.this.getString(R.string.weixin_num));
                    Toast.makeText(ActivityEpgAbout.this, R.string.copysuc, Toast.LENGTH_SHORT).show();
                }
                    break;
                case R.id.qq_num: {
                    clipBoard.setText(ActivityEpgAbout.this.getString(R.string.qq_num));
                    Toast.makeText(ActivityEpgAbout.this, R.string.copysuc, Toast.LENGTH_SHORT).show();

                }
                    break;
                case R.id.email_adress: {
                    // ACTION_SENDTO with a mailto URI addresses mail apps; the subject comes from
                    // EmailProperties and the body from getFeedBackContent.
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:" + emailProperties.TO));
                    data.putExtra(Intent.EXTRA_SUBJECT, emailProperties.Email_Subject2);
                    data.putExtra(Intent.EXTRA_TEXT, getFeedBackContent());
                    // startActivity throws when no app can handle the intent, and the fallback
                    // copies the email address string resource to the clipboard instead.
                    try {
                        startActivity(data);
                    } catch (Exception e) {
                        clipBoard.setText(ActivityEpgAbout.this.getString(R.string.email_adress));
                        Toast.makeText(ActivityEpgAbout.this, R.string.copysuc, Toast.LENGTH_SHORT).show();
                        Log.e("email", e.toString());
                    }
                }
                    break;
            }
        }

    };

    /**
     * Builds a mail body of CRLF-separated lines with the device model, SDK level and release,
     * screen size in pixels and the app version from Settings. It ends with an empty feedback
     * label for the user to fill in. For example, SDK 19 with release 4.4 and a 1080x1920 screen
     * gives the values "19,4.4" and "1080x1920".
     */
    public String getFeedBackContent() {
        Settings settings = ContextWrap.getSettings();
        String softwareVersionStr = settings.versionname;
        String modelString = Build.MODEL;

        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the display size for the current orientation, so width and height
        // swap when the device is rotated.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sW = dm.widthPixels;
        int sH = dm.heightPixels;

        String version = Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;

        String all = "终端类型：\t" + modelString + "\r\n" + "终端系统：\t" + version + "\r\n"
                + "屏幕分辨：\t" + sW + "x" + sH + "\r\n" + "APP版本：\t" + softwareVersionStr + "\r\n"
                + "反馈内容：\t";

        return all;
    }

    private void init() {
        mUpdateManager = new APKUpdate(this);
        progbar = (ProgressBar) findViewById(R.id.progressBar1);
        update_btn = (Button) findViewById(R.id.update_btn);
        ImageView new_version = (ImageView) findViewById(R.id.new_update);
        // HAVE_NEW_VERSION is read once here, so the button label and new-version badge reflect it
        // as of screen creation.
        if (GlobalVar.HAVE_NEW_VERSION) {
            update_btn.setText(R.string.version_update);
            new_version.setVisibility(View.VISIBLE);
        } else {
            update_btn.setText(R.string.updata);
            new_version.setVisibility(View.GONE);
        }

        update_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!updateflag) {
                    updateflag = true;
                    // UpdateCheck(2) is called only when getcheckfinish reports true, so a check
                    // already under way is not started again; the thread below waits until
                    // getcheckfinish is true.
                    if (mUpdateManager.getcheckfinish()) {
                        mUpdateManager.UpdateCheck(2);
                    }
                    // Message 1 makes the progress bar visible on the main thread before the wait
                    // begins.
                    mHandler.sendEmptyMessage(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Polls every 50 ms off the main thread, with no timeout, so the loop
                            // lasts until APKUpdate reports completion.
                            while (!mUpdateManager.getcheckfinish()) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // checkfail is set before message 2 is sent, so the handler sees the
                            // result when it hides the bar.
                            checkfail = !mUpdateManager.getupdatesuc();
                            mHandler.sendEmptyMessage(2);
                        }
                    }).start();
                    updateflag = false;
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may update views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progbar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    progbar.setVisibility(View.INVISIBLE);
                    if (checkfail) {
                        Toast.makeText(ActivityEpgAbout.this, R.string.checkfail, Toast.LENGTH_SHORT).show();
                        checkfail = false;
                    }
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both analytics calls are skipped when useUmeng is false, matching the condition in
        // onResume so page start and end stay paired.
        if(GlobalVar.useUmeng){
        MobclickAgent.onPageEnd("ActivityEpgAbout");
        MobclickAgent.onPause(this); 
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(GlobalVar.useUmeng){
        MobclickAgent.onPageStart("ActivityEpgAbout");
        MobclickAgent.onResume(this);   
        }
    }
}
