/*
 * Exercises the search tab, the search result list and the result article page against the content
 * server. The child helper finds a direct child of a layout by type and by tag or shown text,
 * since hot keywords, history entries and category links are added as views at run time. results
 * builds a Search_list for one keyword, and every wait goes through Services.waitFor because
 * results arrive in the background.
 */
package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovio.common.Favorites;
import com.telvovio.common.History;
import com.telvovio.common.myTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	/**
	 * Returns the first direct child of the type whose tag or text equals text, any child of the
	 * type when text is null, or null; the tag is checked first, so category links are found by
	 * their Integer tag.
	 */
	static View child(ViewGroup group, Class<?> type, Object text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (type.isInstance(v) && (text == null || text.equals(v.getTag()) || text.equals(((TextView) v).getText().toString()))) {
				return v;
			}
		}
		return null;
	}

	static Search_list results(String keyword) {
		return Robolectric.buildActivity(Search_list.class, new Intent().putExtra("Keyword", keyword)).setup().get();
	}

	@Test
	public void searchTabKeywordsCategoriesSearchBoxAndHistory() {
		mainActivity main = MyBabyTest.showTab(0, 3);
		Activity search = TabHostTest.shown(main);
		ViewGroup hot = (ViewGroup) search.findViewById(R.id.hotlayout);
		// Eight hot keyword views.
		assertEquals(8, hot.getChildCount());
		MyBabyTest.nextStarted();
		// The same keyword clicked twice starts two searches, yet history keeps it once, as the
		// count of 2 below shows.
		child(hot, myTextView.class, "叶酸").performClick();
		child(hot, myTextView.class, "叶酸").performClick();
		// Reads the first of the two intents; the second is drained next.
		assertEquals("叶酸", MyBabyTest.nextStarted().getStringExtra("Keyword"));
		assertTrue(History.check_History("叶酸", search));

		search.findViewById(R.id.search).performClick();
		assertEquals("请输入育儿关键词", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.text_search)).setText("孕前  检查");
		MyBabyTest.nextStarted();
		search.findViewById(R.id.search).performClick();
		// Two spaces between words become one comma.
		assertEquals("孕前,检查", MyBabyTest.nextStarted().getStringExtra("Keyword"));

		// A fresh main activity rebuilds the history list from storage.
		main = MyBabyTest.showTab(0, 3);
		search = TabHostTest.shown(main);
		ViewGroup history = (ViewGroup) search.findViewById(R.id.myhistory);
		assertTrue(child(history, myTextView.class, "孕前,检查") != null);
		assertEquals(2, history.getChildCount());
		// Clear empties both the shown list and the stored history.
		search.findViewById(R.id.clear).performClick();
		assertEquals(0, history.getChildCount());
		assertTrue(!History.check_History("叶酸", search));

		// The autoboxed 39 matches the link's Integer tag through equals.
		child((ViewGroup) search.findViewById(R.id.searchtype), TextView.class, 39).performClick();
		KnowledgeNew category = (KnowledgeNew) TabHostTest.shown(main);
		assertEquals(39, category.getIntent().getIntExtra("Cat_ID", 0));
		// The category page opens in the host under the search id, so the tab stays on search.
		assertEquals("search", main.getLocalActivityManager().getCurrentId());
	}

	@Test
	public void resultsShowTheCountHighlightedRowsAndOpenAnArticle() throws Exception {
		final Search_list list = results("叶酸");
		final TextView count = (TextView) list.findViewById(R.id.result_num);
		Services.waitFor(() -> count.getText().toString().equals("共为您找到4个结果"));
		ListView rows = (ListView) list.findViewById(R.id.search_list);
		// Four results plus the load-more footer.
		assertEquals(4 + 1, rows.getAdapter().getCount());
		TextView text = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.search_keywords);
		Spanned spanned = (Spanned) text.getText();
		// Row 0's keyword text carries two ForegroundColorSpan highlights.
		assertEquals(2, spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class).length);
		// With every result on one page the footer, two parents above the load-more button, is
		// hidden.
		assertEquals(View.GONE, ((View) list.findViewById(R.id.loading_more).getParent().getParent()).getVisibility());

		// the load-more footer has no row behind it
		rows.performItemClick(null, 4, -1);
		// The footer click above started nothing, so this row 0 click gives the next intent,
		// Search_info for article 1021.
		rows.performItemClick(null, 0, 0);
		Intent info = shadowOf(list).getNextStartedActivity();
		assertEquals(Search_info.class.getName(), info.getComponent().getClassName());
		assertEquals("1021", info.getStringExtra("Knowledge_ID"));
	}

	@Test
	public void loadMoreAppendsTheNextTenWhileMoreRemain() throws Exception {
		final Search_list list = results("育儿");
		final ListView rows = (ListView) list.findViewById(R.id.search_list);
		// Ten per page plus the footer; the adapter is null until the first reply, hence the null
		// check.
		Services.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10 + 1);
		View footer = (View) list.findViewById(R.id.loading_more).getParent().getParent();
		// More results remain, so the footer is visible.
		assertEquals(View.VISIBLE, footer.getVisibility());
		list.findViewById(R.id.loading_more).performClick();
		// Load more appends the next ten, reaching 20 + 1.
		Services.waitFor(() -> rows.getAdapter().getCount() == 20 + 1);
	}

	@Test
	public void offlineResultsCloseWithTheToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final Search_list list = results("叶酸");
		// Offline, the results page finishes itself after its network toast.
		Services.waitFor(() -> list.isFinishing());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultArticleIsFetchedWithFontFavouriteAndShare() throws Exception {
		final Search_info info = Robolectric.buildActivity(Search_info.class, new Intent().putExtra("Knowledge_ID", "1020")).setup().get();
		Services.waitFor(() -> KnowledgeTest.title(info).equals("营养饮食（1）"));
		info.findViewById(R.id.big).performClick();
		// One press from the starting size stores 22.
		assertEquals("22", StartTest.config().getString("textsize", null));
		info.findViewById(R.id.favorites).performClick();
		assertTrue(Favorites.check_Favorites(1020, info));
		info.findViewById(R.id.partake).performClick();
		// Share opens an ACTION_CHOOSER intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());
	}
}
