/*
 * Gives static read, insert and update calls on the database named by GlobalVar.DATABASE_NAME, and
 * each call builds a fresh EPGSqlHelper. An instance method resets the database file and needs the
 * context held by the instance; the static calls need no context.
 */
package com.rallevia.hremoteepg.data.sql;

import android.content.Context;

import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.data.sql.model.Base;
import com.rallevia.hremoteepg.epg.model.EPGSqlHelper;

import java.util.List;

/**
 * The remote library database, hremote.db, through EPGSqlHelper.
 */
public class SqlHelper {
	private Context mContext;

	public SqlHelper(Context context) {
		mContext = context;
	}

	/** Puts the asset hremote.db in place, replacing the one the device has. */
	public void initDatabaseSystem() {
		// Rows kept only on the device are lost with the old file, so user data must be backed up
		// beforehand if it should survive the reset.
		mContext.getDatabasePath(GlobalVar.DATABASE_NAME).delete();
		new EPGSqlHelper(mContext, GlobalVar.DATABASE_NAME).initDatabaseSystem();
	}

	/**
	 * No helper is shared between calls; each static method opens its own by database name.
	 */
	private static EPGSqlHelper helper() {
		return new EPGSqlHelper(GlobalVar.DATABASE_NAME);
	}

	public static List readFromDb(Class<? extends Base> clazz) {
		return helper().readFromDb(clazz);
	}

	public static List readFromDb(Class<? extends Base> clazz, String where, String[] whereValue,
			String groupBy, String orderBy) {
		return helper().readFromDb(clazz, where, whereValue, groupBy, orderBy);
	}

	public static boolean insertToDb(List<?> objs) throws Exception {
		return helper().insertToDb(objs);
	}

	public static boolean updateDb(List<?> objs) throws Exception {
		return helper().updateDb(objs);
	}
}
