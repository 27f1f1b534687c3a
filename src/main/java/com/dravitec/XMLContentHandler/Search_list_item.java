/*
 * Holds one search result's ID, title, type id and keywords as strings, each read and written
 * through its own getter and setter with no checks.
 */
package com.dravitec.XMLContentHandler;

public class Search_list_item {
	
	private String ID;
	private String Title;
	private String Type_id;
	private String Keywords;
	public void set_ID(String ID)
	{
		this.ID=ID;
	}
	public String get_ID()
	{
		return this.ID;
	}
	public void set_Title(String Title)
	{
		this.Title=Title;
	}
	public String get_Title()
	{
		return this.Title;
	}
	public void set_Type_id(String Type_id)
	{
		this.Type_id=Type_id;
	}
	public String get_Type_id()
	{
		return this.Type_id;
	}
	public String get_Keywords()
	{
		return this.Keywords;
	}
	public void set_Keywords(String keyword)
	{
		this.Keywords=keyword;
	}
}
