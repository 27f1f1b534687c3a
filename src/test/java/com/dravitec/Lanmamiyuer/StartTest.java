/*
 * Tests the launch flow from initBaby_step1 through initBaby to the main activity, and supplies
 * config(), the shared preferences the other test classes read and write. Whether babybirth is
 * stored and whether the set extra is present decide if step 1 waits for a choice or forwards on
 * its own.
 */
package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	@Test
	public void launcherPrehyOpensRecommendTab() throws Exception {
		initBaby_step1 step1 = Robolectric.buildActivity(initBaby_step1.class).setup().get();
		// prehy starts the main activity with type 0 and finishes step 1.
		step1.findViewById(R.id.prehy).performClick();

		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(mainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertTrue(step1.isFinishing());

		mainActivity main = Robolectric.buildActivity(mainActivity.class, next).setup().get();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Recommend);
		// The tab container holds one page, the Recommend activity.
		assertEquals(1, mainActivity.container.getChildCount());

		// the first category of the stage (39) is fetched from the service; header and footer
		// make two rows more
		final ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.recommend_list);
		Services.waitFor(() -> list.getAdapter().getCount() == 2 + 2);
	}

	static SharedPreferences config() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	}

	@Test
	public void storedChoiceForwardsThroughInitBaby() {
		// A stored babybirth makes step 1 forward at once, with no click.
		config().edit().putString("babybirth", "0").commit();
		initBaby_step1 step1 = Robolectric.buildActivity(initBaby_step1.class).setup().get();
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(initBaby.class.getName(), next.getComponent().getClassName());
		// inittype -1 marks this forward, set against 0 and 1 from the hy and born buttons below.
		assertEquals(-1, next.getIntExtra("inittype", 0));
		assertTrue(step1.isFinishing());

		initBaby init = Robolectric.buildActivity(initBaby.class, next).setup().get();
		// initBaby then starts the main activity with type 0.
		Intent main = shadowOf(init).getNextStartedActivity();
		assertEquals(mainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("type", -1));
	}

	@Test
	public void fromSettingsTheChoicesStayAndOpenInitBaby() {
		config().edit().putString("babybirth", "0").commit();
		Intent set = new Intent().putExtra("set", 1);
		initBaby_step1 step1 = Robolectric.buildActivity(initBaby_step1.class, set).setup().get();
		// With set 1, step 1 neither forwards nor finishes despite the stored choice.
		assertNull(shadowOf(step1).getNextStartedActivity());
		assertFalse(step1.isFinishing());

		step1.findViewById(R.id.hy).performClick();
		Intent hy = shadowOf(step1).getNextStartedActivity();
		assertEquals(initBaby.class.getName(), hy.getComponent().getClassName());
		assertEquals(0, hy.getIntExtra("inittype", -1));
		// The set extra is passed on to initBaby.
		assertEquals(1, hy.getIntExtra("set", -1));

		step1.findViewById(R.id.born).performClick();
		// born gives inittype 1.
		assertEquals(1, shadowOf(step1).getNextStartedActivity().getIntExtra("inittype", -1));
	}
}
