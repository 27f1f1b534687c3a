/*
 * Displays one book section as HTML in a WebView and lets the reader step between sections.
 * onCreate shows the section named by the Chapter_ID extra straight from the local Section table,
 * applies the saved font size, and starts a GetSection task for that section. The previous and
 * next buttons start tasks for GetPreviousSection and GetNextSection. Each task sends the current
 * Chapter_ID to the web service and parses the reply with Sections_Article_XML to learn a section
 * id. It then loads that section's Content from the database and makes that id the new Chapter_ID.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dravitec.XMLContentHandler.Sections_Article_XML;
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

public class Books_reader extends Activity {

    private Activity mActivity;
    /**
     * The section on screen; it is set in onCreate and overwritten by each
     * GetSection.onPostExecute. The buttons read it at click time, so a click made while a task is
     * still running uses the old id.
     */
    private int Chapter_ID;
    String lastactivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        mActivity.setContentView(R.layout.books_reader);
        lastactivity = getIntent().getStringExtra("lastactivity");

        super.onCreate(savedInstanceState);

        MobclickAgent.onError(mActivity);

        WebView books_Content = (WebView) findViewById(R.id.books_Content);
        ImageButton pre_chapter = (ImageButton) findViewById(R.id.pre_chapter);
        ImageButton next_chapter = (ImageButton) findViewById(R.id.next_chapter);
        ImageButton back = (ImageButton) findViewById(R.id.back);

        // The extra must be a decimal string; Books_info passes the section's ID column as text.
        Chapter_ID = Integer.parseInt(getIntent().getStringExtra("Chapter_ID"));
        books_Content.setBackgroundColor(Color.TRANSPARENT);
        // 加载database
        DataBase myDbHelper = new DataBase(this);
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

        String sql = "select ID as _id,Content,Title from Section where ID="
                + Chapter_ID;

        Cursor cursor = dicData.rawQuery(sql, null);
        // The move result is not checked, so the section must already exist locally; if there is
        // no row, getString throws.
        cursor.moveToNext();
        // The HTML string is rendered as UTF-8, and relative references resolve against
        // about:blank.
        books_Content.loadDataWithBaseURL("about:blank", cursor.getString(cursor
				.getColumnIndex("Content")), "text/html", "utf-8", null);
        cursor.close();

        SharedPreferences userdata = getSharedPreferences("userdata", MODE_PRIVATE);
        // Text_midsize values 1, 2 and 3 give default font sizes of 16, 20 and 22. A value of 0
        // (the default when the key is missing) or any other value leaves the WebView's own size.
        switch (userdata.getInt("Text_midsize", 0)) {
            case 1:
                books_Content.getSettings().setDefaultFontSize(16);
                break;
            case 2:
                books_Content.getSettings().setDefaultFontSize(20);
                break;
            case 3:
                books_Content.getSettings().setDefaultFontSize(22);
                break;
        }

        // 联网获取书籍章节内容
        GetSection GetSection = new GetSection(Chapter_ID, "GetSection");
        // The task is built on the UI thread because its constructor shows a dialog; the button
        // handlers below do the same.
        GetSection.execute((String[]) null);

        pre_chapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 联网获取书籍上一章节内容
                GetSection GetSection = new GetSection(Chapter_ID,
                        "GetPreviousSection");
                // Each click starts a new task with its own dialog, and every task that finishes
                // overwrites Chapter_ID, in the order the tasks complete.
                GetSection.execute((String[]) null);

            }

        });

        next_chapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 联网获取书籍下一章节内容
                GetSection GetSection = new GetSection(Chapter_ID,
                        "GetNextSection");
                GetSection.execute((String[]) null);
            }

        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // The listeners do not use this handle; each task opens its own.
        dicData.close();
    }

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
     * Down loading the InputSource
     */
    class GetSection extends AsyncTask<String, Integer, InputSource> {
        /**
         * The reply text wrapped for SAX. It is null when the device is offline or neither call
         * yielded a SoapObject, and onPostExecute then keeps the current section.
         */
        InputSource is;
        int Section_id;
        String METHOD_NAME;
        private Knowledge_Dialog k_pdialog;

        /**
         * The dialog appears as soon as the task is constructed, before execute is called, and is
         * dismissed at the end of onPostExecute.
         */
        public GetSection(int id, String method) {
            this.Section_id = id;
            this.METHOD_NAME = method;
            k_pdialog = new Knowledge_Dialog(mActivity);
            k_pdialog.show();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected InputSource doInBackground(String... Params) {

            if (NetTest.isNetWorkAvailable(mActivity)) {

                SoapObject so;

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER10);
                SoapObject sobj = new SoapObject(
                        "http://webservice.booksystem.anna.com", METHOD_NAME);
                // Every method, whether GetSection, GetPreviousSection or GetNextSection, is sent
                // only the id of the section on screen; the reply names the section to show.
                sobj.addProperty("currentSectionId", Section_id);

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
                                    + METHOD_NAME, envelope);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                }
                so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                // A single retry on the same envelope when the first call left no SoapObject in
                // bodyIn.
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

            // result is null when offline or when both calls brought no body
            if (result != null) {
                // Get the parser factory

                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);


                SAXParser saxParser;
				Sections_Article_XML handler = null; // xml parser
                try {
                    saxParser = spf.newSAXParser();

                    // xml parser
                    handler = new Sections_Article_XML(mActivity);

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
                    if (handler != null) handler.endDocument();
                }
                // The id reported by the handler replaces Section_id. This is how previous and
                // next move, since the request carried only the current id. The id must be a
                // decimal string.
                Section_id = Integer.parseInt(handler.get_ID());
            }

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

            // When the device is offline, Section_id still holds the id the task was built with,
            // so the same section is reloaded. The row must exist, or getString throws.
            String sql = "select ID as _id,Content from Section where ID="
                    + Section_id;
            // Updating Chapter_ID here means the next previous or next click starts from the
            // section now on screen.
            Chapter_ID = Section_id;

            Cursor cursor = dicData.rawQuery(sql, null);

            WebView books_Content = (WebView) findViewById(R.id.books_Content);
            cursor.moveToNext();
            books_Content.setBackgroundColor(Color.TRANSPARENT);
            // A single space is loaded first to clear the old section before the new HTML is
            // loaded.
            books_Content.loadDataWithBaseURL("about:blank", " ", "text/html", "utf-8", null);
			books_Content.loadDataWithBaseURL("about:blank", cursor.getString(cursor.getColumnIndex("Content")), "text/html", "utf-8", null);

            SharedPreferences userdata = getSharedPreferences("userdata", MODE_PRIVATE);
            // The font size is applied again on every load, with the same mapping as in onCreate.
            switch (userdata.getInt("Text_midsize", 0)) {
                case 1:
                    books_Content.getSettings().setDefaultFontSize(16);
                    break;
                case 2:
                    books_Content.getSettings().setDefaultFontSize(20);
                    break;
                case 3:
                    books_Content.getSettings().setDefaultFontSize(22);
                    break;
            }
            dicData.close();
            cursor.close();
            k_pdialog.dismiss();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
