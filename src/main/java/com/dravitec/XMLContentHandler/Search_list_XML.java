/*
 * Collects SAX search results into a list of Search_list_item objects: startDocument creates the
 * list, each SearchResult element opens a new item that receives its ID, Title and Type text, and
 * the item is added to the list when that element closes.
 */
package com.dravitec.XMLContentHandler;

import android.app.Activity;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Search_list_XML extends DefaultHandler {

	private String preTag;	
	private ArrayList<Search_list_item> Array_list;
	private Search_list_item Search_list;
	private Activity mActivity;
	private StringBuilder sb=new StringBuilder();
	public Search_list_XML(Activity mActivity)
	{
		this.mActivity=mActivity;
	}
	public ArrayList<Search_list_item> get_List_Search_list()
	{
		return Array_list;
	}
	@Override
	public void startDocument()throws SAXException
	{
		Array_list=new ArrayList<Search_list_item>();
	}
	public void characters(char[] ch,int start,int length)throws SAXException
	{
		// The field gets the element's text so far, however many calls bring it; preTag is null
		// after any element closes, so text between elements sets nothing.
		String temp=sb.append(ch, start, length).toString();
		if(("ID").equals(preTag))
		{
			Search_list.set_ID(temp);
		}
		else if(("Title").equals(preTag))
		{
			Search_list.set_Title(temp);
		}
		else if(("Type").equals(preTag))
		{
			Search_list.set_Type_id(temp);
		}
		
	}
	public void startElement(String uri, String localName, String qName ,  Attributes attributes)throws SAXException
	{
		if(("SearchResult").equals(localName))
		{
			Search_list=new Search_list_item();
		}
		sb.setLength(0);
		preTag = localName;
	}
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(("SearchResult").equals(localName))
		{
			Array_list.add(Search_list);
			Search_list=null;
		}
			
		preTag = null;
	}
	public void endDocument() throws SAXException {
		
	}
}
