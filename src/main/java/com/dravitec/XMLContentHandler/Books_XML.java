/*
 * Streams book records from SAX events into the Books table of the app's SQLite database.
 * startDocument opens the database and a transaction. characters gathers the text, and each known
 * child element that ends adds a column name, a placeholder and a bind argument. endElement on Book
 * inserts the row unless one with the same ID already exists. These lists are shared fields that
 * are reset after each Book, so callbacks must arrive in parser order, and startDocument must run
 * first because it opens dicData.
 */
package com.dravitec.XMLContentHandler;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dravitec.module.DataBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Books_XML extends DefaultHandler {
	
	private Activity mActivity;						
	/**
	 * Built with null here and replaced in startDocument before any database use.
	 */
	DataBase myDbHelper;
	SQLiteDatabase dicData;
	private String preTag;
	private String ID;
	private String table_item;
	private String date_item;
	private List<Object> bindArgs = new ArrayList<Object>();
	private StringBuilder sb = new StringBuilder();

	public Books_XML(Activity mActivity) {
		this.mActivity = mActivity;

	}

	@Override
	public void startDocument() throws SAXException {
		// get the connect of database ,and initilize something
		myDbHelper = new DataBase(mActivity);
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

		// wait until no other thread holds the database lock
		while (dicData.isDbLockedByOtherThreads()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Because the transaction is marked successful at once, endTransaction in endDocument
		// commits every insert made during the parse together.
		dicData.beginTransaction();
		dicData.setTransactionSuccessful();

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// preTag tells endElement which column the text belongs to; endElement clears it, so
		// whitespace between elements is not taken as a value.
		sb.setLength(0);
		preTag = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// values are passed to SQLite as bind arguments, date_item holds their placeholders; the
		// value is the whole text of the element that ends, however many characters calls
		// brought it
		String value = sb.toString();
		if ("ID".equals(preTag)) {

			// An ID element starts a new record: the column list, placeholder list and arguments
			// restart here, so ID must come before the other fields of a Book.
			ID = value;
			table_item = "ID";
			date_item = "?";
			bindArgs.clear();
			bindArgs.add(ID);
		} else if ("Title".equals(preTag)) {
			table_item += ",Title";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("Author".equals(preTag)) {
			table_item += ",Author";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("InputTime".equals(preTag)) {
			table_item += ",InputTime";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("PublishTime".equals(preTag)) {
			table_item += ",PublishTime";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("ReadNumber".equals(preTag)) {
			table_item += ",ReadNumber";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("FrontImage".equals(preTag)) {
			table_item += ",FrontImage";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("FrontSmallImage".equals(preTag)) {
			table_item += ",FrontSmallImage";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("Publisher".equals(preTag)) {
			table_item += ",Publisher";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("Keywords".equals(preTag)) {
			table_item += ",Keywords";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("ReadTimes".equals(preTag)) {
			table_item += ",ReadTimes";
			date_item += ",?";
			bindArgs.add(value);
		} else if ("Description".equals(preTag)) {
			table_item += ",Description";
			date_item += ",?";
			bindArgs.add(value);
		}

		if ("Book".equals(localName)) {

			String test = "select ID as _id,ID,Title,FrontSmallImage"
					+ " from Books where ID=?";
			Cursor mCursor = dicData.rawQuery(test, new String[] { ID });

			// Example: <Book><ID>7</ID><Title>X</Title></Book> gives insert into Books(ID,Title)
			// values (?,?) with arguments 7 and X; a later Book with ID 7 is skipped.
			if (mCursor.getCount() == 0) {

				String sql = "insert into Books(" + table_item + ") values ("
						+ date_item + ")";
				dicData.execSQL(sql, bindArgs.toArray());
			}
			mCursor.close();
			table_item = null;
			date_item = null;
			bindArgs.clear();
		}
		preTag = null;

	}

	@Override
	public void endDocument() {
		// Also called by the parse's caller after a parse that stopped early; once closed, nothing
		// is left to release.
		if (dicData == null || !dicData.isOpen()) return;
		dicData.endTransaction();
		dicData.close();
	}

}
