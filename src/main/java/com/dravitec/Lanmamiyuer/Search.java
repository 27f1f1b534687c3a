/*
 * Builds a search screen that runs inside a parent tab activity, chosen by the "type" extra as one
 * of six parenting stages. onCreate first calls getKeyWord, which fills parallel arrays of hot
 * keywords, category names, category IDs and sub-keywords for the stage and then calls init to
 * place them on absolute layouts. It then calls getmyHistory to draw saved keywords from the
 * database table "history". The category buttons exist only after init has run, so the loop at the
 * end of onCreate that wires their clicks must stay after getKeyWord. onResume redraws the history
 * each time the screen returns, so keywords saved by a search show up when the user comes back.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovio.common.History;
import com.telvovio.common.Mydebug;
import com.telvovio.common.myTextView;
import com.dravitec.module.DataBase;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

public class Search extends Activity {

	LayoutInflater layoutInflater = null;

	ArrayList<String> arrayList = null;

	private Search mActivity;

	/**
	 * Static, so it holds the history layout of whichever Search instance ran onCreate most
	 * recently.
	 */
	public static AbsoluteLayout myhistory;

	private AbsoluteLayout mylayout;

	private AbsoluteLayout hotlayout;

	mainActivity main;

	LinearLayout contain;

	LocalActivityManager manager;

	/**
	 * hotkeyword and hostKey are parallel: hostKey[i] is the clickable view for hotkeyword[i], and
	 * hotcount is their shared length.
	 */
	String[] hotkeyword;

	myTextView hostKey[];

	int hotcount = 0;

	/**
	 * typeKeyWord, keytype, key, tKey and tvkey are all indexed by category i; keytype[i] is the
	 * ID sent as Cat_ID, and key[i] and tKey[i][j] hold that category's sub-keywords and their
	 * views.
	 */
	String[] typeKeyWord;

	int[] keytype;

	String[][] key;

	myTextView tKey[][];

	TextView[] tvkey;

	int keyi = 0;

	int keyj = 0;

	String text = "";

	/**
	 * Layout cursor that init moves forward as it places views; because these are fields, init
	 * lays out correctly only once per instance.
	 */
	int p_x = 10;

	int p_y = 10;

	/**
	 * One shared Intent is handed to every keyword view this class creates.
	 */
	Intent intent = new Intent();

	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		mActivity.setContentView(R.layout.search);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(mActivity);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this); //创建builder
		final AlertDialog ad1;

		// The cast needs this activity to be hosted as a child of mainActivity; any other parent
		// fails here.
		main = (mainActivity) getParent();
		manager = main.getLocalActivityManager();
		contain = mainActivity.container;

		// Defaults to stage 0 when no "type" extra is given.
		type = this.getIntent().getIntExtra("type", 0);

		ImageButton search = (ImageButton) mActivity.findViewById(R.id.search);
		ImageButton clear = (ImageButton) mActivity.findViewById(R.id.clear);
		final EditText text_search = (EditText) mActivity
				.findViewById(R.id.text_search);

		mylayout = (AbsoluteLayout) mActivity.findViewById(R.id.searchtype);

		myhistory = (AbsoluteLayout) mActivity.findViewById(R.id.myhistory);

		hotlayout = (AbsoluteLayout) mActivity.findViewById(R.id.hotlayout);

		// Must run before the tvkey loop below, because getKeyWord (through init) creates tvkey.
		getKeyWord(type); //获取子项关键字等
		getmyHistory(); //获取历史记录
		search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the length is checked, so input made only of spaces passes. Each run of
				// whitespace becomes one comma, e.g. "a  b c" becomes "a,b,c" and " a" becomes
				// ",a".
				if (text_search.getText().length() != 0) {
					String Keyword = text_search.getText().toString()
							.replaceAll("\\s{1,}", ","); //去除空格,多个空格用逗号代替
					Intent intent = new Intent();
					intent.putExtra("Keyword", Keyword);
					intent.setClass(Search.this, Search_list.class);
					startActivity(intent);
					// The keyword is stored once only; the history view picks it up in onResume.
					if (!History.check_History(Keyword, mActivity)) {
						History.AddHistory(Keyword, mActivity);
					}
				} else {
					Toast.makeText(mActivity, "请输入育儿关键词", Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.setTitle("设置").setItems(new String[] { "年龄设置", "宝宝信息设置", "软件设置" },
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();

						switch (which) {

						// Stage setup replaces this screen: the activity finishes after starting
						// it.
						case 0:

							intent.putExtra("set", 1);
							intent.setClass(Search.this, initBaby_step1.class);

							startActivity(intent);
							mActivity.finish();
							Log.v("debug", "00");
							break;

						case 1:
							intent.putExtra("type", type);
							intent.setClass(Search.this, editBaby.class);
							// Request code 0; the type is passed so baby info is edited for the
							// current stage.
							startActivityForResult(intent, 0);
							Log.v("debug", "01");
							break;

						case 2:

							// 获得container
							intent.putExtra("lastactivity", "more");
							// Swaps the tab container's content for the Setting window, started
							// under the id "setting".
							LinearLayout container = (LinearLayout) main
									.findViewById(R.id.Container);
							intent
									.setClass(Search.this, Setting.class)
									.addFlags(
											Intent.FLAG_ACTIVITY_SINGLE_TOP);
							container.removeAllViews();

							Window w = manager.startActivity("setting", intent);
							container.addView(w.getDecorView());

							break;

						}

					}

				});
		ad1 = builder.create();

		ImageButton setting = (ImageButton) mActivity.findViewById(R.id.setting);
		// Swaps the button image while it is pressed and opens the dialog on release; returning
		// false leaves the event unconsumed.
		setting.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.setBackgroundResource(R.drawable.setting1);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.setBackgroundResource(R.drawable.setting0);
					ad1.show(); //显示对话框
				} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
					// a cancelled press only restores the released image
					arg0.setBackgroundResource(R.drawable.setting0);
				}
				return false;
			}

		});
		clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Deletes the stored rows and empties the view at once, since the view is
				// otherwise redrawn only in onResume.
				History.delHistory(mActivity);
				Toast.makeText(mActivity, "搜索历史已清除", Toast.LENGTH_SHORT).show();
				myhistory.removeAllViews();
			}
		});
		if (tvkey != null) {
			for (int i = 0; i < tvkey.length; i++) {
				// pos is copied into a final local so each listener keeps its own category index.
				final int pos = i;
				tvkey[i].setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						contain = mainActivity.container;
						contain.removeAllViews();
						// The tag is the Integer keytype[i] set in init, read back through its
						// string form.
						intent.putExtra("Cat_ID", Integer.parseInt(v.getTag()
								.toString()));
						intent.putExtra("Cat_Name", typeKeyWord[pos]);
						intent.putExtra("lastactivity", "search");
						intent.putExtra("type", type);
						intent.setClass(mActivity, KnowledgeNew.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Starts the category list under the id "search" and puts its window in
						// the emptied container, replacing the search screen in the tab.
						Window w = mainActivity.manager.startActivity("search",
								intent);
						contain.addView(w.getDecorView());
					}
				});
			}
		}
	}

	private void addTolayout(View v, int x, int y) {
		// Adding the view first lets AbsoluteLayout give it AbsoluteLayout.LayoutParams, which
		// modifyViewPos then casts and edits.
		mylayout.addView(v);
		modifyViewPos(v, x, y);

	}

	/**
	 * Works only on views already inside an AbsoluteLayout; any other params type makes the cast
	 * fail.
	 */
	protected void modifyViewPos(View view, int x, int y) { //修改控件位置
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view
				.getLayoutParams();
		lp.x = x;
		lp.y = y;
		view.setLayoutParams(lp);
	}

	/**
	 * Reads every saved keyword in table order into the reused arrayList, which is cleared first.
	 * It returns null if the query throws, and stops with an Error if the database file cannot be
	 * created.
	 */
	public ArrayList<String> getAllItems() {
		if (arrayList == null) {
			arrayList = new ArrayList<String>();
		} else {
			arrayList.clear();
		}
		SQLiteDatabase dicData = null;
		DataBase myDbHelper = new DataBase(mActivity);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			dicData = myDbHelper.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;
		}
		
		String sql = "select KeyWord from history";
		Mydebug.print("sql:" + sql);
		try {
			Cursor cursor = dicData.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Mydebug.print("cusor count:" + cursor.getCount());

			}
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				arrayList.add(cursor.getString(cursor
						.getColumnIndex("KeyWord")));

			}

			cursor.close();
			dicData.close();
			return arrayList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onBackPressed() // 返回跳转
	{
		finish();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
		// getmyHistory removes and rebuilds every entry, so the list never shows the same keyword
		// twice.
		myhistory.invalidate();
		getmyHistory();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}

	/** Fill the keyword arrays for the given stage
	 * @param type
	 *            0-5
	 * */
	private void getKeyWord(int type) {
		// Each case sets typeKeyWord, keytype and key to the same length: 3, 6, 5, 4, 4 and 4
		// categories for stages 0 to 5. text is set to the stage label.
		switch (type) {
		case 0:
			text = "备孕";
			hotkeyword = new String[] {
					"最易受孕姿势 ",

					"生男生女 ",
					"孕前补钙 ", "叶酸", "安全期", "孕前焦虑",
					"意外怀孕", "人流"
			};
			typeKeyWord = new String[] { "孕前准备", "营养饮食", "怀孕禁忌"
			};
			keytype = new int[] { 39, 40, 41
			};
			key = new String[typeKeyWord.length][];
			key[0] = new String[] { "孕前检查", "排卵期", "怀孕时间", "遗传疾病", "妇科病" };
			key[1] = new String[] { "叶酸", "维生素", "孕前补钙"
			};
			key[2] = new String[] { "戒烟戒酒", "装修污染", "防辐射", "避孕药", "烫发美甲" };
			break;
		case 1:
			text = "孕期";
			hotkeyword = new String[] { "怀孕性生活", "孕吐", "孕期补钙", "顺产", "剖腹产",
					"宝宝取名", "产后性生活", "催乳", "产后避孕" };
			typeKeyWord = new String[] { "孕期检查", "孕期健康", "营养饮食", "常见疾病", "胎儿发育",
					"临产分娩" };
			keytype = new int[] { 43, 44, 45, 46, 47, 78 };
			key = new String[typeKeyWord.length][];
			key[0] = new String[] { "孕期B超", "唐氏筛查", "羊膜穿刺", "三维彩超",
					"孕检时间表" };

			key[1] = new String[] { "孕吐", "孕期化妆", "防辐射", "孕期运动", "怀孕睡姿" };

			key[2] = new String[] { "叶酸", "孕期补钙", "孕期水果", "孕妇奶粉", "坚果" };

			key[3] = new String[] { "感冒", "便秘", "妊娠糖尿病", "牙痛", "痔疮", "水肿",
					"乳头内陷", "皮肤瘙痒" };
			key[4] = new String[] { "胎教", "胎动", "脐带绕颈", "宫内缺氧", "胎儿智力" };

			key[5] = new String[] { "顺产", "剖腹产", "待产包", "无痛分娩", "侧切" };
			break;

		case 2:
			text = "新生儿";
			hotkeyword = new String[] { "黄疸", "母乳", "喂养", "人工喂养", "吐奶", "哭闹",
					"鱼肝油", "剃满月头", "早产儿" };
			typeKeyWord = new String[] { "新生儿喂养", "健康护理", "新生儿常见疾病", "产后恢复",
					"产后常见疾病" };
			keytype = new int[] { 53, 54, 55, 81, 82 };
			key = new String[typeKeyWord.length][];
			key[0] = new String[] { "母乳喂养", "人工喂养", "混合喂养", "抱宝宝姿势",
					"鱼肝油" };

			key[1] = new String[] { "吐奶", "睡眠颠倒", "枕秃", "哭闹", "大便异常", "洗澡", "马牙",
					"脐带护理" };
			key[2] = new String[] { "黄疸", "鹅口疮", "发烧", "泪囊炎", "尿布疹", "新生儿肺炎",
					"新生儿感冒" };
			key[3] = new String[] { "坐月子", "乳房护理", "产后减肥", "去除妊娠纹",
					"月子餐", "收腹带" };

			key[4] = new String[] { "恶露不尽", "乳腺炎", "产后体虚", "产后掉发", "腰酸", "产后抑郁" };
			break;

		case 3:
			text = "1-12月";
			hotkeyword = new String[] { "夜哭", "宝宝说话", "发烧", "感冒", "咳嗽",
					"腹泻", "鱼肝油" };
			typeKeyWord = new String[] { "营养饮食", "健康护理", "常见疾病", "早教与行为培养" };
			keytype = new int[] { 70, 71, 73, 74 };
			key = new String[typeKeyWord.length][];
			key[0] = new String[] { "辅食添加", "补钙", "蛋黄", "牛初乳",
					"鱼肝油" };

			key[1] = new String[] { "打嗝溢奶", "出牙", "流口水", "上火", "厌奶",
					"厌食", "眼屎多" };

			key[2] = new String[] { "湿疹", "腹泻", "发烧", "感冒", "便秘", "尿布疹",
					"出汗盗汗", "积食", "磨牙" };
			key[3] = new String[] { "翻身", "学爬", "学步", "闹脾气", "粘人",
					"爱哭", "吃手" };
			break;
		case 4:
			text = "1-3岁";
			hotkeyword = new String[] { "盗汗", "咳嗽", "感冒", "发烧 ", "腹泻", "入园 ",
					"排便训练 ", "入园",
					" 三字经" };
			typeKeyWord = new String[] { "营养饮食", "健康护理", "常见疾病", "早教与行为培养" };

			keytype = new int[] { 57, 58, 59,
					60
			};
			key = new String[typeKeyWord.length][];
			key[0] = new String[] { "配方奶", "不爱吃饭", "酸奶", "牛初乳",
					"挑食" };

			key[1] = new String[] { "乳牙", "刷牙", "补钙", "免疫力",
					"烫伤" };
			key[2] = new String[] { "多动症", "缺锌", "盗汗", "咳嗽", "感冒", "发烧", "腹泻",
					"营养不良", "口臭" };

			key[3] = new String[] { "说话晚", "学喝水", "排便训练", "把尿", "早教班",
					"游戏", "抢玩具", "内向胆小", "任性", "叛逆期", "打人", "粘人", "涂鸦", "背唐诗", };
			break;

		case 5:
			text = "3-6岁";
			hotkeyword = new String[] { "挑食", "增高", "不合群", "兴趣培养", "早教班",
					"人际交往", "全职妈妈", "安全座椅" };
			typeKeyWord = new String[] { "营养饮食", "健康护理", "常见疾病",
					"早教与行为培养" };

			keytype = new int[] { 62, 63, 64, 65 };
			key = new String[typeKeyWord.length][];
			key[0] = new String[] { "挑食", "补钙", "零食", "食品添加剂",
					"营养早餐" };

			key[1] = new String[] { "增高", "刷牙", "换牙", "龋齿", "游泳" };
			key[2] = new String[] { "手足口病", "多动症", "肥胖", "感冒", "发烧", "红眼睛",
					"儿童近视", "自闭症", "性早熟" };

			key[3] = new String[] { "识字", "拼图", "注意力不集中", "撒谎", "兴趣培养",
					"学英语", "小气", "脾气大", "胆小" };

		}
		// All view arrays are sized from the stage's arrays, so adding a keyword to a case needs
		// no other change.
		hotcount = hotkeyword.length;
		keyi = typeKeyWord.length;
		hostKey = new myTextView[hotcount];
		tKey = new myTextView[keyi][];
		for (int i = 0; i < hotcount; i++) {
			hostKey[i] = new myTextView(mActivity, hotkeyword[i], intent);
		}
		for (int i = 0; i < keyi; i++) {
			tKey[i] = new myTextView[key[i].length];
		}

		for (int i = 0; i < typeKeyWord.length; i++) {
			for (int j = 0; j < key[i].length; j++) {
				tKey[i][j] = new myTextView(mActivity, key[i][j], intent);
			}
		}
		// Called last, because layout needs every array and view built above.
		init();
	}

	public void init() // 组建主页面
	{
		// 加入热门搜索词汇
		for (int i = 0; i < hotcount; i++) {
			// Hot keywords go in two columns 160 px apart and 40 px rows; e.g. i=3 lands at x=170,
			// y=50. They sit on hotlayout, so p_y is not advanced.
			hostKey[i].setButtonPos(hotlayout, p_x + i % 2 * 160, p_y + i / 2
					* 40);
		}
		// Moves the sub-keyword column to x=130, to the right of the category buttons in mylayout.
		p_x += 120;

		ImageView line = new ImageView(mActivity);
		line.setBackgroundResource(R.drawable.line);
		addTolayout(line, 0, p_y);
		p_y += 10;
		// 显示宗属分类按钮
		tvkey = new TextView[typeKeyWord.length];
		for (int i = 0; i < typeKeyWord.length; i++) {
			tvkey[i] = new TextView(mActivity);
			tvkey[i].setTextColor(Color.BLACK);
			tvkey[i].setBackgroundResource(R.drawable.searchbg);
			String s = typeKeyWord[i];
			// Splits the category name at half its length to fill the two-line button, e.g. "营养饮食"
			// becomes "营养\n饮食" and the 7-character "早教与行为培养" becomes "早教与\n行为培养".
			s = s.substring(0, s.length() / 2) + "\n"
					+ s.substring(s.length() / 2);

			tvkey[i].setText(s);
			tvkey[i].setPadding(5, 0, 0, 0);
			tvkey[i].setTextSize(16f);
			tvkey[i].setMinLines(2);

			// The tag carries the category ID that the click listener in onCreate passes on as
			// Cat_ID.
			tvkey[i].setTag(keytype[i]);
			tvkey[i].setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			addTolayout(tvkey[i], 0, p_y);

			for (int j = 0; j < key[i].length; j++) {
				// Sub-keywords go in two columns 180 px apart, in 40 px rows starting at the
				// category's top.
				tKey[i][j].setButtonPos(mylayout, p_x + j % 2 * 180, p_y + j / 2
						* 40);
			}
			// A block's height is its row count times 40, with 160 as the minimum. For example, 9
			// keywords make 5 rows, so p_y grows by 200; 5 keywords make 3 rows (120), so p_y
			// grows by 160.
			if ((key[i].length / 2 + key[i].length % 2) * 40 < 160) {
				p_y += 160;
			} else
				p_y += ((key[i].length / 2 + key[i].length % 2) * 40);

			ImageView line1 = new ImageView(mActivity);
			line1.setBackgroundResource(R.drawable.line);
			addTolayout(line1, 0, p_y);
			p_y += 10;
		}
	}

	/**
	 * Same as modifyViewPos: the view must already sit in an AbsoluteLayout.
	 */
	public void setButtonPos(View v, int x, int y) // 修改控件位置
	{
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v
				.getLayoutParams();
		lp.x = x;
		lp.y = y;
		v.setLayoutParams(lp);
	}

	/**
	 * Measures text at a fixed 20 px size, not the size shown on screen. getmyHistory uses the
	 * result to pack entries on a line.
	 */
	public int getStringWidth(String str) {
		Paint pFont = new Paint();
		pFont.setTextSize(20); // pixel
		Rect rect = new Rect();
		pFont.getTextBounds(str, 0, str.length(), rect);
		return rect.width();

	}

	protected void getmyHistory() {
		// Locks on this activity while the layout is cleared and refilled.
		synchronized (this) {
			// rebuilt from the table on every call, so earlier keywords are not shown twice
			myhistory.removeAllViews();

			SQLiteDatabase dicData = null;
			DataBase myDbHelper = new DataBase(mActivity);
			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
			try {
				dicData = myDbHelper.openDataBase();

			} catch (SQLException sqle) {
				throw sqle;
			}
			
			// ID is renamed _id in the query, but only KeyWord is read below.
			String sql = "select ID as _id,KeyWord from history";
			Cursor cursor = dicData.rawQuery(sql, null);
			Mydebug.print("cursor history:" + cursor.getCount());
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

			}

			// These locals hide the fields, so init's layout cursor is not changed here.
			int p_y = 10;
			int p_x = 10;
			int num = 0;
			String lastkey = null;
			myTextView[] mhistory = new myTextView[cursor.getCount()];
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

				String key = cursor.getString(cursor.getColumnIndex("KeyWord"));
				Mydebug.print("key:" + key + ",width:" + getStringWidth(key));
				mhistory[num] = new myTextView(mActivity, key, intent);

				// 每行4个，同行紧跟上一个词之后排列
				if (num - 1 >= 0 && num % 4 != 0) {

					mhistory[num].setButtonPos(myhistory, mhistory[num - 1].pos_x + getStringWidth(lastkey)
							+ 25, (num / 4) * 40 + p_y);
					Mydebug.print("key:" + mhistory[num - 1].pos_x);
				} else {
					mhistory[num].setButtonPos(myhistory, p_x, (num / 4) * 40 + p_y);
				}
				lastkey = key;
				num++;
			}
			// 查询完毕关闭cursor
			cursor.close();
			// The database is opened on every call, so it is closed here after the cursor.
			dicData.close();
		}
	}

}
