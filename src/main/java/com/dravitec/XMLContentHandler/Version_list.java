/*
 * Carries the newest version's name, number and download address from Version_XML to AutoUpdate.
 * AutoUpdate compares the number with the installed versionCode, shows the name and opens the
 * address.
 */
package com.dravitec.XMLContentHandler;

/**
 * The newest version the content service offers.
 */
public class Version_list {
	private String VersionName;
	private int VersionNumber;
	private String DownloadUrl;

	public void set_VersionName(String VersionName){ this.VersionName = VersionName; }
	public String get_VersionName(){ return this.VersionName; }
	public void set_VersionNumber(int VersionNumber){ this.VersionNumber = VersionNumber; }
	public int get_VersionNumber(){ return this.VersionNumber; }
	public void set_DownloadUrl(String DownloadUrl){ this.DownloadUrl = DownloadUrl; }
	public String get_DownloadUrl(){ return this.DownloadUrl; }
}
