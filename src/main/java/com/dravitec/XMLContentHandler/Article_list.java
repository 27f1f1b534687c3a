/*
 * Plain data holder for one article entry: its identifier, title, keywords, read count and big
 * image path are stored as set and returned unchanged, with no checks.
 */
package com.dravitec.XMLContentHandler;

 public class Article_list
  {
    private String ID;//文件ID
    private String Title;//文件标题
    private String Keywords;//关键字
    private int ReadTimes;//阅览次数
    private String BigImage;//大图片
    /**
     * The top and hot flags start false, so an entry whose set_top or set_hot is never called
     * reads as neither.
     */
    private boolean top = false;
    private boolean hot = false;
   
    public void set_ID(String ID){ this.ID = ID; }
    public String get_ID(){ return this.ID; }
    public void set_Title(String Title){ this.Title = Title; }
    public String get_Title(){ return this.Title; }
    public void set_Keywords(String Keywords){ this.Keywords = Keywords; }
    public String get_Keywords(){ return this.Keywords; }
    /**
     * ReadTimes is read here and written by set_ReadTime below; it stays 0 until set.
     */
    public int get_ReadTime(){ return this.ReadTimes; }
    public void set_BigImage(String BigImage){ this.BigImage = BigImage; }
    public String get_BigImage(){ return this.BigImage; }
    public void set_top(boolean top){ this.top = top; }
    public boolean get_top(){ return top; }
    public void set_hot(boolean hot){ this.hot = hot; }
    public boolean get_hot(){ return hot; }
    public void set_ReadTime(int time){ this.ReadTimes = time; }
  }
