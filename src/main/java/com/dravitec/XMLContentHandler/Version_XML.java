/*
 * Reads a version-info XML document into a Version_list: startDocument creates it, characters
 * buffers text that each startElement clears, and endElement copies VersionName, VersionNumber and
 * DownloadUrl into it for get_Version_list to return after the parse.
 */
package com.dravitec.XMLContentHandler;

import android.app.Activity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Version_XML extends DefaultHandler {

	private String preTag;
	private StringBuilder sb=new StringBuilder();
	private String table_item;
	private String date_item;
	private String ID;
	private Version_list Version_list;
	private Activity mActivity;
	public  Version_XML(Activity mActivity)
	{
		this.mActivity=mActivity;
	}
	public Version_list get_Version_list()
	{
		// Null until startDocument has run.
		return Version_list;
	}
	
	public void startDocument()throws SAXException
	{
		Version_list=new Version_list();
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
		if(("VersionName").equals(preTag))
		{
			Version_list.set_VersionName(temp);
			
		}else if(("VersionNumber").equals(preTag))
		{
			// Integer.parseInt throws NumberFormatException on non-integer text, surrounding
			// whitespace included; "12" becomes 12.
			Version_list.set_VersionNumber(Integer.parseInt(temp));
		}else if(("DownloadUrl").equals(preTag))
		{
			Version_list.set_DownloadUrl(temp);
		}				
		preTag = null;
	}
	public void endDocument() throws SAXException 
	{

	}
}
