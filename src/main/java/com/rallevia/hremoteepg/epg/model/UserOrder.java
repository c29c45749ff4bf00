/*
 * Maps rows of the user_order table in user.db to objects through Base; each row ties a row id to
 * a program_sche_id. getUserOrder looks a row up by _id and returns the first match or null.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class UserOrder extends Base {
	public int _id;
	public int program_sche_id;

	public UserOrder() {
		dbName = "user_order";
	}

	public UserOrder clone() {
		UserOrder p = new UserOrder();
		p._id = this._id;
		p.program_sche_id = this.program_sche_id;
		return p;
	}

	public static UserOrder getUserOrder(int _id) {
		EPGSqlHelper dbhelper = new EPGSqlHelper("user.db");
		List<?> lstData = dbhelper.readFromDb(UserOrder.class, "_id=?",
				new String[] { _id + "" }, null, null);
		if (lstData.size() > 0)
			return (UserOrder) lstData.get(0);
		else
			return null;
	}

	@Override
	public String toString() {
		StringBuilder buider = new StringBuilder(super.toString());
		// For _id 2 and program_sche_id 7, the bracket part reads "[2,7]".
		buider.append("[").append(_id).append(",").append(program_sche_id)
				.append("]");
		return buider.toString();
	}
}
