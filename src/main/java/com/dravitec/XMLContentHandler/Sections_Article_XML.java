/*
 * Reads Section elements from a SAX stream and writes each one's Content into the Section row with
 * the same ID, inside one transaction held open for the whole parse. startElement records the
 * current tag, characters captures the ID and accumulates Content chunks, and endElement issues
 * the update when a Section closes. Sections whose ID has no row are skipped; nothing is inserted.
 */
package com.dravitec.XMLContentHandler;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dravitec.module.DataBase;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Sections_Article_XML extends DefaultHandler {

	private String preTag;
	private String Content="null";
	
	private String ID;
	private DataBase myDbHelper;
	private SQLiteDatabase dicData;
	private Activity mActivity;
	public Sections_Article_XML(Activity activity)
	{
		this.mActivity=activity;
	}
	public String get_ID()
	{
		return ID;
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
		// Marking the transaction successful right away means endTransaction in endDocument
		// commits every update made during the parse.
		dicData.beginTransaction();
		dicData.setTransactionSuccessful();
	}
	public void characters(char[] ch,int start,int length)throws SAXException
	{
		String temp=new String(ch, start, length);
		if(("ID").equals(preTag))
		{
			ID=temp;
		}else if(("Content").equals(preTag))
		{
			// "null" marks that no content has been collected yet
			if(Content!=null && !Content.equals("null"))
				Content+=temp;
			else 
				Content=temp;
		}	
	}
	public void startElement(String uri, String localName, String qName ,  Attributes attributes)throws SAXException
	{
		preTag = localName;
	}
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(("Section").equals(localName)){			
			String str="select ID as _id from Section where ID=?";
			Cursor cursor=dicData.rawQuery(str, new String[]{String.valueOf(ID)});
						
			if(cursor.getCount()!=0)
			{
				String str1="update Section set Content=? where ID=?";
				dicData.execSQL(str1, new Object[]{String.valueOf(Content), ID});
			}
			cursor.close();
			// Cleared so the next Section's first Content chunk replaces it instead of being
			// appended.
			Content=null;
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
