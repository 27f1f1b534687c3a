/*
 * Loads knowledge records from SAX events into the Knonledge table. startDocument opens the
 * database and one transaction, and every element's text is buffered in sb. On each closing tag,
 * the buffered text of a known child is added as a column name and a bind argument. On the closing
 * Knonledge tag, a row is inserted with an extra is_Special value of 0 unless a row with that ID
 * already exists, and then the per-record state is cleared. endDocument ends the transaction and
 * closes the database and the helper.
 */
package com.dravitec.XMLContentHandler;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvovio.common.Mydebug;
import com.dravitec.module.DataBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Knowledeg_XML extends DefaultHandler {

	private Activity mActivity;
	
	private DataBase myDbHelper;
	private SQLiteDatabase dicData;
	private String preTag;
	private String ID;
	private String table_item;
	private String date_item;
	/**
	 * Text buffer for the current element; it is cleared at every start tag, so it holds a leaf
	 * element's whole text even when characters is called several times.
	 */
	private StringBuilder sb=new StringBuilder();
	private List<Object> bindArgs=new ArrayList<Object>();

	public Knowledeg_XML(Activity mActivity) {
		this.mActivity = mActivity;
	
	}
	
	public String get_ID(){
		return this.ID;
	}
	public String get_preTag(){
		return this.preTag;
	}
	/**
	 * date_item keeps a readable copy of the values with quotes doubled; the insert itself uses
	 * bindArgs, not this string.
	 */
	public String get_date_item(){
		return this.date_item;
	}
	@Override
	public void startDocument() throws SAXException {
		//get the connect of database ,and initilize something
		myDbHelper=new DataBase(mActivity);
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
		while(dicData.isDbLockedByOtherThreads())
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Marked successful at once, so endTransaction in endDocument commits every insert of the
		// parse together.
		dicData.beginTransaction();
    	dicData.setTransactionSuccessful();
    	 
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch,start,length);

	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		sb.setLength(0);
		preTag=localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		String raw= sb.toString();
		// single quotes are doubled so the text stays inside its SQL literal
		String value= raw.replace("'", "''");
		// Catalog_ID starts a new record, so it must be the first child of each Knonledge element;
		// preTag is null after any closing tag, so text read after a child's end matches no
		// branch.
		if ("Catalog_ID".equals(preTag)) {
			
				table_item="Cat_ID";
				date_item=value;
				bindArgs.clear();
				bindArgs.add(raw);
			}
			else if ("Catalog_Name".equals(preTag)) {
				table_item+=",Cat_Name";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} 
			else if("ID".equals(preTag)){
				ID=raw;
				table_item+=",ID";
				date_item+=","+value;
				bindArgs.add(raw);
			}
			else if ("Title".equals(preTag)) {
				table_item+=",Title";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} else if ("InputTime".equals(preTag)) {
				table_item+=",InputTime";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} else if ("PublishTime".equals(preTag)) {
				table_item+=",PublishTime";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} else if ("Content".equals(preTag)) {
				table_item+=",Content";
				// The text of Content is not stored; the fixed value Not_Text is written in its
				// place.
				date_item+=",'Not_Text'";
				bindArgs.add("Not_Text");
			}  else if ("Author".equals(preTag)) {
				table_item+=",Author";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} else if ("Keywords".equals(preTag)) {
				table_item+=",Keywords";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} else if ("BigImage".equals(preTag)) {
				table_item+=",BigImage";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} else if ("SmallImage".equals(preTag)) {
				table_item+=",SmallImage";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} else if ("Publisher".equals(preTag)) {
				table_item+=",Publisher";
				date_item+=",'"+value+"'";
				bindArgs.add(raw);
			} else if ("ReadTimes".equals(preTag)) {
				table_item+=",ReadTimes";
				date_item+=","+value;
				bindArgs.add(raw);
				
			}
		if("Knonledge".equals(localName))
		{
			
			String test="select ID as _id from Knonledge"
				+" where ID=?";
			Cursor mCursor=dicData.rawQuery(test, new String[]{ID});
			if(mCursor.getCount()==0){
		
				// is_Special is appended last and is always 0, so bindArgs gets one more entry
				// than the child fields read.
				table_item+=",is_Special";
				date_item+=","+0;
				bindArgs.add(0);
				// Placeholders come from the argument count, and every branch adds one column and
				// one argument, so the two lists match; with Catalog_ID, ID and Title this gives
				// insert into Knonledge(Cat_ID,ID,Title,is_Special) values (?,?,?,?).
				String sql = "insert into Knonledge(" + table_item + ") values (" + placeholders(bindArgs.size()) + ")";
	        	dicData.execSQL(sql, bindArgs.toArray());
	        	Mydebug.print(dicData.getPath()+";"+"insert result:"+mCursor.getCount()+","+sql);
	        	
			}
			mCursor.close();
			//null the content
			table_item=null;
			date_item=null;
			bindArgs.clear();
			
		}
		preTag=null;
	}

	@Override
	public void endDocument() {
		// Also called by the parse's caller after a parse that stopped early; once closed, nothing
		// is left to release.
		if(dicData==null || !dicData.isOpen()) return;
		dicData.endTransaction();
		dicData.close();
		myDbHelper.close();
	}

	/**
	 * Joins count question marks with commas, so 3 gives ?,?,? and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder marks=new StringBuilder();
		for (int i=0; i<count; i++) {
			if (i>0) {
				marks.append(',');
			}
			marks.append('?');
		}
		return marks.toString();
	}

}
