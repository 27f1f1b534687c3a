/*
 * Asks the content service for a newer build and offers to open its download. check stops with a
 * toast when no network is connected; otherwise it runs Version_Task. doInBackground makes the
 * SOAP call and parses the reply off the main thread. onPostExecute, back on the main thread, then
 * picks a failure toast, an up-to-date toast or a download dialog. The Activity given to the
 * constructor is the context for every toast, dialog and package lookup.
 */
package com.dravitec.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dravitec.Lanmamiyuer.Host;
import com.dravitec.XMLContentHandler.Version_XML;
import com.dravitec.XMLContentHandler.Version_list;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Asks the content service for the newest version and offers its download when it is newer than
 * this app's versionCode.
 */
public class AutoUpdate {
	private Activity mActivity;

	public AutoUpdate(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void check() {
		if (!NetTest.isNetWorkAvailable(mActivity)) {
			Toast.makeText(mActivity, "网络连接异常", Toast.LENGTH_SHORT).show();
			return;
		}
		new Version_Task().execute();
	}

	private int getVersionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// A missing package reads as 0, so any positive version number on offer counts as
			// newer.
			return 0;
		}
	}

	class Version_Task extends AsyncTask<String, Integer, Version_list> {
		@Override
		protected Version_list doInBackground(String... params) {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(new SoapObject("http://webservice.booksystem.example", "GetVersion"));
			HttpTransportSE transport = new HttpTransportSE(Host.host() + "/BookSystem/services/NewsPaperWebService?");
			try {
				transport.call("http://webservice.booksystem.example" + "GetVersion", envelope);
				// The out property of the reply is itself XML text, which is parsed a second time
				// with Version_XML.
				String XML = ((SoapObject) envelope.bodyIn).getProperty("out").toString();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				XMLReader xr = spf.newSAXParser().getXMLReader();
				Version_XML handler = new Version_XML(mActivity);
				xr.setContentHandler(handler);
				xr.parse(new InputSource(new StringReader(XML)));
				return handler.get_Version_list();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(final Version_list version) {
			// A null result shows the failed-check toast. Otherwise only a number strictly higher
			// than the installed versionCode offers the download, and an equal one counts as up to
			// date.
			if (version == null) {
				Toast.makeText(mActivity, "检查更新失败", Toast.LENGTH_SHORT).show();
			} else if (version.get_VersionNumber() > getVersionCode()) {
				new AlertDialog.Builder(mActivity)
						.setTitle("发现新版本")
						.setMessage("新版本 " + version.get_VersionName() + "，是否下载？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.get_DownloadUrl())));
							}
						})
						.setNegativeButton("取消", null).show();
			} else {
				Toast.makeText(mActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
