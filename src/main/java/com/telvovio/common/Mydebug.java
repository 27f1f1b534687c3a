/*
 * Writes a message to the Android debug log under the tag "debug".
 */
package com.telvovio.common;

import android.util.Log;

public class Mydebug {
	
	public static void print(String str)
	{
		Log.d("debug",str);
	}
}
