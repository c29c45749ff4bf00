/*
 * Asks the server whether a newer app version exists, then downloads and installs the APK.
 * UpdateCheck(int) sends the current version with a request type of 1 or 2. The shared listener
 * handles the reply. Type 1 only sets havenewVersion. Type 2 sets GlobalVar.HAVE_NEW_VERSION and
 * posts to mHandler, which shows either the update dialog or the no-update dialog. If the user
 * accepts, a background thread writes the APK to a fixed path and reports progress through the
 * handler. Its DOWN_OVER message starts the installer. Callers poll getcheckfinish, getupdatesuc
 * and getwhetherupdate to learn the outcome.
 */
package com.rallevia.hremoteepg.data;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.sql.model.Version;
import com.rallevia.hremoteepg.util.net.Http;
import com.rallevia.hremoteepg.util.net.HttpParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

@SuppressLint({ "SdCardPath", "HandlerLeak" })
public class APKUpdate 
{
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/*没有更新*/
	private static final int NO_UPDATE = 3;
	/* 显示更新信息 */
	private static final int H_UPDATE = 4;
	
	//没有版本信息
	private static final int WITHOUT_INFO = 1;
	//有版本信息
	private static final int WITH_INFO = 2;

	private Context mContext;
	
	/* 下载包安装路径 */
	private static final String savePath = "/sdcard/update/";
	private static final String saveFileName = savePath + "Update.apk";
	
	public String curVersion = null;
	
	// Static, so the value is shared across all APKUpdate instances; only WITHOUT_INFO replies
	// change it.
	private static boolean havenewVersion = false;//是否有新版本升级标志
	
	private Thread  downLoadThread;
	// Becomes false only through onNetError; any finished reply sets it back to true.
	private  boolean updatesuc = true;//是否检查升级成功
	// UpdateCheck(int) sets this false while a request is pending, and the listener sets it true
	// on success or error.
	private  boolean checkfinish = true;//检查升级是否完成

	/* 全局运行状态 */
	private int progress;// 更新进度条
	// Default download target; checkUpdateInfo replaces it with the url from the server's Version
	// reply before any download starts.
	private String apkUrl = "http://oss.example/remotecontrol/version/android/HRemote_V1.0.apk";
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	// Written by the cancel button and read by the download loop after each chunk.
	private boolean interceptFlag = false;
	
	private final Http.NetActionListener listener = new Http.NetActionListener() {
        @Override
    	public void onNetProgressChanged(float progress, HttpParameter parameter) {
    	}
		
        @Override
        public void onNetFinished(String src,  HttpParameter parameter) 
        {        	
      		Version VersionInfo;
      		
      		// what holds the type given to UpdateCheck(int): WITHOUT_INFO records the result
      		// silently, and WITH_INFO also drives a dialog.
      		switch (parameter.what) 
      		{ // 请求是否需要提示版本信息
      		case WITHOUT_INFO :
      			VersionInfo = Version.jsonToObject(src);
      			
				// A reply that Version.jsonToObject cannot turn into an object counts as "no new
				// version"; a nonzero flag means the server reports an update.
				if (VersionInfo == null) 
				{
					havenewVersion = false;
				} 
				else 
				{
					if (VersionInfo.flag != 0) 
					{ // 比较版本号
						havenewVersion = true;
					}
					else
					{
						havenewVersion = false;
					}
				}
				break;
				
      		case WITH_INFO :
      			VersionInfo = Version.jsonToObject(src);
				if(VersionInfo == null)
				{
					GlobalVar.HAVE_NEW_VERSION = false;
				}
				else
				{
					if (VersionInfo.flag != 0) 
					{ // 比较版本号
						GlobalVar.HAVE_NEW_VERSION = true;

						// The message is obtained with DOWN_UPDATE, but what is overwritten to
						// H_UPDATE, so the handler calls update_info with the Version in obj.
						Message message = mHandler.obtainMessage(DOWN_UPDATE);

						//传递更新信息
						message.what = H_UPDATE;
						message.obj = VersionInfo;
						message.sendToTarget();
					} 
					else
					{
						GlobalVar.HAVE_NEW_VERSION = false;
						mHandler.sendEmptyMessage(NO_UPDATE);
					}
				}
				break;

			default:
				break;
			}
      		// Both flags are set after either branch, so a poller sees the check as finished and
      		// successful even when the reply could not be parsed.
      		checkfinish = true;
      		setupdatesuc(true);
        }
		
        @Override
		public void onNetError(String message, HttpParameter parameter) 
		{
        	Log.e("onNetFinished", message);
  			setupdatesuc(false);
  			checkfinish = true;
		}
	};
	
