/*
 * Sends GET requests to the server for hot words, a program image URL, the latest app version and
 * channel-key updates. All requests share one listener that branches on parameter.what. It stores
 * the result in a field, in GlobalVar.HAVE_NEW_VERSION, or in the OperatorChannel database.
 * Callers poll getloading and getFlag, then read getHotList or getUrl. A successful channel-key
 * reply is written to the database, its version is saved, and another request is sent, so updates
 * keep coming until the server reports version 0 or lower.
 */
package com.rallevia.hremoteepg.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.sql.model.Version;
import com.rallevia.hremoteepg.epg.model.OperatorChannel;
import com.rallevia.hremoteepg.util.net.Http;
import com.rallevia.hremoteepg.util.net.HttpParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/* *************************************
 * 利用http连接数据服务器
 * 主要功能是：获取服务器上的热点词（多个）；得到当前节目的图
 ***************************************/

public class ConnectToService 
{
	private final static String TAG = "ConnectToService";
	
	private static final String GET_HOT_WORD = "updatehotprogram";
    private static final String GET_PROGRAM_IMAGE = "getProgramImg";
    private static final String GET_VERSION = "getNewVersion";
    private static final String GET_EPG_CHANNEL_KEY = "getEPGChannelVersionUpdate";
    
	//表示检查热点词
	private static final int CHECK_HOT_WORD = 1;
	//表示请求大图片
	private static final int GET_BIG_IMAGE = 2;
	//表示请求新版本
	private static final int GET_NEW_VERSION = 3;
    //表示请求取得新的频道KEY
	private static final int GET_NEW_EPG_CHANNEL_KEY = 4;
	
	//holds all the hot-word
	private List<String> hotname_list = new ArrayList<String>();
	/**
	 * True only after a hot-word reply held at least one word; any network error for any request
	 * type sets it back to false.
	 */
	private boolean Receiveflag = false;//全局标志量，表示是否收到了回复请求
	/**
	 * Starts true, so getloading reports true before any request has finished; every reply or
	 * error clears it.
	 */
	private boolean loading = true;
	
	/**
	 * Set by a non-empty image reply; when null, getUrl builds a default from prog_id and keeps
	 * it.
	 */
	private String Url_path = null;
	private String prog_id = null;
	
	private Context mContext;
	
	public ConnectToService(Context context)
	{
		mContext = context;
		Receiveflag = false;
	}
	
	//是否收到了回复请求
	public boolean getFlag()
	{
		return Receiveflag;
	}
	
	//return the loading state
	public boolean getloading()
	{
		return loading;
	}
	
	
	/*******************************************
	 * 获取服务返回的热点词列表
	 *******************************************/
	public List<String> getHotList()
	{
		// An empty list is returned as null; a failed later parse can leave words from an earlier
		// reply in place.
		if(hotname_list.size() < 1)
		{
			return null;
		}
		else
		{
			return hotname_list;
		}				
	}
	
	/*******************************************
	 * 获取大图的URL
	 *******************************************/
	public String getUrl()
	{
		// Once filled, Url_path is kept; a later getBigImage replaces it only when the server
		// returns a non-empty string, otherwise a path ending in prog_id plus ".jpg" is built.
		if(Url_path == null )
		{
			Url_path= "http://oss.example/remotecontrol/picture/programpicture/" + prog_id + ".jpg";
		}
		return Url_path;
	}
	
	/***********************************************************
	 *  getEPGChannelVersionUpdate?version=
	 *  其中version为本地 频道KEY的版本（int）
	 * ***********************************************************/
	public void get_new_epg_channelKey()
	{
		if(SystemStates.getInstance().getNet_connect_state())
        {
        	loading = true;
        	
        	HttpParameter parameter = new HttpParameter();
        	parameter.what = GET_NEW_EPG_CHANNEL_KEY;
        	parameter.url = GlobalVar.SERVER + "/remotecontrol/" + GET_EPG_CHANNEL_KEY;
        	parameter.param2 = new HashMap<String, String>();
        	// The locally saved channel-key version goes to the server, which decides which
        	// updates to return.
        	int ver = ContextWrap.getSettings().versionEPGChannelKey;
    		parameter.param2.put("version", String.valueOf(ver));

            parameter.listener = listener;
            new Http(parameter).get();
        } 
		else 
        {
			// The Context may be null, so the toast is shown only when one was supplied.
			if(mContext!=null)
			{//检查网络状态与调用是否在有mContext的环境下调用
				Toast.makeText(mContext,mContext.getString(R.string.feedback_net_disconnect), 
                    Toast.LENGTH_SHORT).show();
			}
        }
	}
	
