/*
 * Wraps a SQLite store of favorite locations kept in the table defined by DataBases. open must be
 * called first: it builds the inner SQLiteOpenHelper, which creates the table on first use, and
 * puts a writable handle in the static m_db that every method and every instance shares. Addresses
 * are inserted once with count 1, then listed by count, looked up, recounted or deleted, and close
 * shuts the shared handle.
 */
package com.calsavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calsavan.obj.objFavoritesLocation;

import java.util.Vector;

public class DbOpenHelper {
	private static final String DATABASE_NAME = "dbo_vtn_longthanh.db";
	private static final int DATABASE_VERSION = 1;
	public static SQLiteDatabase m_db;
	private Context mContext = null;

	private DatabaseHelper m_db_helper;

	private class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context con, String name, SQLiteDatabase.CursorFactory factory, int version){
			super(con, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			//최초 DB를 만들때 한번만 호출된다.
			//테이블을 생성하는데 사용
			db.execSQL(DataBases.CreateDB._CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//버젼이 올라갔을때 호출된다.
			//테이블을 삭제하고 새로 만들때 사용
			db.execSQL("DROP TABLE IF EXISTS "+  DataBases.CreateDB._TABLENAME);
			onCreate(db);
		}
	}

	public DbOpenHelper(Context context){
		this.mContext = context;
	}
	
	public DbOpenHelper open() throws SQLException {
		//DB를 읽기 위해서는 getReadableDatabase()를
		//쓰기 위해서는 getWritableDatabase()를 사용한다.
		m_db_helper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		DbOpenHelper.m_db = m_db_helper.getWritableDatabase();
		return this;
	}

	public void close(){
		m_db.close();
	}


	public void insertColumn(String lat, String lon, String address){
		boolean bfind_column = false;
		Cursor c = null;
		try{
			String[] columns = new String[]{
					DataBases.CreateDB._ID,
					DataBases.CreateDB.COLUMN_Favorites_text,
					DataBases.CreateDB.COLUMN_Favorites_lat,
					DataBases.CreateDB.COLUMN_Favorites_lon};

			c = m_db.query(DataBases.CreateDB._TABLENAME, columns, null, null, null, null, null);
			// The duplicate check reads every row and compares the address text exactly; a match
			// suppresses the insert.
			if(c.getColumnCount() == columns.length){		
				while(c.moveToNext()){
					if(address.equals(c.getString(1))){
						bfind_column = true;
						break;
					}
				}
			}
		}catch(Exception e)
		{
			Log.e("Get Items Exception!", e.getMessage());
		}finally{
			if(c != null && !c.isClosed())
				c.close();
		}

		// If the query throws, the flag stays false and the row is still inserted.
		if(bfind_column==false){
			ContentValues values = new ContentValues();
			values.put(DataBases.CreateDB.COLUMN_Favorites_lat, lat);
			values.put(DataBases.CreateDB.COLUMN_Favorites_lon, lon);
			values.put(DataBases.CreateDB.COLUMN_Favorites_text, address);
			// New rows start with count 1 and leave type unset.
			values.put(DataBases.CreateDB.COLUMN_Favorites_count, 1);

			m_db.insert(DataBases.CreateDB._TABLENAME, null, values);
		}
	}

	public boolean deleteColumn(long id){
		// The id is joined into the WHERE text. Both delete forms return true only when at least
		// one row was removed.
		return m_db.delete(DataBases.CreateDB._TABLENAME, DataBases.CreateDB._ID+"="+id, null)> 0;
	}

	public boolean deleteColumn(String name){
		// The name is bound as a parameter and matched against the address column, so every row
		// with that address is removed.
		return m_db.delete(DataBases.CreateDB._TABLENAME, DataBases.CreateDB.COLUMN_Favorites_text+"=?", new String[]{name})> 0;
	}

	public Cursor getAllColumns(){
		return m_db.query(DataBases.CreateDB._TABLENAME, null, null, null, null, null, null);
	}
	
	public int getCount(){
		Cursor c = getAllColumns();
		// Counts by loading all rows into a cursor and then closing it.
		int count = c.getCount();
		c.close();
		return count;
	}

	public String getFindColumn(String _find){
		String _find_string = "";
		Cursor result = null;
		try{

			result = m_db.query(DataBases.CreateDB._TABLENAME, null, DataBases.CreateDB.COLUMN_Favorites_text+"=?"
					, new String[]{_find}, null, null, null);
			if(result.moveToFirst()){
				// Index 5 is the address column, so this returns the matching address itself, or
				// "" when no row matches or the query fails.
				_find_string = result.getString(5);
			}else{
				_find_string = "";
			}
		}catch(Exception e)
		{
			Log.e("Get Items Exception!", e.getMessage());
		}finally{
			if(result != null && !result.isClosed())
				result.close();
		}

		return _find_string;
	}

	public Vector<objFavoritesLocation> getItems() 
	{
		Cursor c = null;
		Vector<objFavoritesLocation> list = null;
		String orderBy = DataBases.CreateDB.COLUMN_Favorites_count+" DESC";
		try
		{
			String[] columns = new String[]{
					DataBases.CreateDB._ID,
					DataBases.CreateDB.COLUMN_Favorites_text,
					DataBases.CreateDB.COLUMN_Favorites_lat,
					DataBases.CreateDB.COLUMN_Favorites_lon,
					DataBases.CreateDB.COLUMN_Favorites_count};
			// Rows come back with the highest count first.
			c = m_db.query(DataBases.CreateDB._TABLENAME, columns, null, null, null, null, orderBy);
			// The list is created only after the query succeeds, so a failing query returns null,
			// while a failure inside the loop returns the rows read so far.
			list = new Vector<objFavoritesLocation>();
			if(c.getColumnCount() == columns.length){		
				while(c.moveToNext()){
					objFavoritesLocation item = new objFavoritesLocation();
					item.m_id = c.getInt(0);
					item.m_favorites_address = c.getString(1);
					item.m_favorites_lat = c.getString(2);
					item.m_favorites_lon = c.getString(3);
					item.m_favorites_count = c.getInt(4);
					list.add(item);
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e("Get Items Exception!", e.getMessage());
		} 
		finally 
		{
			if (c != null && !c.isClosed()) 
			{
				c.close();
			}
		}
		return list;
	}

	public boolean updateCountColumn(long id, int count){
		ContentValues values = new ContentValues();
		values.put(DataBases.CreateDB.COLUMN_Favorites_count, count);
		// Replaces the count with the given value rather than adding to it; true means a row with
		// that id was updated.
		return m_db.update(DataBases.CreateDB._TABLENAME, values, DataBases.CreateDB._ID+"="+id, null) > 0;
	}
}
