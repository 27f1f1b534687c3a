package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.dravitec.module.DataBase;

import java.io.StringReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import server.ContentServer;

/**
 * Test helper: starts the services' stand-in once and waits for the app's background work.
 */
final class Services {
	static void start() throws Exception {
		ContentServer.start("stubs/server/data.txt");
	}

	/** Runs the main looper, its clock going on with the time waited, until the condition holds, ten seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Parses the text with a namespace-aware SAX parser, as the activities do. */
	static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
	}

	/** The first column of the query's first row in the app's database, null when it has none. */
	static String first(Context context, String sql) {
		DataBase db = new DataBase(context);
		try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}
}