	/***********************************************************
	 *  getNewVersion
	 *  
	 * ***********************************************************/
	public void get_new_version()
	{
		//检查网络状态
		if(SystemStates.getInstance().getNet_connect_state())
        {
        	loading = true;
        	
        	HttpParameter parameter = new HttpParameter();
        	parameter.what = GET_NEW_VERSION;
        	parameter.url = GlobalVar.SERVER + "/remotecontrol/" + GET_VERSION;
        	parameter.param2 = new HashMap<String, String>();
        	parameter.param2.put("version", ContextWrap.getVersion());
            parameter.param2.put("os", "android");
            parameter.param2.put("uid", "ks");
            
            parameter.listener = listener;
            new Http(parameter).get();            
        }
	}

	/***************************************************
	  getProgramImg?program_id=**
	 ***************************************************/
	public void getBigImage(String prog_id)
	{
		//检查网络状态
		if(SystemStates.getInstance().getNet_connect_state())
        {
        	loading = true;

        	// Saved before sending so that getUrl can build its fallback path even if no usable
        	// reply comes.
        	this.prog_id = prog_id;
        	HttpParameter parameter = new HttpParameter();
        	parameter.what = GET_BIG_IMAGE;
        	parameter.url = GlobalVar.SERVER + "/remotecontrol/" + GET_PROGRAM_IMAGE;
        	parameter.param2 = new HashMap<String, String>();
        	parameter.param2.put("program_id", prog_id);
            
            parameter.listener = listener;
            new Http(parameter).get();
        } 
		else 
        {
			if(mContext!=null)
			{//检查网络状态与调用是否在有mContext的环境下调用
				Toast.makeText(mContext,mContext.getString(R.string.feedback_net_disconnect), 
                    Toast.LENGTH_SHORT).show();
			}
        }
	}
	
	/*********************************************************
	 * 获取热点词的请求，根据返回json，取得热点词
	 * 请求的URL为：updatehotprogram
	 *********************************************************/
	public void getHotWord()
	{
		if(SystemStates.getInstance().getNet_connect_state())
        {
        	loading = true;
        	
        	HttpParameter parameter = new HttpParameter();
        	parameter.what = CHECK_HOT_WORD;
        	parameter.url = GlobalVar.SERVER + "/remotecontrol/" + GET_HOT_WORD;

            parameter.listener = listener;
            new Http(parameter).get();
        } 
		else 
        {
			if(mContext!=null)
			{//检查网络状态与调用是否在有mContext的环境下调用
				Toast.makeText(mContext,mContext.getString(R.string.feedback_net_disconnect), 
                    Toast.LENGTH_SHORT).show();
			}
        }
	}
		
	private final Http.NetActionListener listener = new Http.NetActionListener() 
	{
        @Override
    	public void onNetProgressChanged(float progress, HttpParameter parameter) 
        {
    	}
		
        @Override
        public void onNetFinished(String src, HttpParameter parameter) 
        {
        	switch (parameter.what) 
        	{
            case CHECK_HOT_WORD:
            {
            	// Receiveflag is true only when the parse succeeded with count > 0.
            	Receiveflag = analysis_hotword_json(src);
            	if(!Receiveflag)
            	{//may json data is bad,no updatehotprogram,...
            		Log.e(TAG, "get hotword fail!");
            	}
            	break;
            }
            case GET_BIG_IMAGE:
            {
            	//得到URL后面为jpg格式图片的地址
            	if(src != null)
            	{
            		// A null or empty reply leaves Url_path unchanged.
            		if(src.length()>0)
                	{
                		Url_path = src;
                	}
            	}
            	
            	break;
            }
            case GET_NEW_VERSION:
            {
  				Version version = Version.jsonToObject(src);
				if(version == null)
				{
					GlobalVar.HAVE_NEW_VERSION = false;
				}
				else
				{
					if (version.flag != 0) 
					{ // 比较版本号
						GlobalVar.HAVE_NEW_VERSION = true;
					}
					else
					{
						GlobalVar.HAVE_NEW_VERSION = false;
					}
				}
            	
            	break;
            }
            case GET_NEW_EPG_CHANNEL_KEY:
            {
            	// True only when version > 0 and every item was applied; the follow-up request
            	// sends the newly saved version.
            	boolean flag = analysis_channelKey_json(src);
            	if(flag)
            	{
            		get_new_epg_channelKey();//可能频道KEY多余一个json包，重新升级
            	}
            	break;
            }
            default:
                break;
        	}

        	// Cleared after every reply, whatever its type, including after the follow-up
        	// channel-key request has been started.
        	loading = false;
        }
		
        @Override
		public void onNetError(String message, HttpParameter parameter) 
		{
        	Log.e("Http", "Error:" + message);
        	// Errors clear both flags for all request types, not only for hot words.
        	loading = false;
        	Receiveflag = false;
		}
	};
	
	
	/*******************************************************************************
	 * 返回的JSON包格式
	{
	    "count": 4,
		"results": 
		[
	    "星空传媒娱乐"，
	    "新闻联播"，
	    "腾讯全民K唱电影电视高端"，
	    "腾讯全民K唱电视剧"
		] 
	}
	 *******************************************************************************/
	private boolean  analysis_hotword_json(String json)
	{
		boolean result = false;
		JSONTokener jsonParser = new JSONTokener(json);
		try 
		{
			JSONObject dataEntry = (JSONObject) jsonParser.nextValue();
			
			// The loop is bounded by count, not by the array length; for example, count 4 with
			// four names fills four entries, and a count larger than the array throws
			// JSONException after the list has already been cleared.
			int count = dataEntry.getInt("count");
			if(count > 0)
			{
				JSONArray  results = dataEntry.getJSONArray("results");
				String hotname;
				// Cleared so that the list holds only the latest reply's words.
				hotname_list.clear();
				for(int i=0;i<count;i++)
				{
					hotname = (String)results.get(i);
					hotname_list.add(hotname);
				}
				result = true;
			}
			else
			{
				Log.e(TAG, "have no hot word.");
			}
		} 
		catch (JSONException ex) 
		{
			// 异常处理代码
			ex.printStackTrace();
		}
		return result;
	}
	
