package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	@Test
	public void launcherPrehyOpensRecommendTab() throws Exception {
		initBaby_step1 step1 = Robolectric.buildActivity(initBaby_step1.class).setup().get();
		step1.findViewById(R.id.prehy).performClick();

		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(mainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertTrue(step1.isFinishing());

		mainActivity main = Robolectric.buildActivity(mainActivity.class, next).setup().get();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Recommend);
		assertEquals(1, mainActivity.container.getChildCount());

		// the first category of the stage (39) is fetched from the service; header and footer
		// make two rows more
		final ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.recommend_list);
		Services.waitFor(() -> list.getAdapter().getCount() == 2 + 2);
	}
}
