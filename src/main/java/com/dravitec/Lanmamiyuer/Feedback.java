/*
 * Shows a feedback form inside the container of the parent mainActivity and posts the entered text
 * and phone number to a SOAP web service. onCreate wires three listeners. The back button swaps
 * the container's content for the embedded activity named by the lastactivity extra. The send
 * button starts a Feed_back task, and a focus listener hides the keyboard. Feed_back copies the
 * inputs on the UI thread, makes a blocking SOAP call in the background, and reports the outcome
 * with a toast.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovio.common.Mydebug;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

public class Feedback extends Activity {

	/**
	 * Always this instance; the inner listeners and the task use it as the Context for toasts and
	 * view lookups.
	 */
	private Activity mActivity;
	mainActivity main;
	LocalActivityManager manager;
	LinearLayout container;
	TextView text_feedback, text_phone;
	/**
	 * Id of the embedded activity to return to, taken from the lastactivity extra. It is null if
	 * the starting intent lacks that extra, and it is passed unchanged to getLastIntent and
	 * startActivity.
	 */
	String lastactivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = this;
		mActivity.setContentView(R.layout.feedback);
		MobclickAgent.onError(mActivity);
		lastactivity = getIntent().getStringExtra("lastactivity");
		ImageButton back = (ImageButton) mActivity.findViewById(R.id.feed_back);
		// The cast throws ClassCastException unless the parent is a mainActivity. The parent's
		// Container layout is where the windows of embedded activities are shown.
		main = (mainActivity) getParent();
		manager = main.getLocalActivityManager();
		container = (LinearLayout) main.findViewById(R.id.Container);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The container is emptied first so only the restarted activity's decor view
				// remains; if startActivity returns null it stays empty.
				container.removeAllViews();
				Intent intent = new Intent();
				Mydebug.print("lastactivity:" + lastactivity);
				// main.getLastIntent receives the empty intent together with the lastactivity id
				// before the intent is started.
				main.getLastIntent(lastactivity, intent, mActivity);

				Mydebug.print("class name:" + intent.getClass().getName());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				LocalActivityManager manager = main.getLocalActivityManager();
				// LocalActivityManager starts or resumes the activity under the lastactivity id
				// and returns its window, whose decor view is then attached to the container.
				Window w = manager.startActivity(lastactivity, intent);
				if (w != null) {
					Mydebug.print("window is null");
					container.addView(w.getDecorView());
				}

			}

		});
		text_feedback = (TextView) mActivity.findViewById(R.id.text_feedback);
		text_phone = (TextView) mActivity.findViewById(R.id.user_phone);
		Button send = (Button) mActivity.findViewById(R.id.send);

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only the feedback text is required; an empty phone number is still sent.
				if (text_feedback.length() > 0) {
					text_feedback.clearFocus();
					text_phone.clearFocus();
					// Feed_back's constructor shows a "submitting" toast, so it is built here on
					// the UI thread.
					Feed_back f = new Feed_back();
					f.execute();
					// execute() runs onPreExecute on this thread before returning, so the inputs
					// are already copied. Clearing them before execute() would send empty strings.
					text_feedback.setText("");
					text_phone.setText("");
				} else {

					Toast.makeText(mActivity, "反馈内容不能为空",
							Toast.LENGTH_SHORT).show();

				}

			}

		});
		OnFocusChangeListener listener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The listener is attached only to text_feedback. When that view loses focus, the
				// soft keyboard is hidden using its window token.
				if (!hasFocus) {
					Mydebug.print("失去焦点");
					text_feedback.clearFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(text_feedback.getWindowToken(),
							0);
				}
			}
		};
		text_feedback.setOnFocusChangeListener(listener);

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
	 * A new task is made for each press of send. It returns "sent" or null, and onPostExecute
	 * turns that into a success or failure toast.
	 */
	class Feed_back extends AsyncTask<String, Integer, String> {
		String METHOD_NAME;
		int Knowledge_ID;
		InputSource is;
		String content;
		String user_phone;

		public Feed_back() {

			Toast.makeText(mActivity, "反馈正在提交中，请稍后……",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		protected void onPreExecute() {
			// 在界面线程读取输入，输入框随后会被清空
			content = text_feedback.getText().toString();
			user_phone = text_phone.getText().toString();
		}

		@Override
		protected String doInBackground(String... params) {
			// Builds a SOAP 1.0 envelope whose body is an AddUserFeedBack call with from, content
			// and date properties. The same namespace string also prefixes the SOAPAction passed
			// to call.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			String host = "http://ws.example";
			SoapObject rpc = new SoapObject(host, "AddUserFeedBack");
			rpc.addProperty("from", user_phone);
			rpc.addProperty("content", content);
			String now = DateFormat.format("yyyy MM-DD", System.currentTimeMillis()).toString();
			rpc.addProperty("date", now);

			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			String Interface = "/BookSystem/services/NewsPaperWebService?";
			String serviceURL = Host.host() + Interface;
			HttpTransportSE trans = new HttpTransportSE(serviceURL);
			trans.debug = true;
			try {
				// This is a blocking network call, which is why it runs in doInBackground. IO and
				// parse errors are only printed, and the check on bodyIn below decides the result.
				trans.call(host + "AddUserFeedBack", envelope);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// null unless the service answered, so a failure is not shown as sent
			return envelope.bodyIn instanceof SoapObject ? "sent" : null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. A null result covers both a failed call and any reply body
			// that is not a SoapObject.
			if (result == null) {
				Toast.makeText(mActivity, "反馈提交失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(mActivity, "反馈成功 感谢您的支持",
					Toast.LENGTH_SHORT).show();
		}
	}

}
