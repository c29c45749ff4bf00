/*
 * Maps objects with public fields onto the SQLite tables of one app database by reflection. Each
 * model's dbName value, prefixed with "tb_", picks the table, and each public field name doubles
 * as a column name. initDatabaseSystem seeds the database file from an asset of the same name on
 * first use, and patchDbWithFile runs SQL lines from an asset script. Every read, insert, update,
 * find and delete call opens the database, works on it and closes it again, so no connection is
 * held between calls. Rows read back become new instances, filled field by field through
 * getValueType and toFieldType.
 */
package com.rallevia.hremoteepg.epg.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.sql.model.Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EPGSqlHelper {

	private Context appContext = null;
	/**
	 * Names both the database file under the app's databases directory and the asset it is seeded
	 * from.
	 */
	private String DB_NAME = "epg.db";

	public EPGSqlHelper(Context _context) {
		appContext = _context;
	}

	public EPGSqlHelper(Context _context, String _dbName) {
		appContext = _context;
		DB_NAME = _dbName;
	}

	public EPGSqlHelper(String _dbName) {
		// The context comes from ContextWrap, so it must already hold an application context.
		appContext = ContextWrap.getApplicationContext();
		DB_NAME = _dbName;
	}

	/**
	 * 初始化数据库系统，将assets目录下与DB_NAME同名的数据库文件拷贝到安卓系统目录
	 */
	public void initDatabaseSystem() {
		// Without a context nothing is created or copied.
		if (appContext != null) {
			// 在databases目录下生成数据库文件
			File file = appContext.getDatabasePath(DB_NAME);
			// The copy happens only when no database file exists yet, so an existing database is
			// never overwritten by the asset.
			if (!file.exists()) {
				// 数据库文件不存在，则读取assets中的同名文件，写入到databases目录
				SQLiteDatabase db = appContext.openOrCreateDatabase(DB_NAME,
						Context.MODE_PRIVATE, null);
				// Creating and closing an empty database first makes sure the databases directory
				// exists, so the FileOutputStream below can create the file; the copy then
				// replaces that empty file's contents.
				db.close();
				file = appContext.getDatabasePath(DB_NAME);
				try {
					InputStream inputfile = appContext.getAssets()
							.open(DB_NAME);
					OutputStream outfile = new FileOutputStream(file);
					// The asset is copied in 4 KB chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[1024 * 4];
					while (true) {
						int length = inputfile.read(buffer);
						if (length == -1)
							break;
						outfile.write(buffer, 0, length);
					}
					inputfile.close();
					outfile.close();
				} catch (IOException e) {
					// A failed copy is only logged, and the empty database created above stays in
					// place.
					Log.e("dbinit:copyfile", "epg/user.db copy fail.");
				}
			}

		}
	}

	/**
	 * Unlike initDatabaseSystem, this copies to any destination path and lets an IOException reach
	 * the caller.
	 */
	public void copyFile(String file_path_asset, String file_path_dest)
			throws IOException {
		InputStream input = appContext.getAssets().open(file_path_asset);

		OutputStream out = new FileOutputStream(new File(file_path_dest));

		// Transfer bytes from input to out
		byte[] buf = new byte[1024 * 4];
		int len;
		while ((len = input.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		input.close();
		out.close();
	}

	public void patchDbWithFile(String filePath) {
		// Each line of the asset script runs as one SQL statement, so every statement must fit on
		// a single line.
		SQLiteDatabase db = appContext.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null );
		if (db != null) {
			try {
				// 读取assets中(包名)/tmp/patch/sql.txt，逐行执行SQL
				InputStreamReader inputReader = new InputStreamReader(
						appContext.getAssets().open(
								appContext.getPackageName()
										+ "/tmp/patch/sql.txt"));
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null) {
					// A failing statement stops the remaining lines, and the lines already run
					// stay applied because no transaction wraps them.
					db.execSQL(line);
				}
				inputReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The database is closed whether or not the script ran to the end.
				if (db != null) {
					db.close();
				}
			}
		}
	}

	public List<Class<? extends Base>> readFromDb(Class<? extends Base> clazz,
			String where, String[] whereValue, String groupBy, String orderBy) {
		List result = new ArrayList();
		// 以读写方式打开数据库
		SQLiteDatabase db = appContext.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			try {
				Object obj = clazz.newInstance();
				// dbName is read from a fresh instance, so the model needs a public no-argument
				// constructor that sets it; History gives tb_history.
				String tabName = "tb_" + clazz.getField("dbName").get(obj);

				// where may hold ? placeholders filled from whereValue; no having clause or limit
				// is passed.
				Cursor cur = db.query(tabName, null, where, whereValue, groupBy,
						null, orderBy, null);
				while (cur != null && cur.moveToNext()) {
					Base clazzInstance = clazz.newInstance();
					for (int i = 0, cols = cur.getColumnCount(); i < cols; i++) {
						String colName = cur.getColumnName(i);
						Field tmp;
						try {
							// Columns with no public field of the same name are logged and
							// skipped.
							tmp = clazz.getField(colName);
						} catch (NoSuchFieldException e) {
							Log.i("SqlHelper ERROR", "field invalide." + colName);
							continue;
						}

						// Fields of a type outside getValueType's categories keep the value the
						// constructor gave them.
						int objType = getValueType(tmp.getType());
						if (objType != -1) {
							switch (objType) {
							case 1:// int,bool
								// Integer and boolean columns are read as long and then converted
								// to the field's exact type.
								tmp.set(clazzInstance, toFieldType(tmp.getType(), cur.getLong(i)));
								break;
							case 2:// String
								tmp.set(clazzInstance, cur.getString(i));
								break;
							case 3:// float
								tmp.set(clazzInstance, cur.getFloat(i));
								break;
							}
						}
					}
					result.add(clazzInstance);
				}
				if (cur != null) {
					cur.close();
				}
			} catch (Exception e) {
				// Rows built before an exception are still returned, so the result is null only
				// when the database could not be opened.
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

		} else {
			result = null;
		}
		return result;
	}
    /**
     * 清空表格
     * @param clazz
     */
	public void clearDb(Class<?> clazz) {
		// 以读写方式打开数据库
		SQLiteDatabase db = appContext.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			try {
				Object obj = clazz.newInstance();
				String tabName = "tb_" + clazz.getField("dbName").get(obj);
				// The where clause "1" matches every row, so the table is emptied but not dropped.
				db.delete(tabName, "1",null);
			} catch (Exception e) { 
			} finally {
				if (db != null) {
					db.close();
				}
			}

		}
	}

	/**
	 * Returns 1 for integer and boolean types, 2 for String, 3 for float and double, and -1 for
	 * anything else, which the readers skip.
	 */
	private int getValueType(Class<?> dataType) {
		String intTypeRegex = "int|java.lang.Integer|short|java.lang.Short|java.lang.Long|long|byte|java.lang.Byte|boolean|java.lang.Boolean";
		// This is a substring test on the list text, so "java.lang.Long" matches because it
		// appears inside it.
		if (intTypeRegex.contains(dataType.getName())) {
			return 1;
		}
		if (dataType.getName().equals("java.lang.String")) {
			return 2;
		}
		String floatTypeRegex = "float|java.lang.Float|double|java.lang.Double";
		if (floatTypeRegex.contains(dataType.getName())) {
			return 3;
		}
		return -1;
	}

	/**
	 * The column's integer as the field's own type, so that boolean, byte, short and long fields
	 * can be set as well as int ones.
	 */
	private Object toFieldType(Class<?> dataType, long value) {
		if (dataType == boolean.class || dataType == Boolean.class)
			return value != 0;
		if (dataType == long.class || dataType == Long.class)
			return value;
		if (dataType == short.class || dataType == Short.class)
			return (short) value;
		if (dataType == byte.class || dataType == Byte.class)
			return (byte) value;
		// int and Integer fields end here; a long outside the int range wraps, so 4294967297
		// becomes 1.
		return (int) value;
	}

	public List<Class<? extends Base>> readFromDb(Class<? extends Base> clazz) {
		// Reads every row of the model's table in the order the query returns them.
		return readFromDb(clazz, null, null, null, null);
	}

	/**
	 * @param objs
	 *            需要新增的对象，不被支持的类型将被忽略，objs必须包含"dbName"字段,假如已经包含"_id"字段则会被忽略
	 * @return
	 * @throws Exception
	 */
	public boolean insertToDb(List<?> objs) throws Exception {
		// 以读写方式打开数据库
		SQLiteDatabase db = appContext.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		// A null or empty list writes nothing and returns false.
		if (db != null && objs != null && objs.size() > 0) {
			// The class and the table both come from the first element, so every object in the
			// list is expected to be of that class.
			Class<?> clazz = objs.get(0).getClass();
			Field[] fields = clazz.getFields();
			String tabName = "tb_" + clazz.getField("dbName").get(objs.get(0));
			int objcnt = objs.size();
			// The array has one slot for every public field except _id and dbName, so the class
			// must declare both as public fields.
			Object[] params = new Object[fields.length - 2];// 默认必须包含"_id" 和
															// "dbName"
			for (int i = 0; i < objcnt; i++) {
				String sql = "INSERT INTO " + tabName + "(";
				String values = " VALUES(";
				int index = 0;
				// dbName is no column and _id is left out of the column list, so the table
				// supplies the row id.
				for (Field f : fields) {
					if (f.getName().equals("dbName"))
						continue;
					if (f.getName().equals("_id"))
						continue;
					sql += f.getName() + ",";
					values += "?,";
					params[index++] = f.get(objs.get(i));
				}
				// For fields a and b the loop builds "INSERT INTO tb_x(a,b," and " VALUES(?,?,",
				// and these lines drop each trailing comma to give "INSERT INTO tb_x(a,b)
				// VALUES(?,?)".
				sql = sql.substring(0, sql.length() - 1);
				sql += ")";
				values = values.substring(0, values.length() - 1);
				sql += values;
				sql += ")";
				Log.i("SQL", sql);
				// Only the slots filled for this object are passed as bind arguments.
				db.execSQL(sql, Arrays.copyOf(params, index));
			}
			if (db != null) {
				db.close();
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * @param objs
	 *            需要更新的对象，不被支持的类型将被忽略，objs必须包含"_id"字段，否则被忽略
	 * @return
	 * @throws Exception
	 */
	public boolean updateDb(List<?> objs) throws Exception {
		// 以读写方式打开数据库
		SQLiteDatabase db = appContext.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null && objs != null && objs.size() > 0) {
			Class<?> clazz = objs.get(0).getClass();
			Field[] fields = clazz.getFields();
			String tabName = "tb_" + clazz.getField("dbName").get(objs.get(0));
			int objcnt = objs.size();
			// The SET values fill the slots in field order and _id follows them for the WHERE
			// clause. For fields a and b this gives "SET a=?,b=? WHERE _id=?" with params
			// [a, b, id].
			Object[] params = new Object[fields.length - 1];// 默认包含"_id" 和
															// "dbName"
			for (int i = 0; i < objcnt; i++) {
				String sql = "UPDATE " + tabName + " SET ";
				int index = 0;
				int id = objs.get(i).getClass().getField("_id").getInt(objs.get(i));
		        // An _id of -1 marks an object with no stored row, so it is skipped without any
		        // statement.
		        if (id == -1) continue;   
				for (Field f : fields) {
					if (f.getName().equals("dbName"))
						continue;
					if (f.getName().equals("_id"))
						continue;
					sql += f.getName() + "=?,";
					params[index++] = f.get(objs.get(i));
				}
				// Drops the comma left after the last "=?".
				sql = sql.substring(0, sql.length() - 1);
				sql += " WHERE _id=?";

				params[index++] = id;
				Log.v("SQL_id=" + id, sql);
				db.execSQL(sql, Arrays.copyOf(params, index));
			}
			if (db != null) {
				db.close();
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * 根据objs中各对象的rid（rtype为1时按cgid匹配，否则按rid匹配）拼成or条件，
	 * 查询whatClazz对应的表
	 */
	public List<Class<? extends Base>> findlistFromDb(Class<? extends Base> whatClazz,
			List<? extends Base> objs) throws Exception {
		List result = new ArrayList();
		// 以读写方式打开数据库
		SQLiteDatabase db = appContext.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		// Every object must have public int fields _id, rtype and rid.
		if (db != null && objs != null && objs.size() > 0) {
			Class<?> objClazz = objs.get(0).getClass();

			String whatTabName = "tb_" + whatClazz.getField("dbName").get(whatClazz.newInstance());
			String objTabName = "tb_" + objClazz.getField("dbName").get(objs.get(0)); 
			
			int objcnt = objs.size(); 
			String subWhere = null;
			for (int i = 0; i < objcnt; i++) {
				int id = objs.get(i).getClass().getField("_id").getInt(objs.get(i)); 
		        if (id == -1) continue;    
		        
		        // An rtype of 1 matches rows by cgid and any other value matches by rid, each term
		        // joined with or; objects with rtype 1 and rid 5 and rtype 0 and rid 7 give
		        // "cgid=5 or rid=7".
		        int rtype = objs.get(i).getClass().getField("rtype").getInt(objs.get(i)); 
		        if (rtype == 1){
		        	if (i ==0)
		        		subWhere = "cgid=" + objs.get(i).getClass().getField("rid").getInt(objs.get(i)); 
		        	else
		        		subWhere += " or cgid=" + objs.get(i).getClass().getField("rid").getInt(objs.get(i)); 
		        }else{
		        	if (i ==0)
		        		subWhere = "rid=" + objs.get(i).getClass().getField("rid").getInt(objs.get(i)); 
		        	else
		        		subWhere += " or rid=" + objs.get(i).getClass().getField("rid").getInt(objs.get(i)); 
		        }
			}
			// With no stored object to match, no row matches.
			if (subWhere == null)
				subWhere = "0";
			
			try {
				// The where clause is built from the integers themselves, so no selection
				// arguments are passed.
				Cursor cur = db.query(whatTabName, null, subWhere, null, null, null, null, null);
				// Rows are mapped onto new whatClazz instances the same way readFromDb maps them.
				while (cur != null && cur.moveToNext()) {
					Base clazzInstance = whatClazz.newInstance();
					for (int i = 0, cols = cur.getColumnCount(); i < cols; i++) {
						String colName = cur.getColumnName(i);
						Field tmp;
						try {
							tmp = whatClazz.getField(colName);
						} catch (NoSuchFieldException e) {
							Log.i("SqlHelper ERROR", "field invalide." + colName);
							continue;
						}

						int objType = getValueType(tmp.getType());
						if (objType != -1) {
							switch (objType) {
							case 1:// int,bool
								tmp.set(clazzInstance, toFieldType(tmp.getType(), cur.getLong(i)));
								break;
							case 2:// String
								tmp.set(clazzInstance, cur.getString(i));
								break;
							case 3:// float
								tmp.set(clazzInstance, cur.getFloat(i));
								break;
							}
						}
					}
					result.add(clazzInstance);
				}
				if (cur != null) {
					cur.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		} else {
			// Null marks a database that could not be opened or a null or empty objs list, while
			// an empty list means no row matched.
			result = null;
		}
		return result;
	}
	
	/**
	 * 
	 * @param objs
	 *            需要删除的对象，必须包含"_id"字段
	 * @return
	 * @throws Exception
	 */
	public boolean deleteFromDb(List<? extends Base> objs) throws Exception {
		// 以读写方式打开数据库
		SQLiteDatabase db = appContext.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		// A null or empty list deletes nothing and returns false.
		if (db != null && objs != null && objs.size() > 0) {
			Class<?> clazz = objs.get(0).getClass(); 
			String tabName = "tb_" + clazz.getField("dbName").get(objs.get(0));
			int objcnt = objs.size();
			for (int i = 0; i < objcnt; i++) {
				String where = "_id=?";
				int id = objs.get(i).getClass().getField("_id")
						.getInt(objs.get(i));
				// Objects whose _id is -1 have no stored row and are skipped, and the method still
				// returns true even when no row was deleted.
				if (id != -1) {
					db.delete(tabName, where,
							new String[] { String.valueOf(id) });
				}
			}
			if (db != null) {
				db.close();
			}
		} else {
			return false;
		}

		return true;
	}
}
