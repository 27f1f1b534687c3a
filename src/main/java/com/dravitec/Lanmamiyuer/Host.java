package com.dravitec.Lanmamiyuer;

public class Host {
	public static String host() {
		String host = "http://service.example:18090";

		return host;
	}
}
