/*
 * Saves and reads string settings in a shared-preferences file named by sConName, through the
 * given Activity, so a value written by WriteConfig is later returned by Readconfig under the same
 * key.
 */
package com.telvovio.common;

import android.app.Activity;
import android.content.SharedPreferences;

public class ConfigAbout {

   static String sConName="config";
   public static void WriteConfig(Activity mContent,String sKey,String sValue){
	 
	   SharedPreferences sp=mContent.getSharedPreferences(sConName,Activity.MODE_PRIVATE); 
	   SharedPreferences.Editor ed =  sp.edit();
	   // A null or empty key, or a null value, is dropped silently and nothing is committed.
	   if(sKey!=null && sKey.length()>0 && sValue!=null)
	   {
	   ed.putString(sKey, sValue);
	   ed.commit();		   
	   }
   }   
	
	
   public static String Readconfig(Activity mContent,String sKey){
	  	SharedPreferences sp=mContent.getSharedPreferences(sConName,Activity.MODE_PRIVATE);  
	  	if(sp==null)return "";
		// An absent key returns null, while a stored key returns its string, so callers must check
		// for null.
		if(sp.contains(sKey))
		{
			return sp.getString(sKey, "");
		}
		else
		{
			return null;
		} 		
	   } 
}
