/*
 * Maps rows of the program_type table in epg.db to objects through Base; each row is a program
 * category with a name, an English name and an image. The constructor sets the table name,
 * getProgramType reads by _id and yields the first row or null, and clone copies the fields one by
 * one.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class ProgramType extends Base {

	public int _id;
	public String program_type_name = "";
	public String program_type_name_en = "";
	public String program_type_img = "";

	/* 上面均为数据字段 */

	public ProgramType() {
		dbName = "program_type";
	}

	public ProgramType clone() {
		ProgramType p = new ProgramType();
		p._id = this._id;
		p.program_type_name = this.program_type_name;
		p.program_type_name_en = this.program_type_name_en;
		p.program_type_img = this.program_type_img;
		return p;
	}

	public static ProgramType getProgramType(int progtype) {
		EPGSqlHelper dbhelper = new EPGSqlHelper("epg.db");
		List<?> lstProgType = dbhelper.readFromDb(ProgramType.class,
				"_id=?", new String[] { progtype + "" }, null, null);
		if (lstProgType.size() > 0)
			return (ProgramType) lstProgType.get(0);
		else
			return null;
	}

	@Override
	public String toString() {
		// Output is Base's text followed by the four fields in brackets; for example, _id 4 with
		// the default empty strings gives "[4,,,]".
		StringBuilder buider = new StringBuilder(super.toString());
		buider.append("[").append(_id).append(",").append(program_type_name)
				.append(",").append(program_type_name_en).append(",")
				.append(program_type_img).append("]");
		return buider.toString();
	}
}
