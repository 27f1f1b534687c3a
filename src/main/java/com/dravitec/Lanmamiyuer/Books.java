/*
 * Lists books two to a row, paging through the local Books table six rows at a time. onCreate
 * shows the first page straight from the database, then starts Books_Index. When the network is
 * up, that task calls the GetAllBooks SOAP service and feeds the returned XML to Books_XML, and
 * its onPostExecute reads the next page with getAllItems into the list the adapter shares. The
 * footer button repeats the task for each further page. Tapping a cover shows Books_info in the
 * parent's container; back restores the lastactivity page.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvovio.common.Mydebug;
import com.dravitec.XMLContentHandler.Books_XML;
import com.dravitec.XMLContentHandler.Books_list;
import com.dravitec.module.AsyncImageLoader;
import com.dravitec.module.DataBase;
import com.dravitec.module.NetTest;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class Books extends Activity{
	private static Activity mActivity;
	private List<Books_list> Books_list;
	private ImageAdapter adapter;
	private ArrayList<Books_list> arrayList;
	/**
	 * Counts database rows already loaded, not list items: each page adds 6 rows, which
	 * getAllItems pairs into at most 3 items. doInBackground reads it, and only onPostExecute
	 * advances it.
	 */
	private int Offset = 0;
	private LinearLayout more;
	mainActivity main;
	LocalActivityManager manager ;
	LinearLayout container;
	private LinearLayout loading;
    /**
     * True until the first task finishes; that first onPostExecute drops the items onCreate read
     * from the database and reloads from row 0, so those rows are not listed twice.
     */
    private boolean Is_Start = true;
    private int type = -1;
	String lastactivity;
	public void onCreate(Bundle savedInstanceState) {
		type = this.getIntent().getIntExtra("type",-1);
		mActivity = this;
		mActivity.setContentView(R.layout.books);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(mActivity);
		main = (mainActivity)this.getParent();
		manager = main.getLocalActivityManager();
        container = (LinearLayout)main.findViewById(R.id.Container);
		
        lastactivity = this.getIntent().getStringExtra("lastactivity");
        
		// Shows whatever the database already holds before the network task finishes; this same
		// List object is handed to the adapter below.
		Books_list = getAllItems(0,6);
		ListView books_list = (ListView)mActivity.findViewById(R.id.books_list);
		ImageButton back = (ImageButton)mActivity.findViewById(R.id.book_back);
		
		
		LinearLayout listFooter = (LinearLayout) LayoutInflater.from(this)  
				.inflate(R.layout.knowledge_more_b, null);
		  	    books_list.addFooterView(listFooter);
		  	  more = (LinearLayout)findViewById(R.id.more);
		      loading = (LinearLayout)findViewById(R.id.loading);
		      more.setVisibility(View.VISIBLE);
		      loading.setVisibility(View.GONE);
		      
		adapter = new ImageAdapter(mActivity,Books_list,books_list);
		books_list.setAdapter(adapter);
		
		
		back.setOnClickListener(new View.OnClickListener(){//设定后退监听事件

			@Override
			public void onClick(View v)
			{
				container.removeAllViews();
				Intent intent = new Intent();
				Mydebug.print("lastactivity:" + lastactivity);
		    	intent = main.getLastIntent(lastactivity, intent,mActivity);
		    	Mydebug.print("class name:" + intent.getClass().getName());
		    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 
	        	LocalActivityManager manager1 = main.getLocalActivityManager();
	        	
	        	// Starts or revives the page registered under the lastactivity id; only a non-null
	        	// window's decor view is put into the emptied container.
	        	Window w=manager1.startActivity(lastactivity, intent);
		    	if(w!=null){
		    		Mydebug.print("window is null");
		    		container.addView(w.getDecorView());	
		    	}	
				
			}
		});
		Button loading_more = (Button)mActivity.findViewById(R.id.loading_more);
		loading_more.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				more.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				// A new task object is needed for each page, because an AsyncTask can be executed
				// only once.
				Books_Index Books_Index = new Books_Index();
				Books_Index.execute();

				
			}
			
		});
		Books_Index Books_Index = new Books_Index();
		Books_Index.execute();
		
		

	}
    /**
     * Reads up to maxResult rows from row firstResult on, highest ID first, and pairs consecutive
     * rows into one item each: 5 rows give (r0,r1), (r2,r3), (r4) with the last item's second slot
     * unset. The returned list is newly created and also stored in arrayList, so it never aliases
     * the list the adapter holds.
     */
    public ArrayList<Books_list> getAllItems(int firstResult, int maxResult) {
    	
		arrayList = new ArrayList<Books_list>();
		
		DataBase myDbHelper = new DataBase(mActivity);
 
		try {
 
			myDbHelper.createDataBase();
 
		} catch (IOException ioe) {
 
			throw new Error("Unable to create database");
 
		}
		SQLiteDatabase dicData;
		try {
 
			dicData = myDbHelper.openDataBase();
 
		} catch (SQLException sqle) {
 
			throw sqle;
 
		}  
        String sql = "select ID as _id,ID,Title,FrontImage from Books order by ID desc " + " limit ?,?";     
        Cursor cursor = dicData.rawQuery(sql, new String[]{String.valueOf(firstResult),String.valueOf(maxResult)});   
		if (cursor != null && cursor.getCount() > 0) {      
			cursor.moveToFirst();     
		}     
		// On an empty result moveToFirst returns false and isAfterLast is true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();     
		// 每两行合并为一项（一行显示两本书）
		while (!cursor.isAfterLast()) {  		
			Books_list Books_list = new Books_list();
			Books_list.set_ID_1(cursor.getString(cursor.getColumnIndex("ID")));
			Books_list.set_Title_1(cursor.getString(cursor.getColumnIndex("Title")));		
			Books_list.set_FrontImage_1(cursor.getString(cursor.getColumnIndex("FrontImage")));
			// When no row is left, the cursor is already past the end; the moveToNext below then
			// does nothing, and the loop stops.
			if(cursor.moveToNext()) {
				Books_list.set_ID_2(cursor.getString(cursor.getColumnIndex("ID")));
				Books_list.set_Title_2(cursor.getString(cursor.getColumnIndex("Title")));		
				Books_list.set_FrontImage_2(cursor.getString(cursor.getColumnIndex("FrontImage")));
			}			
			arrayList.add(Books_list);
			cursor.moveToNext();
		}
		cursor.close();
		dicData.close();
		return arrayList;
    }
    
	class Books_Index extends AsyncTask<String, Integer, String>{

		int i = 0;
		InputSource is;
		/**
		 * Both call sites run on the UI thread, so the footer switches to the loading indicator as
		 * soon as a task is created. With the button hidden, no second task can start until
		 * onPostExecute shows it again, so two tasks never share Offset.
		 */
		public Books_Index() {
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}
		protected String doInBackground(String... params) {
			String retString = null;
			// Without a network connection no request is made and retString stays null, but
			// onPostExecute still loads the next page from the database.
			if (NetTest.isNetWorkAvailable(mActivity)) {
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				SoapObject request = new SoapObject("http://webservice.booksystem.example", 
						"GetAllBooks");
				// Example: with Offset at 6 the request carries offset 6 and pagesize 12.
				request.addProperty("offset", Offset);
				request.addProperty("pagesize", Offset + 6);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				String serviceURL = Host.host() +"/BookSystem/services/NewsPaperWebService?";
				HttpTransportSE transport = new HttpTransportSE(serviceURL);
				transport.debug = true;

				try {
					transport.call(
							"http://webservice.booksystem.exampleGetAllBooks",
							envelope);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				// With no response body or a fault, so is null. The catch below then skips parsing,
				// and the page is still read from the database.
				SoapObject so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
				try {
					String XML = so.getProperty("out").toString();
					StringReader sr = new StringReader(XML);
					InputSource result = new InputSource(sr);
					// 获取一个SAXParserFactory的实例
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					// 创建Handler
					Books_XML handler = new Books_XML(mActivity);
					try {
						// 创建解析器
						SAXParser saxParser = factory.newSAXParser();
						// 开始分析XML
						saxParser.parse(result, handler);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// a parse that stopped early skipped endDocument, which ends the handler's
						// transaction and closes its database
						handler.endDocument();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			return retString;

		}

		protected void onCancelled() {
			super.onCancelled();
		}
		/**
		 * Runs on the UI thread after every task, whether the service call worked or not. Trace:
		 * the task started in onCreate finds Is_Start true, clears the list, reads rows 0-5 and
		 * sets Offset to 6; the next load-more reads rows 6-11 and sets Offset to 12.
		 */
		protected void onPostExecute( String result) {	
				if(Is_Start){
					Is_Start = false;
					// Clearing and refilling Books_list reaches the ListView because the adapter
					// was built on this same List object.
					Books_list.clear();
					 Offset = 0;
				}
				Books_list.addAll(getAllItems(Offset,6));
				Offset += 6;
				adapter.notifyDataSetChanged();
				more.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);	
	
		}
		protected void onPreExecute() {
			
		}
		protected void onProgressUpdate(Integer... values) {
			
		}
	}
	public class ImageAdapter extends ArrayAdapter<Books_list> {
		private Activity mActivity;
		private List<Books_list> Books_list;
		private View books_list;
	
		public ImageAdapter(Activity mActivity, List<Books_list> Books_list, ListView books_list) {
			super(mActivity, 0, Books_list);
			this.mActivity = mActivity;
			this.Books_list = Books_list;
			this.books_list = books_list;
			

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.books_image, null);

			final ImageView Image_1 = (ImageView) view.findViewById(R.id.book_image_1);
			final ImageView Image_2 = (ImageView) view.findViewById(R.id.book_image_2);
				Image_1.setId(position);
				Image_1.setBackgroundResource(R.drawable.book_bg);
				Image_2.setId(position);
				Image_2.setBackgroundResource(R.drawable.book_bg);

			final Books_list items = getItem(position);
			AsyncImageLoader asyncImageLoader_1 = new AsyncImageLoader();
			String url_1 = items.get_FrontImage_1();
		
				
			// Opens Books_info under the id books_info with lastactivity set to books, so its back
			// handling can bring this list back; the container is emptied first so that only the
			// new page shows.
			Image_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					container.removeAllViews();
					Intent intent = new Intent();
					intent.putExtra("Book_ID", items.get_ID_1());
					intent.putExtra("lastactivity", "books");
                  	
                  	Window w=manager.startActivity("books_info",intent.setClass(mActivity, Books_info.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        	        
                  	main.setFocuce(1);
        	        container.addView(w.getDecorView());	
					
				}
			});
			
			// An empty first cover URL skips loading, which leaves only the book_bg background.
			if(url_1.length()!=0){
			Drawable cachedImage_1 = asyncImageLoader_1.loadDrawable(url_1, new AsyncImageLoader.ImageCallback()
			{
				//请参见实现：如果第一次加载url时下面方法会执行
				public void imageLoaded(Drawable imageDrawable, String imageUrl)
				{
					if (imageDrawable != null) { //加载图像代码
						Image_1.setImageDrawable(imageDrawable);
					}
				}
			});

	 		// Without a cached drawable, the loading_book placeholder shows until the callback
	 		// sets the downloaded cover.
	 		if(cachedImage_1 == null) {
	 			
	 			Image_1.setImageResource(R.drawable.loading_book);
	 			
			} else {
				Image_1.setImageDrawable(cachedImage_1);
			}}
			AsyncImageLoader asyncImageLoader_2 = new AsyncImageLoader();
			
			// A null second cover marks an item built from a single leftover row, so the second
			// slot is hidden. An empty but non-null URL keeps the slot, and its click handler,
			// with only the background.
			if(items.get_FrontImage_2()!=null){
			String url_2 = items.get_FrontImage_2();
						
				Image_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					container.removeAllViews();
					Intent intent = new Intent();
					intent.putExtra("Book_ID", items.get_ID_2());
					intent.putExtra("lastactivity", "books");
                  	
                  	Window w=manager.startActivity("books_info",intent.setClass(mActivity, Books_info.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        	        
                  	main.setFocuce(1);
        	        container.addView(w.getDecorView());	
	
					
				}
			});
				
			if(items.get_FrontImage_2().length()!=0){
			Drawable cachedImage_2 = asyncImageLoader_2.loadDrawable(url_2, new AsyncImageLoader.ImageCallback()
			{
				//请参见实现：如果第一次加载url时下面方法会执行
				public void imageLoaded(Drawable imageDrawable, String imageUrl)
				{
					if (imageDrawable != null) { //加载图像代码
						Image_2.setImageDrawable(imageDrawable);
					}
				}
			});

	 		if(cachedImage_2 == null) {
	 			
	 			Image_2.setImageResource(R.drawable.loading_book);
	 			
			} else {
				Image_2.setImageDrawable(cachedImage_2);
			}}}else{
				Image_2.setVisibility(View.GONE);
				
			}
			return view;
		}	

	}
	@Override
    public void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(mActivity); 	
    }
    
    @Override
    public void onPause(){
    	super.onPause();
       	MobclickAgent.onPause(mActivity);
    }

}
