/*
 * Shows a paged list of knowledge articles for one category inside a host mainActivity, and uses
 * that host's LocalActivityManager and Container view for back navigation. onCreate reads the
 * category, previous activity and group extras from the Intent, fills the list with the first 20
 * rows from the local Knonledge table, and starts a Knowledeg_Index task. Each task asks a SOAP
 * service for one page of the category and feeds the returned XML to a Knowledeg_XML handler.
 * Then, on the UI thread, it reads the same page from the local table into Article_list and
 * refreshes the ContentAdapter. Offset and Is_Start are shared between these tasks and the "load
 * more" footer, which starts further tasks.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovio.common.ContentAdapter;
import com.telvovio.common.History;
import com.telvovio.common.Mydebug;
import com.dravitec.XMLContentHandler.Article_list;
import com.dravitec.XMLContentHandler.Knowledeg_XML;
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
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;

public class KnowledgeNew extends Activity {
	ArrayList<Article_list> arrayList;
	private LinearLayout more;
	private LinearLayout loading;
	private ImageView myCat;
	private TextView text_search;
	/**
	 * The same list object is handed to the ContentAdapter, so it is cleared and appended in place
	 * rather than replaced; the adapter sees changes after notifyDataSetChanged.
	 */
	private List<Article_list> Article_list;
	ContentAdapter adapter;
	/**
	 * Read from the "type" extra and only logged here.
	 */
	private int type = -1;
	private int Cat_id = 0;
	private int[] groupTitleCat;
	private String[] grouptitle;
	LocalActivityManager manager;
	LinearLayout container;
	mainActivity main;
	/**
	 * Id under which the back button restarts the previous activity in the host's manager.
	 */
	String lastactivity;
	private ListView knowledge_list;
	Button loading_more;
	/**
	 * Each list keeps its own Offset and Is_Start; onCreate and SetStart reset both so that a new
	 * list starts from row 0.
	 */
	private int Offset = 0;
	private boolean Is_Start;
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Mydebug.print("knowledge oncreat!!");
		setContentView(R.layout.knowledgenew);
		super.onCreate(savedInstanceState);
		mActivity=this;
		// Registers the analytics agent's error reporting for this activity.
		MobclickAgent.onError(mActivity);
		// A missing extra gives category 0.
		Cat_id = getIntent().getIntExtra("Cat_ID", 0);
		Mydebug.print("cid:" + Cat_id);
		// The cast requires this activity to be hosted by mainActivity; the back button depends on
		// that host's manager and Container view.
		main = (mainActivity) this.getParent();
		manager = main.getLocalActivityManager();
		container = (LinearLayout) main.findViewById(R.id.Container);
		lastactivity = getIntent().getStringExtra("lastactivity");
		grouptitle = getIntent().getStringArrayExtra("grouptitle");
		groupTitleCat = getIntent().getIntArrayExtra("groupTitleCat");
		Offset = 0;
		Is_Start = true;

		myCat = (ImageView) findViewById(R.id.myCat);
		// Picks the header image for the category. Several ids share one drawable, and an id with
		// no case keeps whatever image the layout sets.
		switch (Cat_id) {
		case 0:
			myCat.setImageResource(R.drawable.t0);
			break;
		case 19:
			myCat.setImageResource(R.drawable.t019);
			break;
		case 20:
			myCat.setImageResource(R.drawable.t020);
			break;
		case 23:
		case 24:
			myCat.setImageResource(R.drawable.t023);
			break;
		case 25:
			myCat.setImageResource(R.drawable.t025);
			break;
		case 28:
		case 29:
		case 30:
			myCat.setImageResource(R.drawable.t028);
			break;
		case 39:
			myCat.setImageResource(R.drawable.t039);
			break;
		case 40:
		case 57:
		case 62:
		case 70:
			myCat.setImageResource(R.drawable.t040);
			break;
		case 41:
			myCat.setImageResource(R.drawable.t041);
			break;
		case 43:
			myCat.setImageResource(R.drawable.t043);
			break;
		case 44:
			myCat.setImageResource(R.drawable.t044);
			break;
		case 45:
			myCat.setImageResource(R.drawable.t045);
			break;
		case 46:
			myCat.setImageResource(R.drawable.t046);
			break;
		case 47:
			myCat.setImageResource(R.drawable.t047);
			break;
		case 53:
			myCat.setImageResource(R.drawable.t053);
			break;
		case 54:
			myCat.setImageResource(R.drawable.t054);
			break;
		case 55:
			myCat.setImageResource(R.drawable.t055);
			break;
		case 58:
		case 63:
		case 71:
			myCat.setImageResource(R.drawable.t058);
			break;
		case 59:
		case 64:
		case 73:
			myCat.setImageResource(R.drawable.t059);
			break;
		case 60:
		case 65:
		case 74:
			myCat.setImageResource(R.drawable.t060);
			break;
		case 66:
			myCat.setImageResource(R.drawable.t066);
			break;
		case 75:
		case 79:
		case 84:
		case 86:
		case 88:
		case 90:

			myCat.setImageResource(R.drawable.t084);
			break;
		case 76:
			myCat.setImageResource(R.drawable.t076);
			break;
		case 77:
			myCat.setImageResource(R.drawable.t077);
			break;
		case 78:
			myCat.setImageResource(R.drawable.t078);
			break;
		case 80:
			myCat.setImageResource(R.drawable.t080);
			break;
		case 81:
			myCat.setImageResource(R.drawable.t081);
			break;
		case 82:
			myCat.setImageResource(R.drawable.t082);
			break;
		case 91:
			myCat.setImageResource(R.drawable.t091);
			break;
		case 115:
		case 116:
		case 117:
		case 118:
		case 119:
		case 120:
			myCat.setImageResource(R.drawable.t115);
			break;
		case 999:
			myCat.setImageResource(R.drawable.t999);
			break;
		case -1:
			myCat.setImageResource(R.drawable.tsc);
			break;
		}

		knowledge_list = (ListView) findViewById(R.id.knowledge_list);
		type = getIntent().getIntExtra("type", -1);
		Mydebug.print("type:" + type + ",catid:" + Cat_id);
		ImageButton back = (ImageButton) mActivity.findViewById(R.id.knowledge_back);
		// Clears the host container and restarts the previous activity under its id with
		// FLAG_ACTIVITY_SINGLE_TOP, so an existing instance is reused. It then shows that
		// activity's decor view.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				container.removeAllViews();
				Intent intent = new Intent();
				Mydebug.print("lastactivity:" + lastactivity);
				intent = main.getLastIntent(lastactivity, intent,mActivity);
				Mydebug.print("class name:" + intent.getClass().getName());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				LocalActivityManager manager = main
						.getLocalActivityManager();
				Window w = manager.startActivity(lastactivity,
						intent);
				if (w != null) {
					Mydebug.print("window is null");
					container.addView(w.getDecorView());
				}
			}
		});

		ImageButton search_1 = (ImageButton) mActivity.findViewById(R.id.search);
		text_search = (TextView) mActivity.findViewById(R.id.text_search);
		search_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Empty text only shows a toast. Otherwise runs of whitespace become commas before
				// Search_list opens, so "milk  baby food" becomes "milk,baby,food".
				if (text_search.getText().length() != 0) {
					String Keyword = text_search.getText().toString()
							.replaceAll("\\s{1,}", ",");
					Intent intent = new Intent();
					intent.putExtra("Keyword", Keyword);
					intent.setClass(KnowledgeNew.this, Search_list.class);
					startActivity(intent);
					// The keyword is added only when check_History reports it absent, which keeps
					// history entries unique.
					if (!History.check_History(Keyword,mActivity)) {
						History.AddHistory(Keyword,mActivity);
					}
				} else {
					Toast.makeText(mActivity, "请输入育儿关键词", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The first 20 local rows show at once, before the network task finishes; the first
		// onPostExecute clears them and reloads from offset 0.
		Article_list = getAllItems(0, 20);

		ListView knowledge_list = (ListView) mActivity.findViewById(R.id.knowledge_list);
		LinearLayout listFooter = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.knowledge_more, null);
		// The footer is added before setAdapter, which older ListView versions require.
		knowledge_list.addFooterView(listFooter);
		more = (LinearLayout) findViewById(R.id.more);
		loading = (LinearLayout) findViewById(R.id.loading);
		more.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);

		Button loading_more = (Button) mActivity.findViewById(R.id.loading_more);
		// Each click starts a new task for the next page at the current Offset. The footer swaps
		// to the loading view until onPostExecute swaps it back.
		loading_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				more.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				Knowledeg_Index Knowledeg_Index = new Knowledeg_Index();
				Knowledeg_Index.execute();
			}

		});

		adapter = new ContentAdapter(mActivity, Article_list, knowledge_list,
				Cat_id);
		knowledge_list.setAdapter(adapter);

		knowledge_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					// The row id is used as an index into Article_list; an id outside the list
					// throws, and the empty catch drops the click.
					intent.putExtra("Knowledge_ID",
							Article_list.get((int) id).get_ID());
					intent.putExtra("Cat_Id", Cat_id);
					Mydebug.print("intent cid:" + Cat_id);
					intent.putExtra("is_Special", "0");

					intent.setClass(mActivity, KnowledgeInfo.class);
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

		Knowledeg_Index Knowledeg_Index = new Knowledeg_Index();
		Knowledeg_Index.execute();
	}

	/**
	 * Only changes the category for later queries and requests; nothing is reloaded and the header
	 * image stays the same.
	 */
	public void setCatid(int id) {
		Cat_id = id;
	}

	/**
	 * Alternative click listener that checks the id against the list size before the lookup and
	 * sends the category under the key "CatId". onCreate installs the anonymous listener instead.
	 */
	class myListViewOnClicked implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if ((Article_list == null) || (Article_list.size() <= (int) id)) {
				return;
			}
			try {
				Intent intent = new Intent();
				if ((Article_list != null)
						&& (Article_list.size() > (int) id)) {
					intent.putExtra("Knowledge_ID",
							Article_list.get((int) id).get_ID());
					intent.putExtra("CatId", Cat_id);
					intent.setClass(mActivity, KnowledgeInfo.class);
					startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns a new list, also kept in arrayList, holding at most maxResult rows of the current
	 * category, starting after firstResult rows.
	 */
	public ArrayList<Article_list> getAllItems(int firstResult, int maxResult) {
		arrayList = new ArrayList<Article_list>();

		SQLiteDatabase dicData = null;
		DataBase myDbHelper = new DataBase(mActivity);
		try {
			// createDataBase runs before every open; an IOException there becomes an Error instead
			// of an empty list.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			dicData = myDbHelper.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;
		}
		Mydebug.print("dicData:" + dicData.getPath());
		Mydebug.print("cusor Cat_id:" + Cat_id);

		Cursor cursor = null;
		// Cat_id is concatenated into the SQL while the paging values are bound. SQLite reads
		// "limit a,b" as skip a rows and return at most b, so getAllItems(20, 20) yields the 21st
		// to 40th rows by descending ID.
		String sql = "select ID as _id,ID,Title,Keywords,SmallImage from Knonledge where Cat_ID="
				+ Cat_id + " order by ID desc  limit ?,?";
		Mydebug.print("sql:"+sql);
		cursor = dicData.rawQuery(sql, new String[] {
				String.valueOf(firstResult), String.valueOf(maxResult) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Mydebug.print("cusor count:" + cursor.getCount());
		}
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop does
		// not run and an empty list is returned.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Article_list Article_list = new Article_list();
			Article_list.set_ID(cursor
					.getString(cursor.getColumnIndex("ID")));
			Article_list.set_Title(cursor.getString(cursor
					.getColumnIndex("Title")));
			Article_list.set_Keywords(cursor.getString(cursor
					.getColumnIndex("Keywords")));
			// The SmallImage column is stored through set_BigImage.
			Article_list.set_BigImage(cursor.getString(cursor
					.getColumnIndex("SmallImage")));
			arrayList.add(Article_list);
			cursor.moveToNext();
		}
		// Cursor and database are closed on every call, so each page reopens the database.
		cursor.close();
		dicData.close();
		return arrayList;

	}

	/**
	 * Makes the next task's onPostExecute clear the list before appending, so the list restarts at
	 * the first page; it does not start a task itself.
	 */
	public void SetStart() {
		Offset = 0;
		Is_Start = true;
	}

	/**
	 * One page fetch. The constructor, run on the creating thread, shows the loading row;
	 * doInBackground syncs a page from the service; onPostExecute reads that page from the
	 * database on the UI thread and advances Offset.
	 */
	class Knowledeg_Index extends AsyncTask<String, Integer, String> {
		int i = 0;
		InputSource is;

		public Knowledeg_Index() {

			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Example: the first task after onCreate finds Is_Start true, clears the 20 preloaded
			// rows, adds rows 0 to 19 and moves Offset to 20. A footer click then appends rows 20
			// to 39 and moves Offset to 40.
			if (Is_Start) {
				Is_Start = false;
				Article_list.clear();
			}
			Article_list.addAll(getAllItems(Offset, 20));
			Mydebug.print("Offset:" + Offset + ";Article_list.leng:"
					+ Article_list.size());

			// Offset grows by 20 even when fewer rows came back.
			Offset = Offset + 20;
			adapter.notifyDataSetChanged();

			more.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			// Without a network the request is skipped and null returned at once, and
			// onPostExecute still pages through whatever the local table already holds.
			if (NetTest.isNetWorkAvailable(mActivity)) {

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				SoapObject request = new SoapObject("http://webservice.booksystem.example",
							"GetKnowledgesByCatagory");
					// Cat_id and Offset are read at request time. onPostExecute queries with the
					// same Offset, so the request and the local read cover the same page unless
					// setCatid or another task changes them in between.
					request.addProperty("catagoryId", Cat_id);
		
						request.addProperty("offset", Offset);
						// pagesize 20 fetches the rows Offset to Offset + 19, the page that
						// onPostExecute then reads from the local table.
						request.addProperty("pagesize", 20);
					Mydebug.print("catagoryId:" + Cat_id + "offset" + Offset);
				
				// dotNet makes ksoap2 encode the request in the style .NET services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				String serviceURL = Host.host()
						+ "/BookSystem/services/NewsPaperWebService?";
				// The second argument is the ksoap2 timeout in milliseconds, here 3000.
				HttpTransportSE transport = new HttpTransportSE(serviceURL,
						30 * 100);
				transport.debug = true;

				// call
				try {
					// Network and parse errors are only printed, so a failed call leaves bodyIn
					// unset or holding a fault, which the check below turns into null.
					transport.call("http://webservice.booksystem.example"
							+ "GetKnowledgesByCatagory",
							envelope);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

				// get
				SoapObject so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
				// one retry when the first call returned no body
				if (so == null) {
					try {
						transport.call("http://webservice.booksystem.example"
								+ "GetKnowledgesByCatagory",
								envelope);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					// get
					so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
				}
				try {
					String xml = null;
					// When no body or "out" property came back, xml stays null. new
					// StringReader(null) then throws the NullPointerException caught at the end,
					// so nothing is parsed and no handler is created.
					if(so!=null&&so.getProperty("out")!=null){
					xml = so.getProperty("out").toString();
					}
					Mydebug.print("xml:" + xml);
					StringReader sr = new StringReader(xml);
					InputSource is = new InputSource(sr);
					Knowledeg_XML handler = new Knowledeg_XML(mActivity);
					try {
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						// Parsing is namespace aware, and external entities are switched off where
						// the reader supports it; a reader that rejects these features still
						// parses.
						factory.setNamespaceAware(true);
						SAXParser parser = factory.newSAXParser();
						XMLReader xr = parser.getXMLReader();
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException ignored) {
						}
						xr.setContentHandler(handler);
						xr.parse(is);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// a parse that stopped early skipped endDocument, which ends the handler's
						// transaction and closes its database
						handler.endDocument();
					}
				} catch (NullPointerException nx) {
					nx.printStackTrace();
				}

			}
			// Always null; onPostExecute ignores the result.
			return null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause to report when the activity session starts and ends to the analytics
		// agent.
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
