/*
 * Collects the text of every Keyword element from a SAX stream into a list that is read back
 * through get_Keywords after parsing.
 */
package com.dravitec.XMLContentHandler;

import android.app.Activity;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Keywords_XML extends DefaultHandler {
                           
    /**
     * Raw ArrayList of keyword strings in document order; duplicates are kept because every
     * closing Keyword tag adds an entry.
     */
    private ArrayList Keywords=new ArrayList();
	private Activity mActivity;
	
	private String preTag;
	private StringBuilder sb=new StringBuilder();
	/**
	 * Holds the text of the latest Keyword element; endElement appends it to the list on each
	 * closing Keyword tag.
	 */
	private String Keyword;

	public Keywords_XML(Activity mActivity) {
		this.mActivity = mActivity;
							
	}
	public ArrayList get_Keywords(){ 
		return this.Keywords; 
	}
	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// the element's text so far, however many calls bring it
		String value= sb.append(ch,start,length).toString();
		if("Keyword".equals(preTag))
		{
			Keyword=value;
		}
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
		if("Keyword".equals(localName))
		{
			Keywords.add(Keyword);
		}
	}

}
