/*
 * Maps rows of the TV_operator table in epg.db to objects through Base, keyed by operator_id
 * rather than _id. The constructor names the table and sets every String column to "" so callers
 * and toString see empty text instead of null before a row is loaded. getTVOperator returns the
 * first row with a matching operator_id, or null.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class TVOperator extends Base {

	public int operator_id;
	public String province;
	public String city;
	public String domain;
	public String operator_name;
	public int channel_count;
	public String description;

	/* 上面均为数据字段 */

	public TVOperator() {
		dbName = "TV_operator";
		province = "";
		city = "";
		domain = "";
		operator_name = "";
		description = "";
	}

	public TVOperator clone() {
		TVOperator p = new TVOperator();
		p.operator_id = this.operator_id;
		p.province = this.province;
		p.city = this.city;
		p.domain = this.domain;
		p.operator_name = this.operator_name;
		p.channel_count = this.channel_count;
		p.description = this.description;
		return p;
	}

	/**
	 * The int id becomes the single selection argument as text, for example 12 becomes "12".
	 */
	public static TVOperator getTVOperator(int operator_id) {
		EPGSqlHelper dbhelper = new EPGSqlHelper("epg.db");
		List<?> lstTVOperator = dbhelper.readFromDb(TVOperator.class,
				"operator_id=?", new String[] { operator_id + "" }, null, null);
		if (lstTVOperator.size() > 0)
			return (TVOperator) lstTVOperator.get(0);
		else
			return null;
	}

	@Override
	public String toString() {
		StringBuilder buider = new StringBuilder(super.toString());
		buider.append("[").append(operator_id).append(",").append(province)
				.append(",").append(city).append(",").append(domain)
				.append(",").append(operator_name).append(",")
				.append(channel_count).append(",").append(description)
				.append("]");
		return buider.toString();
	}
}
