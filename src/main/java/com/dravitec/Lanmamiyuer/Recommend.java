/*
 * Shows a feed of recommended articles for the baby's age stage, with an image flipper as the list
 * header, inside a parent mainActivity. The stage number picks parallel arrays of section titles
 * and category ids. Each Recommend_Index task calls a SOAP web service for one category and parses
 * the reply with Knowledeg_XML; onPostExecute then reads that category's newest rows back from the
 * local database and appends them to the list, or refreshes the flipper. The last category of each
 * stage feeds the flipper: GetPicture turns its rows with a BigImage into flipper pages. The
 * fields position, count and the two arrays are shared by these steps, and onResume rebuilds
 * everything through init when mainActivity.type changes.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telvovio.common.ConfigAbout;
import com.telvovio.common.Mydebug;
import com.dravitec.XMLContentHandler.Article_list;
import com.dravitec.XMLContentHandler.Knowledeg_XML;
import com.dravitec.module.AsyncImageLoader;
import com.dravitec.module.DataBase;
import com.dravitec.module.NetTest;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;

public class Recommend extends Activity implements GestureDetector.OnGestureListener 
{
	/**
	 * Backing list of ContentAdapter; each finished type-1 task appends one section's rows to it,
	 * and init clears it.
	 */
	private List<Article_list> Article_list;
	ListView mylist;
	private Activity mActivity;
	private int[] TitleType = new int[6];//0-5:zhunbeipaiqing -- 1-3sui分别的count
	private ProgressDialog pd;
	/**
	 * Static, so every Recommend_Index task of any Recommend instance runs its service call and
	 * parse one at a time on this monitor.
	 */
	private static final byte[] _writeLock = new byte[0];

	private LayoutInflater layoutInflater = null;

	/**
	 * Sent as the offset of a type-1 request, with pagesize sent as Offset + 10; at 0 that asks
	 * for 10 items.
	 */
	private int Offset = 0;

	private int type = -1; // 用于获取年龄段

	/**
	 * Type-1 loads finished since the last reset; when it reaches grouptitle.length the footer
	 * hides, and while it is 0 LoadArcticlebyCat always fetches.
	 */
	int count = 0;
	int currentId = 0;
	int imgid = 0;
	int height = 0;
	int[] imgId = new int[5];

	DataBase myDbHelper = null;

	ContentAdapter adapter;

	mainActivity main;
	LocalActivityManager manager;
    LinearLayout contain;

	Canvas c;
	Rect r1;
	Rect r2;
	Rect r3;
	byte[] islock;

	int nowposition = 0;
    /**
     * Footer rows: more holds the load button and loading the progress row, and each state change
     * shows one and hides the other.
     */
    private LinearLayout more,loading;
	private ViewFlipper flipper;
	private GestureDetector detector;
	private Dialog mydialog;
	FrameLayout toplayout;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		Display display = getWindowManager().getDefaultDisplay();  
		int width = display.getWidth();  
		int height = display.getHeight(); 

		mActivity = this;

		Article_list = new ArrayList<Article_list>();
		myDbHelper = new DataBase(mActivity);
		mydialog = new Dialog(mActivity);
		pd = new ProgressDialog(mActivity);
		pd.setMessage("文章加载中...");

		// The activity must run inside mainActivity; the host's Container view and activity
		// manager are used by the settings item that embeds Setting.
		main = (mainActivity) getParent();
		manager = main.getLocalActivityManager();
        contain = (LinearLayout) main.findViewById(R.id.Container);

		type = getIntent().getIntExtra("type", -1);
		// Reads the stored birth date to show the stage greeting.
		showmyDialog(type);
		Mydebug.print("recommend type:" + type);
		
		toplayout = (FrameLayout) findViewById(R.id.recommend_linearLayout1);
		LinearLayout footLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.recommend_more, null);
		mylist = (ListView) mActivity.findViewById(R.id.recommend_list);
		mylist.addFooterView(footLayout);
        more = (LinearLayout) findViewById(R.id.more);
        loading = (LinearLayout)findViewById(R.id.loading);
        // Footer starts with the button shown; a Recommend_Index constructor switches it to the
        // loading row.
        more.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        Button loading_more = (Button)mActivity.findViewById(R.id.loading_more);
        loading_more.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				more.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				// Loads the next section; the modulo wraps the index, so with 6 titles a position
				// of 7 fetches index 1.
				Recommend_Index asy = new Recommend_Index(
						groupTitleCat[(position) % grouptitle.length], 1);
				asy.execute();
			}
        	
        });
		
		// Item 0 restarts setup with set=1 and finishes this activity, item 1 opens editBaby for a
		// result, and item 2 replaces the host Container's content with Setting started under the
		// id "setting".
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog ad1 = builder
				.setTitle("设置")
				.setItems(
						new String[] { "年龄设置", "宝宝信息设置", "软件设置" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								switch (which) {
								case 0:
									intent.putExtra("set", 1);
									intent.setClass(mActivity, initBaby_step1.class);
									startActivity(intent);
									mActivity.finish();
									Log.v("debug", "00");
									break;
								case 1:
									intent.putExtra("type", type);
									intent.setClass(mActivity, editBaby.class);
									startActivityForResult(intent, 0);
									Log.v("debug", "01");
									break;
								case 2:
								
									intent.putExtra("lastactivity", "more");
									LinearLayout ContainerLayout = (LinearLayout) main.findViewById(R.id.Container);
									intent.setClass(mActivity, Setting.class)
											.addFlags(
													Intent.FLAG_ACTIVITY_SINGLE_TOP);
									ContainerLayout.removeAllViews();
									ContainerLayout
											.addView(manager
													.startActivity(
															"setting",
															intent)
													.getDecorView());
								default:
									break;
								}
							}
						}).create();
		ImageButton setting = (ImageButton) mActivity.findViewById(R.id.setting);
		// Returns false so the touch is not consumed; the button swaps images on press and
		// release, and the release opens the settings dialog.
		setting.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.setBackgroundResource(R.drawable.setting1);

				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.setBackgroundResource(R.drawable.setting0);
					ad1.show();
				} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
					// a cancelled press only restores the released image
					arg0.setBackgroundResource(R.drawable.setting0);
				}

				return false;
			}
		});

		// Must run before position is used and before any task or GetPicture, since both read
		// groupTitleCat and grouptitle.
		initRecommendGroupTitle(type);

		// Restores which section loads next; a non-numeric stored value would throw
		// NumberFormatException out of onCreate.
		String pos = ConfigAbout.Readconfig(mActivity, "position");
		if (pos != null && pos.length() > 0) {
			position = Integer.parseInt(pos);
		}
		Mydebug.print("position:" + position);
		LoadArcticlebyCat(position);

		// The flipper lives in its own inflated layout that becomes the list header, and it
		// advances every 3000 ms by itself.
		LinearLayout top = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.viewfillper, null);
		flipper = (ViewFlipper) top.findViewById(R.id.mflipper);
		Mydebug.print("top:" + flipper.getTop());
		if (flipper != null) {
			flipper.setFlipInterval(3000);
			flipper.startFlipping();
		}

		// This activity is the listener; dispatchTouchEvent feeds it every touch.
		detector = new GestureDetector(this);
		// Shows the images the local database already has, then a type-2 task fetches the 5 newest
		// items of the stage's last category and runs GetPicture again.
		GetPicture();
		
		Recommend_Index asy = new Recommend_Index(groupTitleCat[groupTitleCat.length-1], 2);
			asy.execute();
		
		// Header and footer are added before setAdapter, which older ListView versions require.
		// The tasks started above cannot reach onPostExecute before onCreate returns on this
		// thread, so adapter is set by then.
		mylist.addHeaderView(top);
		adapter = new ContentAdapter(mActivity, Article_list, mylist);
		mylist.setAdapter(adapter);

		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row 0 is the flipper header. For other rows the id from the header-wrapping
				// adapter is the index into Article_list, so row 1 has id 0; the footer row has id
				// -1, and the failing get is ignored by the catch.
				if (position != 0) {
					try {
						TextView knowledge_title = (TextView) view
								.findViewById(R.id.knowledge_title);
						// Greys the title as read; getView inflates fresh rows, so the colour does
						// not survive a rebind.
						knowledge_title.setTextColor(Color.GRAY);

						Mydebug.print("position:" + position + "view:" + view);

						Intent intent = new Intent();

						intent.putExtra("Knowledge_ID",
								Article_list.get((int) id).get_ID());
						// Fixed Cat_Id and is_Special "0" mark a launch from the list; a flipper
						// tap sends "1".
						intent.putExtra("Cat_Id", 999);
						intent.putExtra("lastactivity", "recommend");
						intent.putExtra("is_Special", "0");

						intent.setClass(mActivity, KnowledgeInfo.class);
						startActivity(intent);
					} catch (Exception e) {

					}
				}
			}

		});

	}

	/**
	 * Called from onResume when the global stage differs. The stage arrays are rebuilt first
	 * because GetPicture and both tasks read them; the list then restarts with position 0 and
	 * count 0, so LoadArcticlebyCat always fetches, and the task's notifyDataSetChanged shows the
	 * cleared list.
	 */
	public void init(){
		type = mainActivity.type;
	 	initRecommendGroupTitle(type);
	 	flipper.removeAllViews();
	 	GetPicture();
	 	Recommend_Index asy = new Recommend_Index(groupTitleCat[groupTitleCat.length-1], 2);
		asy.execute();
		
		Article_list.clear();
		position=0;
		count=0;
		LoadArcticlebyCat(position);
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture result is ignored and normal dispatch still runs, so flings over the header
		// flip pages while the list keeps scrolling.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public boolean getEventImage(float x, float y, int x1, int y1, int width,
			int height) {
		// Inclusive rectangle test: with x1 0, width 480, y1 200 and height 150, any y from 200 to
		// 350 with x in 0..480 matches.
		if (x >= x1 && x <= x1 + width && y >= y1 && y <= y1 + height) {
			return true;
		}
		return false;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Only horizontal distance between down and up counts, with a 120 px threshold and no
		// velocity check: a leftward drag shows the next page, a rightward one the previous, and
		// true is returned only when a page changed.
		boolean ok = false;
		Mydebug.print("onFling!!");
		if (e1 == null || e2 == null)
			return ok;
		if (e1.getX() - e2.getX() > 120) { // 向左滑动
			if (flipper == null) {
				Mydebug.print("flipper is null");
				return false;
			}

			flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
			flipper.showNext();
			
			ok = true;

		} else if (e1.getX() - e2.getX() < -120) { // 向右滑动
			if (flipper == null) {
				Mydebug.print("flipper is null");
				return false;
			}

			flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
			flipper.showPrevious();
			
			ok = true;
		}
		return ok;
	}

	/*
	 * @Description 根据年龄段 获取 每个模块栏目的 文章
	 * 
	 * @param RecommendAge 0:准备怀孕 1:怀孕期 2:新生儿 3:0~12个月 4:1~3岁 其他:3~6岁
	 */
	private int[] groupTitleCat; // 存储grouptitle 分类
	private String[] grouptitle;

	/**
	 * Both arrays get the same length for each stage, and the last entry is the one GetPicture and
	 * the type-2 tasks use; any other value, including the -1 default, takes the final branch.
	 */
	private void initRecommendGroupTitle(int RecommendAge) {
		if (RecommendAge == 0) {// 准备怀孕 0
			grouptitle = new String[] { "孕前准备", "营养饮食", "怀孕禁忌", "家庭食谱", "实用问答", "专题" };
			groupTitleCat = new int[] { 39, 40, 41, 25, 75, 115 };
		} else if (RecommendAge == 1) {// 怀孕期 1
			grouptitle = new String[] { "孕期检查", "孕期健康", "营养饮食", "常见疾病", "胎儿发育", "孕期食谱",
					"准爸爸", "临产分娩", "实用问答", "福利政策", "专题" };
			groupTitleCat = new int[] { 43, 44, 45, 46, 47, 76, 77, 78, 79, 80,
					116 };
		} else if (RecommendAge == 2) {// 新生儿 2
			grouptitle = new String[] { "新生儿喂养", "新生儿护理", "新生儿常见疾病", "产后恢复",
					"产妇常见疾病", "月子食谱", "实用问答", "专题" };
			groupTitleCat = new int[] { 53, 54, 55, 81, 82, 91, 84, 117 };
		} else if (RecommendAge == 3) {// 0~12 个月 3
			grouptitle = new String[] { "营养饮食", "健康护理", "常见疾病", "早教与行为培养", "游戏",
					"故事", "童谣", "宝宝食谱", "家庭食谱", "实用问答", "专题" };
			groupTitleCat = new int[] { 70, 71, 73, 74, 28, 19, 20, 23, 25, 86,
					118 };

		} else if (RecommendAge == 4) {// 1~3岁 4
			grouptitle = new String[] { "营养饮食", "健康护理", "常见疾病", "早教与行为培养", "游戏",
					"故事", "童谣", "宝宝食谱", "家庭食谱", "实用问答", "专题" };
			groupTitleCat = new int[] { 57, 58, 59, 60, 29, 19, 20, 24, 25, 88,
					119 };

		} else {// 3~6岁 5
			grouptitle = new String[] { "营养饮食", "健康护理", "常见疾病", "早教与行为培养", "幼儿园",
					"游戏", "故事", "童谣", "家庭食谱", "实用问答", "专题" };
			groupTitleCat = new int[] { 62, 63, 64, 65, 66, 30, 19, 20, 25, 90,
					120 };

		}

	}

	/*
	 * @Description 根据栏目id 获取栏目下文章
	 */
	int position = 0;

	
	/**
	 * Uses the field position rather than its argument. Without a due refresh and after the first
	 * load it only advances position, so the footer button fetches the next section.
	 */
	public void LoadArcticlebyCat(int positon) {
		
		if(needLoad()||count==0){
			Recommend_Index asy = new Recommend_Index(groupTitleCat[(position) % grouptitle.length], 1);
				asy.execute();
		}else{
			position++;
		}
		

	}

	/*
	 * 判断上次刷新多少小时前
	 */
	public boolean needLoad() {

		// No stored time means no refresh. A stored time at least 86,400,000 ms (24 h) old returns
		// true and saves the next position wrapped, so with 6 titles a position of 5 saves "0".
		if (ConfigAbout.Readconfig(mActivity, "recommendtime") != null) {
			long date = Long.parseLong(ConfigAbout.Readconfig(mActivity,
					"recommendtime"));
			long systime = System.currentTimeMillis();
			if (systime - date >= 24 * 3600 * 1000) {
				ConfigAbout.WriteConfig(mActivity, "position", ((position+1)%grouptitle.length)+"");
				return true;
			}
			Mydebug.print("date:" + date + "systime" + systime
					+ "date-systime:" + (systime - date));
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database helper shared by GetPicture and getAllItems.
		if (myDbHelper != null) {
			myDbHelper.close();
		}
	}

	/**
	 * Runs on the UI thread: it queries the last stage category newest first and, for each row
	 * with a BigImage, builds a page with a placeholder image. Pages whose drawable is cached are
	 * added in query order; the others are added as their callbacks arrive. A page is added only
	 * if the flipper has no view with that article ID yet, so repeated calls add only new
	 * articles.
	 */
	public void GetPicture() {
		Cursor cursor = null;

		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			// The Error is not an Exception, so it is not caught below and leaves this method.
			throw new Error("Unable to create database");
		}

		// 打开数据库

		SQLiteDatabase dicData = null;

		try {
			dicData = myDbHelper.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;
		}

		try {

			String sql = "select ID as _id,ID,Title,Keywords,BigImage from Knonledge where Cat_ID="
					+ groupTitleCat[groupTitleCat.length-1] + " order by ID desc  ";
			Mydebug.print("sql:" + sql);
			cursor = dicData.rawQuery(sql, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					Mydebug.print("cusor count:" + cursor.getCount());
				}
			}

			// With no rows moveToFirst fails and isAfterLast is true, so the loop body never runs.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {

				String title = cursor.getString(cursor.getColumnIndex("Title"));
				
				final  String imgurl = cursor
						.getString(cursor.getColumnIndex("BigImage"));
				// A row with no BigImage is skipped like an empty one.
				if (imgurl != null && imgurl.length() != 0) {

					final myImageView img = new myImageView(mActivity);
					img.setImg(R.drawable.loading_small);
					// The article ID becomes the page view's id, which is used both to skip
					// duplicates and to open the article on a tap.
					final int id = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("ID")));
					img.setId(id);
					img.setTitle(title);

					AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
					Drawable cachedImage = asyncImageLoader.loadDrawable(imgurl,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable d,
										String imageUrl) {
									// a view already in the flipper for this article is not added
									// twice
									if (d != null && flipper.findViewById(id) == null) {
										img.setImg(d);
										img.getView().setId(id);
										flipper.addView(img.getView());
									}
								}
							});

					// A cached drawable comes back at once and no callback follows, so its view is
					// added to the flipper here.
					if (cachedImage != null && flipper.findViewById(id) == null) {// cache中有该图片，直接设置显示图片
						img.setImg(cachedImage);
						img.getView().setId(id);
						flipper.addView(img.getView());
					}

				}

				cursor.moveToNext();
			}
			// The cursor and database are closed on every call, so each call reopens them.
			cursor.close();
			dicData.close();
		

		} catch (Exception e) {
			
			cursor.close();
			dicData.close();
			
		}
	}

	/**
	 * Holder for an inflated myimage layout; the inflated view, not this View, is what goes into
	 * the flipper. setId and getId store the article ID in field ID, so the inflated view is given
	 * its id separately.
	 */
	class myImageView extends View {
		int ID;
		View view;
		ImageView img;
		TextView title;

		public myImageView(Context context) {
			super(context);
			view = LayoutInflater.from(mActivity).inflate(R.layout.myimage,
					null);
			title = (TextView) view.findViewById(R.id.mytitle);
			img = (ImageView) view.findViewById(R.id.myimg);

		}

		public View getView() {
			return this.view;
		}

		public void setImg(int id) {
			this.img.setImageResource(id);
		}

		public void setImg(Drawable d) {
			this.img.setImageDrawable(d);
		}

		public void setTitle(String title) {
			this.title.setText(title);
		}

		public void setId(int id) {
			this.ID = id;
		}

		public int getId() {
			return this.ID;
		}

	}

	/**
	 * Type 1 fetches a page of a section for the list; type 2 fetches 5 items for the flipper. The
	 * constructor changes footer views, so a task must be built on the UI thread.
	 */
	class Recommend_Index extends AsyncTask<String, Integer, String> {
		InputSource is;
		int i = 0;
		String METHOD_NAME = "GetKnowledgesByCatagory";
		int Cid;
		int type;

		public Recommend_Index(int Cat_id, int type) {
			this.Cid = Cat_id;
			this.type = type;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args) {
			synchronized (_writeLock) {
				
				// Without a network it returns at once; onPostExecute checks the network again and
				// shows the error.
				if(!NetTest.isNetWorkAvailable(mActivity))
				{
					return null;
				}

				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				SoapObject rpc = new SoapObject(
						"http://webservice.booksystem.example", METHOD_NAME);
				// 设置需调用WebService接口需要传入的参数
				rpc.addProperty("catagoryId", Cid);
				// With Offset 0 a type-1 call asks for offset 0 and pagesize 10; any other type
				// sends no paging values.
				if (type == 1) {
					rpc.addProperty("offset", Offset);
					rpc.addProperty("pagesize", Offset + 10);
				} else if (type == 2) {
					rpc.addProperty("offset", 0);
					rpc.addProperty("pagesize", 5);
				}
				// ksoap2's dotNet flag changes how the request is encoded for .NET-style services.
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(rpc);

				// Host.host() supplies the server base and this path is appended.
				String serviceURL = Host.host()
						+ "/BookSystem/services/NewsPaperWebService?";

				HttpTransportSE ht = new HttpTransportSE(serviceURL);
				// Keeps ksoap2's request and response dumps on the transport.
				ht.debug = true;

				// Call failures are only printed; a missing body is handled below.
				try {
					ht.call("http://webservice.booksystem.example"
							+ METHOD_NAME, soapEnvelope);
				} catch (IOException e) {

					e.printStackTrace();
				} catch (XmlPullParserException e) {

					e.printStackTrace();
				}

				Knowledeg_XML myXMLHandler = null;
				// bodyIn can be null or a fault; only a SoapObject reply is parsed.
				SoapObject so = soapEnvelope.bodyIn instanceof SoapObject ? (SoapObject) soapEnvelope.bodyIn : null;
				// 第一次调用无结果时重试一次
				if (so == null) {
					try {
						ht.call("http://webservice.booksystem.example"
								+ METHOD_NAME, soapEnvelope);
					} catch (IOException e) {

						e.printStackTrace();
					} catch (XmlPullParserException e) {

						e.printStackTrace();
					}
					so = soapEnvelope.bodyIn instanceof SoapObject ? (SoapObject) soapEnvelope.bodyIn : null;
				}

				try {
					// The "out" property carries the XML text; a null reply makes this throw
					// NullPointerException, which the catch below prints.
					String XML = so.getProperty("out").toString();

					StringReader sr = new StringReader(XML);
					InputSource is = new InputSource(sr);
					myXMLHandler = new Knowledeg_XML(mActivity);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					XMLReader xr = spf.newSAXParser().getXMLReader();
					try {
						// Keeps the parser from resolving external entities; a parser that rejects
						// either feature parses without it.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignored) {
						// 解析器不支持这些特性
					}
					xr.setContentHandler(myXMLHandler);
					xr.parse(is);

					Mydebug.print("catid:" + Cid + ",xml:" + XML);

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// a parse that stopped early skipped endDocument, which ends the handler's
					// transaction and closes its database
					if (myXMLHandler != null) myXMLHandler.endDocument();
				}

				// The result is always null; onPostExecute does not use it.
				return null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Offline: toast, dismiss the progress dialog and restore the button, without touching
			// position or count.
			if(!NetTest.isNetWorkAvailable(mActivity))
			{
				Toast.makeText(mActivity, "网络连接异常", Toast.LENGTH_LONG).show();
				pd.dismiss();
				more.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				return;
			}
			
			Mydebug.print("type:"+type+",cid:"+Cid);
			try{
			if (type == 1) {

				// The timestamp is what needLoad compares against the 24-hour limit.
				ConfigAbout.WriteConfig(mActivity, "recommendtime",
						System.currentTimeMillis() + "");
				position++;
				count++;
				// Reads the first 10 rows (offset 0, count 10) of the fetched category from the
				// local database.
				Article_list.addAll(getAllItems(0, 10, Cid));
				adapter.notifyDataSetChanged();
				pd.dismiss();
				// When every section has loaded once, both footer rows hide: with 6 titles the
				// sixth load makes count 6.
				if (count != grouptitle.length) {
					Mydebug.print("count:"+count);
					more.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);

				} else {
					more.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
				}

			} else {
				// Adds the flipper images that the fetch brought; GetPicture skips an article whose
				// image the flipper already holds.
				GetPicture();
				
			}
			}catch(Exception e){
				// e.g. getAllItems failed: the dialog closes and the more button comes back
				e.printStackTrace();
				pd.dismiss();
				more.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
			}
			
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... prog) {
		}

	}

	/**
	 * getView inflates a new row each time and ignores convertView, so the resource id 0 given to
	 * the superclass is never used for layout.
	 */
	private class ContentAdapter extends ArrayAdapter<Article_list> {
		private Activity mActivity;
		private LayoutInflater mInflater;
		private View listView;

		public ContentAdapter(Activity activity, List<Article_list> items,
				ListView listView) {
			super(activity, 0, items);
			this.mActivity = activity;
			this.listView = listView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			Article_list items = getItem(position);

			convertView = mInflater.inflate(R.layout.recommend_items, null);

			TextView knowledge_title = (TextView) convertView
					.findViewById(R.id.knowledge_title);
			TextView knowledge_keywords = (TextView) convertView
					.findViewById(R.id.knowledge_keywords);
			TextView readtime = (TextView) convertView
					.findViewById(R.id.readtime);
			knowledge_title.setText(items.get_Title());
			knowledge_keywords.setText(items.get_Keywords());

			// Shows the stored ReadTimes count with a suffix.
			readtime.setText(items.get_ReadTime() + "阅读");

			return convertView;
		}
	}

	/*
	 * @param start 起始位置 count 获取文章数量 Cid 栏目id
	 */
	ArrayList<Article_list> arrayList;

	/**
	 * Synchronized on the activity. SQLite's LIMIT ?,? takes offset then count, so start 0 and
	 * count 10 give the 10 highest IDs of category Cid. Returns a new list, also kept in
	 * arrayList, or null after any exception.
	 */
	public synchronized ArrayList<Article_list> getAllItems(int start,
			int count, int Cid) {

		Cursor cursor = null;

		SQLiteDatabase dicData = null;
		try {
			arrayList = new ArrayList<Article_list>();

			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				// Leaves as an Error, which the catch(Exception) below does not catch.
				throw new Error("Unable to create database");
			}

			// 打开数据库

			try {
				dicData = myDbHelper.openDataBase();

			} catch (SQLException sqle) {
				throw sqle;
			}

			String sql = "select  ID as _id,ID,Title,Keywords,ReadTimes from Knonledge where  Cat_ID="
					+ Cid + " order by ID desc  limit ?,?";
			Mydebug.print("sql:" + sql);
			cursor = dicData.rawQuery(sql, new String[] {
					String.valueOf(start), String.valueOf(count) });

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					Mydebug.print("cat_id="+Cid+"count:" + cursor.getCount());
				}
			}
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {

				Article_list items = new Article_list();
				items.set_ID(cursor.getString(cursor.getColumnIndex("ID")));
				items.set_Title(cursor.getString(cursor
						.getColumnIndex("Title")));
				items.set_Keywords(cursor.getString(cursor
						.getColumnIndex("Keywords")));
				items.set_ReadTime(cursor.getInt(cursor
						.getColumnIndex("ReadTimes")));


				arrayList.add(items);
				cursor.moveToNext();

			}
			cursor.close();
			dicData.close();
			return arrayList;

		} catch (Exception e) {
			cursor.close();
			dicData.close();
			e.printStackTrace();

		}
		return null;
	}

	private void addType(String xmlb) {
		// A counter grows only when the current stage matches its exact label.
		if (type == 0 && xmlb.contentEquals("备孕")) {// 准备怀孕 0
			TitleType[0]++;

		} else if (type == 1 && xmlb.contentEquals("孕期")) {// 怀孕期 1
			TitleType[1]++;

		} else if (type == 2 && xmlb.contentEquals("新生儿")) {// 新生儿 2
			TitleType[2]++;

		} else if (type == 3 && xmlb.contentEquals("0~12个月")) {// 0~12 个月 3
			TitleType[3]++;

		} else if (type == 4 && xmlb.contentEquals("1~3岁")) {// 1~3岁 4
			TitleType[4]++;

		} else if (type == 5 && xmlb.contentEquals("3~6岁")) {// 3~6岁 5
			TitleType[5]++;

		}
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getText(R.string.app_name))
				.setMessage(getResources().getText(R.string.app_exit))
				.setPositiveButton(getResources().getText(R.string.app_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The positive button ends the whole process; the negative one
								// only closes the dialog.
								System.exit(0);
							}
						})
				.setNegativeButton(getResources().getText(R.string.app_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
		
		Mydebug.print("mainActivity.type:"+mainActivity.type+",type:"+type);
		// The stage can be changed elsewhere through the static mainActivity.type; a mismatch
		// rebuilds the list and flipper.
		if(mainActivity.type!=type){
			this.init();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// The gesture callbacks other than onFling and onSingleTapUp consume nothing and return
		// false.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		try {
			
			// screen coordinates, like the flipper's location below
			float x = arg0.getRawX();
			float y = arg0.getRawY();
			Mydebug.print("touch x:" + x + ",y:" + y);

			Display display = this.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int[] location = new int[2];// 初始化一个长度为2的数组
			flipper.getLocationOnScreen(location);
			int id = 0;
			// id stays 0 when the flipper has no current page.
			if (flipper != null) {
				if (flipper.getCurrentView() != null)
					id = flipper.getCurrentView().getId();
			}
			// A tap counts only if it falls within the flipper's full-width band on screen.
			if (getEventImage(x, y, 0, location[1], width, flipper
					.getLayoutParams().height) && id != -1) {
				Intent intent = new Intent();
				intent.putExtra("Knowledge_ID", id + "");
				intent.putExtra("Cat_Id", 999);
				// is_Special "1" marks a launch from the flipper, unlike "0" from the list.
				intent.putExtra("is_Special", "1");
				intent.setClass(mActivity, KnowledgeInfo.class);
				startActivity(intent);
				Mydebug.print("flipper touch!id:" + id);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Single-button notice; the reference is kept in mydialog so closeDialog can dismiss the
	 * latest one.
	 */
	protected void dialog(String note) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(note);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mydialog = builder.create();
		mydialog.show();
	}

	public static Date getDate(String date, String dateFormat)
			throws ParseException {
		Date date1 = null;
		try {
			SimpleDateFormat simpledateformat = new SimpleDateFormat(dateFormat);
			// Strict parsing rejects out-of-range fields such as day 30 in month 2; a
			// java.text.ParseException is not caught here and goes to the caller.
			simpledateformat.setLenient(false);
			date1 = simpledateformat.parse(date);

		}catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		return date1;
	}

	public void showmyDialog(int type) {
		String babybirth = ConfigAbout.Readconfig(this, "babybirth");
		// A stored "0" means no birth date, so only the pre-pregnancy greeting is shown; otherwise
		// the value is read as yyyyMMdd digits.
		if (babybirth.contentEquals("0")) {
			dialog("您现在进入“准备怀孕”频道!");
		} else {
			Calendar ca = Calendar.getInstance();
			int now_year = ca.get(Calendar.YEAR);
			int now_month = ca.get(Calendar.MONTH) + 1;
			int now_day = ca.get(Calendar.DAY_OF_MONTH);

			int year = Integer.parseInt(babybirth.substring(0, 4));
			int month = Integer.parseInt(babybirth.substring(4, 6));
			int day = Integer.parseInt(babybirth.substring(6));
			Date c1 = null;
			Date c2 = null;
			try {
				c1 = getDate(year + "/" + month + "/" + day, "yyyy/MM/dd");
				c2 = getDate(now_year + "/" + now_month + "/" + now_day,
						"yyyy/MM/dd");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Whole days from birth to today; before birth it is negative, so 40 days to go gives
			// -40 and the pregnancy message shows 40.
			long rl = c2.getTime() - c1.getTime(); // 返回毫秒数
			double rd = (double) rl / 1000 / 60 / 60 / 24; // 返回天数
			int dayNum = (int) rd;
			int d = now_day - day;
			int m = now_month - month;
			int y = now_year - year;
			// Borrows a month: today's day 5 against birth day 20 gives -15, and adding 30 days of
			// the previous month gives 15.
			if (d < 0) {
				m--;
				ca.add(Calendar.MONTH, -1);
				d += ca.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			// Borrows a year: m of -3 becomes 9 and y drops by one.
			if (m < 0) {
				m = (m + 12) % 12;
				y--;
			}
			// Any leftover days count as a started month, so 2 months and 5 days shows month 3.
			if (d > 0)
				m++;
			switch (type) {
			case 0:

				break;
			case 1:
				dialog("您的宝宝还有" + (-dayNum) + "天出生!\n" + "您现在进入“怀孕期”频道!");
				break;
			case 2:
				dialog("您的宝宝刚刚出生第" + d + "天!\n" + "您现在进入“新生儿养护”频道!");
				break;
			case 3:
				dialog("您的宝宝第" + m + "个月！\n您现在进入“1~12个月宝宝养育”频道！");
				break;
			case 4:
				// A month count of 0 is shown as month 12 of the previous year.
				if (m == 0) {
					m = 12;
					y--;
				}
				if (y != 0) {
					dialog("您的宝宝" + y + "岁第" + m + "个月！\n您现在进入“1~3岁幼儿养育”频道！");
				} else
					dialog("您的宝宝第12个月！\n您现在进入“1~3岁幼儿养育”频道！");
				break;
			case 5:
				if (m == 0) {
					m = 12;
					y--;
				}
				dialog("您的宝宝" + y + "岁第" + m + "个月！\n您现在进入“1~3岁幼儿养育”频道！");
				break;
			}
		}
	}

	public void closeDialog()
	{
		// Dismisses the last dialog stored by dialog(), or the plain Dialog created in onCreate if
		// none was shown.
		if(mydialog!=null){
			mydialog.dismiss();
		}
	}
}
