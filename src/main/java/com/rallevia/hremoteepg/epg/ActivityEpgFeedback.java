/*
 * Collects a feedback message and optional contact text, then mails them with a device report.
 * Sending needs a network connection and non-empty content. getFeedBackContent builds the body on
 * the main thread, and an Email object sends it in the background. A worker thread then posts a
 * result code to mHandler, which updates the sending overlay and tells the user the outcome on the
 * main thread. The screen closes through the back or app-name views or a rightward drag, and
 * records Umeng page analytics while resumed when GlobalVar.useUmeng is set.
 */
package com.rallevia.hremoteepg.epg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.Settings;
import com.rallevia.hremoteepg.data.SystemStates;
import com.rallevia.hremoteepg.epg.base.SuperActivity;
import com.rallevia.hremoteepg.manager.MyActivityManager;
import com.rallevia.hremoteepg.util.Email;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户反馈界面
 */
public class ActivityEpgFeedback extends SuperActivity {

    /**
     * Overlay shown while a mail is being sent; onCreate hides it, message 0 shows it, and
     * messages 1 and 2 hide it again.
     */
    private RelativeLayout infolayout;
    private EditText contact = null;
    private EditText content = null;
    private ImageButton sendButton = null;

    /**
     * Back and app-name both close the screen the same way; clicks from any other view id fall
     * through and do nothing.
     */
    private View.OnClickListener onListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back:
            case R.id.appname:
                ActivityEpgFeedback.this.finish();
                // Called right after finish() so the closing animation is the slide out to the
                // right instead of the default transition.
                ActivityEpgFeedback.this.overridePendingTransition(
                        R.anim.trans_keep, R.anim.trans_hide_to_right);
                break;
            default:
                break;
            }
        }
    };

    private MyActivityManager mActManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_epg_feedback);
        mActManager = MyActivityManager.getInstance();
        // Adds this activity to the shared list kept by the MyActivityManager singleton.
        mActManager.activityList.add(this);

        // Created here so it exists before onTouchEvent can forward the first touch to it.
        mDetector_list = new GestureDetector(this, listenerlist);

        infolayout = (RelativeLayout) findViewById(R.id.sending_info);
        infolayout.setVisibility(View.GONE);

        // Must run after setContentView, because init looks up the text fields and send button in
        // that layout.
        init();

        findViewById(R.id.back).setOnClickListener(onListener);
        findViewById(R.id.appname).setOnClickListener(onListener);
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
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            boolean flag = false;
            // Only the rightward horizontal distance is tested, and vertical movement is ignored;
            // e.g. a drag from x=50 to x=200 gives 150, which is over 120, so the screen closes.
            if (e2.getX() - e1.getX() > 120) {
                ActivityEpgFeedback.this.finish();
                ActivityEpgFeedback.this.overridePendingTransition(
                        R.anim.trans_keep, R.anim.trans_hide_to_right);
                flag = true;
            }
            return flag;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };
    private GestureDetector mDetector_list;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so drags that start
        // inside an edit box may never reach the detector.
        return mDetector_list.onTouchEvent(event);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may touch views. Message 0 shows the sending overlay. Message 1 hides it, shows a
     * thank-you dialog and clears the content box; the contact text is kept. Message 2 hides it
     * and tells that the mail could not be sent, keeping the content.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                infolayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                infolayout.setVisibility(View.GONE);
                AlertDialog dialog = new AlertDialog.Builder(
                        ActivityEpgFeedback.this)
                        .setTitle(R.string.info)
                        .setMessage(R.string.feedback_toast_thanks)
                        .setPositiveButton(R.string.confirm, null).create();
                dialog.show();
                content.setText("");
                break;
            case 2:
                infolayout.setVisibility(View.GONE);
                Toast.makeText(ActivityEpgFeedback.this, R.string.feedback_send_fail,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    private void init() {

        content = (EditText) findViewById(R.id.content_et);
        contact = (EditText) findViewById(R.id.user_info_et);
        sendButton = (ImageButton) findViewById(R.id.email_feedback_btn);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network state is checked first and the content second; a mail is built only
                // when both checks pass, and each failure shows its own toast.
                if (!SystemStates.getInstance().getNet_connect_state()) {
                    Toast.makeText(
                            ActivityEpgFeedback.this,
                            getString(R.string.feedback_net_disconnect),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Only a zero-length box is rejected; content of just spaces has length 1 or
                    // more and is sent.
                    if (content.getText().length() < 1) {
                        Toast.makeText(ActivityEpgFeedback.this,
                                getString(R.string.feedback_info),
                                Toast.LENGTH_SHORT).show();
                    } else {

                        // The body is built here on the main thread, so it reflects the fields as
                        // they are at the moment of the tap.
                        final Email email = new Email(getFeedBackContent());
                        email.start();

                        // Posted to the main-thread queue, so the overlay appears once this click
                        // handler returns.
                        mHandler.sendEmptyMessage(0);

                        // If getSendState() is still false, the mail is sent once more on this
                        // thread. Message 1 (thanks) follows a sent mail, message 2 one that failed
                        // twice.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!email.getSendState()) {
                                    email.run();
                                }
                                mHandler.sendEmptyMessage(email.getSendState() ? 1 : 2);
                            }

                        }).start();
                    }
                }

            }
        });
    }

    /**
     * 获得用户反馈内容
     */
    public String getFeedBackContent() {

        // Both fields are read as plain text; an empty contact box yields an empty contact line.
        String contactStr = contact.getText().toString();
        String contentStr = content.getText().toString();

        Settings settings = ContextWrap.getSettings();
        String softwareVersionStr = settings.versionname;

        String modelString = Build.MODEL;
        DisplayMetrics dm = new DisplayMetrics();
        // Resolution is read from the default display of this activity's window manager.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sW = dm.widthPixels;
        int sH = dm.heightPixels;
        // Produces "<SDK level>,<release name>" for the system line.
        String version = Build.VERSION.SDK_INT + ","
                + Build.VERSION.RELEASE;

        // One labelled line per item, with a tab between label and value and CRLF between lines;
        // the labels cover device model, system, resolution as width x height (e.g. 1080x1920),
        // app version, contact and content, with the free text last.
        String all = "终端类型:\t" + modelString + "\r\n终端系统:\t" + version
                + "\r\n屏幕分辨率:\t" + sW + "x" + sH + "\r\nAPP版本:\t"
                + softwareVersionStr + "\r\n联系方式:\t"
                + contactStr + "\r\n反馈内容:\t" + contentStr;
        return all;
    }

    /**
     * 隐藏虚拟键盘
     */
    public void toggleSoftInput() {

        // Needs a focused view, because the window token is taken from getCurrentFocus();
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened explicitly.
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示虚拟键盘
     */
    public void showSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the keyboard for the content box only; SHOW_IMPLICIT marks it as an implicit
        // request rather than a forced one.
        imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd is called before onPause, the reverse of the order in onResume, so page
        // tracking is nested inside session tracking.
        if (GlobalVar.useUmeng) {
            MobclickAgent.onPageEnd("ActivityEpgFeedback");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GlobalVar.useUmeng) {
            MobclickAgent.onPageStart("ActivityEpgFeedback");
            MobclickAgent.onResume(this);
        }
    }

}
