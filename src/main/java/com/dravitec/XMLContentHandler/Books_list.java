/*
 * Plain holder for two items side by side, each with its own ID, title and front image path in
 * slot 1 or slot 2.
 */
package com.dravitec.XMLContentHandler;

public class Books_list {
	 /**
	  * All six fields stay null until their setter is called; the two slots are independent, and
	  * no getter checks whether a slot was filled.
	  */
	 private String ID_1;
	 private String Title_1;
	 private String FrontImage_1;
	 private String ID_2;
	 private String Title_2;
	 private String FrontImage_2;

	 
	 //ID set and get
	 public void set_ID_1(String ID)
	 	 { ID_1=ID; }
	 public String get_ID_1(){ return ID_1; }
	 //Title set and get
	 public void set_Title_1(String title)
	 	 { Title_1=title; }
	 public String get_Title_1(){ return Title_1; }	
	 //FrontImage set and get
	 public void set_FrontImage_1(String image)
	 	 { FrontImage_1=image; }
	 public String get_FrontImage_1(){ return FrontImage_1; }
	 
	 //ID set and get
	 public void set_ID_2(String ID)
	 	 { ID_2=ID; }
	 public String get_ID_2(){ return ID_2; }
	 //Title set and get
	 public void set_Title_2(String title)
	 	 { Title_2=title; }
	 public String get_Title_2(){ return Title_2; }	
	 //FrontImage set and get
	 public void set_FrontImage_2(String image)
	 	 { FrontImage_2=image; }
	 public String get_FrontImage_2(){ return FrontImage_2; }
}
