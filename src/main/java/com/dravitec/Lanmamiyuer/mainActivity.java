/*
 * Hosts the app's tabbed UI: a five-cell GridView top bar, where tapping a cell runs the child
 * activity for that tab inside a LocalActivityManager and puts its window into one shared
 * LinearLayout. The host activity, container, manager, current type and tab intents are static, so
 * child pages can call ChangeType and ExitApp without a reference. The "type" extra read at start
 * is copied into the tab intents, and ChangeType later rewrites it from a birth date as an age
 * category from 1 to 5. Options-menu pages open in the same container with the last tab
 * highlighted, and getLastIntent maps a child id back to its class and tab.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telvovio.common.ImageAdapter;
import com.telvovio.common.Mydebug;
import com.mobclick.android.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class mainActivity extends ActivityGroup {
	
	/**
	 * Set in onCreate; ExitApp and the static helpers need it, so they only work once this
	 * activity has been created.
	 */
	public static ActivityGroup mActivity;
	public static LinearLayout container;
	static LocalActivityManager manager;
	private GridView gvTopBar;
	private Intent more;
	private Intent search;
	private static Intent recommend;
	private static Intent project_column;
	private static Intent mybaby;
	private ImageAdapter topImgAdapter;
	/**
	 * -1 until set from the launch intent or by ChangeType, which assigns 1 to 5.
	 */
	public static int type=-1;
	boolean birthHasChanged;	
	/**
	 * Index order must match the cases in SwitchActivity and getLastIntent (0 recommend to 4
	 * more); its length also sets the column count.
	 */
	int [] topbar_image_array = {R.drawable.unselect_recommend,R.drawable.unselect_project_column,R.drawable.unselect_mybaby,R.drawable.unselect_search,R.drawable.unselect_more};
	static int now_year;
	static int now_month;
	static int now_day;
	
	boolean isfirst = true;
	

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mActivity = this;
		MobclickAgent.onError(mActivity);
		// Read before initIntent, which copies it into each tab intent.
		type = getIntent().getIntExtra("type", -1);

		
		manager =  getLocalActivityManager();
		setGvTopBar((GridView) findViewById(R.id.gvTopBar));
		getGvTopBar().setBackgroundResource(R.drawable.menu_bg);
		getGvTopBar().setNumColumns(topbar_image_array.length);
		getGvTopBar().setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉gridview点击后背景
		getGvTopBar().setGravity(Gravity.CENTER);
		getGvTopBar().setVerticalSpacing(0);
		
		// The screen width is split evenly, e.g. 480 px over 5 images gives 96 px per cell.
		int cellWidth = (getWindowManager().getDefaultDisplay().getWidth())/topbar_image_array.length;
		topImgAdapter = new ImageAdapter(this,topbar_image_array,cellWidth,74);
		getGvTopBar().setAdapter(topImgAdapter);
		getGvTopBar().setOnItemClickListener(new ItemClickEvent());
        container = (LinearLayout)findViewById(R.id.Container); 
        initIntent();
        SwitchActivity(0);
	}
	
	
   /**
    * id is a top-bar position from 0 to 4; it moves the highlight, empties the container, then
    * starts the child under a fixed id string per tab.
    */
   void SwitchActivity(int id)
   {

	topImgAdapter.SetFocus(id);
	container.removeAllViews(); //必须removeAllViews()，不然会组件重叠   	
   	// Used only for the log line below.
   	String parentId = manager.getCurrentId();
   	
   	Mydebug.print("currentID"+parentId);
   	Intent intent = null;
   	String idName = null;
   	switch(id)
   	{

		case 0:
			intent = recommend;
			idName = "recommend";
			break;
		case 1:
			intent = project_column;
			idName = "project_column";
			break;
		case 2:
			intent = mybaby;
			idName = "mybaby";
			break;
		case 3:
			intent = search;
			idName = "search";
			break;
		case 4:
			intent = more;
			idName = "more";
			break;
		default:
			break;
    }
    	
	
	//只有recommend用singleTop,其他都用clearTop
	if(id != 0)
	{
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}else{
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
	
	
	
	// Each tab keeps one id string, so the manager can find that tab's earlier child; the flag set
	// above decides whether it is reused or restarted.
	Window window = manager.startActivity(idName, intent);
	if(window!=null){
		container.addView(window.getDecorView());	
	}

    }
    /**
     * All intents except more carry the current type; they are kept and reused on every switch, so
     * later changes must be written into them.
     */
    private void initIntent()
    {
	    recommend = new Intent();  
	    recommend.putExtra("type", type);
	    recommend.setClass(mActivity, Recommend.class);
	    
	    project_column = new Intent();  
	    project_column.putExtra("type", type);
	    project_column.setClass(mActivity, Index.class);
	    
	    
	    mybaby = new Intent();  
	    mybaby.putExtra("type", type);
	    mybaby.setClass(mActivity, myBaby.class);
	    
	
	    search = new Intent();
	    search.putExtra("type", type);
	    search.setClass(mActivity, Search.class);
	    
	    more = new Intent(this,More.class);
    }
    class ItemClickEvent implements AdapterView.OnItemClickListener {

	    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		    SwitchActivity(position);
	    }

   }
    public void setGvTopBar(GridView gvTopBar) {
		this.gvTopBar = gvTopBar;
	}

	public GridView getGvTopBar() {
		return gvTopBar;
	}


	/**
	 * Only moves the top-bar highlight; it does not switch the hosted page.
	 */
	public void setFocuce(int pos){
		topImgAdapter.SetFocus(pos);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar ifit is present.
	    getMenuInflater().inflate(R.menu.options_menu, menu);
	    return true;
	}
	/**
	 * The current child id is sent as "lastactivity" so the opened page can read where it came
	 * from. Setting, professor, feedback and about are shown inside the container with the more
	 * tab (4) highlighted; enjoy opens a share chooser outside the group.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent = new Intent();
		Window w;
		String activity = manager.getCurrentId();
		intent.putExtra("lastactivity", activity );
		switch (item.getItemId()) {
		case R.id.setting:
			
			intent.setClass(mActivity,Setting.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			
			container.removeAllViews();
			w = manager.startActivity("setting", intent);
			container.addView(w.getDecorView());	
			setFocuce(4);
			
			break;
		case R.id.professor:
			
			intent.setClass(mActivity,Expert.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			
			container.removeAllViews();
			w = manager.startActivity("professor", intent);
			container.addView(w.getDecorView());	
			setFocuce(4);
			
			break;
			
		case R.id.feedback:

			
			intent.setClass(mActivity,Feedback.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
	
			
			container.removeAllViews();
			w = manager.startActivity("feedback", intent);
			container.addView(w.getDecorView());	
			setFocuce(4);
			break;
		case R.id.enjoy:
			
			//让用户分享给朋友
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "\u5206\u4eab\u61d2\u5988\u772f\u80b2\u513f");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\u6211\u6700\u8fd1\u7528\u4e86\u4e00\u6b3e\u624b\u673a\u5e94\u7528\u300a\u61d2\u5988\u54aa\u80b2\u513f\u300b\uff0c\u91cc\u9762\u7684\u7761\u524d\u5c0f\u6545\u4e8b\u5f88\u4e0d\u9519\uff0c\u6211\u5bb6\u5b9d\u5b9d\u5f88\u559c\u6b22\u3002\u8fd8\u6709\u5065\u5eb7\u3001\u98df\u8c31\u3001\u7ae5\u8c23\u3001\u6e38\u620f\u7b49\u5927\u91cf\u80b2\u513f\u77e5\u8bc6\uff0c\u6bcf\u5468\u5b55\u671f\u4fe1\u606f\u8ffd\u8e2a\uff0c\u5b9d\u5b9d\u5404\u5e74\u9f84\u6bb5\u53d1\u80b2\u60c5\u51b5\uff0c\u7528\u5b89\u5353\u624b\u673a\u7684\u670b\u53cb\u53ef\u4ee5\u5728\u8fd9\u91cc\u4e0b\u8f7d http://www.babyapp.example/wap/");
 
            mActivity.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));

			break;
		case R.id.about:
	
			intent.setClass(mActivity,About.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			
			container.removeAllViews();
			w = manager.startActivity("about", intent);
			container.addView(w.getDecorView());	
			setFocuce(4);
			break;
		case R.id.exit:
			ExitApp();
		
			break;
		
		default:
			break;
		}

		return super.onOptionsItemSelected(item);

	}
	/**
	 * A Back key press while any child is shown brings up the exit dialog; the event is still
	 * passed on to the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		Mydebug.print("dispatchKeyEvent");
		int keycode = event.getKeyCode();
		int keyaction = event.getAction();
		if(keycode == KeyEvent.KEYCODE_BACK && keyaction == KeyEvent.ACTION_DOWN)
		{

				Activity curActivity = manager.getCurrentActivity();
		
					if(curActivity != null)
					{
						ExitApp();
					}
		}	
		
		return super.dispatchKeyEvent(event);
		
	}
	
	//某年某月的天数
	public static int getYearMonthday(int year,int month){

	    int day = 0;
	    switch(month){
	        case 1:
	        case 3:
	        case 5:
	        case 7:
	        case 8:
	        case 10:
	        case 12:
	            day = 31;
	            break;
	        default:
	            day = 30;
	            break;
	        case 2:
	            day = (year%4 == 0 && year%100 != 0) || year%400 == 0 ? 29 : 28;
	    }
	    return day;
	}

	/**
	 * Only project_column gets the new value, since that tab reads type; the other kept intents
	 * still hold the old one.
	 */
	public static void ChangeType(int value){
		type = value;
		if(project_column!=null){
			project_column.putExtra("type", type);
		}
		Mydebug.print("alter type:"+type);
	}
	
	/**
	 * With lenient parsing off, a day that does not exist, such as 30 in month 2, throws
	 * ParseException to the caller.
	 */
	public static Date getDate(String startTime, String format) throws ParseException
	{
	    Date initStartDate = null;
	    try
	    {  
	        SimpleDateFormat df = new SimpleDateFormat(format);  
	        df.setLenient(false);  
	        initStartDate = df.parse(startTime);  
	    } catch (android.net.ParseException e)
	    {  
	    	
	        e.printStackTrace();  
	    } 
	    return initStartDate;
	}
	/**
	 * Works out the age between the given birth date and today as years, months and days, and maps
	 * it to type. For example, now_day 10, day_edit 20, now_month 3, month_edit 5 and a year
	 * difference of 1 give day -10. That borrows a month: month becomes -3 and day becomes 28 - 10
	 * = 18, using the previous month's 28 days. Then month becomes 9 and year 0, so the type is 3.
	 */
	public static void ChangeType(int year_edit,int month_edit,int day_edit){
		
		Mydebug.print(year_edit+"年"+month_edit+"月"+day_edit);
		int day;
		int month;
		int year;
		
		Calendar c = Calendar.getInstance();
		now_year = c.get(Calendar.YEAR);
		now_month = c.get(Calendar.MONTH) + 1;
		now_day = c.get(Calendar.DAY_OF_MONTH);
		day = now_day - day_edit;
		month = now_month-month_edit;
		year = now_year-year_edit;
		Mydebug.print(year+"年"+month+"月"+day);
		Date c1 = null;
		Date c2 = null;
		try {
			c1 =getDate(year_edit+"/"+month_edit+"/"+day_edit,"yyyy/MM/dd");
			c2 = getDate(now_year+"/"+now_month+"/"+now_day,"yyyy/MM/dd");
			
		} catch (ParseException e2) {
			// a date the strict parse rejects leaves the type as it was
			e2.printStackTrace();
			return;
		};    
		
		// Whole days from the birth date to today, cut toward zero; negative when the date lies in
		// the future.
		int days= (int) ((c2.getTime() - c1.getTime()) / 1000.0 / 3600.0 / 24.0);
		
		
		// Borrows from the month before today's, using that month's real length.
		if(day<0){
			month-=1;
			c.add(Calendar.MONTH, -1);
			day=c.getActualMaximum(Calendar.DAY_OF_MONTH) + day;
		}
		// After the day borrow, month can reach -12 at most, so adding 12 and taking %12 brings it
		// back into 0 to 11.
		if(month<0){
			month +=12;
			month%=12;
			year--;
			
		}
		Mydebug.print(year+"年"+month+"月"+day);

		
		// A negative part means the date is still ahead, read as pregnancy: day becomes the days
		// left, and the 279 check only logs.
		if(year<0||month<0||day<0){
			day = -days;
			if(day<279){
				
				Mydebug.print("孕期");			
			}
						
			type = 1;
		}else{
			Mydebug.print("年龄>0");
			Mydebug.print("年龄："+year+"年"+month+"月"+day+"天");
			// From six years on, type is set only at exactly six years, 0 months and 0 days; any
			// later age keeps the earlier type.
			if(year>=6){
				if(year==6&&month==0&&day==0){
					type = 5;
				}
			}else if(year>=3){
				type = 5;
			}
			else if(year>=1){
				type = 4;
			}
			else if(month>=1){
				type = 3;
			}
			else{
				
				type = 2;
				
			}
			
			
		}
		// Pushed into the kept intent so the next switch to tab 1 carries the new category.
		if(project_column!=null){
			project_column.putExtra("type", type);
		}
		Mydebug.print("alter type:"+type);
		
		
	}


	/**
	 * Choosing yes ends the whole process with System.exit; choosing no just closes the dialog.
	 */
	public static void ExitApp() {
		new AlertDialog.Builder(mActivity)
		.setTitle(mActivity.getResources().getText(R.string.app_name))
		.setMessage(mActivity.getResources().getText(R.string.app_exit))
		.setPositiveButton(mActivity.getResources().getText(R.string.app_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				System.exit(0);
			}
		}).setNegativeButton(mActivity.getResources().getText(R.string.app_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.cancel();
			}
		}).show();
	}
	/**
	 * Maps a child id to the class that rebuilds it, and moves the highlight to the tab that owns
	 * it. A null id means tab 1 with Index. The books ids leave the highlight as it is, and an
	 * unknown id returns the intent unchanged.
	 */
	public Intent getLastIntent(String id,Intent intent,Context mactivity){
		int lastFocucId = topImgAdapter.getFocusPos();
		if(id==null){
			
			if(lastFocucId != 1){
				
				
				topImgAdapter.SetFocus(1);
			}
			intent.setClass(mactivity, Index.class);
		}else if(id.contentEquals("recommend")){
			if(lastFocucId !=0){
				topImgAdapter.SetFocus(0);
			}
			intent.setClass(mactivity, Recommend.class);
		}else if(id.contentEquals("project_column")){
			
			if(lastFocucId!=1){
				topImgAdapter.SetFocus(1);
			}
			intent.setClass(mactivity, Index.class);
		}else if(id.contentEquals("mybaby")){
			
			
			if(lastFocucId != 2){
				topImgAdapter.SetFocus(2);
			}
			intent.setClass(mactivity, myBaby.class);
			
		}else if(id.contentEquals("more")){
			
			if(lastFocucId != 4){
				
				
				topImgAdapter.SetFocus(4);
			}
			intent.setClass(mactivity, More.class);
		}else if(id.contentEquals("knowledge")){
			
			
			
			if(lastFocucId != 1){
				
				
				topImgAdapter.SetFocus(1);
			}
			intent.setClass(mactivity, KnowledgeNew.class);
		}else if(id.contentEquals("knowledge_info")){
			
			
			
			if(lastFocucId != 1){
				
				
				topImgAdapter.SetFocus(1);
			}
			intent.setClass(mactivity, KnowledgeInfo.class);
		}else if(id.contentEquals("editbaby")){
			
			
			
			if(lastFocucId != 2){
				
				
				topImgAdapter.SetFocus(2);
			}
			intent.setClass(mactivity, editBaby.class);
		}else if(id.contentEquals("setting")){
			
			
			
			if(lastFocucId != 4){
				
				
				topImgAdapter.SetFocus(4);
			}
			intent.setClass(mactivity, Setting.class);
		}else if(id.contentEquals("professor")){
			
			
			
			if(lastFocucId != 4){
				
				
				topImgAdapter.SetFocus(4);
			}
			intent.setClass(mactivity, Expert.class);
		}else if(id.contentEquals("feedback")){
	
			
			if(lastFocucId != 4){
				
				
				topImgAdapter.SetFocus(4);
			}
			intent.setClass(mactivity, Feedback.class);
		}else if(id.contentEquals("about")){
			
			
			
			if(lastFocucId != 4){
				
				
				topImgAdapter.SetFocus(4);
			}
			intent.setClass(mactivity, About.class);
		}else if(id.contentEquals("search")){
			
			
			if(lastFocucId != 3){
				
				
				topImgAdapter.SetFocus(3);
			}
			intent.setClass(mactivity, Search.class);
		}else if(id.contentEquals("books")){
			
			
			

			intent.setClass(mactivity, Books.class);
		}else if(id.contentEquals("books_info")){
			
	
			
			intent.setClass(mactivity, Books_info.class);
		}else if(id.contentEquals("books_reader")){
			
	
			
			intent.setClass(mactivity, Books_reader.class);
		}
		Mydebug.print("class name:"+intent.getClass().getName());
		return intent;
		
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
