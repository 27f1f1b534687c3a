/*
 * Shows one article: it loads the row for the ID passed in the intent from the local SQLite
 * database into a title view and a WebView. It then starts a background task that asks a SOAP web
 * service for the same ID and parses the XML answer. After that it renders the page again from the
 * local database, using the ID the parser reports. The activity and its inner task share the text
 * size, favourite flag, special flag and article ID fields, so handlers wired in either place act
 * on the latest values. Font size changes are saved through ConfigAbout under "textsize" and read
 * back on the next create.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvovio.common.ConfigAbout;
import com.telvovio.common.Favorites;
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class Search_info extends Activity {

    /**
     * Default WebView font size, replaced by the stored "textsize" value when one exists. The
     * enlarge and shrink buttons move it in steps of 2 and stop once it equals 24 or 16.
     */
    int textsize = 20;
    private Activity mActivity;
    ImageButton favorites;
    ImageButton back;
    TextView knowledge_title;
    WebView knowledge_content;
    ImageButton enjoy;
    ImageButton big;
    ImageButton small;
    String size;
    /**
     * Article being shown. It is set from the intent extra and overwritten by the background task
     * with the ID the parser returns, so the favourites handlers act on the latest ID.
     */
    private int Old_Knowledge_ID;
    /**
     * Whether the shown article is in favourites. The favourites button flips it together with the
     * icon, so the next click does the opposite action.
     */
    private boolean is_Fav;
    /**
     * is_Special column of the article, passed to Favorites.Add_Favorites when the article is
     * added.
     */
    private int is_Special;
    ScrollView sv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_info);
        MobclickAgent.onError(mActivity);
        knowledge_title = (TextView) findViewById(R.id.knowledge_title);
        knowledge_content = (WebView) findViewById(R.id.knowledge_content);
        favorites = (ImageButton) findViewById(R.id.favorites);
        back = (ImageButton) findViewById(R.id.back);
        enjoy = (ImageButton) findViewById(R.id.partake);
        back = (ImageButton) findViewById(R.id.back);
        big = (ImageButton) findViewById(R.id.big);
        small = (ImageButton) findViewById(R.id.small);
        sv = (ScrollView) findViewById(R.id.content);
        // The stored size is a string: null or empty keeps the default of 20, and a non-numeric
        // value makes parseInt throw NumberFormatException.
        size = ConfigAbout.Readconfig(mActivity, "textsize");
        if (size != null && size.length() > 0) {
            textsize = Integer.parseInt(size);
        }
        WebSettings ms = knowledge_content.getSettings();
        ms.setDefaultFontSize(textsize);
        // The icons mark the limits: at 24 the enlarge button shows add_3 and at 16 the shrink
        // button shows del_3, matching the bounds the click handlers enforce.
        if (textsize == 24) {
            big.setImageResource(R.drawable.add_3);
        }
        if (textsize == 16) {
            small.setImageResource(R.drawable.del_3);
        }
        // The extra must be a decimal string; a missing extra makes parseInt(null) throw
        // NumberFormatException before anything is shown.
        Old_Knowledge_ID = Integer.parseInt(getIntent().getStringExtra(
                "Knowledge_ID"));
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });
        knowledge_content.setBackgroundColor(Color.TRANSPARENT);
        DataBase myDbHelper = new DataBase(this);
        // A failure to create the database is turned into an Error that ends the activity; an open
        // failure is rethrown unchanged.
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
        // The ID is an int concatenated into the query, so only digits reach the SQL text.
        String sql = "select ID as _id,Title,Content,BigImage,is_Special from Knonledge where ID="
                + Old_Knowledge_ID;
        final Cursor cursor = dicData.rawQuery(sql, null);
        // With no matching row, the title and content stay empty and the share, size and
        // favourites buttons get no handlers here; back still works and the background task still
        // runs.
        if (cursor.getCount() != 0) {
            cursor.moveToNext();
            int Title = cursor.getColumnIndex("Title");
            int Content = cursor.getColumnIndex("Content");
            knowledge_title.setText(cursor.getString(Title));
            // is_Special is read as text and parsed to an int.
            is_Special = Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("is_Special")));
            // The result sets both the initial icon and what the first favourites click will do.
            is_Fav = Favorites.check_Favorites(Old_Knowledge_ID, mActivity);
            enjoy.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Mydebug.print("enjoy!!!!");
                    // The share subject and body are built at click time from the title view's
                    // current text, so after the task renders again the shared title follows the
                    // page.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "分享懒妈眯育儿");
                    emailIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "《"
                                            + knowledge_title.getText()
                                            .toString().trim()
                                            + "》"
                                            + "这篇育儿文章我觉得很棒，实用又有启发性，分享给朋友们。——分享来自《懒妈咪育儿》安卓客户端，下载地址："
                                            + "http://www.download-site.example/wap/");
                    mActivity.startActivity(Intent.createChooser(emailIntent,
                            "Choose Email Client"));
                }

            });

            big.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Any enlarge press resets the shrink icon to its normal image, since the size
                    // can go down again afterwards.
                    small.setImageResource(R.drawable.del);

                    // Example: from 20, two presses give 22 and then 24, which swaps in the add_3
                    // icon; further presses change nothing. Each new size is saved at once, so the
                    // next article opens with it.
                    if (textsize != 24) {
                        WebSettings ms = knowledge_content.getSettings();
                        textsize = textsize + 2;
                        ms.setDefaultFontSize(textsize);
                        knowledge_content.invalidate();
                        ConfigAbout.WriteConfig(mActivity, "textsize",
                                textsize + "");
                        if (textsize == 24) {
                            big.setImageResource(R.drawable.add_3);
                        }
                    }
                }

            });

            small.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Mirror of the enlarge handler: from 20, two presses give 18 and then 16,
                    // after which presses do nothing.
                    big.setImageResource(R.drawable.add);
                    if (textsize != 16) {
                        WebSettings ms = knowledge_content.getSettings();
                        textsize = textsize - 2;
                        ms.setDefaultFontSize(textsize);
                        knowledge_content.invalidate();
                        ConfigAbout.WriteConfig(mActivity, "textsize",
                                textsize + "");
                        if (textsize == 16) {
                            small.setImageResource(R.drawable.del_3);
                        }
                    }
                }

            });

            if (is_Fav) {
                favorites.setImageDrawable(getResources().getDrawable(
                        R.drawable.favorites_re));
            } else {
                favorites.setImageDrawable(getResources().getDrawable(
                        R.drawable.favorites));
            }
            // Removes or adds the favourite for Old_Knowledge_ID, swaps the icon and flips is_Fav.
            // When adding, the title comes from this cursor's row.
            favorites.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (is_Fav) {
                        Favorites.del_Favorites(Old_Knowledge_ID, mActivity);
                        favorites.setImageDrawable(getResources().getDrawable(
                                R.drawable.favorites));
                        is_Fav = false;
                    } else {
                        Favorites.Add_Favorites(Old_Knowledge_ID,
                                cursor.getString(Title), is_Special, mActivity);
                        favorites.setImageDrawable(getResources().getDrawable(
                                R.drawable.favorites_re));
                        is_Fav = true;
                    }
                }
            });
            // The Content column holds HTML, rendered as UTF-8 with about:blank as its base URL.
            knowledge_content.loadDataWithBaseURL("about:blank",
                    cursor.getString(Content), "text/html", "utf-8", null);
            // The "Text_midsize" preference overrides the font after loading: 1 gives 12, 2 gives
            // 16 and 3 gives 20, while 0 (the value when unset) or any other value keeps textsize.
            // The textsize field is not changed, so the next enlarge or shrink press steps from
            // textsize, not from this override.
            SharedPreferences userdata = getSharedPreferences("userdata", MODE_PRIVATE);
            int sit = userdata.getInt("Text_midsize", 0);
            switch (sit) {
            case 0:
                break;
            case 1:
                knowledge_content.getSettings().setDefaultFontSize(12);
                break;
            case 2:
                knowledge_content.getSettings().setDefaultFontSize(16);
                break;
            case 3:
                knowledge_content.getSettings().setDefaultFontSize(20);
                break;
            }

        }
        // The database is closed after the query, while the cursor stays referenced by the
        // favourites handler.
        dicData.close();
        // The task starts after the local render, so the page shows stored data while the service
        // is asked. Its constructor already shows the progress dialog.
        Knowledeg_Info Knowledeg_Info = new Knowledeg_Info(
                "GetKnowledgeById", Old_Knowledge_ID);
        Knowledeg_Info.execute((String[]) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent so it can track the screen's sessions.
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
    }

    /**
     * Fetches the article from the web service by ID and then renders the page again from the
     * local database. It is constructed and executed on the UI thread from onCreate.
     */
    class Knowledeg_Info extends AsyncTask<String, Integer, String> {

        private Knowledge_a_Dialog pdialog = new Knowledge_a_Dialog(
                mActivity);
        String METHOD_NAME;
        int Knowledge_ID;
        InputSource is;

        /**
         * The dialog is shown here, before execute, and is dismissed at the end of onPostExecute
         * whether or not a row is found.
         */
        public Knowledeg_Info(String METHOD_NAME, int Knowledge_ID) {
            pdialog.show();
            this.METHOD_NAME = METHOD_NAME;
            this.Knowledge_ID = Knowledge_ID;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected String doInBackground(String... params) {
            // Without a network nothing is fetched and null is returned, so onPostExecute renders
            // the same ID again from the local database.
            if (NetTest.isNetWorkAvailable(mActivity)) {
                // Builds a SOAP 1.0 request with dotNet encoding and a single "id" parameter. The
                // SOAP action sent is the namespace followed directly by the method name.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER10);
                SoapObject request = new SoapObject("http://service.namespace.example",
                        METHOD_NAME);
                request.addProperty("id", Knowledge_ID);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                String serviceURL = Host.host()
                        + "/BookSystem/services/NewsPaperWebService?";
                HttpTransportSE transport = new HttpTransportSE(
                        serviceURL);
                // With debug on, the ksoap2 transport keeps the raw request and response dumps.
                transport.debug = true;
                try {
                    transport.call("http://service.namespace.example" + METHOD_NAME, envelope);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                // Only a SoapObject body counts as an answer; a fault, a thrown call or no body
                // leaves so as null.
                SoapObject so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                // retry once if the first call gave no response body
                if (so == null) {
                    try {
                        transport.call("http://service.namespace.example" + METHOD_NAME, envelope);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    so = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                }
                try {

                    // The "out" property holds the answer as XML text. If so is still null after
                    // the retry, this throws NullPointerException, which is caught below and
                    // leaves Knowledge_ID as it was passed in.
                    String XML = so.getProperty("out").toString();

                    StringReader sr = new StringReader(XML);
                    InputSource is = new InputSource(sr);
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    spf.setNamespaceAware(true);
                    SAXParser saxParser = null;
                    Knowledeg_info_XML handler = null;
                    try {

                        saxParser = spf.newSAXParser();
                        // The handler is built with the activity. Parser creation and parse errors
                        // are only logged, so execution continues to the ID lookup.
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
                    // The parsed ID becomes the ID for both the task's query and the activity
                    // field. It is written on the background thread and read in onPostExecute,
                    // which runs after this method finishes. A null handler throws here and is
                    // caught below.
                    Knowledge_ID = Integer.parseInt(handler.get_ID());
                    Old_Knowledge_ID = Knowledge_ID;

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            // Renders the same views again with the row for Knowledge_ID, which is the parsed ID
            // when the service answered and the original ID otherwise.
            TextView knowledge_title = (TextView) findViewById(R.id.knowledge_title);
            WebView knowledge_content = (WebView) findViewById(R.id.knowledge_content);
            final ImageButton favorites = (ImageButton) findViewById(R.id.favorites);
            knowledge_content.setBackgroundColor(Color.TRANSPARENT);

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

            // This query does not select is_Special, so the field keeps the value read in onCreate
            // and later adds still pass it.
            String sql = "select ID as _id,Title,Content,BigImage from Knonledge where ID="
                    + Knowledge_ID;
            final Cursor cursor = dicData.rawQuery(sql, null);
            // With no row, the views keep what onCreate showed and none of the handlers are
            // replaced.
            if (cursor.getCount() != 0) {
                cursor.moveToNext();
                int Title = cursor.getColumnIndex("Title");
                int Content = cursor.getColumnIndex("Content");
                knowledge_title.setText(cursor.getString(Title));

                knowledge_content.loadDataWithBaseURL("about:blank",
                        cursor.getString(Content), "text/html", "utf-8", null);

                knowledge_content.setBackgroundColor(Color.TRANSPARENT);
                SharedPreferences userdata = getSharedPreferences("userdata", MODE_PRIVATE);
                int sit = userdata.getInt("Text_midsize", 0);
                switch (sit) {
                case 0:
                    break;
                case 1:
                    knowledge_content.getSettings().setDefaultFontSize(12);
                    break;
                case 2:
                    knowledge_content.getSettings().setDefaultFontSize(16);
                    break;
                case 3:
                    knowledge_content.getSettings().setDefaultFontSize(20);
                    break;
                }
                // The favourite state is checked again because Old_Knowledge_ID may now be the
                // parsed ID.
                is_Fav = Favorites.check_Favorites(Old_Knowledge_ID,
                        mActivity);
                if (is_Fav) {
                    favorites.setImageDrawable(getResources().getDrawable(
                            R.drawable.favorites_re));
                } else {
                    favorites.setImageDrawable(getResources().getDrawable(
                            R.drawable.favorites));
                }
                // Replaces the share handler; it reads the title at click time just like the one
                // set in onCreate.
                enjoy.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Mydebug.print("enjoy!!!!");
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                "");
                        emailIntent.putExtra(
                                Intent.EXTRA_SUBJECT, "分享懒妈眯育儿");
                        emailIntent
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        "《"
                                                + knowledge_title.getText()
                                                        .toString().trim()
                                                + "》"
                                                + "这篇育儿文章我觉得很棒，实用又有启发性，分享给朋友们。——分享来自《懒妈咪育儿》安卓客户端，下载地址："
                                                + "http://www.download-site.example/wap/");
                        mActivity.startActivity(Intent.createChooser(
                                emailIntent, "Choose Email Client"));
                    }

                });

                // Replacement enlarge and shrink handlers behave like onCreate's ones and share
                // the same textsize field, so the bounds of 16 and 24 still hold.
                big.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        small.setImageResource(R.drawable.del);

                        if (textsize != 24) {
                            WebSettings ms = knowledge_content.getSettings();
                            textsize = textsize + 2;
                            ms.setDefaultFontSize(textsize);
                            knowledge_content.invalidate();
                            ConfigAbout.WriteConfig(mActivity, "textsize",
                                    textsize + "");
                            if (textsize == 24) {
                                big.setImageResource(R.drawable.add_3);
                            }
                        }
                    }

                });

                small.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        big.setImageResource(R.drawable.add);
                        if (textsize != 16) {
                            WebSettings ms = knowledge_content.getSettings();
                            textsize = textsize - 2;
                            ms.setDefaultFontSize(textsize);
                            knowledge_content.invalidate();
                            ConfigAbout.WriteConfig(mActivity, "textsize",
                                    textsize + "");
                            if (textsize == 16) {
                                small.setImageResource(R.drawable.del_3);
                            }
                        }
                    }

                });

                // The replacement favourites handler takes the title for adding from this query's
                // cursor.
                favorites.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (is_Fav) {
                            Favorites.del_Favorites(Old_Knowledge_ID, mActivity);
                            favorites.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.favorites));
                            is_Fav = false;
                        } else {
                            Favorites.Add_Favorites(Old_Knowledge_ID,
                                    cursor.getString(Title), is_Special, mActivity);
                            favorites.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.favorites_re));
                            is_Fav = true;
                        }
                    }
                });
            }
            pdialog.dismiss();
        }
    }
}