	// A Handler built without a Looper binds to the thread that constructs APKUpdate, so dialog
	// and progress-bar work from network and download threads runs there.
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case DOWN_UPDATE:
				// mProgress is assigned in showDownloadDialog before the download thread starts,
				// so it is set when DOWN_UPDATE arrives.
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				installApk();
				break;
			case NO_UPDATE:
				no_update_dialog();
				break;
			case H_UPDATE:
				update_info(msg);
			default:
				break;
			}
		}
	};
	
	private Runnable mdownApkRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			try 
			{
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) 
				{
					// mkdir creates only the last directory level of savePath.
					file.mkdir();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				do 
				{
					int numread = is.read(buf);
					count += numread;
					// Percentage of bytes read so far, for example 512000 of a 1024000-byte length
					// gives (int)(0.5 * 100) = 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// A read returning zero or less is treated as end of stream: DOWN_OVER is
					// posted and the loop ends without writing.
					if (numread <= 0) 
					{
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.
				fos.close();
				is.close();
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	public APKUpdate(Context context) 
	{
		this.mContext = context;
		// 得到版本号
		curVersion = ContextWrap.getVersion();
		checkfinish = true;
	}
	
	public boolean getupdatesuc()
	{
		return updatesuc;
	}
	
	private void setupdatesuc(boolean suc)
	{
		updatesuc = suc;
	}
	
	public boolean getwhetherupdate()
	{
		return havenewVersion;
	}
	
	public boolean getcheckfinish()
	{
		return checkfinish;
	}
	
	public void setcheckfinish(boolean flag)
	{
		checkfinish = flag;
	}
	
	public void showdialog(boolean con,Version msg)
	{
		// When con is true, update_info is called directly on the caller's thread, not through
		// mHandler; msg must carry a Version in obj.
		if(con==false)
		{
			no_update_dialog();
		}
		else
		{
			Message message = mHandler.obtainMessage(DOWN_UPDATE);
			//传递更新信息
			message.obj = msg;
			update_info(message);
		}
	}
	
	public void UpdateCheck(boolean con,Version msg) 
	{
        // Only the network check separates this method from checkversionwithoutinfo, which calls
        // showdialog without it.
        if (!SystemStates.getInstance().getNet_connect_state()) 
        {
            Toast.makeText(mContext,mContext.getString(R.string.feedback_net_disconnect), 
                    Toast.LENGTH_SHORT).show();
        } 
        else 
        {
        	showdialog(con,msg);
        }
    }
	
	//检查是否需要更新并且不提示版本信息
	public void checkversionwithoutinfo(boolean con,Version msg)
	{
		showdialog(con,msg);
    }
	
	/** 得到最新版本 */
	public void UpdateCheck(int type) 
	{
        if (!SystemStates.getInstance().getNet_connect_state()) 
        {
        	// When offline, only a WITH_INFO check shows a toast; a silent check returns without
        	// touching checkfinish.
        	if(type == WITH_INFO)
        	{
            	Toast.makeText(mContext,mContext.getString(R.string.feedback_net_disconnect), 
                        Toast.LENGTH_SHORT).show();
        	}
        } 
        else 
        {
        	// Cleared before the request so pollers wait until the listener sets it back.
        	checkfinish = false;
        	//1:升级不提示版本信息，2:升级提示版本信息
        	HttpParameter parameter = new HttpParameter();
            parameter.what = type;
            parameter.url = GlobalVar.SERVER + "/remotecontrol/getNewVersion";
            parameter.param2 = new HashMap<String, String>();
            parameter.param2.put("version", curVersion);
            parameter.param2.put("os", "android");
            parameter.param2.put("uid", "ks");
            parameter.listener = listener;
            new Http(parameter).get();
        }
    }
	

	
	/** 无版本更新显示 */
	private void no_update_dialog() 
	{
		AlertDialog dialog = new AlertDialog.Builder(mContext)
		.setTitle(R.string.info)
		.setMessage(R.string.no_update)
		// 设置内容
		// 设置监听
		.setPositiveButton(R.string.confirm, null)
		.create();// 创建
		// 显示对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/** 版本更新显示 */
	private void update_info(Message msg) 
	{
		// update_log becomes the dialog text, and url is passed on to checkUpdateInfo if the user
		// accepts.
		final Version version = (Version) msg.obj;
		AlertDialog dialog = new AlertDialog.Builder(mContext)
		.setTitle(R.string.version_title)
		.setMessage(version.update_log)
		// 设置内容
		// 设置监听
		.setNegativeButton(R.string.update_nexttime, null)
		.setPositiveButton(R.string.update_atonce, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 显示下载对话框
					checkUpdateInfo(version.url);
				}
			}).create();// 创建
		// 显示对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/** 检测更新信息 */
	public void checkUpdateInfo(String Url) 
	{
		//获取链接地址
		apkUrl = Url;
		showDownloadDialog();
	}

	
	/** 版本更新显示下载进度 */
	private void showDownloadDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		//设置对话框标题名称
		builder.setTitle(R.string.version_update);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		//让对话框显示进度条
		builder.setView(v);
		
		//点击取消按钮的操作
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stops the running download thread after its current chunk.
						interceptFlag = true;
					}
				});
		downloadDialog = builder.create();
		downloadDialog.show();
		// A touch outside the dialog does not cancel it, so the download can only be stopped with
		// the cancel button.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadApk();
	}
	
	/** 下载APK文件 */
	private void downloadApk() 
	{
		// Reset so that an earlier cancel does not stop this new download at once.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/** 安装APK文件 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		// If the download produced no file, no installer is started.
		if (!apkfile.exists()) 
		{
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive MIME type on a file URI hands the APK to the system
		// installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
