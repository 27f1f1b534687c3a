/*
 * First-run screen for choosing a birth date. ReadConfig may leave at once for mainActivity when a
 * date is already stored and the screen was not opened from settings. Otherwise OK passes the
 * wheel date to babyBirth, which maps it to a stage type for mainActivity or shows errorDialog;
 * the date is stored as yyyyMMdd only when babyBirth accepts it. Cancel returns to initBaby_step1.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.telvovio.common.ConfigAbout;
import com.telvovio.common.Mydebug;
import com.telvovio.common.NumericWheelAdapter;
import com.telvovio.common.OnWheelChangedListener;
import com.mobclick.android.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class initBaby extends Activity {

	private Activity mActivity;
	WheelView year, month, day;
	long now;
	int now_year;
	int now_month;
	int now_day;
	int inittype;
	int isSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initbaby);
		inittype = getIntent().getIntExtra("inittype", -1);
		isSetting = getIntent().getIntExtra("set", -1);
		Log.v("debug", "sss" + isSetting);
		mActivity = this;

		// Runs after inittype, isSetting and mActivity are set, since it checks isSetting and may
		// call babyBirth, which uses inittype and mActivity.
		ReadConfig();

		Button btn_ok;
		Button btn_cancel;

		btn_ok = (Button) mActivity.findViewById(R.id.Button_ok);
		btn_cancel = (Button) mActivity.findViewById(R.id.Button_cancel);

		try {
			year = (WheelView) findViewById(R.id.year);
			NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
					2006, Calendar.getInstance().get(Calendar.YEAR) + 1);
			year.setAdapter(numericWheelAdapter1);
			// The defaults are year item 5 (2006 + 5), month 6 and day index 14, which is day 15.
			year.setCurrentItem(5);

			month = (WheelView) findViewById(R.id.month);
			NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
					1, 12);
			month.setAdapter(numericWheelAdapter2);
			month.setCurrentItem(5);

			day = (WheelView) findViewById(R.id.day);
			// the days of the year and month the wheels show
			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(
					1, getYearMonthday(year.getCurrentItem() + 2006, month.getCurrentItem() + 1));
			day.setAdapter(numericWheelAdapter3);
			day.setCurrentItem(14);

			// These listeners have empty bodies.
			addChangingListener(year, "year");
			addChangingListener(month, "year");

			// rebuild the day wheel whenever year or month changes

			OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					int dayNum = getYearMonthday(year.getCurrentItem() + 2006,
							(month.getCurrentItem() + 1));
					day.setAdapter(new NumericWheelAdapter(1, dayNum));
					// Selects the middle day, e.g. day 16 of 31, which drops the earlier choice.
					day.setCurrentItem(dayNum / 2);
				}
			};

			year.addChangingListener(wheelListener);
			month.addChangingListener(wheelListener);
		} catch (Exception e) {

			e.printStackTrace();
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int y = year.getCurrentItem() + 2006;
				int m = month.getCurrentItem() + 1;
				int d = day.getCurrentItem() + 1;
				// babyBirth either starts mainActivity or shows the error dialog and clears
				// flag; the date below is written only when it was accepted.
				babyBirth(y, m, d);
				if (!flag) {
					return;
				}

				String sy = y + "";
				String sm = m + "";
				if (sm.length() == 1) {
					sm = "0" + sm;
				}
				String sd = d + "";
				if (sd.length() == 1) {
					sd = "0" + sd;
				}
				Mydebug.print(sy + "," + sm + "," + sd);
				WriteConfig(sy + sm + sd);

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(mActivity, initBaby_step1.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * A value that parses to zero opens mainActivity with type 0. Any other non-empty value is
	 * split as yyyyMMdd and passed to babyBirth. Null, or the "set" extra equal to 1, leaves the
	 * screen open; a non-numeric value throws and is only printed.
	 */
	private void ReadConfig() {
		String babybirth;
		try {
			babybirth = ConfigAbout.Readconfig(this, "babybirth");
			Mydebug.print("babybirth:" + babybirth);
			if (babybirth == null) {
				Mydebug.print("no data.");
			} else if (isSetting == 1) {
				// opened from settings: stay on this screen
			} else if (babybirth.length() > 0) {

				if (Long.parseLong(babybirth) == 0) {
					Intent intent = new Intent();
					intent.putExtra("type", 0);
					intent.setClass(this, mainActivity.class);
					startActivity(intent);
					this.finish();
				} else {
					int year = Integer.parseInt(babybirth.substring(0, 4)), month = Integer
							.parseInt(babybirth.substring(4, 6)), day = Integer
							.parseInt(babybirth.substring(6));
					Mydebug.print("year:" + year + "month:" + month + "day:"
							+ day);
					babyBirth(year, month, day);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean WriteConfig(String birthday) {
		try {
			Mydebug.print("babybirth:" + birthday);

			ConfigAbout.WriteConfig(this, "babybirth", birthday + "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public int getYearMonthday(int year, int month) {
		int day = 30;
		boolean flag = year % 4 == 0 && year % 100 != 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;

		}
		return day;
	}

	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});
	}

	/**
	 * The cast to long comes before the multiplication: 30 days is 2,592,000,000 ms, which is more
	 * than int's maximum of 2,147,483,647.
	 */
	public Date AddDate(Date d, int day) {
		long time = d.getTime();
		time += (long) day * 24 * 60 * 60 * 1000;
		return new Date(time);
	}

	/**
	 * Non-lenient parsing throws java.text.ParseException for out-of-range fields such as day 31
	 * of a 30-day month.
	 */
	public static Date getDate(String time, String format)
			throws ParseException {
		Date date = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat(format);
			df.setLenient(false);
			date = df.parse(time);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Starts true; babyBirth clears it for a refused date, and btn_ok then returns without
	 * writing.
	 */
	boolean flag = true;

	public void babyBirth(int year, int month, int day) {
		Mydebug.print(year +"年"+ month +"月"+ day);
		Intent intent = new Intent();
		Calendar now = Calendar.getInstance();
		now_year = now.get(Calendar.YEAR);
		now_month = now.get(Calendar.MONTH) + 1;
		now_day = now.get(Calendar.DAY_OF_MONTH);
		int d = now_day - day, m = now_month - month, y = now_year - year;

		Date c1 = null, c2 = null;
		try {
			c1 = getDate(year + "/" + month + "/" + day, "yyyy/MM/dd");
			c2 = getDate(now_year + "/" + now_month + "/" + now_day,
					"yyyy/MM/dd");
		} catch (ParseException e) {
			// a day the month does not have is refused like any other invalid date
			e.printStackTrace();
			flag = false;
			new errorDialog(this).show();
			return;
		}
		// Whole days, truncated; negative for a future date, so -dayNum is the number of days
		// ahead.
		int dayNum = (int) ((c2.getTime() - c1.getTime()) / 1000 / 3600 / 24);

		// In mode 0, any date less than 280 days ahead opens mainActivity with type 1, and the
		// age classification below is skipped.
		if (inittype == 0 && -dayNum < 280) {// 备孕，距离出生不足280天，则改为怀孕
			intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(mActivity, mainActivity.class);
			startActivity(intent);
			mActivity.finish();
			flag = true;
			return;
		}

		// Borrowing: with today on day 5 and a birth day of 20, d is -15; adding a 30-day previous
		// month gives 15 with m reduced by one, and m = -3 then becomes 9 with y reduced by one.
		if (d < 0) {
			m--;
			now.add(Calendar.MONTH, -1);
			int mDays = now.getActualMaximum(Calendar.DAY_OF_MONTH);
			d = d + mDays;
		}
		if (m < 0) {
			m = (m + 12) % 12;
			y--;
		}

		Mydebug.print(y + "年" + m + "月" + d);

		// Type 5 covers three years up to six, plus exactly six years, zero months and zero days;
		// 4 covers one or two years; 3 covers one to eleven months; 2 covers under a month. Older
		// ages are refused.
		if (y >= 0 && m >= 0 && d >= 0) {
			Mydebug.print("年龄>0");
			Mydebug.print("年龄：" + y + "年" + m + "月" + d + "天");
			if (y >= 6) {
				if (y == 6 && m == 0 && d == 0) {
					flag = true;
					Mydebug.print(" 3-6岁");
					intent.putExtra("type", 5);
				} else
					flag = false;
			} else if (y >= 3) {
				flag = true;
				Mydebug.print(" 3-6岁");
				intent.putExtra("type", 5);
			} else if (y >= 1) {
				flag = true;
				Mydebug.print(" 1-3岁");
				intent.putExtra("type", 4);
			} else if (m >= 1) {
				flag = true;
				Mydebug.print("1-12月");
				intent.putExtra("type", 3);
			} else {
				flag = true;
				Mydebug.print("新生儿");
				intent.putExtra("type", 2);
			}
		} else {
			// A negative component means a future date: up to and including 280 days ahead gives
			// type 1, and anything further is refused.
			if (-dayNum > 280) {
				flag = false;
			} else {
				flag = true;
				Mydebug.print("孕期");
				intent.putExtra("type", 1);
			}
		}
		// On success mainActivity starts and this activity finishes; when called from btn_ok, the
		// date is still written afterwards because finish() does not stop the running code.
		if (!flag) {
			errorDialog ed = new errorDialog(this);
			ed.show();
		} else {
			intent.setClass(this, mainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
