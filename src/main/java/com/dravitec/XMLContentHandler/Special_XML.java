/*
 * Stores special knowledge records from a SAX stream as Knonledge rows flagged is_Special 1, all
 * within one transaction that spans the parse. Text is buffered in sb between startElement and
 * endElement; when each known child ends, its column name is appended to table_item and its SQL
 * literal to date_item, with ID starting new lists. When a Knonledge element closes, a row is
 * inserted only if its ID is new, and the lists are cleared either way.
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

public class Special_XML extends DefaultHandler {
	private String preTag;
	/**
	 * Holds the text since the latest startElement, so text split over several characters calls is
	 * joined before use.
	 */
	private StringBuilder sb=new StringBuilder();
	private String table_item;
	private String date_item;
	private String ID;
	private DataBase myDbHelper;
	private SQLiteDatabase dicData;
	private Activity mActivity;
	public Special_XML(Activity mActivity)
	{
		this.mActivity=mActivity;
	}
	
	/**
	 * Returns the trimmed text as a bare SQL number; the BigDecimal is built only so that
	 * non-numeric text throws NumberFormatException, e.g. "12 " gives "12".
	 */
	private static String numeric(String value)
	{
		String v = value.trim();
		new BigDecimal(v);
		return v;
	}
	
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
		// Waits in one-second sleeps while another thread holds the database lock; interrupts are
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
		// Marked successful at once, so endTransaction in endDocument commits all inserts from
		// this parse.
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
		String temp=sb.toString();		
		if(("ID").equals(preTag))
		{
			ID=temp;
			// ID resets the lists, so it must precede a record's other fields: ID 9 then Cat_ID 4
			// gives columns ID,Cat_ID and values 9,4.
			table_item="ID";
			date_item=numeric(ID);			
			
		}else if(("Cat_Name").equals(preTag))
		{
			table_item+=",Cat_Name";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Cat_ID").equals(preTag))
		{
			table_item+=",Cat_ID";
			date_item+=","+numeric(temp);
		}else if(("Cat_Description").equals(preTag))
		{
			table_item+=",Cat_Description";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Title").equals(preTag))
		{
			table_item+=",Title";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("InputTime").equals(preTag))
		{
			table_item+=",InputTime";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("PublishTime").equals(preTag))
		{
			table_item+=",PublishTime";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Content").equals(preTag))
		{
			table_item+=",Content";
			// The element's text is not kept; the column gets the literal 'Not_Text'.
			date_item+=",'"+"Not_Text"+"'";
		}else if(("Author").equals(preTag))
		{
			table_item+=",Author";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Keywords").equals(preTag))
		{
			table_item+=",Keywords";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("BigImage").equals(preTag))
		{
			table_item+=",BigImage";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("SmallImage").equals(preTag))
		{
			table_item+=",SmallImage";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Publisher").equals(preTag))
		{
			table_item+=",Publisher";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("ReadTimes").equals(preTag))
		{
			table_item+=",ReadTimes";
			date_item+=","+numeric(temp);
		}
		
		if(("Knonledge").equals(localName)){			
			String str="select ID as _id from Knonledge where ID=?";
			Cursor cursor=dicData.rawQuery(str, new String[]{String.valueOf(ID)});
						
			// Existing rows are left unchanged; a new one also gets Content 'Not_Text' and
			// is_Special 1 before the insert.
			if(cursor.getCount()==0)
			{
				table_item+=",Content";
				date_item+=",'"+"Not_Text"+"'";
				
				table_item+=",is_Special";
				date_item+=","+1;
				
				String str1="insert into Knonledge("+table_item+") values ("+date_item+")";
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
