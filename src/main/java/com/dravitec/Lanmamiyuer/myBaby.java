/*
 * Shows the baby profile read from the app config and the favourite articles from the local
 * database, and opens the editor or an article. onCreate wires the two listeners once. onResume
 * then reloads the name, age, picture and favourites each time, using type to pick the stage label
 * and the default picture. favoriteIds and favoriteSpecial are filled in the same row order as the
 * list titles, so a clicked position indexes all three.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovio.common.ConfigAbout;
import com.dravitec.module.DataBase;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * My baby tab: the stored name, age and picture, a button to edit them, and the favourite
 * articles.
 */
public class myBaby extends Activity {
	/**
	 * Stage labels indexed by type 0 to 5; getAge falls back to one of them when no birth date is
	 * stored.
	 */
	private final static String[] mselect = { "备孕", "孕期", "新生儿", "1-12月", "1-3岁", "3-6岁" };
	private Activity mActivity;
	/**
	 * This is -1 when the intent carries no type; onResume replaces it with mainActivity.type
	 * unless that is -1.
	 */
	private int type;
	private ArrayList<String> favoriteIds = new ArrayList<String>();
	private ArrayList<String> favoriteSpecial = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybaby);
		mActivity = this;
		MobclickAgent.onError(mActivity);
		type = getIntent().getIntExtra("type", -1);

		Button edit = (Button) findViewById(R.id.btn_eidtbabyinfo);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.setClass(mActivity, editBaby.class);
				// The editor is started for a result, but the refreshed page comes from onResume
				// running again when the editor returns.
				startActivityForResult(intent, 0);
			}
		});
		ListView favorites = (ListView) findViewById(R.id.favorites_list);
		favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("Knowledge_ID", favoriteIds.get(position));
				intent.putExtra("is_Special", favoriteSpecial.get(position));
				intent.putExtra("lastactivity", "mybaby");
				intent.setClass(mActivity, KnowledgeInfo.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The profile and favourites are read again each time the tab shows, so edits made meanwhile
	 * appear.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
		if (mainActivity.type != -1) {
			type = mainActivity.type;
		}
		String name = ConfigAbout.Readconfig(mActivity, "name");
		((TextView) findViewById(R.id.tv_babyname)).setText(name != null && name.length() > 0 ? name : "宝宝");
		((TextView) findViewById(R.id.tv_babyage)).setText(getAge(ConfigAbout.Readconfig(mActivity, "babybirth")));

		ImageView babypic = (ImageView) findViewById(R.id.babypic);
		String imgurl = ConfigAbout.Readconfig(mActivity, "babypic");
		Bitmap picture = null;
		if (imgurl != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, one sixteenth of the pixels, to
				// keep the bitmap small.
				options.inSampleSize = 4;
				picture = BitmapFactory.decodeStream(
						getContentResolver().openInputStream(Uri.parse(imgurl)), null, options);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (picture != null) {
			babypic.setImageBitmap(picture);
		} else {
			// Types 0 and 1 have their own pictures; every other type, -1 included, uses the baby
			// picture.
			babypic.setImageResource(type == 0 ? R.drawable.beiyun : type == 1 ? R.drawable.huaiyun : R.drawable.mybabys);
		}
		loadFavorites();
	}

	/**
	 * yyyyMMdd gives the days to birth or the age in years, months and days; "0" or none gives the
	 * stage's name.
	 */
	private String getAge(String babybirth) {
		// "0" and null both fail the length check and give the stage label, or an empty string for
		// a type outside 0 to 5.
		if (babybirth == null || babybirth.length() != 8) {
			return type >= 0 && type < mselect.length ? mselect[type] : "";
		}
		Calendar birth = Calendar.getInstance();
		// clear() zeroes the time fields, so both dates sit at midnight and compare by day only.
		birth.clear();
		birth.set(Integer.parseInt(babybirth.substring(0, 4)), Integer.parseInt(babybirth.substring(4, 6)) - 1,
				Integer.parseInt(babybirth.substring(6)));
		Calendar now = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		today.clear();
		today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		if (birth.after(today)) {
			// Half a day is added before the division so that an hour lost or gained across a
			// daylight saving change still rounds to whole days: 1 to 10 January gives 9.
			long days = (birth.getTimeInMillis() - today.getTimeInMillis() + 12 * 3600 * 1000L) / (24 * 3600 * 1000L);
			return "还有" + days + "天出生";
		}
		int y = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int m = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		int d = today.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
		// A negative day count borrows the length of the month before today's. On 5 March 2024,
		// for a birth on 20 December 2023, d is -15; m becomes -10 and d becomes 14 using
		// February's 29 days. The month step below then gives 0 years, 2 months and 14 days.
		if (d < 0) {
			m--;
			today.add(Calendar.MONTH, -1);
			d += today.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		if (m < 0) {
			m += 12;
			y--;
		}
		return y + "岁" + m + "个月" + d + "天";
	}

	private void loadFavorites() {
		ArrayList<String> titles = new ArrayList<String>();
		// Both lists are cleared so that each onResume rebuilds them instead of appending, which
		// keeps the positions in step with the titles.
		favoriteIds.clear();
		favoriteSpecial.clear();
		DataBase myDbHelper = new DataBase(mActivity);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		SQLiteDatabase dicData = myDbHelper.openDataBase();
		// Newest favourites come first, since ID is an autoincrement key.
		Cursor cursor = dicData.rawQuery("select Knonledge_ID,Knonledge_Title,is_Special from Favorites order by ID desc", null);
		while (cursor.moveToNext()) {
			favoriteIds.add(cursor.getString(0));
			titles.add(cursor.getString(1));
			favoriteSpecial.add(cursor.getString(2));
		}
		cursor.close();
		dicData.close();
		((ListView) findViewById(R.id.favorites_list)).setAdapter(new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
