/*
 * Tests the settings pages reached from the more list: clearing the cache, checking the version
 * and sending feedback. open builds a fresh main activity, taps one row of the list and returns
 * the page then shown, and rows counts a table's entries. The feedback test reads what the content
 * server recorded in ContentServer.feedback and makes the service fail through
 * ContentServer.failing, clearing it afterwards.
 */
package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import com.dravitec.module.DataBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	static Activity open(int row) {
		// Type 0 with tab 4 shows the more list; row 0 leads to the cache and version page, row 2
		// to feedback.
		mainActivity main = MyBabyTest.showTab(0, 4);
		android.widget.ListView rows = (android.widget.ListView) TabHostTest.shown(main).findViewById(R.id.more_list);
		rows.performItemClick(null, row, row);
		return TabHostTest.shown(main);
	}

	static long rows(SQLiteDatabase db, String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void clearCacheEmptiesImagesAndCachedTablesButKeepsFavouritesAndHistory() throws Exception {
		// External storage must be mounted for the cached image folder to be made and cleared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity setting = open(0);
		File small = new File(Environment.getExternalStorageDirectory(), "Lanmamiyuer/small");
		small.mkdirs();
		File image = new File(small, "cached");
		assertTrue(image.createNewFile());
		SQLiteDatabase db = new DataBase(setting).openDataBase();
		// One row in each of the three cached tables and in Favorites and History, to tell which
		// tables the clear empties.
		for (String sql : new String[] { "insert into Knonledge (ID, Cat_ID, Title) values (1, 39, 't')",
				"insert into Books (ID, Title) values (1, 'b')", "insert into Section (ID, BookId) values (1, 1)",
				"insert into Favorites (Knonledge_ID, Knonledge_Title) values (1, 't')", "insert into History (KeyWord) values ('k')" }) {
			db.execSQL(sql);
		}
		db.close();

		setting.findViewById(R.id.clear_cache).performClick();
		// The clear runs in the background; the success toast marks its end.
		Services.waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(image.exists());
		db = new DataBase(setting).openDataBase();
		// The sum is 0 only if all three cached tables are empty.
		assertEquals(0, rows(db, "Knonledge") + rows(db, "Books") + rows(db, "Section"));
		assertEquals(1, rows(db, "Favorites"));
		assertEquals(1, rows(db, "History"));
		db.close();
	}

	@Test
	public void checkVersionOffersANewerVersionAndToastsTheSame() throws Exception {
		Activity setting = open(0);
		setting.findViewById(R.id.checkversion).performClick();
		// The server reports a newer version, named 1.1 in the dialog.
		Services.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("新版本 1.1"));

		// Raising the package's versionCode to 2 means the app is no longer behind, so the next
		// check toasts instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 2;
		setting.findViewById(R.id.checkversion).performClick();
		Services.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackSendsTextAndPhoneAndRefusesEmptyText() throws Exception {
		Activity feedback = open(2);
		TextView text = (TextView) feedback.findViewById(R.id.text_feedback);
		TextView phone = (TextView) feedback.findViewById(R.id.user_phone);
		// Empty text is refused by toast before any request.
		feedback.findViewById(R.id.send).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		text.setText("希望多些食谱");
		phone.setText("13800000000");
		// before is the index of the record this send will add.
		int before = ContentServer.feedback.size();
		feedback.findViewById(R.id.send).performClick();
		// The text box is cleared at once on send, before the reply arrives.
		assertEquals("", text.getText().toString());
		Services.waitFor(() -> "反馈成功 感谢您的支持".equals(ShadowToast.getTextOfLatestToast()));
		String[] sent = ContentServer.feedback.get(before);
		// The recorded entry holds the phone, then the text, then a third non-empty field.
		assertEquals("13800000000", sent[0]);
		assertEquals("希望多些食谱", sent[1]);
		assertTrue(sent[2].length() > 0);

		// A failing AddUserFeedBack ends with the failure toast.
		ContentServer.failing.add("AddUserFeedBack");
		try {
			text.setText("希望多些食谱");
			feedback.findViewById(R.id.send).performClick();
			Services.waitFor(() -> "反馈提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ContentServer.failing.clear();
		}
	}
}
