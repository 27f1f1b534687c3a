/*
 * Drives the article screens through Robolectric against the content server that Services starts
 * before each class: the recommend tab list, the category grid and its paged lists, one article's
 * fetch, font size, favourite and next/previous buttons, and the failure paths. The helpers here
 * build a KnowledgeInfo from the three extras it reads and read its title view. Tab opening and
 * capture of started intents come from MyBabyTest and TabHostTest. Every background step is
 * awaited with Services.waitFor, which advances the main looper until a count or text is reached.
 * Tests that make services fail add names to ContentServer.failing and clear it in finally, so
 * later tests see a working server.
 */
package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dravitec.XMLContentHandler.Knowledeg_info_XML;
import com.telvovio.common.Favorites;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	@BeforeClass
	public static void services() throws Exception {
		// Every test in the class fetches through this server, so it must be up before the first
		// one runs.
		Services.start();
	}

	/**
	 * Builds and sets up a KnowledgeInfo for article id in category catId, always with is_Special
	 * "0"; its fetch starts during setup, so callers wait on the title afterwards.
	 */
	static KnowledgeInfo article(String id, int catId) {
		Intent intent = new Intent().putExtra("Knowledge_ID", id).putExtra("Cat_Id", catId).putExtra("is_Special", "0");
		return Robolectric.buildActivity(KnowledgeInfo.class, intent).setup().get();
	}

	/**
	 * Reads the article title view; SearchTest calls this too, so it works on any page with a
	 * knowledge_title TextView.
	 */
	static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.knowledge_title)).getText().toString();
	}

	@Test
	public void recommendListsTheStageLoadsMoreFillsTheFlipperAndOpensArticles() throws Exception {
		// Type 0 with tab 0 opens the recommend page; showTab writes babybirth "0" only when none
		// is stored.
		mainActivity main = MyBabyTest.showTab(0, 0);
		Activity recommend = TabHostTest.shown(main);
		// The recommend page shows a dialog naming the stage as soon as it opens, before its list
		// has loaded.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("准备怀孕"));
		final ListView list = (ListView) recommend.findViewById(R.id.recommend_list);
		// Four rows on the first load: per StartTest, two fetched articles plus a header and a
		// footer.
		Services.waitFor(() -> list.getAdapter().getCount() == 4);
		recommend.findViewById(R.id.loading_more).performClick();
		// Load more appends two articles, so the count goes from 4 to 6.
		Services.waitFor(() -> list.getAdapter().getCount() == 6);
		// Row 0 is the header holding the picture ViewFlipper; the wait lets at least two pictures
		// arrive.
		final ViewFlipper flipper = (ViewFlipper) list.getAdapter().getView(0, null, list).findViewById(R.id.mflipper);
		Services.waitFor(() -> flipper.getChildCount() >= 2);

		// Drains any earlier started intent, so the next read returns the one from this click.
		MyBabyTest.nextStarted();
		// Position 1 is the first article row below the header, article 1011.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent info = MyBabyTest.nextStarted();
		assertEquals(KnowledgeInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("1011", info.getStringExtra("Knowledge_ID"));
		// The article is told which list opened it.
		assertEquals("recommend", info.getStringExtra("lastactivity"));

		// opened again with the pictures stored: its own fetch of them adds none twice
		int pictures = flipper.getChildCount();
		// A fresh main activity reopens the tab while the pictures from the first pass are still
		// stored.
		recommend = TabHostTest.shown(MyBabyTest.showTab(0, 0));
		final ListView again = (ListView) recommend.findViewById(R.id.recommend_list);
		Services.waitFor(() -> again.getAdapter().getCount() == 4);
		recommend.findViewById(R.id.loading_more).performClick();
		Services.waitFor(() -> again.getAdapter().getCount() == 6);
		assertEquals(pictures, ((ViewFlipper) again.getAdapter().getView(0, null, again).findViewById(R.id.mflipper)).getChildCount());
	}

	@Test
	public void indexGridOpensACategoryAndTheBookShelf() throws Exception {
		// Type 0 with tab 1 opens the category index.
		mainActivity main = MyBabyTest.showTab(0, 1);
		Activity index = TabHostTest.shown(main);
		assertEquals(0, ((Spinner) index.findViewById(R.id.Spinner01)).getSelectedItemPosition());
		GridView grid = (GridView) index.findViewById(R.id.catagorys);
		// Seven grid cells; cell 6 is the book shelf, checked at the end.
		assertEquals(7, grid.getAdapter().getCount());
		// A volume key press must raise no dialog: the latest dialog is the same object before and
		// after.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		index.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// Cell 0 opens a KnowledgeNew category page inside the same tab host.
		grid.performItemClick(null, 0, 0);
		KnowledgeNew category = (KnowledgeNew) TabHostTest.shown(main);
		assertEquals(R.drawable.t039, shadowOf(((ImageView) category.findViewById(R.id.myCat)).getDrawable()).getCreatedFromResId());
		final ListView rows = (ListView) category.findViewById(R.id.knowledge_list);
		// Two article rows plus the load-more footer.
		Services.waitFor(() -> rows.getAdapter().getCount() == 2 + 1);

		// Back returns to the Index page in the host instead of finishing it.
		category.findViewById(R.id.knowledge_back).performClick();
		index = TabHostTest.shown(main);
		assertTrue(index instanceof Index);
		grid = (GridView) index.findViewById(R.id.catagorys);
		// Cell 6 opens Books rather than a category list.
		grid.performItemClick(null, 6, 6);
		assertTrue(TabHostTest.shown(main) instanceof Books);
	}

	@Test
	public void categoryListPagesByTwentySearchBoxAndRowClick() throws Exception {
		// With type 1, cell 0 of the index leads to category 43, as the Cat_Id check at the end
		// shows.
		mainActivity main = MyBabyTest.showTab(1, 1);
		GridView grid = (GridView) TabHostTest.shown(main).findViewById(R.id.catagorys);
		grid.performItemClick(null, 0, 0);
		KnowledgeNew category = (KnowledgeNew) TabHostTest.shown(main);
		final ListView rows = (ListView) category.findViewById(R.id.knowledge_list);
		// category 43 has 23 articles: the first page shows 20, load more the other 3
		Services.waitFor(() -> rows.getAdapter().getCount() == 20 + 1);
		category.findViewById(R.id.loading_more).performClick();
		Services.waitFor(() -> rows.getAdapter().getCount() == 23 + 1);
		// another category list pages on its own, and this one goes on from its own page
		main.getLocalActivityManager().startActivity("other", new Intent(main, KnowledgeNew.class).putExtra("Cat_ID", 39));
		// A second KnowledgeNew, under id "other" and for category 39, loads its own two rows plus
		// footer.
		final ListView other = (ListView) main.getLocalActivityManager().getActivity("other").findViewById(R.id.knowledge_list);
		Services.waitFor(() -> other.getAdapter().getCount() == 2 + 1);
		// All 23 rows were already shown, so this click ends with the loading view gone and still
		// 23 + 1 rows: the other list's paging did not move this one's page.
		final View loading = category.findViewById(R.id.loading);
		category.findViewById(R.id.loading_more).performClick();
		Services.waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(23 + 1, rows.getAdapter().getCount());

		// An empty box gives the keyword prompt toast and starts no search.
		category.findViewById(R.id.search).performClick();
		assertEquals("请输入育儿关键词", ShadowToast.getTextOfLatestToast());
		((TextView) category.findViewById(R.id.text_search)).setText("叶酸  补钙");
		// Drains started intents so the search intent is the next one read.
		MyBabyTest.nextStarted();
		category.findViewById(R.id.search).performClick();
		// Runs of spaces between words become one comma: "叶酸  补钙" is sent as "叶酸,补钙".
		assertEquals("叶酸,补钙", MyBabyTest.nextStarted().getStringExtra("Keyword"));

		// Row 0 opens its article with the list's own category, 43.
		rows.performItemClick(null, 0, 0);
		Intent info = MyBabyTest.nextStarted();
		assertEquals(43, info.getIntExtra("Cat_Id", 0));
	}

	@Test
	public void articleIsFetchedAndShownAsHtml() throws Exception {
		final KnowledgeInfo info = article("1011", 39);
		Services.waitFor(() -> title(info).equals("孕前准备（2）"));
		WebView content = (WebView) info.findViewById(R.id.knowledge_content);
		// Category 39 articles are shown as HTML data through loadDataWithBaseURL, with no
		// template.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("叶酸"));
	}

	@Test
	public void pictureCategoryUsesTheTemplateAndItsBridgeOpensTheBigImage() throws Exception {
		// Article 1001 in category 19 takes the picture path.
		final KnowledgeInfo info = article("1001", 19);
		Services.waitFor(() -> title(info).equals("故事（1）"));
		WebView content = (WebView) info.findViewById(R.id.knowledge_content);
		// Picture categories load the asset template page instead of the article HTML.
		assertEquals("file:///android_asset/template.html", shadowOf(content).getLastLoadedUrl());
		// Robolectric does not finish page loads, so onPageFinished is called by hand to make the
		// client send its image script.
		shadowOf(content).getWebViewClient().onPageFinished(content, "file:///android_asset/template.html");
		// The script hands the small image URL, on the server's host, to load_img.
		assertEquals("javascript:load_img('" + Host.host() + "/images/small1001.png')", shadowOf(content).getLastLoadedUrl());
		// The page reaches the activity through the AliansBridge interface; invoking its one()
		// method by reflection acts like a tap on the picture.
		Object bridge = shadowOf(content).getJavascriptInterface("AliansBridge");
		bridge.getClass().getMethod("one").invoke(bridge);
		Intent big = shadowOf(info).getNextStartedActivity();
		assertEquals(BigImgView.class.getName(), big.getComponent().getClassName());
		// The big image path is passed relative, without the host.
		assertEquals("/images/big1001.png", big.getStringExtra("imgSrc"));
	}

	@Test
	public void fontSizeStaysBetween16And24AndIsKept() throws Exception {
		final KnowledgeInfo info = article("1011", 39);
		Services.waitFor(() -> title(info).length() > 0);
		WebView content = (WebView) info.findViewById(R.id.knowledge_content);
		// Five presses are more than the steps to the cap: one press gives 22 in SearchTest, so
		// the size moves by 2 and stops at 24.
		for (int i = 0; i < 5; i++) {
			info.findViewById(R.id.big).performClick();
		}
		assertEquals(24, content.getSettings().getDefaultFontSize());
		// The size is kept as a string under textsize in the config preferences.
		assertEquals("24", StartTest.config().getString("textsize", null));
		// Six presses down go past 16, which holds as the floor.
		for (int i = 0; i < 6; i++) {
			info.findViewById(R.id.small).performClick();
		}
		assertEquals(16, content.getSettings().getDefaultFontSize());
		// At the floor the smaller button shows the del_3 drawable.
		assertEquals(R.drawable.del_3, shadowOf(((ImageView) info.findViewById(R.id.small)).getDrawable()).getCreatedFromResId());
		// A new article page reads the stored 16 when it opens.
		assertEquals(16, ((WebView) article("1011", 39).findViewById(R.id.knowledge_content)).getSettings().getDefaultFontSize());
	}

	@Test
	public void favouriteTogglesAndNextPreviousMoveWithinTheCategory() throws Exception {
		final KnowledgeInfo info = article("1011", 39);
		Services.waitFor(() -> title(info).length() > 0);
		// The first press stores article 1011 as a favourite and the second removes it.
		info.findViewById(R.id.favorites).performClick();
		assertTrue(Favorites.check_Favorites(1011, info));
		info.findViewById(R.id.favorites).performClick();
		assertTrue(!Favorites.check_Favorites(1011, info));

		// In category 39, next from title (2) gives (1) and previous goes back to (2).
		info.findViewById(R.id.next).performClick();
		Services.waitFor(() -> title(info).equals("孕前准备（1）"));
		info.findViewById(R.id.prev).performClick();
		Services.waitFor(() -> title(info).equals("孕前准备（2）"));
	}

	@Test
	public void aFailingServiceEndsTheCategoryLoadAndTheArticleFetch() throws Exception {
		// Both services fail until the finally block clears them.
		ContentServer.failing.addAll(Arrays.asList("GetKnowledgesByCatagory", "GetKnowledgeById"));
		try {
			mainActivity main = MyBabyTest.showTab(0, 1);
			((GridView) TabHostTest.shown(main).findViewById(R.id.catagorys)).performItemClick(null, 0, 0);
			final View loading = TabHostTest.shown(main).findViewById(R.id.loading);
			// The category page hides its loading view even though its fetch failed.
			Services.waitFor(() -> loading.getVisibility() == View.GONE);

			article("1011", 39);
			// The failed article fetch ends with the network failure toast.
			Services.waitFor(() -> "网络链接失败！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The failing set is static, so clearing it keeps failures out of later tests.
			ContentServer.failing.clear();
		}
	}

	@Test
	public void articleHandlerStartsEachRecordAfreshAndKeepsContentTheReplyLacks() throws Exception {
		// A plain Activity gives the handler a context for the app's database.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// Two records: the first carries Catalog_ID and Catalog_Name, the second has neither.
		Services.parse("<Knonledges><Knonledge><Catalog_ID>3</Catalog_ID><Catalog_Name>A</Catalog_Name><ID>9101</ID><Title>T</Title><Content>C</Content></Knonledge>"
				+ "<Knonledge><ID>9102</ID><Title>U</Title><Content>D</Content></Knonledge></Knonledges>", new Knowledeg_info_XML(page));
		// The record with a catalog is stored with is_Special 0.
		assertEquals("0", Services.first(page, "select is_Special from Knonledge where ID=9101"));
		// The record without a catalog is stored with is_Special 1, so the first record's fields
		// did not carry over to it.
		assertEquals("U", Services.first(page, "select Title from Knonledge where ID=9102 and is_Special=1"));
		// A reply for 9101 with no Content keeps the stored "C" instead of blanking it.
		Services.parse("<Knonledges><Knonledge><ID>9101</ID><Title>T</Title></Knonledge></Knonledges>", new Knowledeg_info_XML(page));
		assertEquals("C", Services.first(page, "select Content from Knonledge where ID=9101"));
	}

	@Test
	public void offlineArticleToastsTheFailure() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the article shows the failure toast instead of fetching.
		shadowOf(cm).setActiveNetworkInfo(null);
		article("1011", 39);
		Services.waitFor(() -> "网络链接失败！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
