package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabHostTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	static Activity shown(mainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static void touch(Activity tab, int id) {
		tab.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tab.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void topBarSwitchesTabsAndBackAsksBeforeExiting() {
		Class<?>[] tabs = { Recommend.class, Index.class, myBaby.class, Search.class, More.class };
		for (int i = tabs.length - 1; i >= 0; i--) {
			mainActivity main = MyBabyTest.showTab(0, i);
			assertEquals(tabs[i], shown(main).getClass());
			assertEquals(1, mainActivity.container.getChildCount());
		}
		mainActivity main = MyBabyTest.showTab(0, 3);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(main.getString(R.string.app_exit), shadowOf(ask).getMessage().toString());
	}

	@Test
	public void optionsMenuOpensPagesUnderTheMoreCell() {
		mainActivity main = MyBabyTest.showTab(0, 1);
		int[] items = { R.id.setting, R.id.professor, R.id.feedback, R.id.about };
		Class<?>[] pages = { Setting.class, Expert.class, Feedback.class, About.class };
		shadowOf(main).clickMenuItem(items[0]);
		assertEquals("project_column", shown(main).getIntent().getStringExtra("lastactivity"));
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertEquals(pages[i], shown(main).getClass());
			assertEquals(4, ((com.telvovio.common.ImageAdapter) main.getGvTopBar().getAdapter()).getFocusPos());
		}
		MyBabyTest.nextStarted();
		shadowOf(main).clickMenuItem(R.id.enjoy);
		assertEquals(Intent.ACTION_CHOOSER, MyBabyTest.nextStarted().getAction());
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void moreRowsOpenTheirPagesAndBackReturnsToMore() {
		mainActivity main = MyBabyTest.showTab(0, 4);
		ListView rows = (ListView) shown(main).findViewById(R.id.more_list);
		ImageView icon = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.more_smallimage);
		assertEquals(R.drawable.tttb1, shadowOf(icon.getDrawable()).getCreatedFromResId());

		Class<?>[] pages = { Setting.class, Expert.class, Feedback.class, null, About.class };
		int[] backs = { R.id.setting_back, R.id.expert_back, R.id.feed_back, 0, R.id.about_back };
		for (int i = 0; i < pages.length; i++) {
			rows = (ListView) shown(main).findViewById(R.id.more_list);
			rows.performItemClick(null, i, i);
			if (pages[i] == null) {
				assertEquals(Intent.ACTION_CHOOSER, MyBabyTest.nextStarted().getAction());
				continue;
			}
			assertEquals(pages[i], shown(main).getClass());
			shown(main).findViewById(backs[i]).performClick();
			assertEquals(More.class, shown(main).getClass());
		}
	}

	@Test
	public void settingsDialogOfEachTab() {
		for (int tab : new int[] { 0, 1, 3, 4 }) {
			mainActivity main = MyBabyTest.showTab(0, tab);
			Activity page = shown(main);
			touch(page, R.id.setting);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(3, dialog.getListView().getAdapter().getCount());

			MyBabyTest.nextStarted();
			shadowOf(dialog).clickOnItem(0);
			Intent age = MyBabyTest.nextStarted();
			assertEquals(initBaby_step1.class.getName(), age.getComponent().getClassName());
			assertEquals(1, age.getIntExtra("set", -1));
			shadowOf(dialog).clickOnItem(1);
			assertEquals(editBaby.class.getName(), MyBabyTest.nextStarted().getComponent().getClassName());
			shadowOf(dialog).clickOnItem(2);
			assertEquals(Setting.class, shown(main).getClass());
		}
	}

	@Test
	public void getLastIntentMapsEachCallerBack() {
		mainActivity main = MyBabyTest.showTab(0, 0);
		String[] ids = { null, "recommend", "project_column", "mybaby", "more", "knowledge", "knowledge_info", "editbaby",
				"setting", "professor", "feedback", "about", "search", "books", "books_info", "books_reader" };
		Class<?>[] classes = { Index.class, Recommend.class, Index.class, myBaby.class, More.class, KnowledgeNew.class,
				KnowledgeInfo.class, editBaby.class, Setting.class, Expert.class, Feedback.class, About.class, Search.class,
				Books.class, Books_info.class, Books_reader.class };
		int[] focus = { 1, 0, 1, 2, 4, 1, 1, 2, 4, 4, 4, 4, 3, 3, 3, 3 };
		for (int i = 0; i < ids.length; i++) {
			Intent intent = main.getLastIntent(ids[i], new Intent(), main);
			assertEquals(classes[i].getName(), intent.getComponent().getClassName());
			assertEquals(ids[i], focus[i], ((com.telvovio.common.ImageAdapter) main.getGvTopBar().getAdapter()).getFocusPos());
		}
	}
}
