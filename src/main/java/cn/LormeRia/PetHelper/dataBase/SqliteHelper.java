/*
 * Names the tables and columns of pethelper.db and creates the tables when the database is first
 * opened or after one has been dropped. DatabaseHelper builds all its SQL from these constants.
 * Renaming a constant changes the SQL on both sides but not the columns of a database file already
 * on the device. There are three tables: classify items, stored login accounts and the
 * province/city/area lookup.
 */
package cn.LormeRia.PetHelper.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper{
	
	public static final String CLASSIFY_TABLE = "tb_classify";
	public static final String ID = "_id";
	public static final String ITEM_CNAME = "cname";
	public static final String ITEM_PID = "pid";
	public static final String ITEM_CNUM = "cnum";
	public static final String ITEM_ICON = "icon";
	public static final String ITEM_CHILD = "child";
	
	public static final String USER_COUNT_TABLE = "accountTable";
	public static final String USER_ID = "userId";
	public static final String USER_SIGN_ID = "userSignId";
	public static final String USER_NAME = "userOtherName";
	public static final String USER_KEY = "userKey";
	public static final String USER_AUTO_LOGIN = "userAutoLogin";
	public static final String USER_REM_KEY = "userRemKey";
	public static final String USER_PET_POS = "userPetPos";
	public static final String USER_Head = "userHead";
		
	public static final String CITY_TABLE_NAME = "tb_city";
	public static final String CITY_ID = "_Id";
	public static final String CITY_POID = "PoId";
	public static final String CITY_PONAME = "PoName";
	public static final String CITY_CIID = "CiId";
	public static final String CITY_CINAME = "CiName";
	public static final String CITY_ARID = "ArId";
	public static final String CITY_ARNAME = "ArName";
	public static final String CITY_ZIp  = "Zip";
	public static final String CITY_ARNUM  = "ArNum";
	public static final String CITY_STATUS  = "Status";
	public static final String CITY_PIN = "Pin";
	
	
	private static final String KEY_ID = "_id";
	public SqliteHelper(Context context, String dbName,SQLiteDatabase.CursorFactory factory,int version) {
		super(context, dbName, factory, version);
		
	}

	/**
	 * Each statement uses "if not exists". Calling this again, as onUpgrade and
	 * DatabaseHelper.updateTable do, only creates missing tables and leaves existing rows alone.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+CLASSIFY_TABLE+"("+ID+" integer primary key autoincrement,"
				+ITEM_CNAME+" TEXT,"
				+ITEM_PID+" INTEGER,"
				+ITEM_CNUM+" INTEGER,"
				+ITEM_ICON+" TEXT,"
				+ITEM_CHILD+" INTEGER"
				+")");
		// _id is the autoincrement key that DatabaseHelper.del matches. userId is a separate
		// INTEGER column, while the sign id and all flags are stored as TEXT.
		db.execSQL(
				"create table if not exists "
						+USER_COUNT_TABLE
						+"("
						+ID
						+" integer primary key autoincrement,"
						+USER_ID
						+" INTEGER,"
						+USER_NAME
						+" TEXT,"
						+USER_SIGN_ID
						+" TEXT,"
						+USER_KEY
						+" TEXT,"
						+USER_AUTO_LOGIN
						+" TEXT,"
						+USER_REM_KEY
						+" TEXT,"
						+USER_PET_POS
						+" TEXT,"
						+USER_Head+" TEXT"
						+")");
		
		// _Id is a plain integer primary key, so SQLite assigns it when an inserted row gives
		// none.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+
		CITY_TABLE_NAME+
		"("+
		CITY_ID+" integer primary key,"+
		CITY_POID+" text,"+
		CITY_PONAME+" text,"+
		CITY_CIID+" text,"+
		CITY_CINAME+" text,"+
		CITY_ARID+" text,"+
		SqliteHelper.CITY_ARNAME+" text,"+
		CITY_ZIp+" text,"+
		CITY_ARNUM+" text,"+
		CITY_STATUS+" text"+
		")"
		);
		
	}

	/**
	 * On a version change only the classify table is dropped and rebuilt empty. Account and city
	 * rows survive, and so do those tables' existing columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		db.execSQL("DROP TABLE IF EXISTS "+CLASSIFY_TABLE);
		this.onCreate(db);
	}


}
