/*
 * Binds each map in a list to one row of the channel program list. Each row shows the channel
 * logo, the channel name, the program title, the presenter, the time text and a progress bar with
 * a head icon placed by percentage. The program image is handed to ImageLoader together with the
 * busy flag set through setFlagBusy.
 */
package com.rallevia.hremoteepg.epg.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.util.DensityUtil;
import com.rallevia.hremoteepg.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义一个适配器，继承于BaseAdapter ，这个类起到一个桥梁作用
 */
public class MyAdapter extends BaseAdapter {
	/**
	 * Each row is a map read by these keys: progressBar1 (Double), CHL_IMAGE (resource id or
	 * Bitmap), imageUrl, CHL_NAME, PRO_NAME, pro_presenter and TIME.
	 */
	protected List<? extends Map<String, ?>> mData;
	protected Context mContext;
	private static final String TAG="MyAdapter";
	/**
	 * Created once for each adapter and shared by all rows.
	 */
	private ImageLoader mImageLoader;  

	public MyAdapter(Context context, List<? extends Map<String, ?>> data) {
		this.mData = data;
		mContext = context;
		mImageLoader = new ImageLoader(context);  

	}
	  //标记是否是拖动状态  
    private boolean mBusy = false; 
	//手势停止或者开始拖动了 
    public void setFlagBusy(boolean busy) {  
        // getView passes this flag to ImageLoader.DisplayImage for every later row, so the scroll
        // listener must clear it when scrolling stops.
        this.mBusy = busy;  
    } 

	@Override
	public int getCount() {
        //获取数据集的个数
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		//根据position获取相应的数据
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
        //根据position获取id  
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh layout is inflated for every row, so the ViewHolder
		// tag is written but never read back here.
		Log.d(TAG, "position="+position+",convertView="+convertView);
		// 每次都重新创建一个视图
		convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_epg_channel_base_list, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.pro_image = (ImageView) convertView
				.findViewById(R.id.pro_image);
		viewHolder.cha_image = (ImageView) convertView
				.findViewById(R.id.cha_image);
		viewHolder.progressbar_head = (ImageView) convertView
				.findViewById(R.id.progressbar_head);
		viewHolder.txt_titlie = (TextView) convertView
				.findViewById(R.id.txt_titlie);
		viewHolder.txt_presenter = (TextView) convertView
				.findViewById(R.id.txt_presenter);
		viewHolder.txt_channel = (TextView) convertView
				.findViewById(R.id.txt_channel);
		viewHolder.txt_info = (TextView) convertView.findViewById(R.id.txt_info);
		viewHolder.base_progressBar1=(ProgressBar) convertView.findViewById(R.id.base_progressBar1);
		convertView.setTag(viewHolder);
		Map<String, ?> data = mData.get(position);
		// 设置组件
		try {
			// A missing key gives null, which fails inside setProgress. A non-Double value fails
			// the cast. Either way the catch hides the head icon.
			Double progressset=(Double) data.get("progressBar1");
			setProgress(viewHolder,progressset );
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.progressbar_head.setVisibility(View.GONE);
			//隐藏进度条头部图标
		}
		try {
			// An Integer is treated as a drawable resource id. Anything else is cast to Bitmap,
			// and null shows no image.
			Object channel_img=data.get("CHL_IMAGE");
			if(channel_img instanceof Integer)
			{
				viewHolder.cha_image.setImageResource((Integer) channel_img);
			}
			else
			{
				viewHolder.cha_image.setImageBitmap((Bitmap)channel_img);
			}
				
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The busy flag is passed along with the map, which lets the loader decide how to
			// handle loading during a drag.
			HashMap<String,String> imageMap=(HashMap<String,String>) data.get("imageUrl");
			mImageLoader.DisplayImage(imageMap, viewHolder.pro_image,mBusy);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		try {
			// Each field has its own try so that one missing or mistyped value does not blank the
			// other fields.
			String txt_channel=(String) data.get("CHL_NAME");
			viewHolder.txt_channel.setText(txt_channel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			String txt_titlie=(String) data.get("PRO_NAME");
			viewHolder.txt_titlie.setText(txt_titlie);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			String txt_presenter=(String) data.get("pro_presenter");			
			viewHolder.txt_presenter.setText(txt_presenter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String txt_info=(String) data.get("TIME");
			viewHolder.txt_info.setText(txt_info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return convertView;
	}



	/**
	 * The value is truncated to a whole percent and negatives are clamped to 0, but values over
	 * 100 are not capped.
	 */
	private void setProgress(ViewHolder holder, Double progress) {
		int percent=progress.intValue();
		if(percent<0)percent=0;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.progressbar_head.getLayoutParams();
		int margin=DensityUtil.dip2px(mContext, 20.0f);//减去20dp后按进度百分比计算左边距
		// Multiplies before dividing to keep precision. For example, with a width of 1080 px and a
		// 60 px margin, 50% gives (1020*50)/100 = 510 px.
		int offset=(GlobalVar.screen_width-margin)*percent;
		layoutParams.leftMargin = (offset/100);
		holder.progressbar_head.setLayoutParams(layoutParams);
		// This compares the original Double. A value such as 0.5 truncates to percent=0 but keeps the
		// head visible.
		if(progress==0)
		{
			holder.progressbar_head.setVisibility(View.GONE);
		}
		holder.base_progressBar1.setProgress(percent);
	}



	/**
	 * Holds the row's views after a single findViewById pass.
	 */
	static class ViewHolder {
		ImageView pro_image;
		ImageView cha_image;
		TextView txt_channel;
		TextView txt_titlie;
		TextView txt_presenter;
		TextView txt_info;
		ProgressBar base_progressBar1;
		ImageView progressbar_head;
	}
}
