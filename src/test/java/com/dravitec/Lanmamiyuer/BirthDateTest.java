/*
 * Robolectric tests of initBaby's date entry. They open it with an inittype extra, then move its
 * year, month and day WheelViews by touch or by setCurrentItem, or call babyBirth directly. They
 * then check the next started intent, the babybirth config value and the error dialog. The helpers
 * keep dates relative to today, so the expected types hold on any day.
 */
package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BirthDateTest {

	static initBaby open(int inittype) {
		return Robolectric.buildActivity(initBaby.class, new Intent().putExtra("inittype", inittype)).setup().get();
	}

	/** A finger drag on the wheel, up by the given number of 40 px items. */
	static void drag(WheelView wheel, int items) {
		// A down at y 600, then a move and an up at the same spot, items times 40 px higher.
		// WheelView takes all the steps on the move, and the up adds none because lastTouchY has
		// already followed the finger.
		long t = SystemClock.uptimeMillis();
		float y = 600;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y - items * 40, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y - items * 40, 0));
	}

	static int typeOf(initBaby init, Calendar date) {
		// Calendar months count from 0, while babyBirth is called with 1 for January, as the call
		// with 2024, 2, 30 shows.
		init.babyBirth(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
		Intent next = shadowOf(init).getNextStartedActivity();
		// -1 means that no activity was started, which is the outcome for a refused date.
		return next == null ? -1 : next.getIntExtra("type", -1);
	}

	static Calendar daysFromToday(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return c;
	}

	@Test
	public void wheelsPickADateThatOpensTheTabsWithItsType() {
		initBaby init = open(1);
		WheelView year = (WheelView) init.findViewById(R.id.year);
		int twoYearsAgo = Calendar.getInstance().get(Calendar.YEAR) - 2;
		// Year index 0 is 2006, so the drag moves from the current index to two years ago.
		drag(year, twoYearsAgo - 2006 - year.getCurrentItem());
		assertEquals(twoYearsAgo - 2006, year.getCurrentItem());

		init.findViewById(R.id.Button_ok).performClick();
		Intent main = shadowOf(init).getNextStartedActivity();
		assertEquals(mainActivity.class.getName(), main.getComponent().getClassName());
		// A two-year-old date is expected to give type 4, and with the month and day wheels
		// untouched the stored date ends in 0616.
		assertEquals(4, main.getIntExtra("type", -1));
		assertEquals(twoYearsAgo + "0616", StartTest.config().getString("babybirth", null));
	}

	@Test
	public void aDateOutOfRangeShowsTheErrorAndCancelGoesBack() {
		initBaby init = open(1);
		// A drag twenty items down is clamped at index 0, the year 2006, which is expected to be
		// refused.
		drag((WheelView) init.findViewById(R.id.year), -20);
		init.findViewById(R.id.Button_ok).performClick();
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof errorDialog && error.isShowing());
		assertNull(StartTest.config().getString("babybirth", null));

		init.findViewById(R.id.Button_cancel).performClick();
		assertEquals(initBaby_step1.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDayWheelFollowsLeapYears() {
		initBaby init = open(1);
		WheelView year = (WheelView) init.findViewById(R.id.year);
		WheelView month = (WheelView) init.findViewById(R.id.month);
		WheelView day = (WheelView) init.findViewById(R.id.day);
		// Month index 1 is February and day index 28 is its 29th. That index is expected to be
		// kept in 2024; once the year is 2025, index 28 is refused and the day wheel is expected
		// at index 14.
		month.setCurrentItem(1);
		year.setCurrentItem(2024 - 2006);
		day.setCurrentItem(28);
		assertEquals(28, day.getCurrentItem());
		year.setCurrentItem(2025 - 2006);
		day.setCurrentItem(28);
		assertEquals(14, day.getCurrentItem());

		// after a stored date was refused, the day wheel still follows the wheels' June
		StartTest.config().edit().putString("babybirth", "20100101").commit();
		day = (WheelView) open(1).findViewById(R.id.day);
		day.setCurrentItem(30);
		assertEquals(14, day.getCurrentItem());
	}

	@Test
	public void typeBoundaries() {
		initBaby init = open(-1);
		assertEquals(2, typeOf(init, daysFromToday(Calendar.DAY_OF_MONTH, -1)));
		assertEquals(3, typeOf(init, daysFromToday(Calendar.MONTH, -1)));
		Calendar underAYear = daysFromToday(Calendar.YEAR, -1);
		underAYear.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(3, typeOf(init, underAYear));
		assertEquals(4, typeOf(init, daysFromToday(Calendar.YEAR, -1)));
		assertEquals(5, typeOf(init, daysFromToday(Calendar.YEAR, -3)));
		assertEquals(5, typeOf(init, daysFromToday(Calendar.YEAR, -6)));
		// Dates up to 280 days ahead are expected as type 1, while 281 days ahead is refused
		// further down.
		assertEquals(1, typeOf(init, daysFromToday(Calendar.DAY_OF_MONTH, 280)));
		init.babyBirth(2024, 2, 30);
		assertNull(shadowOf(init).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof errorDialog);

		// One day past six years is expected to be refused with the error dialog, while exactly
		// six years ago still gave type 5.
		Calendar overSix = daysFromToday(Calendar.YEAR, -6);
		overSix.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(-1, typeOf(init, overSix));
		assertTrue(ShadowDialog.getLatestDialog() instanceof errorDialog);
		assertEquals(-1, typeOf(init, daysFromToday(Calendar.DAY_OF_MONTH, 281)));

		initBaby expecting = open(0);
		assertEquals(1, typeOf(expecting, daysFromToday(Calendar.MONTH, 1)));
		// From inittype 0, a date a month ahead gives type 1 and starts only that one activity.
		assertNull(shadowOf(expecting).getNextStartedActivity());
	}
}
