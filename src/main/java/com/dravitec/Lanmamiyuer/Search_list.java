/*
 * Runs a keyword search against a remote service and shows the hits in a paged list. onCreate
 * starts a Search_Keywords task for the first page of ten. Each task posts the query off the main
 * thread; its onPostExecute then parses the JSON, appends the hits to array_list (which the single
 * ContentAdapter also holds) and rebinds the load-more footer to fetch the next offset. Tapping a
 * hit opens Search_info with its id, and a new search from the box opens a fresh Search_list
 * rather than reusing this one.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovio.common.History;
import com.telvovio.common.Mydebug;
import com.dravitec.XMLContentHandler.Search_list_item;
import com.dravitec.module.NetTest;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class Search_list extends Activity {
	
	private Activity mActivity;
    /**
     * Static handle on the most recently created instance; each onCreate overwrites it.
     */
    public static Search_list cActivity;
    /**
     * True until the first response arrives; onPostExecute then clears the list once and sets it
     * false, so later pages append.
     */
    Boolean isStart;
	LinearLayout listFooter;
	int Offset=0;
	String Keyword = null;
	ListView search_list;
	ArrayList<Search_list_item> array_list;
	ContentAdapter adapter;
	String Keywords;
	private LinearLayout more;
	private LinearLayout loading;
	private TextView Tresult;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = this;
		cActivity = this;
		isStart = true;
    	Offset=0;
    	mActivity.setContentView(R.layout.search_list);
    	super.onCreate(savedInstanceState);
    	MobclickAgent.onError(mActivity);
    	array_list = new ArrayList<Search_list_item>();
    	search_list = (ListView)mActivity.findViewById(R.id.search_list);
    	LayoutInflater inflater = LayoutInflater.from(mActivity);
    	
    	// 列表底部的“加载更多”
		listFooter = (LinearLayout) inflater.inflate(R.layout.knowledge_more, null);
    	// Added before any adapter is set, which older ListView versions require; the list then
    	// wraps the adapter so the footer is one extra row after the hits.
    	search_list.addFooterView(listFooter);
    	
    	Keyword = getIntent().getStringExtra("Keyword");
    	// Loads the first page, offset 0, for the keyword passed in by the launching intent.
    	Search_Keywords Search_Keywords1 = new Search_Keywords(Keyword,0);
    	Search_Keywords1.execute();
    	final ImageButton back = (ImageButton)mActivity.findViewById(R.id.back);
    	final ImageButton search = (ImageButton)mActivity.findViewById(R.id.search);
    	final EditText text_search = (EditText)mActivity.findViewById(R.id.text_search);
		Tresult = (TextView)findViewById(R.id.result_num);
		Tresult.setText("正在查询...");
		
    	back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
    	});
    	search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(text_search.getText().length()!=0){
					// Collapses every whitespace run into one comma, so "sleep  baby food" becomes
					// "sleep,baby,food" before it is searched and saved.
					String Keyword = text_search.getText().toString().replaceAll("\\s{1,}", ",");
		        	Intent intent = new Intent();
		    		intent.putExtra("Keyword", Keyword);
					// Opens a new instance of this screen for the new keyword; this one is not
					// finished and stays on the back stack.
					intent.setClass(Search_list.this,Search_list.class);
					startActivity(intent);
					// AddHistory runs only when check_History returns false for this keyword.
					if (History.check_History(Keyword,mActivity)) {
						
					}else{
						History.AddHistory(Keyword,mActivity);
					}
				}else{
		    		Toast.makeText(mActivity, "请输入育儿关键词", Toast.LENGTH_SHORT).show();
		    	}
			}
    	});
    }
   
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mActivity);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
    }
    
    /**
     * Fetches one page: Keyword and start choose the page, and start is later overwritten with the
     * offset the server reports, which the load-more button builds on.
     */
    class Search_Keywords extends AsyncTask<String, Integer, String>{
    	int i = 0;
        InputSource is;
    	String Keyword;
    	int start;
    	
    	public Search_Keywords(String Keyword, int start) {
    		this.Keyword = Keyword;
    		this.start = start;
    	}
    	@Override
    	protected void onPreExecute() {
    		
    	}
    	
    	@Override
    	protected String doInBackground(String... params) {
    		// With no network the request is skipped and the task returns null.
    		if (NetTest.isNetWorkAvailable(mActivity)) {
    			HttpClient httpclient = new DefaultHttpClient();
    	        HttpPost httppost = new HttpPost("http://search.example:19012/service.html");
    	        String strResult = null;
    	        try {
    			
    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    				// Add your data
    				nameValuePairs.add(new BasicNameValuePair("query", Keyword));
    				nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
    				// Pages are a fixed ten hits; the footer test and the load-more offset both
    				// assume this size.
    				nameValuePairs.add(new BasicNameValuePair("size", "10"));
    				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
    				// Execute HTTP Post Request
    				HttpResponse response = httpclient.execute(httppost);
    				// Only a 200 response yields a body; other codes are logged and, like any
    				// exception swallowed below, end in null.
    				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
    					strResult= EntityUtils.toString(response.getEntity());
    					return strResult;
    				}else {
    					Mydebug.print("response error code"+response.getStatusLine().toString());
    				}
    			} catch (Exception e) {
    			}
    		}
    		return null;
    	}
    	
    	@Override
    	protected void onProgressUpdate(Integer... progresses) {
    		
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		// Network state is checked again on the main thread; if it is gone the whole screen
    		// closes instead of showing the page.
    		if (!NetTest.isNetWorkAvailable(mActivity)) {
    	    	Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
    	    	mActivity.finish();
    		}else {
    	    	// One adapter for all pages, so a new page keeps the list where it was.
    	    	if (adapter == null) {
    	    		adapter = new ContentAdapter(mActivity,array_list,search_list);
    	    	}
    	        // Runs for the first response only, so a page loaded through the footer is
    	        // appended rather than replacing the hits.
    	        if (isStart) {
    				array_list.clear();
    				Offset=0;
    				isStart = false;
    	        }
    	        
    	        Mydebug.print("response:"+result);
    	        JSONObject jsonObj;
    	        // Stays 0 when parsing fails, so the header then reports zero results and the
    	        // footer test below hides the footer.
    	        int counts=0;
    			try {
    				JSONObject jsonObj1;
    				// a failed request has no body; treat it as an unparsable response
    				jsonObj = new JSONObject(result == null ? "" : result); 
    				// Expected shape: a top-level object with size, start and status, and a
    				// searchResult object holding counts and the mydocList array of hits, each
    				// with id, title and content.
    				jsonObj1=jsonObj.getJSONObject("searchResult");
    				counts=jsonObj1.getInt("counts");
    				JSONArray  jsonArr = jsonObj1.getJSONArray("mydocList");
    				for(int i=0;i<jsonArr.length();i++){
    				    JSONObject jsonObj2 = (JSONObject)jsonArr.opt(i);
    				    Search_list_item article = new Search_list_item();
    				    String content = jsonObj2.getString("content");
    				    article.set_ID(jsonObj2.getString("id"));
    				    article.set_Title(jsonObj2.getString("title"));
    				    article.set_Keywords(content);
    				    // Hits are appended in server order; a missing field throws and ends the
    				    // loop, keeping only the hits read so far.
    				    array_list.add(article);
    				}
    				int size=jsonObj.getInt("size");
    				// Replaces the requested offset with the one the server echoes; if parsing
    				// failed earlier, the requested offset stays.
    				start=jsonObj.getInt("start");
    				int status = jsonObj.getInt("status");
    				Mydebug.print(size+","+start+","+status);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			};
    	        
    	        Tresult.setText("共为您找到" + counts + "个结果");
    	        // More pages exist when the next offset is below the total: start 0 with 25
    	        // results shows the footer (10 < 25), start 20 hides it (30 is not below 25).
    	        if (start + 10 < counts) {
    	        	listFooter.setVisibility(View.VISIBLE);
    			}else{
    				listFooter.setVisibility(View.GONE);
    			}
    	        // The footer's own views go from the loading state back to the idle more state
    	        // once a page has arrived.
    	        more = (LinearLayout)findViewById(R.id.more);
    	        loading = (LinearLayout)findViewById(R.id.loading);
    	        more.setVisibility(View.VISIBLE);
    	        loading.setVisibility(View.GONE);
    	        // The adapter is attached only on the first page; later pages reuse the same
    	        // binding and only notify it.
    	        if (search_list.getAdapter() == null) {
    	        	search_list.setAdapter(adapter);
    	        }
    	        adapter.notifyDataSetChanged();
    	        
    	        Button loading_more = (Button)mActivity.findViewById(R.id.loading_more);
    	        // The listener is replaced after each page so that start + 10 uses this task's
    	        // final offset, for example start 10 requests offset 20.
    	        loading_more.setOnClickListener(new View.OnClickListener() {
    	        	
    				@Override
    				public void onClick(View v) {
    					more.setVisibility(View.GONE);
    	    	        loading.setVisibility(View.VISIBLE);
    					Search_Keywords Search_Keywords1 = new Search_Keywords(Keyword,start + 10);
    			    	Search_Keywords1.execute();
    			   		
    				}
    			});
    			
    	   	    search_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    	        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	        			// the load-more footer has id -1 and no row behind it
    	        			if (id < 0) {
    	        				return;
    	        			}
    	        			Intent intent = new Intent();
    	            		// ArrayAdapter reports an item's position as its id, so id indexes
    	            		// array_list directly.
    	            		intent.putExtra("Knowledge_ID", array_list.get((int)id).get_ID());
    	        			intent.setClass(Search_list.this, Search_info.class);
    	        			mActivity.startActivity(intent);
    	        		}
    	        	});
    	    }
    	}
    }
    /**
     * Renders each hit as a title and snippet, turning the server's red span highlights into
     * markup that Html.fromHtml can display.
     */
    private class ContentAdapter extends ArrayAdapter<Search_list_item>{
    	
    	private View listView;
    	private LayoutInflater mInflater;
    	private Activity mActivity;
    	
		public ContentAdapter(Activity activity, ArrayList<Search_list_item> objects,ListView listView) {
			// Resource id 0 is passed because getView builds the rows itself.
			super(activity, 0, objects);
			this.mActivity = activity;
			this.listView = listView;
		}
		
		@Override    
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.search_item,null);
			TextView search_title = (TextView)view.findViewById(R.id.search_title);
			TextView search_keywords = (TextView)view.findViewById(R.id.search_keywords);
			Search_list_item items = getItem(position);
			// Double quotes become single quotes first, so <span style="color:red"> turns into
			// <span style='color:red'>, matches the replacement below and ends as <font
			// color='red'>.
			String title1 = items.get_Title().replaceAll("\"", "'");
			String keyword1 = items.get_Keywords().replaceAll("\"", "'");
			title1 = title1.replaceAll("<span style='color:red'>", "<font color='red'>");
			title1 = title1.replaceAll("</span>", "</font>");
			keyword1 = keyword1.replaceAll("<span style='color:red'>", "<font color='red'>");
			keyword1 = keyword1.replaceAll("</span>", "</font>");
			search_title.setText(Html.fromHtml(title1));
			search_keywords.setText(Html.fromHtml(keyword1));
			Mydebug.print("title:"+title1);
			return view;
		
		
		}
    }
}
