/*
 * Shows one book's details and its section list inside the container of a parent mainActivity.
 * onCreate fills the title, author, publisher, description and cover from the local Books row,
 * then starts two background tasks. GetBookById sends the book request to the web service and
 * parses the reply with Books_info_XML; its onPostExecute then re-reads the description from the
 * database and closes the loading dialog opened in onCreate. GetBookSectionList fetches the
 * section list, parses it with Sections_XML, and then builds one clickable row per Section row of
 * the book. Each task opens and closes its own database handle, so the screen still shows local
 * data when the network is down.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovio.common.Mydebug;
import com.dravitec.XMLContentHandler.Books_info_XML;
import com.dravitec.XMLContentHandler.Sections_XML;
import com.dravitec.module.AsyncImageLoader;
import com.dravitec.module.DataBase;
import com.dravitec.module.Knowledge_Dialog;
import com.dravitec.module.NetTest;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;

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

public class Books_info extends Activity {

    private Activity mActivity;
    /**
     * The parent's container view; the back button replaces its content with the previous
     * activity's window.
     */
    LinearLayout container;
    mainActivity main;
    LocalActivityManager manager;
    /**
     * Id of the screen to return to, from the "lastactivity" extra; it is both the key given to
     * mainActivity.getLastIntent and the id used with LocalActivityManager.
     */
    String lastactivity;
    /**
     * Shown in onCreate and dismissed only in GetBookById.onPostExecute, which runs whether or not
     * the network request succeeded.
     */
    private Knowledge_Dialog k_pdialog;
    /**
     * Points at the most recently created instance; it is assigned in onCreate and not cleared
     * here.
     */
    public static Books_info cActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        cActivity = this;
        mActivity.setContentView(R.layout.books_info);
        super.onCreate(savedInstanceState);

        MobclickAgent.onError(mActivity);

        // The activity must run inside a mainActivity; if it is started on its own, getParent
        // gives null and the next line throws.
        main = (mainActivity) getParent();
        manager = main.getLocalActivityManager();
        container = (LinearLayout) main.findViewById(R.id.Container);
        lastactivity = getIntent().getStringExtra("lastactivity");

        k_pdialog = new Knowledge_Dialog(mActivity);
        k_pdialog.show();

        TextView books_name = (TextView) mActivity
                .findViewById(R.id.books_name);
        TextView books_author = (TextView) mActivity
                .findViewById(R.id.books_author);
        TextView books_publisher = (TextView) mActivity
                .findViewById(R.id.books_publisher);
        TextView books_description = (TextView) mActivity
                .findViewById(R.id.books_description);
        LinearLayout layout = (LinearLayout) mActivity
                .findViewById(R.id.books_section_list);
        final ImageView frontImage = (ImageView) mActivity
                .findViewById(R.id.frontImage);

        // Book_ID arrives as a decimal string extra; a missing or non-numeric value makes parseInt
        // throw a NumberFormatException, so the screen does not open.
        int Book_ID = Integer.parseInt(getIntent().getStringExtra("Book_ID"));

        ImageView back = (ImageView) mActivity.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back navigation empties the shared container and has mainActivity rebuild the
                // intent for lastactivity. It then starts that activity under the id lastactivity
                // through the parent's LocalActivityManager, and the activity's decor view becomes
                // the container's only child.
                container.removeAllViews();
                Intent intent = new Intent();
                Mydebug.print("lastactivity:"+lastactivity);
                intent = main.getLastIntent(lastactivity, intent, mActivity);
                Mydebug.print("class name:"+intent.getClass().getName());
                // With SINGLE_TOP, LocalActivityManager hands the intent to an activity already
                // running under that id instead of recreating it, so that activity keeps its
                // state.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                LocalActivityManager manager = main.getLocalActivityManager();
                Window w = manager.startActivity(lastactivity, intent);
                // The window is added only when one is returned; otherwise the container stays
                // empty.
                if (w != null) {
                	Mydebug.print("window is null");
                    container.addView(w.getDecorView());
                }
            }
        });

        // 加载database
        DataBase myDbHelper = new DataBase(mActivity);
        try {

            // createDataBase runs before every open, and an IOException from it becomes an Error
            // that is not caught here.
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

        // 联网获取书籍信息
        new GetBookById("GetBookById", Book_ID).execute();

        // Book_ID is an int, so the concatenated query contains only a number.
        String sql = "select ID as _id,Title,Author,Publisher,Description,FrontImage from Books where ID="
                + Book_ID;

        Cursor cursor = dicData.rawQuery(sql, null);
        // The move result is not checked. If there is no row for Book_ID the getString calls below
        // throw, so the book must already be stored locally when this screen opens.
        cursor.moveToNext();
        // 取得图片
        String url = cursor.getString(cursor.getColumnIndex("FrontImage"));
        // An empty FrontImage leaves the layout's image in place. Otherwise the cover loads
        // asynchronously, and the callback replaces the image only when a non-null drawable
        // arrives.
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        // 异步读取图片
        if (url.length() != 0) {
            asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        frontImage.setImageDrawable(imageDrawable);
                    }
                }
            });
        }
        // These fields come from the local row at once, so the screen shows data before either
        // task finishes; of these fields, GetBookById.onPostExecute rewrites only the description
        // later.
        books_name.setText(cursor.getString(cursor.getColumnIndex("Title")));
        books_author.setText(cursor.getString(cursor.getColumnIndex("Author")));
        books_publisher
                .setText(cursor.getString(cursor.getColumnIndex("Publisher")));
        books_description.setText(cursor.getString(cursor
                .getColumnIndex("Description")));

        // 联网获取书籍章节列表
        new GetBookSectionList(Book_ID).execute((String[]) null);
        // The cursor opened above is not needed past this point.
        cursor.close();
        // Each task opens its own DataBase handle in onPostExecute, so closing this one does not
        // affect them.
        dicData.close();

    }

    /**
     * MobclickAgent expects onResume and onPause to be called in pairs for every activity in order
     * to measure sessions.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(mActivity);
    }

    /**
     * Calls the web method named by METHOD_NAME with the book id and parses the reply on the
     * worker thread. On the UI thread it then shows the Description column from the database and
     * dismisses k_pdialog. doInBackground's value is always null; onPostExecute runs whenever
     * doInBackground returns normally, including when the device is offline.
     */
    class GetBookById extends AsyncTask<String, Integer, String> {
        InputSource is;
        String METHOD_NAME;
        int Book_ID;
        ProgressDialog pdialog;

        public GetBookById(String METHOD_NAME, int id) {
            this.METHOD_NAME = METHOD_NAME;
            this.Book_ID = id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... Params) {

            // When the device is offline the whole exchange is skipped and only the local
            // description is shown afterwards.
            if (NetTest.isNetWorkAvailable(mActivity)) {
                SoapObject so;

                // A SOAP 1.0 envelope whose body holds one element named by METHOD_NAME with an
                // "id" property.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER10);
                SoapObject sobj = new SoapObject(
                        "http://webservice.booksystem.anna.com", METHOD_NAME);
                sobj.addProperty("id", Book_ID);

                // Switches ksoap2 to its .NET-compatible encoding for the request.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(sobj);

                String serviceURL = Host.host()
                        + "/BookSystem/services/NewsPaperWebService?";
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        serviceURL);
                // With debug on, the transport keeps the raw request and response text.
                androidHttpTransport.debug = true;
                try {
                    // Transport and parse errors are only printed; whether the call succeeded is
                    // judged afterwards by whether bodyIn holds a SoapObject.
                    androidHttpTransport
                            .call("http://webservice.booksystem.anna.com"
                                    + METHOD_NAME, envelope);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                }
                so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                // There is one retry. If the first call left no SoapObject in bodyIn (after an
                // exception or a fault), the same request is sent once more on the same envelope,
                // with no delay and no further attempt.
                if (so == null) {
                    try {
                        androidHttpTransport
                                .call("http://webservice.booksystem.anna.com"
                                        + METHOD_NAME, envelope);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                }
                try {
                    // If both calls failed, so is null and the resulting NullPointerException is
                    // caught below, which skips the parse.
                    String XML = so.getProperty("out").toString();
                    StringReader sr = new StringReader(XML);
                    InputSource is = new InputSource(sr);
                    // Get the parser factory
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // With namespace awareness on, the handler receives namespace URIs and local
                    // names in its callbacks.
                    factory.setNamespaceAware(true);

                    SAXParser saxParser;

                    // xml parser
                    Books_info_XML handler;

                    // The parse runs here on the worker thread, whereas GetBookSectionList parses
                    // on the UI thread in onPostExecute.
                    handler = new Books_info_XML(mActivity);
                    try {
                        // 得到解析器
                        saxParser = factory.newSAXParser();

                        // 解析文件
                        saxParser.parse(is, handler);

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
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // This step shows the Description stored in the Books row, not text taken from the
            // reply, so the screen reflects whatever the database holds after the parse.
            TextView books_description = (TextView) mActivity
                    .findViewById(R.id.books_description);
            // 加载database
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

            // 重新读取书籍简介
            String sql = "select ID as _id,Description from Books where ID="
                    + Book_ID;

            Cursor cursor = dicData.rawQuery(sql, null);

            cursor.moveToNext();
            books_description.setBackgroundColor(Color.TRANSPARENT);

            books_description.setText(cursor.getString(cursor
                    .getColumnIndex("Description")));
            // The dialog from onCreate closes here, so it stays up until the book request has
            // finished or been skipped.
            k_pdialog.dismiss();

            cursor.close();
            dicData.close();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Down loading the InputSource
     */
    class GetBookSectionList extends AsyncTask<String, Integer, InputSource> {
        /**
         * Holds the reply text wrapped for SAX. It stays null when the device is offline or
         * neither call returned a SoapObject, and doInBackground then returns that null.
         */
        InputSource is;
        int book_id;
        ProgressDialog pdialog;

        public GetBookSectionList(int id) {
            this.book_id = id;
            pdialog = new ProgressDialog(mActivity);
            pdialog.setTitle("提示");
            pdialog.setMessage("正在获取数据……请稍后");
            pdialog.setCancelable(false);

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected InputSource doInBackground(String... Params) {

            // Uses the same two-attempt SOAP exchange as GetBookById, but calls GetBookSectionList
            // with a "bookid" property and passes the reply on unparsed.
            if (NetTest.isNetWorkAvailable(mActivity)) {

                SoapObject so;

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER10);
                SoapObject sobj = new SoapObject(
                        "http://webservice.booksystem.anna.com",
                        "GetBookSectionList");
                sobj.addProperty("bookid", book_id);

                envelope.dotNet = true;
                envelope.setOutputSoapObject(sobj);

                String serviceURL = Host.host()
                        + "/BookSystem/services/NewsPaperWebService?";
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        serviceURL);
                androidHttpTransport.debug = true;
                try {
                    androidHttpTransport
                            .call("http://webservice.booksystem.anna.com"
                                    + "GetBookSectionList", envelope);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                }
                so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                if (so == null) {
                    try {
                        androidHttpTransport
                                .call("http://webservice.booksystem.anna.com"
                                        + "GetBookSectionList", envelope);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                }
                try {
                    String XML = so.getProperty("out").toString();
                    StringReader sr = new StringReader(XML);
                    is = new InputSource(sr);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return is;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(InputSource result) {
            // result is null when offline or when no reply body arrived; the list is then read
            // from the database alone.
            if (result != null) {
                // Get the parser factory
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);

                SAXParser saxParser;

                // xml parser
                Sections_XML handler;

                handler = new Sections_XML(mActivity);
                try {
                    // 得到解析器
                    saxParser = factory.newSAXParser();

                    // 解析文件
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
            }

            // The list is always built from the local Section table, so sections stored earlier
            // still appear when the fetch failed; rows are appended to books_section_list.
            LinearLayout books_section_list = (LinearLayout) mActivity
                    .findViewById(R.id.books_section_list);
            // 加载database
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

            // Column 0 is the section ID and column 2 its Title; the loop below reads both by
            // index.
            String sql = "select ID as _id,SectionSequeueNumber,Title from Section where BookID="
                    + book_id;

            Cursor cursor = dicData.rawQuery(sql, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // The ID is copied into a final string so that each click listener keeps its own
                // section ID; Books_reader later parses it with Integer.parseInt.
                final String id = cursor.getString(0);
                TextView keyword = new TextView(mActivity);
                // The view id is the row position: 0 for the first section, 1 for the second, and
                // so on.
                keyword.setId(i);

                // The title goes through Html.fromHtml inside underline tags, so any markup
                // characters in a title are read as HTML.
                keyword.setText(Html.fromHtml("　<u>"+cursor.getString(2)+"</u>"));
                keyword.setTextColor(mActivity.getResources().getColor(
                        R.color.title_50));
                keyword.setTextSize(17);
                keyword.setMinHeight(50);

                keyword.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Books_reader opens as an ordinary activity, not through the parent's
                        // LocalActivityManager, with "books_info" as lastactivity.
                        Intent intent = new Intent();
                        intent.putExtra("Chapter_ID", id);
                        intent.putExtra("lastactivity", "books_info");
                        intent.setClass(mActivity,
                                Books_reader.class);
                        startActivity(intent);
                    }
                });
                books_section_list.addView(keyword);
            }

            dicData.close();
            cursor.close();
            pdialog.dismiss();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
