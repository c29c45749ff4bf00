/*
 * Android instrumentation tests that drive the EPG data classes against the test context and print
 * their results instead of asserting. One test starts an EPG update, another reads channel lists
 * through ChannelMainControl, and the last reads programs through ChannelListModel and then runs
 * ChannelListControl.
 */
package com.rallevia.hremoteepg.junit;

import android.test.AndroidTestCase;
import android.util.Log;

import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.UpdateData;
import com.rallevia.hremoteepg.epg.control.ChannelListControl;
import com.rallevia.hremoteepg.epg.control.ChannelMainControl;
import com.rallevia.hremoteepg.epg.model.ChannelListModel;

import java.util.List;
import java.util.Map;

public class EPGJUnit extends AndroidTestCase {
	/** 测试EPG数据更新 */
	public void testEPGUpdate() {
		// An update is only started when GlobalVar.EPG_IS_UPDATING is false; the 500 ms sleep just
		// keeps the test open briefly after the version request is sent.
		if (!GlobalVar.EPG_IS_UPDATING) {
			UpdateData newdata = new UpdateData(getContext());
			newdata.setshowinfo(false);
			newdata.sendEPGVersion();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/** 测试ChannelMainControl类作用 */
	public void testChannelMainControl() {
		ChannelMainControl mainControl = new ChannelMainControl(getContext());
		List<Map<String, Object>> maps = mainControl.getChannels("'央视'");
		System.out.println(maps);
		maps = mainControl.getMyChannels();
		System.out.println(maps);
	}

	/** 测试ChannelListModel类作用 */
	public void testChannelListModel() {
		ChannelListModel clm = new ChannelListModel(getContext());
		List<ChannelListModel> lm = clm.getProgramsByChannel("1", "1");
		System.out.println(lm);
		System.out.println(clm.toString());
		Log.i("finish", "finish");
		// Start and end times are passed as "HH:mm" strings, followed by the schedule day.
		new ChannelListControl(getContext()).getProcess("18:00", "21:00", "1");
		Log.v("", "");
	}
}
