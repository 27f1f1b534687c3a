/*
 * Robolectric tests of the book pages (shelf, details and reader) against a local content server.
 * Services.start brings the server up once for the class. Pages load asynchronously, so each step
 * waits with Services.waitFor for the visible result before going on. ContentServer.failing and
 * ContentServer.cut are static sets of service method names that make the server fail a call or
 * cut a reply short. They are shared by all tests, so each test that fills one clears it in
 * finally.
 */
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

import com.dravitec.XMLContentHandler.Books_XML;
import com.dravitec.XMLContentHandler.Books_info_XML;
import com.dravitec.XMLContentHandler.Sections_XML;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

	@BeforeClass
	public static void services() throws Exception {
		// This runs once for the whole class, so the server and its static sets outlive each test.
		Services.start();
	}

	static Books shelf(mainActivity main) throws Exception {
		GridView grid = (GridView) TabHostTest.shown(main).findViewById(R.id.catagorys);
		// Grid cell 6 of the shown page opens the Books page in the same tab.
		grid.performItemClick(null, 6, 6);
		Books books = (Books) TabHostTest.shown(main);
		final ListView list = (ListView) books.findViewById(R.id.books_list);
		// Waits until the list adapter reports three entries, the state every caller starts from.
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
		// The second cell of the last row is expected to be hidden, since that row holds a single
		// book.
		assertEquals(View.GONE, ((LinearLayout) lastRow).getChildAt(1).getVisibility());

		final View loading = books.findViewById(R.id.loading);
		books.findViewById(R.id.loading_more).performClick();
		Services.waitFor(() -> loading.getVisibility() == View.GONE);
		// After loading more, the list is still expected to hold three entries.
		assertEquals(3, list.getAdapter().getCount());

		((LinearLayout) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
		Activity info = TabHostTest.shown(main);
		assertTrue(info instanceof Books_info);
		// The first book of the first row carries Book_ID 3.
		assertEquals("3", info.getIntent().getStringExtra("Book_ID"));
		// its loading ends before it goes back, so that none of it runs into the next test
		final LinearLayout sections = (LinearLayout) info.findViewById(R.id.books_section_list);
		Services.waitFor(() -> sections.getChildCount() == 3);
		info.findViewById(R.id.back).performClick();
		assertTrue(TabHostTest.shown(main) instanceof Books);
		books = (Books) TabHostTest.shown(main);
		// book_back leads from the shelf to the Index page.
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
		// The description is checked with a wait, unlike the name, author and publisher checked
		// just above.
		Services.waitFor(() -> sections.getChildCount() == 3 && text(info, R.id.books_description).contains("育儿百科"));

		MyBabyTest.nextStarted();
		sections.getChildAt(0).performClick();
		Intent reader = MyBabyTest.nextStarted();
		assertEquals(Books_reader.class.getName(), reader.getComponent().getClassName());
		// The first section of this book is 501.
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
		// The reader is built on its own with Chapter_ID 502, the middle one of the three sections
		// loaded above.
		Books_reader reader = Robolectric.buildActivity(Books_reader.class, intent).setup().get();
		final WebView content = (WebView) reader.findViewById(R.id.books_Content);
		Services.waitFor(() -> shown(content).contains("第2章"));
		reader.findViewById(R.id.next_chapter).performClick();
		Services.waitFor(() -> shown(content).contains("第3章"));
		reader.findViewById(R.id.next_chapter).performClick();
		// A second next click is expected to keep the third section, since it is the last.
		Services.waitFor(() -> shown(content).contains("第3章"));
		reader.findViewById(R.id.pre_chapter).performClick();
		Services.waitFor(() -> shown(content).contains("第2章"));
		reader.findViewById(R.id.back).performClick();
		// back finishes the reader instead of starting another page.
		assertTrue(reader.isFinishing());
	}

	@Test
	public void aFailingServiceLeavesTheShelfDetailsAndReaderOnTheirLocalRows() throws Exception {
		mainActivity main = MyBabyTest.showTab(0, 1);
		Books books = shelf(main);
		ListView list = (ListView) books.findViewById(R.id.books_list);
		((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
		final LinearLayout sections = (LinearLayout) TabHostTest.shown(main).findViewById(R.id.books_section_list);
		Services.waitFor(() -> sections.getChildCount() == 3);
		// The details were first loaded while the server worked, so their rows are already stored
		// when these four calls start failing.
		ContentServer.failing.addAll(Arrays.asList("GetAllBooks", "GetBookById", "GetBookSectionList", "GetSection"));
		try {
			TabHostTest.shown(main).findViewById(R.id.back).performClick();
			books = (Books) TabHostTest.shown(main);
			final View loading = books.findViewById(R.id.loading);
			books.findViewById(R.id.loading_more).performClick();
			Services.waitFor(() -> loading.getVisibility() == View.GONE);

			list = (ListView) books.findViewById(R.id.books_list);
			((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
			final LinearLayout listed = (LinearLayout) TabHostTest.shown(main).findViewById(R.id.books_section_list);
			// Each page that hits a failing call is expected to keep showing its stored rows and
			// to close its loading dialog.
			Services.waitFor(() -> listed.getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());

			Robolectric.buildActivity(Books_reader.class, new Intent().putExtra("Chapter_ID", "502")).setup();
			Services.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Cleared in finally so that a failed assertion still leaves the server working for
			// later tests.
			ContentServer.failing.clear();
		}
	}

	@Test
	public void aSectionListCutShortKeepsTheSectionsBeforeTheCut() throws Exception {
		mainActivity main = MyBabyTest.showTab(0, 1);
		ListView list = (ListView) shelf(main).findViewById(R.id.books_list);
		// The cut is set before the click, so the section request of the details page gets the
		// short reply.
		ContentServer.cut.add("GetBookSectionList");
		try {
			((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
			final LinearLayout sections = (LinearLayout) TabHostTest.shown(main).findViewById(R.id.books_section_list);
			// With the reply cut, two of the three sections are expected to remain.
			Services.waitFor(() -> sections.getChildCount() == 2);
		} finally {
			ContentServer.cut.clear();
		}
	}

	@Test
	public void handlersKeepTextThatComesInPiecesAndADescriptionTheReplyLacks() throws Exception {
		// A bare Activity gives the handlers a context for the local database without opening any
		// book page.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// A SAX parser may deliver the text around &amp; in several characters calls, and the
		// stored titles are expected to join them.
		Services.parse("<Books><Book><ID>901</ID><Title>Tom &amp; Jerry</Title><Description>old &amp; kept</Description></Book></Books>", new Books_XML(page));
		assertEquals("Tom & Jerry", Services.first(page, "select Title from Books where ID=901"));
		// A reply without a Description is expected to leave the stored one in place.
		Services.parse("<Books><Book><ID>901</ID></Book></Books>", new Books_info_XML(page));
		assertEquals("old & kept", Services.first(page, "select Description from Books where ID=901"));
		Services.parse("<Sections><Section><ID>9001</ID><BookId>901</BookId><Title>A &amp; B</Title></Section></Sections>", new Sections_XML(page));
		assertEquals("A & B", Services.first(page, "select Title from Section where ID=9001"));
	}

	static String shown(WebView content) {
		return String.valueOf(shadowOf(content).getLastLoadDataWithBaseURL().data);
	}
}
