/*
 * Creates and upgrades the app's SQLite database. A fresh install gets the TRN_SHIWAKE, MST_KAMOKU
 * and TRN_MONTH tables, then AppCommon fills in the account rows. An upgrade from an older version
 * only adds TRN_MONTH. The helper must be built with an Activity context, because onCreate casts
 * it to reach the Application.
 */
package jp.gr.java_conf.darumanote;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PaSQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "darumanote.db";
	/**
	 * Raising this number makes existing databases run onUpgrade, which here only creates
	 * TRN_MONTH.
	 */
	public static final int DATABASE_VERSION = 2;
	private final Context m_Context;

	PaSQLiteOpenHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		m_Context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db){

		// A context that is not an Activity, or an Application that is not AppCommon, throws
		// ClassCastException here before any table is created.
		AppCommon objCommon = (AppCommon)((Activity)m_Context).getApplication();

		//------------------------------
		// TRN_SHIWAKE
		//------------------------------
		String _sql = "";
		_sql += "CREATE TABLE TRN_SHIWAKE (";
		_sql += "KEY1 INTEGER,";
		_sql += "KEY2 INTEGER,";
		_sql += "KEY3 INTEGER,";
		_sql += "SHIWAKE_DATE TEXT,";
		_sql += "SHIWAKE_KBN TEXT,";
		_sql += "FURIKAE_KBN TEXT,";
		_sql += "L_KAMOKU_CD TEXT,";
		_sql += "L_KAMOKU_KBN TEXT,";
		_sql += "L_AMOUNT INTEGER,";
		_sql += "R_KAMOKU_CD TEXT,";
		_sql += "R_KAMOKU_KBN TEXT,";
		_sql += "R_AMOUNT INTEGER,";
		_sql += "REMARK TEXT,";
		_sql += "DELETE_FLG INTEGER DEFAULT 0,";
		_sql += "INSERT_FLG INTEGER,";
		_sql += "UPDATE_FLG INTEGER,";
		_sql += "PRIMARY KEY(KEY1, KEY2, KEY3)";
		_sql += ")";
		db.execSQL(_sql);

		_sql = "";
		// An index on SHIWAKE_DATE, for lookups by date.
		_sql += "CREATE INDEX IDX_TRN_SHIWAKE ON TRN_SHIWAKE(SHIWAKE_DATE);";
		db.execSQL(_sql);

		//------------------------------
		// MST_KAMOKU
		//------------------------------
		_sql = "";
		_sql += "CREATE TABLE MST_KAMOKU (";
		_sql += "KAMOKU_CD TEXT PRIMARY KEY,";
		_sql += "KAMOKU_NAME TEXT,";
		_sql += "KAMOKU_KBN TEXT,";
		_sql += "LR_KBN TEXT,";
		_sql += "YOSAN_AMOUNT INTEGER,";
		_sql += "YOSAN_FLG INTEGER DEFAULT 1,";
		_sql += "SORT_ORDER INTEGER,";
		_sql += "REMARK TEXT,";
		_sql += "DEFAULT_FLG INTEGER DEFAULT 1,";
		_sql += "DELETE_FLG INTEGER DEFAULT 0";
		_sql += ")";
		db.execSQL(_sql);

		//------------------------------
		// TRN_MONTH
		//------------------------------
		createMonthTable(db);

		//------------------------------
		// 科目データを作成
		//------------------------------
		objCommon.InsertKamoku(db);
	}

	/**
	 * The version numbers are not checked, so every upgrade path runs the same single step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

		//------------------------------
		// TRN_MONTH を追加
		//------------------------------
		createMonthTable(db);

	}

	//----------------------------------------
	// TRN_MONTH を生成
	//----------------------------------------
	private void createMonthTable(SQLiteDatabase db) {

		// Any failure is swallowed, including a table that already exists, so creating TRN_MONTH
		// can safely run more than once without breaking the upgrade.
		try {
			String _sql = "";
			_sql += "CREATE TABLE TRN_MONTH (";
			_sql += "CLOSE_MONTH TEXT PRIMARY KEY,";
			_sql += "STA_DATE TEXT,";
			_sql += "END_DATE TEXT";
			_sql += ")";
			db.execSQL(_sql);
		} catch (Exception ex) { }

	}
}
