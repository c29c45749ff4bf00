/*
 * Maps rows of the user_channel table, which lives in user.db rather than epg.db, to objects
 * holding a row id and a channel id. getUserChannel reads by _id and returns the first match or
 * null, while clone and toString copy and print both fields.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class UserChannel extends Base {

	public int _id;
	public int channel_id;

	/* 上面均为数据字段 */

	public UserChannel() {
		dbName = "user_channel";
	}

	@Override
	public UserChannel clone() {
		UserChannel p = new UserChannel();
		p._id = this._id;
		p.channel_id = this.channel_id;
		return p;
	}

	public static UserChannel getUserChannel(int _id) {
		EPGSqlHelper dbhelper = new EPGSqlHelper("user.db");
		List<?> lstData = dbhelper.readFromDb(UserChannel.class, "_id=?",
				new String[] { _id + "" }, null, null);
		if (lstData.size() > 0)
			return (UserChannel) lstData.get(0);
		else
			return null;
	}

	@Override
	public String toString() {
		StringBuilder buider = new StringBuilder(super.toString());
		buider.append("[").append(_id).append(",").append(channel_id)
				.append("]");
		return buider.toString();
	}
}
