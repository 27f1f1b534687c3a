/*
 * Turns a SAX stream of Catagory elements into a list of Catagorys_Items: each opening Catagory
 * creates an item, child element text fills its fields, and the closing tag appends it to the
 * list.
 */
package com.dravitec.XMLContentHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Catagorys_XML extends DefaultHandler {
	private String preTag;
	private Catagorys_Items Items;
	private List<Catagorys_Items> ItemList;
	private StringBuilder sb = new StringBuilder();

	/**
	 * Returns null before startDocument has run, and otherwise the list parsed so far.
	 */
	public List<Catagorys_Items> getKnowledeg_List(){
		return ItemList;
	}
	@Override
	public void startDocument() throws SAXException {

		ItemList = new ArrayList<Catagorys_Items>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Items is non-null only between a Catagory's start and end tags, so text outside a
		// category is ignored.
		if (Items != null) {

			// the element's text so far, however many calls bring it
			String value = sb.append(ch, start, length).toString();
			if ("Name".equals(preTag)) {
				Items.set_Name(value);

			} else if ("ID".equals(preTag)) {

				// Integer.parseInt throws NumberFormatException when the ID or ParentID text is
				// not a plain integer.
				Items.set_ID(Integer.parseInt(value));
			} else if ("Description".equals(preTag)) {
				Items.set_Description(value);
			} else if ("ParentID".equals(preTag)) {
				Items.set_ParentID(Integer.parseInt(value));
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("Catagory".equals(localName)) {
			Items = new Catagorys_Items();
		}
		sb.setLength(0);
		preTag = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if ("Catagory".equals(localName)) {
			if (Items != null) {
				ItemList.add(Items);
				Items = null;
			}
		}
		preTag = null;
	}
}
