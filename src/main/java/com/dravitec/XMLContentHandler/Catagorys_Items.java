/*
 * Value object for one category node: its name, numeric ID, description and the ID of its parent
 * category.
 */
package com.dravitec.XMLContentHandler;

public final class Catagorys_Items {
	
	private String Name;
	private int ID;
	private String Description;
	private int ParentID;
	
	/**
	 * The empty constructor leaves both IDs at 0 and the strings null; Catagorys_XML fills them
	 * through the setters while parsing.
	 */
	public Catagorys_Items(){
		
	}
	
	public Catagorys_Items(String Name,
			int ID,
			String Description,
			int ParentID)
	{
		this.Name=Name;
		this.ID=ID;
		this.Description=Description;
		this.ParentID=ParentID;
	}
	
	public void set_Name(String name){
		this.Name=name;
	}
	public void set_ID(int ID)
		{this.ID=ID;}
	public void set_Description(String d)
		{this.Description=d;}
	public void set_ParentID(int pid)
		{this.ParentID=pid;}

	public String get_Name()
		{ return this.Name; }
	public int get_ID()
		{ return this.ID; }
	public String get_Description()
		{ return this.Description; }
	public int get_ParentID()
		{ return this.ParentID; }
}