	/*******************************************************************************
	for example:
	{
		"version": 1，
	    "log":"log..........................................",
	    "operatorchannelupdate":
		[
		  {"operator_id": 2,"channel_id": 12,"channel_key": 12,"action": "add"},
	      {"operator_id": 2,"channel_id": 11,"channel_key": 14,"action": "update"},
	      {"operator_id": 2,"channel_id": 2,"channel_key": 7,"action": "delete"}
		] 
	}.
	Note: action is one of {update,add,delete}; each item is tried up to 3 times, otherwise return false.
	 *******************************************************************************/
	private boolean analysis_channelKey_json(String json)
	{
		boolean result = false;
		JSONTokener jsonParser = new JSONTokener(json);
		try 
		{
			//取出json里的元素
			JSONObject dataEntry = (JSONObject) jsonParser.nextValue();
			
			// getString("log") throws if "log" is missing, so that key is required even though its
			// value is not used.
			int version = dataEntry.getInt("version");
			@SuppressWarnings("unused")
			String log = dataEntry.getString("log");

			if(version > 0)
			{
				//取出数组
				JSONArray  results = dataEntry.getJSONArray("operatorchannelupdate");
				
	            int count = results.length();
				for(int i=0;i<count;i++)
				{//取得数组的每一个元素
					JSONObject obj = (JSONObject)results.get(i);
					
					//测试存在失败的问题，要做容错处理
					int rmax = 0;
					// Each item gets up to three tries and breaks out on the first database call
					// that succeeds.
					for(;rmax<3;rmax++)
					{
						List<OperatorChannel> oc_list = new ArrayList<OperatorChannel>();
						OperatorChannel oc = new OperatorChannel();
						// A missing or mistyped field throws JSONException, which ends the whole
						// parse with false.
						int operator_id= obj.getInt("operator_id");
						int channel_id = obj.getInt("channel_id");
						int channel_key = obj.getInt("channel_key");
						// An action other than update, add or delete matches no branch, so all
						// three tries pass and the method returns false.
						String action = obj.getString("action");
						if(action.equals("update"))
						{
							//取数据，去数据库找数据，然后更新数据库
							oc = OperatorChannel.getOperatorlist(String.valueOf(operator_id),
									String.valueOf(channel_id));
							// When no matching row is found, oc stays null and null is what goes
							// into the list for updateDb.
							if(oc != null)
								oc.channel_key = channel_key;
							oc_list.add(oc);
							if(OperatorChannel.updateDb(oc_list))
							{
								break;
							}
						}
						else if(action.equals("add"))
						{
							// An add builds a fresh OperatorChannel from the JSON values alone,
							// with no database lookup.
							oc.operator_id = operator_id;
							oc.channel_id = channel_id;
							oc.channel_key = channel_key;
							oc_list.add(oc);
							if(OperatorChannel.insertDb(oc_list))
							{
								break;
							}
						}
						else if(action.equals("delete"))
						{
							
							oc = OperatorChannel.getOperatorlist(String.valueOf(operator_id),
									String.valueOf(channel_id));
							oc_list.add(oc);
							if(OperatorChannel.removeDb(oc_list))
							{
								break;
							}
						}
					}
					// Returning here leaves earlier items applied but does not save the version,
					// so the next request asks again from the old version.
					if(rmax>=3)
					{
						return false;
					}
				}

				//success update everyone, then resetting version.
				try 
				{
					// The version is saved only after every item succeeded; if saving throws, the
					// error is printed and the method still returns true.
					ContextWrap.updateSetting("versionEPGChannelKey",version);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
                

                result = true;
			}
			else
			{
				//don't need update;
				Log.e(TAG, "have no new channelkey.");
			}
		} 
		catch (JSONException ex) 
		{
			// 异常处理代码
			ex.printStackTrace();
		}
		return result;
	}	
}
