/*
 * Parses a knowledge-article XML feed with SAX and stores each Knonledge record in the local
 * SQLite database. startDocument opens the database, characters buffers text in sb, and endElement
 * turns each known child element into a column name appended to table_item and a SQL literal
 * appended to date_item. When a Knonledge element closes, the row is inserted only if its ID is
 * new, and its Content column is then written with the collected text (an existing row's only
 * when the record brought some); endDocument closes the database.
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

public class Knowledeg_info_XML extends DefaultHandler {

	private String preTag;
	/**
	 * Starts as the text "null", which the Content branch treats like null, so the first Content
	 * chunk replaces it rather than being appended.
	 */
	private String Content="null";	
	private String ID;
	private String Keyword;
	private String table_item;
	private String date_item;
	private DataBase myDbHelper;
	private SQLiteDatabase dicData;
	private StringBuilder sb=new StringBuilder();
	private Activity mActivity;
	public Knowledeg_info_XML(Activity mActivity)
	{
		this.mActivity=mActivity;
	}
	public String get_ID() {
		return ID ;
	}
	
	/**
	 * Returns the trimmed text as an unquoted SQL number; the BigDecimal is built only so that
	 * non-numeric text throws NumberFormatException, e.g. " 42 " gives "42" while "4a" throws.
	 */
	private static String numeric(String value) {
		String v = value.trim();
		new BigDecimal(v);
		return v;
	}
	
	public String get_Keyword() {
		return Keyword ;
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
		// temp is only the text since the latest startElement; preTag is cleared at the end of
		// this method, so when a parent element closes no branch below matches.
		String temp=sb.toString();
		// Catalog_ID starts a new column list: Catalog_ID 3, Catalog_Name A, ID 7 give columns
		// Cat_ID,Cat_Name,ID and values 3,'A',7.
		if(("Catalog_ID").equals(preTag)){
			table_item="Cat_ID";
			date_item=numeric(temp);
		}else if(("Catalog_Name").equals(preTag)){
			table_item+=",Cat_Name";
			// Text is quoted with inner quotes doubled, so O'Hara becomes 'O''Hara'.
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("ID").equals(preTag)){
			ID=temp;
			// With no column list started yet, the record begins with is_Special set to 1.
			if(table_item==null)
			{
				table_item="is_Special";
				date_item="1";
			}
			table_item+=",ID";
			date_item+=","+numeric(ID);			
		}else if(("Title").equals(preTag)){
			table_item+=",Title";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("InputTime").equals(preTag)){
			table_item+=",InputTime";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("PublishTime").equals(preTag)){
			table_item+=",PublishTime";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Author").equals(preTag)){
			table_item+=",Author";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Keywords").equals(preTag)){
			Keyword=temp;
			table_item+=",Keywords";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("BigImage").equals(preTag)){
			table_item+=",BigImage";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("SmallImage").equals(preTag)){
			table_item+=",SmallImage";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("Publisher").equals(preTag)){
			table_item+=",Publisher";
			date_item+=",'"+temp.replace("'", "''")+"'";
		}else if(("ReadTimes").equals(preTag)){
			table_item+=",ReadTimes";
			date_item+=","+numeric(temp);
		}else if(("Content").equals(preTag))
		{
			// "null" marks that no content has been collected yet
			if(Content!=null && !Content.equals("null"))
				Content+=temp;
			else 
				Content=temp;
		}
		
		if(("Knonledge").equals(localName))
		{
			String str="select ID as _id from Knonledge where ID=?";
			Cursor cursor=dicData.rawQuery(str, new String[]{String.valueOf(ID)});
						
			// A new ID is inserted with is_Special 0 appended, unless the record began at ID and
			// already holds is_Special 1; an existing row is kept and only its Content is
			// rewritten below.
			boolean isNew=cursor.getCount()==0;
			cursor.close();
			if(isNew)
			{
				if(!table_item.startsWith("is_Special"))
				{
					table_item+=",is_Special";
					date_item+=",0";
				}
				String sqlStr="insert into Knonledge("+table_item+") values ("+date_item+")";
				dicData.execSQL(sqlStr);
			}
			String updateStr="update Knonledge set Content=? where ID=?";
			// A new row always gets its Content, String.valueOf turning a null Content into the
			// text "null"; an existing row keeps its Content when the record brought none. Content
			// and both lists are then reset so the next record starts fresh.
			if(isNew || (Content!=null && !Content.equals("null")))
				dicData.execSQL(updateStr, new Object[]{String.valueOf(Content), ID});
			Content=null;
			table_item=null;
			date_item=null;
		}
		preTag = null;
	}
	public void endDocument() {
		// Also called by the parse's caller after a parse that stopped early; once closed, nothing
		// is left to release.
		if(dicData==null || !dicData.isOpen()) return;
		dicData.close();
		myDbHelper.close();
	}
}
