/*
 * Covers the my-baby tab and the profile editor, and holds helpers the other test classes share.
 * showTab builds the main activity for a stage type and taps a top-bar tab, nextStarted pops the
 * application's next started intent, and yearsAgo formats today shifted by whole years as
 * yyyyMMdd. Profile data lives in the config preferences from StartTest.config, so tests write it
 * before building activities and read it after a save.
 */
package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovio.common.Favorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyBabyTest {

	/**
	 * Calendar months count from 0, hence the + 1; day and month are kept, so the result is the
	 * same calendar day the given number of years back.
	 */
	static String yearsAgo(int years) {
		Calendar c = Calendar.getInstance();
		return String.format("%04d%02d%02d", c.get(Calendar.YEAR) - years, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	static mainActivity showTab(int type, int tab) {
		// Pages read babybirth on start; "0" is written only when nothing is stored, so a test's
		// own value survives.
		if (!StartTest.config().contains("babybirth")) {
			StartTest.config().edit().putString("babybirth", "0").commit();
		}
		mainActivity main = Robolectric.buildActivity(mainActivity.class, new Intent().putExtra("type", type)).setup().get();
		GridView bar = main.getGvTopBar();
		// Passes the tab's cell view, its index and id, as a real tap on the bar would.
		bar.performItemClick(bar.getAdapter().getView(tab, null, bar), tab, tab);
		return main;
	}

	static Intent nextStarted() {
		// Removes and returns the oldest unread started intent, or null when none; callers call it
		// once before a click to drain old ones.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void myBabyTabShowsProfileAndFavourites() throws Exception {
		StartTest.config().edit().putString("babybirth", yearsAgo(2)).putString("name", "小明").commit();
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		// Seeds one favourite before the tab is built so its list has a row.
		Favorites.Add_Favorites(1011, "孕前准备（2）", 0, any);

		// Type 4 with tab 2 opens the my-baby page.
		mainActivity main = showTab(4, 2);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof myBaby);
		assertEquals("小明", ((TextView) tab.findViewById(R.id.tv_babyname)).getText().toString());
		// A birth date exactly two years back reads as 2 years, 0 months, 0 days.
		assertEquals("2岁0个月0天", ((TextView) tab.findViewById(R.id.tv_babyage)).getText().toString());
		ImageView picture = (ImageView) tab.findViewById(R.id.babypic);
		// No babypic is stored, so the default picture resource is shown.
		assertEquals(R.drawable.mybabys, shadowOf(picture.getDrawable()).getCreatedFromResId());

		ListView favorites = (ListView) tab.findViewById(R.id.favorites_list);
		assertEquals(1, favorites.getAdapter().getCount());
		nextStarted();
		favorites.performItemClick(null, 0, 0);
		Intent info = nextStarted();
		assertEquals(KnowledgeInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("1011", info.getStringExtra("Knowledge_ID"));

		tab.findViewById(R.id.btn_eidtbabyinfo).performClick();
		assertEquals(editBaby.class.getName(), nextStarted().getComponent().getClassName());

		// Writes a 40 by 40 PNG to the app's files and stores its file URI as babypic.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "baby.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StartTest.config().edit().putString("babypic", Uri.fromFile(file).toString()).commit();
		picture = (ImageView) TabHostTest.shown(showTab(4, 2)).findViewById(R.id.babypic);
		// The stored picture is shown scaled down by four: 40 / 4 gives width 10.
		assertEquals(40 / 4, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void editBabySavesTheProfileAndANewDateChangesTheStage() {
		StartTest.config().edit().putString("babybirth", "0").commit();
		editBaby edit = Robolectric.buildActivity(editBaby.class, new Intent().putExtra("type", 0)).setup().get();
		((TextView) edit.findViewById(R.id.baby_name)).setText("小红");
		edit.findViewById(R.id.girl).performClick();
		WheelView year = (WheelView) edit.findViewById(R.id.year);
		// Two steps back on the year wheel, so the saved year should be two below the current one.
		year.setCurrentItem(year.getCurrentItem() - 2);

		edit.findViewById(R.id.save).performClick();
		assertEquals("小红", StartTest.config().getString("name", null));
		assertEquals("女", StartTest.config().getString("sex", null));
		assertEquals(yearsAgo(2).substring(0, 4), StartTest.config().getString("babybirth", null).substring(0, 4));
		// Saving sets the static mainActivity.type to 4 even though the editor was opened with
		// type 0.
		assertEquals(4, mainActivity.type);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void editBabyRefusesAnInvalidDateAndAsksBeforeLeavingAnEdit() {
		StartTest.config().edit().putString("babybirth", yearsAgo(1)).putString("name", "小明").commit();
		editBaby edit = Robolectric.buildActivity(editBaby.class).setup().get();
		((WheelView) edit.findViewById(R.id.year)).setCurrentItem(0);
		edit.findViewById(R.id.save).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof errorDialog);
		// The refused save leaves the stored date untouched.
		assertEquals(yearsAgo(1), StartTest.config().getString("babybirth", null));

		((TextView) edit.findViewById(R.id.baby_name)).setText("小刚");
		// After a name edit, back asks by dialog and the editor stays open.
		edit.findViewById(R.id.edit_back).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertTrue(!edit.isFinishing());
	}
}
