/*
 * Holds one history row for a channel's program, and EPGSqlHelper maps it to its table in user.db
 * by reflection, using its public field names as column names.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

/**
 * 该对象需要对应支持的表：history
 */
public class History extends Base {
	public int _id;
	public int channel_id;//频道id
	public int  program_id;// 节目id
	public String date = "";// 日期
	public String program_name = "";// 节目名
	public String start_time = "";
	public String end_time = "";
	public String per_des = "";// 节目描述

	public History() {
		// With this dbName, EPGSqlHelper reads and writes the table tb_history.
		this.dbName = "history";
	}

	@Override
	public History clone() {
		// The copy is made field by field, so the new object shares the same immutable strings and
		// gets its dbName from the constructor.
		History tp = new History();
		tp._id = this._id;
		tp.channel_id = this.channel_id;
		tp.program_id = this.program_id;
		tp.date = this.date;
		tp.program_name = this.program_name;
		tp.start_time = this.start_time;
		tp.end_time = this.end_time;
		tp.per_des = this.per_des;
		return tp;
	}

	public static History getHistory(int id) {
		// Looks the row up by _id in user.db and returns the first match, or null when no row has
		// that id.
		EPGSqlHelper dbhelper = new EPGSqlHelper("user.db");
		List<?> tmp = dbhelper.readFromDb(
				History.class, "_id=?", new String[] { id+"" },null,null);
		if (tmp.size() > 0) {
			return (History) tmp.get(0);
		}
		return null;
	}

	@Override
	public String toString() {
		String tmp = "";
		tmp += super.toString();
		tmp += "[" + _id + "," + channel_id + "," + program_id + "," + date
				+ "," + program_name + "," + start_time + "," + end_time + ","
				+ per_des + "]";
		return tmp;
	}
}
