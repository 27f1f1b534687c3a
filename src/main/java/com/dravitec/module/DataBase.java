/*
 * Opens Lanmamiyuer.db and creates its five tables the first time. getWritableDatabase runs
 * onCreate only when the file is new, and createDataBase and openDataBase both just call it, so
 * either one creates the file. The content tables keep the service's own IDs as keys, while
 * Favorites and History number their own rows.
 */
package com.dravitec.module;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's local cache: articles (Knonledge), books and their sections as the web service sent
 * them, and the user's own favourites and search history.
 */
public class DataBase extends SQLiteOpenHelper {

	private static final String DB_NAME = "Lanmamiyuer.db";
	/**
	 * onUpgrade only runs when this number is raised above the one stored in the file.
	 */
	private static final int DB_VERSION = 1;

	public DataBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The "if not exists" clause keeps each statement harmless when its table is already
		// there.
		db.execSQL("create table if not exists Knonledge (ID integer primary key, Cat_ID integer, Cat_Name text,"
				+ " Cat_Description text, Title text, InputTime text, PublishTime text, Content text, Author text,"
				+ " Keywords text, BigImage text, SmallImage text, Publisher text, ReadTimes integer, is_Special integer)");
		db.execSQL("create table if not exists Books (ID integer primary key, Title text, Author text, InputTime text,"
				+ " PublishTime text, ReadNumber text, FrontImage text, FrontSmallImage text, Publisher text,"
				+ " Keywords text, ReadTimes text, Description text)");
		db.execSQL("create table if not exists Section (ID integer primary key, BookId integer, Title text,"
				+ " SectionSequeueNumber text, PublishTime text, Content text)");
		// The autoincrement ID records insertion order, which myBaby reads newest first;
		// Knonledge_ID refers to the article.
		db.execSQL("create table if not exists Favorites (ID integer primary key autoincrement, Knonledge_ID integer,"
				+ " Knonledge_Title text, is_Special integer)");
		db.execSQL("create table if not exists History (ID integer primary key autoincrement, KeyWord text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Makes the database file with its tables when it is missing.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public SQLiteDatabase openDataBase() throws SQLException {
		return getWritableDatabase();
	}
}
