/*
 * Keeps the app's local SQLite store of pedometer, sleep and heart readings, each keyed by time,
 * behind one shared helper. onCreate makes any missing table and adds final_hrv to a heart table
 * still in its four-column layout. onUpgrade adds the missing ped columns, then reuses onCreate
 * for tables and the heart column.
 */
package com.obrozo.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

public class MyDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASENAME = "seagull.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, passing its
	 * stored version as oldVersion.
	 */
	private static final int DATABASEVERSION = 4;
	private static final String TABLENAMEPED = "ped";
	private static final String TABLENAMESLEEP = "sleep";
	private static final String TABLENAMEHEART = "heart";

	private static MyDatabaseHelper dbHelper = null;

	private MyDatabaseHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * Only the first call builds the helper, so the context given then is kept and later ones are
	 * ignored; synchronized stops two threads each building one.
	 */
	public static synchronized MyDatabaseHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new MyDatabaseHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		System.out.println("MyDatabaseHelper onCreate-------------------");

		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAMEPED
				+ " (time DATE PRIMARY KEY,step INTEGER,calories INTEGER,distance INTEGER,speed INTEGER,bmp INTEGER,energy INTEGER,mode INTEGER,sleep INTEGER," +
				"runningtime FLOAT,walkingtime FLOAT)";

		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAMESLEEP
				+ "(time DATE PRIMARY KEY,sleep_phase INTEGER,init_code INTEGER)";

		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAMEHEART
				+ "(time DATE PRIMARY KEY,final_hr INTEGER,avg_hr INTEGER,avg_hrv INTEGER,final_hrv INTEGER)";

		db.execSQL(sql);

		// Read the stored schema of the heart table to detect the old layout
		String sqlHeart = "select sql from sqlite_master where tbl_name='heart' and type='table'";
		Cursor cursor_dbHeartStr = db.rawQuery(sqlHeart, null);
		// Stays empty if no heart row is found, so the comparison below fails and nothing is
		// altered.
		String creatTableSql = "";
		for (cursor_dbHeartStr.moveToFirst(); !cursor_dbHeartStr.isAfterLast(); cursor_dbHeartStr
				.moveToNext()) {
			creatTableSql = cursor_dbHeartStr.getString(0);
			System.out.println("creatTableSql:" + creatTableSql);
		}
		cursor_dbHeartStr.close();

		String HEART_CREATE_SQL = "CREATE TABLE heart(time DATE PRIMARY KEY,final_hr INTEGER,avg_hr INTEGER,avg_hrv INTEGER)";

		// Matches the exact stored text; a new heart table already has final_hrv, so this fires
		// only for an old table reached through onUpgrade.
		if (creatTableSql.equals(HEART_CREATE_SQL)) {

			String alterTableSql = "ALTER TABLE HEART ADD COLUMN final_hrv INTEGER;";
			db.execSQL(alterTableSql);
			System.out.println("alter tabble finished");
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 System.out.println("oldVersion:"+oldVersion+"   newVersion:"+newVersion);
		 String sql="ALTER TABLE ped ADD COLUMN runningtime FLOAT;";
		 String sql1="ALTER TABLE ped ADD COLUMN walkingtime FLOAT;";
		 // A ped table of an older version may have either column already.
		 Cursor ped = db.rawQuery("SELECT * FROM ped LIMIT 0", null);
		 // LIMIT 0 returns no rows but still reports the column names.
		 List<String> columns = Arrays.asList(ped.getColumnNames());
		 ped.close();
		 if (!columns.contains("runningtime"))
			 db.execSQL(sql);
		 if (!columns.contains("walkingtime"))
			 db.execSQL(sql1);
		 // Runs after the column changes so tables absent from the old database get created and
		 // the heart check runs.
		 onCreate(db);
	}

}
