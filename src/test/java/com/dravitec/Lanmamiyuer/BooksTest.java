package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	static Books shelf(mainActivity main) throws Exception {
		GridView grid = (GridView) TabHostTest.shown(main).findViewById(R.id.catagorys);
		grid.performItemClick(null, 6, 6);
		Books books = (Books) TabHostTest.shown(main);
		final ListView list = (ListView) books.findViewById(R.id.books_list);
		Services.waitFor(() -> list.getAdapter().getCount() == 2 + 1);
		return books;
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void shelfShowsTwoBooksARowOpensDetailsAndGoesBack() throws Exception {
		mainActivity main = MyBabyTest.showTab(0, 1);
		Books books = shelf(main);
		ListView list = (ListView) books.findViewById(R.id.books_list);
		View lastRow = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, ((LinearLayout) lastRow).getChildAt(1).getVisibility());

		final View loading = books.findViewById(R.id.loading);
		books.findViewById(R.id.loading_more).performClick();
		Services.waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(3, list.getAdapter().getCount());

		((LinearLayout) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
		Activity info = TabHostTest.shown(main);
		assertTrue(info instanceof Books_info);
		assertEquals("3", info.getIntent().getStringExtra("Book_ID"));
		// its loading ends before it goes back, so that none of it runs into the next test
		final LinearLayout sections = (LinearLayout) info.findViewById(R.id.books_section_list);
		Services.waitFor(() -> sections.getChildCount() == 3);
		info.findViewById(R.id.back).performClick();
		assertTrue(TabHostTest.shown(main) instanceof Books);
		books = (Books) TabHostTest.shown(main);
		books.findViewById(R.id.book_back).performClick();
		assertTrue(TabHostTest.shown(main) instanceof Index);
	}

	@Test
	public void detailsShowTheBookAndItsSectionsAndASectionOpensTheReader() throws Exception {
		mainActivity main = MyBabyTest.showTab(0, 1);
		ListView list = (ListView) shelf(main).findViewById(R.id.books_list);
		((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
		final Activity info = TabHostTest.shown(main);
		assertEquals("孕产育儿百科", text(info, R.id.books_name));
		assertTrue(text(info, R.id.books_author).contains("王医生"));
		assertTrue(text(info, R.id.books_publisher).contains("健康出版社"));
		final LinearLayout sections = (LinearLayout) info.findViewById(R.id.books_section_list);
		Services.waitFor(() -> sections.getChildCount() == 3 && text(info, R.id.books_description).contains("育儿百科"));

		MyBabyTest.nextStarted();
		sections.getChildAt(0).performClick();
		Intent reader = MyBabyTest.nextStarted();
		assertEquals(Books_reader.class.getName(), reader.getComponent().getClassName());
		assertEquals("501", reader.getStringExtra("Chapter_ID"));
	}

	@Test
	public void readerShowsTheSectionAndMovesBetweenSectionsUpToTheLast() throws Exception {
		mainActivity main = MyBabyTest.showTab(0, 1);
		ListView list = (ListView) shelf(main).findViewById(R.id.books_list);
		((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
		final LinearLayout sections = (LinearLayout) TabHostTest.shown(main).findViewById(R.id.books_section_list);
		Services.waitFor(() -> sections.getChildCount() == 3);

		Intent intent = new Intent().putExtra("Chapter_ID", "502").putExtra("lastactivity", "books_info");
		Books_reader reader = Robolectric.buildActivity(Books_reader.class, intent).setup().get();
		final WebView content = (WebView) reader.findViewById(R.id.books_Content);
		Services.waitFor(() -> shown(content).contains("第2章"));
		reader.findViewById(R.id.next_chapter).performClick();
		Services.waitFor(() -> shown(content).contains("第3章"));
		reader.findViewById(R.id.next_chapter).performClick();
		Services.waitFor(() -> shown(content).contains("第3章"));
		reader.findViewById(R.id.pre_chapter).performClick();
		Services.waitFor(() -> shown(content).contains("第2章"));
		reader.findViewById(R.id.back).performClick();
		assertTrue(reader.isFinishing());
	}

	static String shown(WebView content) {
		return String.valueOf(shadowOf(content).getLastLoadDataWithBaseURL().data);
	}
}
