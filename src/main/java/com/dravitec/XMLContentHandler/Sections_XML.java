/*
 * Inserts Section rows from a SAX stream into the local database within one transaction that spans
 * the parse. characters gathers the text, and when a known child ends its text becomes a column in
 * table_item and a SQL literal in date_item, starting over at ID. When a Section element closes,
 * the row is inserted only if its ID is new, and both lists are cleared. startDocument waits for
 * other threads' locks before opening the transaction; endDocument ends it and closes the database.
 */
package com.dravitec.XMLContentHandler;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dravitec.module.DataBase;

import java.io.IOException;
import java.math.BigDecimal;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Sections_XML extends DefaultHandler{

	private String preTag;
	
	private String table_item;
	private String date_item;
	private String ID;
	private DataBase myDbHelper;
	private SQLiteDatabase dicData;
	private Activity mActivity;
	private StringBuilder sb=new StringBuilder();
	
	public Sections_XML(Activity activity)
	{
		mActivity=activity;
	}
	
	/**
	 * Trims the text and returns it as a bare SQL number, throwing NumberFormatException if
	 * BigDecimal cannot parse it.
	 */
	private static String numeric(String value)
	{
		String v = value.trim();
		new BigDecimal(v);
		return v;
	}
	@Override
	public void startDocument()throws SAXException
	{
		myDbHelper = new DataBase(mActivity);
    	try 
    	{
			myDbHelper.createDataBase();
		} 
    	catch (IOException ioe) 
    	{
			throw new Error("Unable to create database");
		}
		try 
		{
			dicData = myDbHelper.openDataBase();
		}
		catch(SQLException sqle)
		{
			throw sqle;
		}
		
		// Polls once a second until no other thread holds the database lock; an interrupt is
		// printed and the wait goes on.
		while(dicData.isDbLockedByOtherThreads())
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		dicData.beginTransaction();
		// Marked successful at once, so endTransaction commits every insert made during the parse.
		dicData.setTransactionSuccessful();
	}
	public void characters(char[] ch,int start,int length)throws SAXException
	{
		sb.append(ch,start,length);
	}
	public void startElement(String uri, String localName, String qName ,  Attributes attributes)throws SAXException
	{
		sb.setLength(0);
		preTag = localName;
	}
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// the whole text of the element that ends, however many characters calls brought it
		String temp=sb.toString();
		// ID resets both lists, so it must come first in a Section: ID 5 then BookId 2 gives
		// columns ID,BookId and values 5,2.
		if(("ID").equals(preTag))
		{
			ID=temp;
			table_item="ID";
			date_item=numeric(ID);			
			
		}else if(("BookId").equals(preTag))
		{
			table_item+=",BookId";
			date_item+=","+numeric(temp);
		}else if(("Title").equals(preTag))
		{
			table_item+=",Title";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("SectionSequeueNumber").equals(preTag))
		{
			table_item+=",SectionSequeueNumber";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("PublishTime").equals(preTag))
		{
			table_item+=",PublishTime";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Content").equals(preTag))
		{
			table_item+=",Content";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}
		if(("Section").equals(localName)){			
			String str="select ID as _id from Section where ID=?";
			Cursor cursor=dicData.rawQuery(str, new String[]{String.valueOf(ID)});
						
			if(cursor.getCount()==0)
			{
				String str1="insert into Section("+table_item+") values ("+date_item+")";
				dicData.execSQL(str1);
			}
			cursor.close();
			table_item=null;
			date_item=null;
		}
			
		preTag = null;
	}
	public void endDocument() 
	{
		// Also called by the parse's caller after a parse that stopped early; once closed, nothing
		// is left to release.
		if(dicData==null || !dicData.isOpen()) return;
		dicData.endTransaction();
		dicData.close();
	}

}
