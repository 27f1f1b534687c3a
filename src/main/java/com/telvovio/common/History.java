/*
 * Records search keywords in a History table. It can test whether a keyword is present, add one,
 * or clear the whole table. Each call builds its own DataBase helper on the activity, creates and
 * opens the database, runs one statement and closes it.
 */
package com.telvovio.common;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dravitec.module.DataBase;

import java.io.IOException;

public class History {

	
	
	/**
	 * Returns true when any History row has exactly this keyword. The keyword is bound as an
	 * argument, so quotes in it cannot break the query.
	 */
	public static boolean check_History(String KeyWord, Activity mActivity) {
		boolean mark;
		SQLiteDatabase dicData = null;
		Cursor cursor = null;
		DataBase myDbHelper = new DataBase(mActivity);

		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			dicData = myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		String allDataSql = "select ID as _id from History where KeyWord=?";

		cursor = dicData.rawQuery(allDataSql, new String[] { KeyWord });
		// Only presence is tested, so a keyword stored twice still gives true.
		int found = cursor.getCount();
		cursor.close();
		if (found == 0) {
			dicData.close();
			mark = false;
		} else {
			dicData.close();
			mark = true;

		}
		return mark;
	}

	/**
	 * Adds one row with no duplicate check, so callers that want each keyword stored once must
	 * call check_History first.
	 */
	public static void AddHistory(String KeyWord, Activity mActivity) {
		SQLiteDatabase dicData = null;
		DataBase myDbHelper = new DataBase(mActivity);

		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			dicData = myDbHelper.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;
		}

		String sql = "insert into History (KeyWord) values (?)";
		dicData.execSQL(sql, new Object[] { KeyWord });
		dicData.close();
	}

	
	/**
	 * Clears the search history, with no way to remove just one keyword.
	 */
	public static void delHistory(Activity mActivity) {

		SQLiteDatabase dicData = null;
		DataBase myDbHelper = new DataBase(mActivity);

		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			dicData = myDbHelper.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;
		}

		// There is no where clause, so every History row is removed.
		String sql = "delete FROM History ";
		dicData.execSQL(sql);
		dicData.close();
	}
}
