/*
 * Adds description text to existing rows of the Books table from SAX events. Within one
 * transaction opened in startDocument, it remembers each Book's ID and gathers its Description
 * text. At the end of the Book it runs an update keyed by that ID, so rows with no matching ID are
 * not changed.
 */
package com.dravitec.XMLContentHandler;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dravitec.module.DataBase;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Books_info_XML extends DefaultHandler {

	private Activity mActivity;
	private SQLiteDatabase dicData;
	private DataBase myDbHelper;
	private String preTag;
	private String ID;
	// "null" marks that no description text has been read yet
	private String Description="null";

	
	public Books_info_XML(Activity mActivity) {
		this.mActivity = mActivity;
		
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
		

		
		// Marked successful straight away, so endTransaction in endDocument commits all updates at
		// once.
		dicData.beginTransaction();
    	dicData.setTransactionSuccessful();
    	
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value= new String(ch,start,length);
		if("ID".equals(preTag)){
		
			ID=value;
		}
		else if("Description".equals(preTag)){
			
			// The parser may split one text node over several characters calls, so later pieces
			// are appended to what is already held.
			if(!Description.equals("null")){
				Description+=value;
			}
			else{
				Description=value;
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if("Book".equals(localName))
		{
			
		}
		preTag=localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if("Book".equals(localName))
		{
			String sql = "update Books set " +
					"Description=?"
					+" where ID=?";
				// A Book with no Description element leaves the stored one; resetting afterwards
				// keeps one book's text out of the next.
				if(!Description.equals("null"))
					dicData.execSQL(sql, new Object[]{Description, ID});
				Description="null";
			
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
	}

}
