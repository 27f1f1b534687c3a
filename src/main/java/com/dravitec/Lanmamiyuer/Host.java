/*
 * Supplies the base URL that Feedback prefixes to its service path.
 */
package com.dravitec.Lanmamiyuer;

public class Host {
	public static String host() {
		return "http://service.example:18090";
	}
}
