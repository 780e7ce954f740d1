/*
 * Schema of the single favorites table: its name, its column name constants and the CREATE
 * statement built from them, with BaseColumns supplying the _id key.
 */
package com.calsavan.database;

import android.provider.BaseColumns;

public final class DataBases
{
	// BaseColumns 에는 _ID 컬럼을 자동으로 포함한다.
	public static final class CreateDB implements BaseColumns {
		public static final String _TABLENAME = "vtn_text_tb";
		/**
		 * Column order is _id, type, lat, lon, count, address, so address sits at index 5 in an
		 * all-column query. The forward references compile because the names are constants.
		 */
		public static final String _CREATE = "create table vtn_text_tb("
				+BaseColumns._ID+" integer primary key autoincrement, "
				+CreateDB.COLUMN_Favorites_type+" Integer , "
				+ CreateDB.COLUMN_Favorites_lat + " text , "
				+CreateDB.COLUMN_Favorites_lon+" text , "
				+CreateDB.COLUMN_Favorites_count+" Integer , "
				+CreateDB.COLUMN_Favorites_text+" text );";

		public static final String COLUMN_Favorites_type ="type";
		public static final String COLUMN_Favorites_lat ="lat";
		public static final String COLUMN_Favorites_lon ="lon";
		public static final String COLUMN_Favorites_text ="address";
		public static final String COLUMN_Favorites_count ="count";
	}

}
