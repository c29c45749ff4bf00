/*
 * Maps rows of the user_program table in user.db to objects, each a program entry with its
 * channel, program id, date, name, start and end times and a description field. The constructor
 * names the table and the String columns default to "" so none is null before loading.
 * getUserProgram returns the first row with the given _id or null, and clone copies all eight
 * fields.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class UserProgram extends Base {
	public int _id;
	public int channel_id;
	public int program_id;
	public String date = "";
	public String program_name = "";
	public String start_time = "";
	public String end_time = "";
	public String per_des = "";

	/* 上面均为数据字段 */

	public UserProgram() {
		dbName = "user_program";
	}

	@Override
	public UserProgram clone() {
		UserProgram p = new UserProgram();
		p._id = this._id;
		p.channel_id = this.channel_id;
		p.program_id = this.program_id;
		p.date = this.date;
		p.program_name = this.program_name;
		p.start_time = this.start_time;
		p.end_time = this.end_time;
		p.per_des = this.per_des;
		return p;
	}

	/**
	 * An empty result list, not an exception, is what leads to the null return.
	 */
	public static UserProgram getUserProgram(int _id) {
		EPGSqlHelper dbhelper = new EPGSqlHelper("user.db");
		List<?> lstUserProgram = dbhelper.readFromDb(UserProgram.class, "_id=?",
				new String[] { _id + "" }, null, null);
		if (lstUserProgram.size() > 0)
			return (UserProgram) lstUserProgram.get(0);
		else
			return null;
	}

	@Override
	public String toString() {
		StringBuilder buider = new StringBuilder(super.toString());
		buider.append("[").append(_id).append(",").append(channel_id)
				.append(",").append(program_id).append(",").append(date)
				.append(",").append(program_name).append(",")
				.append(start_time).append(",").append(end_time).append(",")
				.append(per_des).append("]");
		return buider.toString();
	}
}
