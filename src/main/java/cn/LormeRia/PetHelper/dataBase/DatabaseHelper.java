/*
 * Wraps one SQLite connection to pethelper.db and runs the app's reads and writes on three tables:
 * the classify list, the stored login accounts and the province/city/area lookup. The constructor
 * opens the connection through SqliteHelper, which creates missing tables or upgrades on a version
 * change. Every method after that works through the shared db field. Read methods either return
 * fresh arrays or append to a list the caller passes in, so results pile up if the same list is
 * reused. Both close and insertClassifyItem close the connection, so either must be the last call
 * on an instance.
 */
package cn.LormeRia.PetHelper.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.LormeRia.PetHelper.utils.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseHelper
{
	/**
	 * Opener that owns the schema; kept so close() can release it and updateTable can rerun its
	 * onCreate.
	 */
	private SqliteHelper dbHelper;

	/**
	 * Connection opened once in the constructor and shared by all methods.
	 */
	private SQLiteDatabase db;
	/**
	 * Schema version handed to the opener; raising it makes SqliteHelper.onUpgrade run the next
	 * time an older database file is opened.
	 */
	private static final int DATEBASE_VERSION = 4;
	public static final String DATABASE_NAME = "pethelper.db";
	private Context mContext;
	public DatabaseHelper(Context context)
	{
		// Opening here means table creation or upgrade happens during construction, before any
		// method runs.
		dbHelper = new SqliteHelper(context, DATABASE_NAME, null,
				DATEBASE_VERSION);
		db = dbHelper.getReadableDatabase();
		mContext = context;
	}
	
	/**
	 * Closes the connection first, then the opener that produced it.
	 */
	public void close(){
		db.close();
		dbHelper.close();
	}

	/**
	 * Drops the named table and reruns onCreate. Every create there uses "if not exists", so only
	 * the dropped table comes back, empty, and the others keep their rows. The name is spliced
	 * into the SQL, so it must be one of SqliteHelper's table names.
	 */
	public void updateTable(String table)
	{
		db.execSQL("DROP TABLE IF EXISTS " + table);
		this.dbHelper.onCreate(this.db);
	}

	public void insertClassifyItem(List<ContentValues> cv)
	{
		// One transaction writes all rows in a single commit instead of one per row.
		// SQLiteDatabase.insert returns -1 on a failed row rather than throwing, so such a row is
		// skipped and the rest still commit.
		db.beginTransaction();
		for (ContentValues item : cv)
		{
			db.insert(SqliteHelper.CLASSIFY_TABLE, null, item);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Closes the shared connection, so any later query needs a new DatabaseHelper.
		db.close();
	}


	/**
	 * Updates the accountTable rows chosen by the caller's where clause and its ? arguments; a
	 * null where clause updates every row.
	 */
	public void myUpdate(ContentValues cv, String where, String[] whereValue)
	{
		db.update(SqliteHelper.USER_COUNT_TABLE, cv, where, whereValue);
	}

	/**
	 * Appends one account row; columns absent from cv are stored as NULL.
	 */
	public void myInsert(ContentValues cv)
	{
		db.insert(SqliteHelper.USER_COUNT_TABLE, null, cv);
	}

	/**
	 * Finds an account whose auto-login column is "y" and returns its id, name and key in that
	 * order. With no such row, all three are empty strings; with several rows, the first row the
	 * query returns wins.
	 */
	public String[] myQueryAutoLogin()
	{
		String[] userCount = new String[3];
		Cursor cursor = db.query(SqliteHelper.USER_COUNT_TABLE, new String[] {
				SqliteHelper.USER_ID, SqliteHelper.USER_NAME,
				SqliteHelper.USER_KEY },
				SqliteHelper.USER_AUTO_LOGIN + " = ?", new String[] { "y" },
				null, null, null);
		cursor.moveToFirst();

		if (cursor.getCount() > 0)
		{
			userCount[0] = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_ID));
			userCount[1] = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_NAME));
			userCount[2] = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_KEY));
		}
		else
		{
			userCount[0] = "";
			userCount[1] = "";
			userCount[2] = "";
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return userCount;
	}

	/**
	 * Looks up the account by sign id and returns six values: [0] the numeric id as an Integer,
	 * [1] name, [2] sign id, [3] key, [4] remember-key flag and [5] auto-login flag. Slots [4] and
	 * [5] run in the opposite order from the projection. With no match, every slot stays null.
	 */
	public Object[] myQueryUserAccountInfoBySignId(String userId)
	{
		Cursor cursor = db.query(SqliteHelper.USER_COUNT_TABLE, new String[] {
				SqliteHelper.USER_ID, SqliteHelper.USER_NAME,
				SqliteHelper.USER_SIGN_ID, SqliteHelper.USER_KEY,
				SqliteHelper.USER_AUTO_LOGIN, SqliteHelper.USER_REM_KEY, },
				SqliteHelper.USER_SIGN_ID + " =?", new String[] { userId },
				null, null, null);
		// The cursor starts before the first row, so this move is needed before any column can be
		// read.
		cursor.moveToNext();
		Object obj[] = new Object[6];
		if (cursor.getCount() > 0)
		{
			obj[0] = cursor.getInt(cursor
					.getColumnIndex(SqliteHelper.USER_ID));
			obj[1] = cursor.getString(cursor.getColumnIndex(SqliteHelper.USER_NAME));
			obj[2] = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_SIGN_ID));
			obj[3] = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_KEY));
			obj[4] = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_REM_KEY));
			obj[5] = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_AUTO_LOGIN));
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return obj;
	}

	/**
	 * Appends one map per classify row whose pid equals the argument, in _id order. Each map is
	 * keyed by the column names, with every value read as text. Returns the same list it was
	 * given.
	 */
	public List<Map<String, String>> getClassifyData(String pid,
			List<Map<String, String>> list)
	{
		Cursor cursor = db.query(SqliteHelper.CLASSIFY_TABLE, new String[] {
				SqliteHelper.ID, SqliteHelper.ITEM_CNAME,
				SqliteHelper.ITEM_PID, SqliteHelper.ITEM_CNUM,
				SqliteHelper.ITEM_ICON, SqliteHelper.ITEM_CHILD },
				SqliteHelper.ITEM_PID + " =?", new String[] { pid }, null,
				null, SqliteHelper.ID);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put(SqliteHelper.ID,
					cursor.getString(cursor.getColumnIndex(SqliteHelper.ID)));
			map.put(SqliteHelper.ITEM_CNAME, cursor.getString(cursor
					.getColumnIndex(SqliteHelper.ITEM_CNAME)));
			map.put(SqliteHelper.ITEM_PID,
					cursor.getString(cursor.getColumnIndex(SqliteHelper.ITEM_PID)));
			map.put(SqliteHelper.ITEM_CNUM, cursor.getString(cursor
					.getColumnIndex(SqliteHelper.ITEM_CNUM)));
			map.put(SqliteHelper.ITEM_ICON, cursor.getString(cursor
					.getColumnIndex(SqliteHelper.ITEM_ICON)));
			map.put(SqliteHelper.ITEM_CHILD, cursor.getString(cursor
					.getColumnIndex(SqliteHelper.ITEM_CHILD)));
			list.add(map);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Adds the cnum of every classify row under _pid to num and returns the total. For example,
	 * num 0 with rows of cnum 3 and 5 gives 8; with no matching rows, num comes back unchanged.
	 */
	public int getClassifyTotalNum(String _pid, int num)
	{

		Cursor cursor = db.query(SqliteHelper.CLASSIFY_TABLE, new String[] {
				SqliteHelper.ITEM_PID, SqliteHelper.ITEM_CNUM },
				SqliteHelper.ITEM_PID + " =?", new String[] { _pid }, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			int _num = cursor.getInt(cursor
					.getColumnIndex(SqliteHelper.ITEM_CNUM));
			num += _num;
			cursor.moveToNext();
		}
		cursor.close();
		return num;

	}

	/**
	 * Appends one map per stored account, in table order, renaming columns to the keys callers
	 * read. userVip carries the numeric userId column, and userId carries the sign id. Returns the
	 * list it was given.
	 */
	public List<Map<String, String>> getAccountData(
			List<Map<String, String>> list)
	{
		Cursor cursor = db.query(SqliteHelper.USER_COUNT_TABLE, new String[] {
				SqliteHelper.USER_ID, SqliteHelper.USER_SIGN_ID,
				SqliteHelper.USER_NAME, SqliteHelper.USER_KEY,
				SqliteHelper.USER_Head }, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("userVip",
					cursor.getString(cursor.getColumnIndex(SqliteHelper.USER_ID)));
			map.put("userId", cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_SIGN_ID)));
			map.put("userAccount",
					cursor.getString(cursor.getColumnIndex(SqliteHelper.USER_NAME)));
			map.put("userKey",
					cursor.getString(cursor.getColumnIndex(SqliteHelper.USER_KEY)));
			map.put("userHead",
					cursor.getString(cursor.getColumnIndex(SqliteHelper.USER_Head)));
			list.add(map);
			cursor.moveToNext();
		}
		cursor.close();
		return list;

	}

	/**
	 * True when at least one account row has this sign id.
	 */
	public boolean myQueryExistThisUser(String userId)
	{
		boolean exist = false;
		Cursor cursor = db.query(SqliteHelper.USER_COUNT_TABLE, new String[] {
				SqliteHelper.USER_SIGN_ID },
				SqliteHelper.USER_SIGN_ID + "=?", new String[] { userId }, null,
				null, null);
		if (cursor.getCount() > 0)
		{
			exist = true;
		}
		if (cursor != null)
		{
			cursor.close();
		}

		return exist;
	}

	/**
	 * Returns {rememberKey, autoLogin} for the account with this sign id; both are empty strings
	 * when no row matches.
	 */
	public String[] myQueryUserSystemSetting(String userId)
	{
		String remKey = "";
		String autoLogin = "";
		Cursor cursor = db.query(SqliteHelper.USER_COUNT_TABLE, new String[] {
				SqliteHelper.USER_SIGN_ID, SqliteHelper.USER_REM_KEY,
				SqliteHelper.USER_AUTO_LOGIN },
				SqliteHelper.USER_SIGN_ID + "=?", new String[] { userId }, null,
				null, null);
		cursor.moveToNext();
		if (cursor.getCount() > 0)
		{
			remKey = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_REM_KEY));
			autoLogin = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_AUTO_LOGIN));

		}
		if (cursor != null)
		{
			cursor.close();
		}
		String[] str = new String[2];
		str[0] = remKey;
		str[1] = autoLogin;
		return str;
	}

	/**
	 * Lists every stored account as {id or name, key, remember-key flag, auto-login flag}. Here
	 * moveToNext in the loop condition both positions on the first row and stops after the last.
	 */
	public List<String[]> getUserAccount()
	{
		Cursor cursor = db.query(SqliteHelper.USER_COUNT_TABLE, new String[] {
				SqliteHelper.USER_ID, SqliteHelper.USER_NAME,
				SqliteHelper.USER_KEY, SqliteHelper.USER_REM_KEY,
				SqliteHelper.USER_AUTO_LOGIN }, null, null, null, null,
				null);
		List<String[]> cursorList = new ArrayList<String[]>();
		while (cursor.moveToNext())
		{
			String userId = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_ID));
			String userOtherName = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_NAME));
			String userKey = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_KEY));
			String userRemKey = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_REM_KEY));
			String userAutoLogin = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_AUTO_LOGIN));
			// accounts without a numeric id are listed by their name
			if (userId.equals(""))
				cursorList.add(new String[] { userOtherName, userKey,
						userRemKey, userAutoLogin });
			else
				cursorList.add(new String[] { userId, userKey,
						userRemKey, userAutoLogin });
			
		}
		if (cursor != null)
		{
			cursor.close();
		}
		
		return cursorList;
	}

	/**
	 * Deletes every account whose numeric id or name equals the argument, the same match
	 * getUserKey uses. Returns how many rows were removed, so 0 means no match.
	 */
	public int deleteUserById(String signId)
	{
		int rs = db.delete(SqliteHelper.USER_COUNT_TABLE,
					SqliteHelper.USER_ID + "= ? or "
							+ SqliteHelper.USER_NAME + "= ?",
					new String[] { signId ,signId});
			return rs;
	}

	/**
	 * Returns the key of the first account whose id or name equals the argument, so a caller can
	 * pass whichever of the two it holds. Returns an empty string when none matches.
	 */
	public String getUserKey(String userId)
	{
		String userKey = "";
		Cursor cursor = db.query(SqliteHelper.USER_COUNT_TABLE, new String[] {
				SqliteHelper.USER_ID, SqliteHelper.USER_NAME,
				SqliteHelper.USER_KEY },
				SqliteHelper.USER_ID + "= ? or "
						+ SqliteHelper.USER_NAME + "= ?",
				new String[] { userId, userId }, null, null, null);
		cursor.moveToNext();
		if (cursor.getCount() > 0)
		{
			userKey = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_KEY));
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return userKey;
	}

	/**
	 * Returns the stored pet position text for the account with this sign id, or an empty string
	 * when no row matches.
	 */
	public String getUserPetPos(String userId)
	{
		String userPetPos = "";
		Cursor cursor = db.query(SqliteHelper.USER_COUNT_TABLE, new String[] {
				SqliteHelper.USER_SIGN_ID, SqliteHelper.USER_PET_POS },
				SqliteHelper.USER_SIGN_ID + "= ?", new String[] { userId },
				null, null, null);
		cursor.moveToNext();
		if (cursor.getCount() > 0)
		{
			userPetPos = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.USER_PET_POS));
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return userPetPos;
	}


	/**
	 * Deletes the account row whose _id primary key equals rowIndex.
	 */
	public void del(int rowIndex)
	{
		db.delete(SqliteHelper.USER_COUNT_TABLE, SqliteHelper.ID + "=?",
				new String[] { String.valueOf(rowIndex) });
	}

	/**
	 * Empties the named table but keeps the table and its schema. The name goes straight into the
	 * SQL, so pass only a SqliteHelper table name.
	 */
	public void delete(String tab_name)
	{
		db.execSQL("DELETE FROM " + tab_name);
	}

	/**
	 * Appends one {id, name} map per province. Grouping on PoId collapses the many area rows of
	 * tb_city into one row per province, ordered by PoId.
	 */
	public void getProvince(List<Map<String, String>> listPro)
	{
		Cursor cursor = db.query(SqliteHelper.CITY_TABLE_NAME, new String[] {
				SqliteHelper.CITY_POID, SqliteHelper.CITY_PONAME }, null,
				null, SqliteHelper.CITY_POID, null, SqliteHelper.CITY_POID);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", cursor.getString(cursor
					.getColumnIndex(SqliteHelper.CITY_POID)));
			map.put("name", cursor.getString(cursor
					.getColumnIndex(SqliteHelper.CITY_PONAME)));
			listPro.add(map);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Appends one {id, name} map per city of the given province. The same grouping on CiId makes
	 * each city appear once.
	 */
	public void getCity(String proId, List<Map<String, String>> listCity)
	{
		Cursor cursor = db.query(SqliteHelper.CITY_TABLE_NAME, new String[] {
				SqliteHelper.CITY_CIID, SqliteHelper.CITY_CINAME },
				SqliteHelper.CITY_POID + "=?", new String[] { proId },
				SqliteHelper.CITY_CIID, null, SqliteHelper.CITY_CIID);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", cursor.getString(cursor
					.getColumnIndex(SqliteHelper.CITY_CIID)));
			map.put("name", cursor.getString(cursor
					.getColumnIndex(SqliteHelper.CITY_CINAME)));
			listCity.add(map);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Collects area names under the key itemName for every row whose city name contains cityName.
	 * LIKE with % on both sides is a substring match, so a short argument can match several
	 * cities, and any % or _ inside it acts as a wildcard.
	 */
	public void getArea(String cityName, List<Map<String, String>> listArea)
	{

		Cursor cursor = db.query(SqliteHelper.CITY_TABLE_NAME, new String[] {
				SqliteHelper.CITY_CINAME, SqliteHelper.CITY_ARNAME },
				SqliteHelper.CITY_CINAME + " like ? ", new String[] {"%"
						+  cityName + "%" }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("itemName", cursor.getString(cursor
					.getColumnIndex(SqliteHelper.CITY_ARNAME)));
			listArea.add(map);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Appends every distinct (city name, pinyin) pair as a City, sorted by the Pin column. The
	 * distinct flag drops the duplicates that one row per area would otherwise produce.
	 */
	public void getAllCity(List<City> listCity)
	{
		Cursor cursor = db.query(true, SqliteHelper.CITY_TABLE_NAME,
				new String[] { SqliteHelper.CITY_CINAME, SqliteHelper.CITY_PIN }, null,
				null, null, null, SqliteHelper.CITY_PIN, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			City city = new City(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.CITY_CINAME)), cursor
					.getString(cursor.getColumnIndex(SqliteHelper.CITY_PIN)));
			listCity.add(city);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public void searchCity(String searchName,List<City> listCity){
		// input made only of Chinese characters searches by name, otherwise by pinyin
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m = p.matcher(searchName);
		Cursor cursor;
		// find() locates the first run of those characters, and the equality check requires that
		// run to be the whole input. For example, such characters followed by one Latin letter
		// fall through to the pinyin search.
		if (m.find() && m.group(0).equals(searchName))
			cursor = db.query(
					true,
					SqliteHelper.CITY_TABLE_NAME,
					new String[] { SqliteHelper.CITY_CINAME, SqliteHelper.CITY_PIN },
					SqliteHelper.CITY_CINAME + " like ? ", new String[] { "%"
							+ searchName + "%" }, null, null,
					SqliteHelper.CITY_PIN, null);
		else
			cursor = db.query(
					true,
					SqliteHelper.CITY_TABLE_NAME,
					new String[] { SqliteHelper.CITY_CINAME, SqliteHelper.CITY_PIN },
					SqliteHelper.CITY_PIN + " like ? ",
					new String[] { "%" + searchName + "%" }, null, null,
					SqliteHelper.CITY_PIN, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			City city = new City(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.CITY_CINAME)), cursor
					.getString(cursor.getColumnIndex(SqliteHelper.CITY_PIN)));
			listCity.add(city);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Returns the ArId of the first row whose province, city and area names each contain the given
	 * text, or null when nothing matches. Loose partial names can match several rows, and the
	 * query sets no order among them.
	 */
	public String getAreaId(String proName, String city, String area)
	{
		String areaId = null;
		Cursor cursor = db.query(SqliteHelper.CITY_TABLE_NAME, new String[] {
				SqliteHelper.CITY_PONAME, SqliteHelper.CITY_CINAME,
				SqliteHelper.CITY_ARNAME, SqliteHelper.CITY_ARID },
				SqliteHelper.CITY_PONAME + " like ? AND "
						+ SqliteHelper.CITY_CINAME + " like ? AND "
						+ SqliteHelper.CITY_ARNAME + " like ?",
				new String[] { "%" + proName + "%", "%" + city + "%",
						"%" + area + "%" }, null, null, null);
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			areaId = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.CITY_ARID));
		}
		cursor.close();
		return areaId;
	}

	/**
	 * Returns the city name followed directly by the area name, with no separator, for the area
	 * whose ArId matches. The code expects such a row to exist, since it reads the first row
	 * without checking the count.
	 */
	public String getAreaById(String areaId)
	{
		String name = null;
		Cursor cursor = db.query(
				SqliteHelper.CITY_TABLE_NAME,
				new String[] { SqliteHelper.CITY_CINAME, SqliteHelper.CITY_ARNAME,
						SqliteHelper.CITY_ARID }, SqliteHelper.CITY_ARID + "=?",
				new String[] { areaId }, null, null, null);

		cursor.moveToFirst();
		String city = cursor.getString(cursor
				.getColumnIndex(SqliteHelper.CITY_CINAME));
		String area = cursor.getString(cursor
				.getColumnIndex(SqliteHelper.CITY_ARNAME));
		name = city + area;
		cursor.close();
		return name;
	}

}
