/*
 * Maps rows of the program_sum table in epg.db to objects, using the Base persistence class and
 * the dbName set in the constructor. The public fields are the columns. Two static lookups each
 * build an EPGSqlHelper and return the first matching row or null, while clone and toString copy
 * or print those fields.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class ProgramSum extends Base {
	public int _id;
	public String date = "";
	public int status;
	public int version;

	/* 上面均为数据字段 */

	public ProgramSum() {
		dbName = "program_sum";
	}

	public ProgramSum clone() {
		ProgramSum p = new ProgramSum();
		p._id = this._id;
		p.date = this.date;
		p.status = this.status;
		p.version = this.version;
		return p;
	}

	public static ProgramSum getProgramSum(int _id) {
		EPGSqlHelper dbhelper = new EPGSqlHelper("epg.db");
		List<?> lstProgramSum = dbhelper.readFromDb(ProgramSum.class,
				"_id=?", new String[] { _id + "" }, null, null);
		if (lstProgramSum.size() > 0)
			return (ProgramSum) lstProgramSum.get(0);
		else
			return null;
	}

	/**
	 * Picks a row whose status column equals "1"; when several rows match, readFromDb decides
	 * which one comes first.
	 */
	public static ProgramSum getProgramSum() {
		EPGSqlHelper dbhelper = new EPGSqlHelper("epg.db");

		List<?> lstProgramSum = dbhelper.readFromDb(ProgramSum.class,
				"status=?", new String[] { "1" }, null, null);
		if (lstProgramSum.size() > 0)
			return (ProgramSum) lstProgramSum.get(0);
		else
			return null;
	}

	@Override
	public String toString() {
		StringBuilder buider = new StringBuilder(super.toString());
		buider.append("[").append(_id).append(",").append(date).append(",")
				.append(status).append(",").append(version).append("]");
		return buider.toString();
	}
}
