/*
 * Keeps a table of favorite articles keyed by Knonledge_ID, with static checks, inserts and
 * deletes. Each call builds its own DataBase helper on the activity, calls createDataBase, opens
 * the database, runs one statement and closes it, so no connection lasts between calls. A failure
 * in createDataBase becomes an Error, and a SQLException from opening is passed up to the caller.
 */
package com.telvovio.common;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dravitec.module.DataBase;

import java.io.IOException;
import java.util.ArrayList;

public class Favorites {

	private Activity mActivity;
	private ArrayList<String> del_item = new ArrayList<String>();

    

	/**
	 * Returns true when at least one favorite row has this id, and false when none does or when
	 * the query throws.
	 */
	public static boolean check_Favorites(int knowledge_ID, Activity mActivity) {
		boolean mark;
		SQLiteDatabase dicData = null;
		Cursor cursor = null;
		DataBase myDbHelper = new DataBase(mActivity);

		try {
			// createDataBase runs before every open, so the database exists before any query is
			// attempted.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			dicData = myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		try {

			// The id is an int joined into the text, so only whole numbers can reach the
			// statement.
			String allDataSql = "select ID as _id from Favorites where Knonledge_ID="+ knowledge_ID;

			cursor = dicData.rawQuery(allDataSql, null);
			// Only the row count matters here. A count of 0 means not a favorite, and any higher
			// count, such as 2 from duplicates, means it is one.
			if (cursor.getCount() == 0) {
				cursor.close();
				dicData.close();
				mark = false;
			} else {
				cursor.close();
				dicData.close();
				mark = true;
			}

		} catch (Exception mException) {
			if (cursor != null) cursor.close();
			dicData.close();
			mark = false;
		}

		return mark;
	}
	
	/**
	 * Inserts a row without checking for an existing one, so calling check_Favorites first is the
	 * only guard against duplicates.
	 */
	public static void Add_Favorites(int knowledge_ID, String knowledge_Title, int is_Special,Activity mActivity) {
		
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

		// the title is bound as an argument so quotes in it cannot break the statement
		String sql = "insert into Favorites (Knonledge_ID,Knonledge_Title,is_Special) values ("
				+ knowledge_ID
				+ ","
				+ "?"
				+ "," + is_Special + ")";
		dicData.execSQL(sql, new Object[] { knowledge_Title });
		dicData.close();
		// The confirmation toast shows only after the insert has succeeded and the database is
		// closed, because a failing execSQL throws before this point.
		Toast.makeText(mActivity, "添加收藏成功", Toast.LENGTH_SHORT).show();
	}	
	
	public static void del_Favorites(int knowledge_ID,Activity mActivity) {
	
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

		// Deletes every row with this id, so duplicates added earlier are all removed, and an id
		// with no rows changes nothing.
		String sql = "delete FROM Favorites where Knonledge_ID=(" + knowledge_ID
				+ ")";
		dicData.execSQL(sql);
		dicData.close();
		Toast.makeText(mActivity, "已经取消收藏", Toast.LENGTH_SHORT).show();
	}//del_Favorites
	
}
