/*
 * Shows one article: it reads the title, HTML body and image paths from a local SQLite table by
 * the current article ID and renders them in a WebView, either directly or through an asset
 * template page for certain categories. When the row is missing or its body is the "Not_Text"
 * placeholder, a background SOAP task fetches the article and parses the reply with a SAX handler.
 * The task then replaces the shared current ID and calls getArticle again on the UI thread. The
 * prev and next buttons reuse that task with other service methods, and a Handler turns messages
 * into showing the loading dialog or closing it with a failure toast.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovio.common.ConfigAbout;
import com.telvovio.common.Favorites;
import com.telvovio.common.FilterString;
import com.telvovio.common.Mydebug;
import com.dravitec.XMLContentHandler.Knowledeg_info_XML;
import com.dravitec.module.DataBase;
import com.dravitec.module.Knowledge_a_Dialog;
import com.dravitec.module.NetTest;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class KnowledgeInfo extends Activity {
	WebView knowledge_content;
	TextView knowledge_title;
	ImageButton favorites, prev, next, back, big, small, enjoy;
	ImageView knowledge_bigimage;
	private ImageView myCat;
	/**
	 * Starts at 20 and is replaced by the stored "textsize" config value when one exists; the
	 * buttons move it in steps of 2, so from 20 the reachable sizes are 16, 18, 20, 22 and 24.
	 */
	int textsize = 20;
	ScrollView sv;
	String Content, size, smallUrl, bigUrl, lastactivity, Title;
	private String isspecial;
	private boolean is_Fav;
	/**
	 * Old_Knowledge_ID is the article on screen: getArticle's query reads this field, and each
	 * parsed service reply overwrites it.
	 */
	private int Old_Knowledge_ID, CatId, type;
	private Activity mActivity;

	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.knowledge_info);
		contain = mainActivity.container;
		type = getIntent().getIntExtra("type", 0);
		MobclickAgent.onError(mActivity);

		CatId = getIntent().getIntExtra("Cat_Id", 0);
		isspecial = getIntent().getStringExtra("is_Special");
		Mydebug.print("info cid:" + CatId);
		// The ID arrives as a string extra and is parsed here, so a missing or non-numeric extra
		// throws NumberFormatException before any view is set up.
		Old_Knowledge_ID = Integer.parseInt(getIntent().getStringExtra(
				"Knowledge_ID"));

		knowledge_title = (TextView) findViewById(R.id.knowledge_title);
		knowledge_title.setVisibility(View.INVISIBLE);
		knowledge_content = (WebView) findViewById(R.id.knowledge_content);
		knowledge_content.setVisibility(View.INVISIBLE);
		knowledge_content.setBackgroundColor(Color.TRANSPARENT);

		knowledge_content = (WebView) findViewById(R.id.knowledge_content);
		knowledge_content.getSettings().setJavaScriptEnabled(true);
		favorites = (ImageButton) findViewById(R.id.favorites);
		myCat = (ImageView) findViewById(R.id.myCat);
		enjoy = (ImageButton) findViewById(R.id.partake);
		prev = (ImageButton) findViewById(R.id.prev);
		next = (ImageButton) findViewById(R.id.next);
		back = (ImageButton) findViewById(R.id.back);
		big = (ImageButton) findViewById(R.id.big);
		small = (ImageButton) findViewById(R.id.small);
		sv = (ScrollView) findViewById(R.id.content);
		size = ConfigAbout.Readconfig(mActivity, "textsize");

		// The dialog must exist before getArticle runs, because that call may start a task whose
		// constructor posts the message that shows it.
		pdialog = new Knowledge_a_Dialog(mActivity);
		getArticle(Old_Knowledge_ID);
		lastactivity = getIntent().getStringExtra("lastactivity");

		if (size != null && size.length() > 0) {
			textsize = Integer.parseInt(size);
		}
		// 默认字体大小
		WebSettings ms = knowledge_content.getSettings();
		ms.setDefaultFontSize(textsize);

		// At either limit the matching button starts with its alternate image (add_3 or del_3).
		if (textsize == 24) {
			big.setImageResource(R.drawable.add_3);
		}
		if (textsize == 16) {
			small.setImageResource(R.drawable.del_3);
		}
		/*****************************************
		 * 对页面按钮进行监听、响应===============================================================================
		 *******************************************************************************/
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Pressing this always restores the shrink button's normal image, since the size is moving
		// away from 16; e.g. 22 becomes 24, "24" is stored, the button switches to add_3, and
		// later presses change nothing.
		big.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				small.setImageResource(R.drawable.del);
				if (textsize != 24) {
					WebSettings ms = knowledge_content.getSettings();
					textsize = textsize + 2;
					ms.setDefaultFontSize(textsize);
					knowledge_content.invalidate();
					ConfigAbout.WriteConfig(mActivity, "textsize", textsize
							+ "");

					if (textsize == 24) {
						big.setImageResource(R.drawable.add_3);
					}
				}
			}
		});
		// Mirrors the enlarge handler: e.g. 18 becomes 16, "16" is stored, this button switches to
		// del_3, and later presses stop at 16.
		small.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				big.setImageResource(R.drawable.add);
				if (textsize != 16) {
					WebSettings ms = knowledge_content.getSettings();
					textsize = textsize - 2;
					ms.setDefaultFontSize(textsize);
					knowledge_content.invalidate();
					ConfigAbout.WriteConfig(mActivity, "textsize", textsize
							+ "");
					if (textsize == 16) {
						small.setImageResource(R.drawable.del_3);
					}
				}
			}
		});

		// Each press starts a fresh task with the current ID; if the reply parses, its ID becomes
		// current and the article reloads through getArticle.
		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Knowledeg_Info task = new Knowledeg_Info("GetNextKnowledge",
						Old_Knowledge_ID);
				task.execute(new String[] {});
			}
		});
		/**
		 * next监听 ===============================================
		 */
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Knowledeg_Info task = new Knowledeg_Info("GetPrevKnowledge",
						Old_Knowledge_ID);
				task.execute(new String[] {});

			}
		});
		/**
		 * 分享 监听
		 * ======================================================================
		 */
		enjoy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Mydebug.print("enjoy!!!!");
				// Shares a plain-text message naming the displayed title, trimmed and wrapped in
				// 《》, through whatever app the chooser offers.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");

				emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,"分享懒妈妈育儿");
				emailIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"《"
										+ knowledge_title.getText().toString()
												.trim()
										+ "》这篇育儿文章我觉得很棒，实用又有启发性，分享给朋友们。——分享来自《懒妈妈育儿》安卓客户端，下载地址：http://www.appsite.example/wap/");

				mActivity.startActivity(Intent.createChooser(emailIntent,
						"Choose Email Client"));
			}
		});

		/*
		 * 收藏监听 ================================================
		 */
		favorites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// is_Fav is reset by getArticle on each load, so this toggle always starts from
				// the stored state of the article on screen.
				if (is_Fav) {
					Favorites.del_Favorites(Old_Knowledge_ID, mActivity);

					favorites.setImageDrawable(getResources().getDrawable(
							R.drawable.favorites));
					is_Fav = false;
				} else {

					Favorites.Add_Favorites(Old_Knowledge_ID, knowledge_title
							.getText().toString().trim(), 0, mActivity);

					favorites.setImageDrawable(getResources().getDrawable(
							R.drawable.favorites_re));
					is_Fav = true;
				}

			}
		});
	}

	/**
	 * Opens clicked links inside the same WebView; returning true tells the WebView the load has
	 * already been handled.
	 */
	class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			return true;
		}
	}

	/**
	 * 获取文章======================================================================
	 * 
	 * @param aid
	 */
	public void getArticle(int aid) {
		// Returns to the top so a newly loaded article does not open at the previous scroll
		// position.
		sv.scrollTo(0, 0);
		DataBase myDbHelper = new DataBase(mActivity);

		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			// A failure to prepare the database is turned into an Error, which ends the activity.
			throw new Error("Unable to create database");
		}
		SQLiteDatabase dicData;
		try {
			dicData = myDbHelper.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;
		}
		// The query uses the Old_Knowledge_ID field, concatenated as a number.
		String sql = "select ID as _id,Title,Content,SmallImage,BigImage from Knonledge where ID="
				+ Old_Knowledge_ID;

		Cursor cursor = dicData.rawQuery(sql, null);
		Mydebug.print("sql:" + sql + ",count:" + cursor.getCount());
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
			}
		}
		// With no row, the offline case sends message 0 to close the dialog and show the toast,
		// and the online case starts a fetch; the loop below then does not run because the cursor
		// is empty.
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				if (!NetTest.isNetWorkAvailable(mActivity)) {
					myhandler.sendEmptyMessage(0);
				} else {
					Knowledeg_Info task = new Knowledeg_Info(
							"GetKnowledgeById", Old_Knowledge_ID);
					task.execute(new String[] {});
				}
			}
		}
		cursor.moveToFirst();
		for (; cursor.isAfterLast() == false; cursor.moveToNext()) {

			Title = cursor.getString(cursor.getColumnIndex("Title"));

			// Keeps only the text before the first '#', e.g. "Sleep#12" becomes "Sleep".
			if (Title.indexOf("#") != -1) {
				Title = Title.substring(0, Title.indexOf("#"));
			}
			Content = cursor.getString(cursor.getColumnIndex("Content"));
			smallUrl = cursor.getString(cursor.getColumnIndex("SmallImage"));
			bigUrl = cursor.getString(cursor.getColumnIndex("BigImage"));

			Mydebug.print("Content:" + Content + ",smallUrl:" + smallUrl);
			// check 该文章是否收藏
			is_Fav = Favorites.check_Favorites(Old_Knowledge_ID, mActivity);

			if (is_Fav) {

				favorites.setImageDrawable(getResources().getDrawable(
						R.drawable.favorites_re));
			} else {

				favorites.setImageDrawable(getResources().getDrawable(
						R.drawable.favorites));
			}

			// 判断数据库是否有对应文章内容
			if (Content.contentEquals("Not_Text")) {
				// The "Not_Text" placeholder marks a row without a stored body: offline, the body
				// becomes the failure text shown below; online, the service is asked for the full
				// article.
				if (!NetTest.isNetWorkAvailable(mActivity)) {

					Content = "数据读取失败！";
					myhandler.sendEmptyMessage(0);
				} else {

					Knowledeg_Info task = new Knowledeg_Info(
							"GetKnowledgeById", Old_Knowledge_ID);
					task.execute(new String[] {});
				}
			} else {
				// The views start INVISIBLE in onCreate, so they appear only once a real body has
				// been read; a fetched article becomes visible on the second getArticle pass.
				closeDialog();
				knowledge_title.setVisibility(View.VISIBLE);
				knowledge_content.setVisibility(View.VISIBLE);
			}
			knowledge_title.setText(Title);

			// 判断特殊catid，使用模板页面显示
			if (isspecial != null && isspecial.contentEquals("1") || CatId == 19
					|| CatId == 20 || CatId == 23 || CatId == 24 || CatId == 25
					|| CatId == 76 || CatId == 91 || CatId == 115
					|| CatId == 116 || CatId == 117 || CatId == 118
					|| CatId == 119 || CatId == 120) {

				// Exposed to the template's JavaScript as AliansBridge; one() opens BigImgView
				// with the big image path only when the network is up, and returns 1 either way.
				class ProxyBridge {

					public int one() {
						if (NetTest.isNetWorkAvailable(mActivity)) {
							Intent intent = new Intent(KnowledgeInfo.this,
									BigImgView.class);

							Bundle bundle = new Bundle();
							bundle.putString("imgSrc", bigUrl);// 这里的values就是我们需要传递的值
							intent.putExtras(bundle);
							KnowledgeInfo.this.startActivity(intent);
						}
						return 1;
					}
				}

				ProxyBridge pBridge = new ProxyBridge();
				knowledge_content.addJavascriptInterface(pBridge,"AliansBridge");
				// the template's functions exist only once its page has finished loading
				knowledge_content.setWebViewClient(new webViewClient() {
					public void onPageFinished(WebView view, String url) {
						// onPageFinished fires for every page the WebView finishes, so pages other
						// than the template are ignored here.
						if (!url.startsWith("file:///android_asset/template.html")) {
							return;
						}
						// The body is filtered by FilterString before it is quoted into the
						// javascript: URL, and the image address is Host.host() followed by the
						// stored small image path.
						knowledge_content.loadUrl("javascript:load_content('"
								+ FilterString.stringFilterScriptChar(Content)
								+ "')");
						knowledge_content.loadUrl("javascript:load_img('"
								+ Host.host() + smallUrl + "')");
					}
				});
				knowledge_content
						.loadUrl("file:///android_asset/template.html");

			} else { // 传统文章
				// Other articles load their stored HTML body directly, with about:blank as the
				// base URL.
				knowledge_content.loadDataWithBaseURL("about:blank", Content,
						"text/html", "utf-8", null);
			}

		}
		// The cursor and database are closed on every path that reaches this point, including the
		// empty-result path.
		cursor.close();
		dicData.close();

	}

	Cursor cursor = null;

	/**
	 * Created on the UI thread, so messages sent from doInBackground are handled there: what 0
	 * closes the dialog and shows the failure toast, what 1 shows the dialog.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				KnowledgeInfo.this.closeDialog();
				Toast.makeText(mActivity, "网络链接失败！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				KnowledgeInfo.this.showDialog();
			}

		}
	};
	private Knowledge_a_Dialog pdialog;

	/**
	 * Fetches an article from the SOAP service named by METHOD_NAME and hands its ID back to the
	 * activity so getArticle can reload it.
	 */
	class Knowledeg_Info extends AsyncTask<String, Integer, String> {
		int Knowledge_ID;
		String METHOD_NAME;
		InputSource is;

		public Knowledeg_Info(String METHOD_NAME, int ID) {

			// The constructor runs on the thread that creates the task, so the loading dialog is
			// requested before execute starts the background work.
			myhandler.sendEmptyMessage(1);
			this.METHOD_NAME = METHOD_NAME;
			this.Knowledge_ID = ID;
		}

		@Override
		protected String doInBackground(String... params) {

			if (!NetTest.isNetWorkAvailable(mActivity)) {
				myhandler.sendEmptyMessage(0);
				return null;
			} else {
				// 指定webservice的命名空间和调用的方法名
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				// The request carries a single "id" property; dotNet is set on the envelope before
				// it is attached to the request.
				SoapObject request = new SoapObject("http://webservice.booksystem.example", METHOD_NAME);
				request.addProperty("id", Knowledge_ID);

				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				String serviceURL = Host.host()
						+ "/BookSystem/services/NewsPaperWebService?";

				HttpTransportSE transport = new HttpTransportSE(serviceURL);
				transport.debug = true;

				// Transport errors are only printed, and the code goes on to read whatever
				// response the envelope holds.
				try {
					transport.call("http://webservice.booksystem.example" + METHOD_NAME, envelope);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				// 获取返回的数据
				Object so = null;
				try {
					if (envelope == null && envelope.getResponse() == null) {
						return null;
					} else {
						so = envelope.getResponse();
					}

				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 解析XML数据
				try {
					// When no response arrived, so is null and toString throws; that
					// NullPointerException is caught below, so the task ends with message 0 and a
					// null result.
					String XML = so.toString();

					StringReader sr = new StringReader(XML);
					InputSource is = new InputSource(sr);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser saxParser;
					Knowledeg_info_XML handler = null;
					try {

						saxParser = spf.newSAXParser();
						handler = new Knowledeg_info_XML(mActivity);
						saxParser.parse(is, handler);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// a parse that stopped early skipped endDocument, which closes the handler's
						// database
						if (handler != null) handler.endDocument();
					}
					// The parsed ID replaces both the task's ID and the activity's current ID,
					// which getArticle queries after onPostExecute runs.
					Knowledge_ID = Integer.parseInt(handler.get_ID());
					Old_Knowledge_ID = Knowledge_ID;
					return XML;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// A failed fetch closes the dialog with the toast, and the article is not asked
				// for again.
				myhandler.sendEmptyMessage(0);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// result holds the fetched text, null when the fetch failed
			if (result == null) {
				return;
			}
			// Runs on the UI thread and reloads the article for the replaced current ID, this time
			// from the local table.
			getArticle(Knowledge_ID);
			knowledge_title.invalidate();
			knowledge_content.invalidate();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

	}

	LinearLayout contain;

	/**
	 * Does nothing when the dialog is already showing, and falls back to closeDialog if show
	 * throws.
	 */
	public void showDialog() {

		try {

			if (pdialog.isShowing()) {
				return;
			} else {
				pdialog.show();
			}

		} catch (Exception e) {

			closeDialog();

		}

	}

	/**
	 * Tolerates a null dialog and swallows any exception from dismiss, so it can be called whether
	 * or not the dialog was shown.
	 */
	public void closeDialog() {
		try {
			if (pdialog != null) {
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The analytics session is resumed here and paused in onPause, so the two calls stay paired
	 * with the activity's visible periods.
	 */
	public void onResume() {

		super.onResume();
		MobclickAgent.onResume(mActivity);
	}

	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
