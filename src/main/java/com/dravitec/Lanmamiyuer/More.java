/*
 * Shows a five-row menu inside a host activity and, for most choices, swaps the host's Container
 * view for the window of another activity embedded through the host's LocalActivityManager.
 * onCreate builds the row data, a settings dialog and the adapter; the list listener and the
 * dialog listener then route each choice either to an embedded screen, to a normal started
 * activity or to a share chooser. onResume and onPause forward lifecycle events to MobclickAgent.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public final class More extends Activity {
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter adapter;
	private Activity mActivity;
	private ListView morelist;
	LinearLayout container;
	LocalActivityManager manager;
	mainActivity main;
	private String titls[] = {"软件设置","专家介绍","我要反馈","分享给好友","关于"};
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		this.setContentView(R.layout.more);
		mActivity = this;
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(mActivity);
		// Requires this activity to be embedded by a mainActivity: otherwise the cast fails, or
		// getParent returns null and the next line throws.
		main = (mainActivity) getParent();
		manager = main.getLocalActivityManager();
		container = (LinearLayout) main.findViewById(R.id.Container);

		morelist = (ListView) this.findViewById(R.id.more_list);
		// Defaults to -1 when absent; the value is only passed on to editBaby.
		type = getIntent().getIntExtra("type", -1);
		
		lstImageItem.clear();
		// Index i picks both the icon and the title, so titls and the drawable array must each
		// keep five entries in matching order; the row position later selects the case in
		// myListViewOnClicked.
		for (int i = 0; i < 5; ++i) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", new int[] { R.drawable.tttb1, R.drawable.tttb2,
					R.drawable.tttb3, R.drawable.tttb4, R.drawable.tttb5 }[i]);
			map.put("ItemText", titls[i]);
			lstImageItem.add(map);
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] items = { "年龄设置", "宝宝信息设置", "软件设置" };
		builder.setTitle("设置").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						// Option 0 leaves this activity by finishing it, option 1 opens editBaby
						// with request code 0 while staying here, and option 2 embeds Setting
						// exactly as list row 0 does.
						switch (which) {
						case 0:
							intent.putExtra("set", 1);
							intent.setClass(mActivity, initBaby_step1.class);							
							startActivity(intent);
							mActivity.finish();
							Log.v("debug", "00");
							break;
						case 1:
							intent.putExtra("type", type);
							intent.setClass(mActivity, editBaby.class);
							startActivityForResult(intent, 0);
							Log.v("debug", "01");
							break;
						case 2:
							intent.putExtra("lastactivity", "more");
							LinearLayout main_container = (LinearLayout) main
									.findViewById(R.id.Container);
							intent.setClass(mActivity, Setting.class)
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							main_container.removeAllViews();
							// The id "setting" is the same one list row 0 uses, so both paths ask
							// the manager for the same embedded activity.
							final Window w = manager.startActivity("setting",
									intent);
							main_container.addView(w.getDecorView());
							break;
						}

					}
				});
		final AlertDialog ad1 = builder.create();

		ImageButton setting = (ImageButton) mActivity
				.findViewById(R.id.setting);
		// Pressed image on ACTION_DOWN, released image and the dialog on ACTION_UP; a cancelled
		// gesture only restores the released image.
		setting.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.setBackgroundResource(R.drawable.setting1);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.setBackgroundResource(R.drawable.setting0);
					ad1.show();
				} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
					arg0.setBackgroundResource(R.drawable.setting0);
				}
				// Returning false leaves the event unconsumed, so the button's default touch
				// handling still runs.
				return false;
			}
		});

		// The from-keys and to-ids pair up by order: ItemImage fills more_smallimage and ItemText
		// fills more_title.
		adapter = new SimpleAdapter(mActivity, lstImageItem,
				R.layout.more_items, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.more_smallimage, R.id.more_title });

		morelist.setAdapter(adapter);
		morelist.setOnItemClickListener(new myListViewOnClicked());

	}

	/**
	 * Routes a tapped row by its position, which follows the titls order.
	 */
	class myListViewOnClicked implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			intent.putExtra("lastactivity", "more");
			switch (position) {
			case 0: // 软件设置
				intent.setClass(mActivity, Setting.class)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Old content is removed before the new window's decor view is added, so the
				// Container shows only one embedded screen at a time.
				container.removeAllViews();
				final Window w = manager.startActivity("setting", intent);
				container.addView(w.getDecorView());
				break;
			case 1: // 专家介绍
				intent.setClass(mActivity, Expert.class)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				container.removeAllViews();
				final Window w1 = manager.startActivity("professor", intent);
				container.addView(w1.getDecorView());
				break;

			case 2:
				intent.setClass(mActivity, Feedback.class)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				container.removeAllViews();
				final Window w2 = manager.startActivity("feedback", intent);
				container.addView(w2.getDecorView());
				break;
			case 3:
				// Unlike the other rows, sharing leaves the host and lets the user pick a separate
				// app through the system chooser; the Container is not changed.
				final Intent emailIntent = new Intent(
						Intent.ACTION_SEND);
				/* Fill it with Data */
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "分享懒妈咪育儿");
				emailIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"我最近用了一款手机应用《懒妈咪育儿》，里面的睡前小故事很不错，我家宝宝很喜欢。还有健康、食谱、童谣、游戏等大量育儿知识，每周孕期信息追踪，宝宝各年龄段发育情况，用安卓手机的朋友可以在这里下载 http://www.babyapp.example/wap/");

				/* Send it off to the Activity-Chooser */
				mActivity.startActivity(Intent.createChooser(emailIntent,
						"Choose Email Client"));

				break;
			case 4: // 关于
				intent.setClass(mActivity, About.class)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				container.removeAllViews();
				final Window w4 = manager.startActivity("about", intent);

				container.addView(w4.getDecorView());

				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent sees each visible period of this activity.
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}

}
