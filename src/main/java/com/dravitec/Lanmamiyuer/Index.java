/*
 * Shows the category grid for one baby stage inside the parent mainActivity's container, with a
 * spinner for the six stages and a settings menu. onCreate reads the stage from the type extra and
 * sets the spinner to it. The spinner's listener then calls binddata, which replaces three
 * parallel arrays (titles, category ids, icons) and rebuilds the grid adapter. Tapping a cell
 * starts Books or KnowledgeNew in the shared LocalActivityManager and swaps its window into the
 * container. The back key asks before ending the process.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.telvovio.common.Mydebug;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/* 根据index的宝宝页面基本信息，及阶段选项，列出二级目录信息。
* 主要包括宝宝的阶段大类，如"备孕" ， "孕期"等等
*/
public final class Index extends Activity {
	private Activity mActivity;
	mainActivity main;
	LocalActivityManager manager;
	LinearLayout contain;
	private GridView catagorys;

	private Spinner spinner;
	// 定义一个ArrayAdapter适配器
	private ArrayAdapter<String> spinner_adapter;

	/**
	 * grouptitle, groupTitleCat and icon are parallel arrays indexed by grid position, and
	 * binddata replaces all three together.
	 */
	private String[] grouptitle;

	/**
	 * Holds category ids. A slot left unassigned stays 0, which ItemClickListener treats as the
	 * book list.
	 */
	private int[] groupTitleCat;
	/**
	 * Stage index from the type extra, or -1 if the extra is absent; it is also forwarded to
	 * editBaby and KnowledgeNew.
	 */
	private int type = -1;

	private int[] icon;
	/**
	 * Backing list for the grid's SimpleAdapter; it is cleared and refilled on each binddata call.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	LinearLayout layout;

	/**
	 * Spinner labels. A label's position is the RecommendAge that binddata receives, so positions
	 * 0 to 5 map to these six stages.
	 */
	private final static String[] mselect = { "备孕", "孕期", "新生儿", "1-12月",
			"1-3岁", "3-6岁" };

	@Override
	public void onCreate(Bundle savedInstanceState) {

		LayoutInflater factory = LayoutInflater.from(getParent());
		// The layout is inflated through the parent's context and kept in views, which the grid
		// and spinner lookups below use.
		View views = factory.inflate(R.layout.index, null);

		setContentView(views);
		Mydebug.print("index oncreat");
		super.onCreate(savedInstanceState);
		this.mActivity = this;
		MobclickAgent.onError(mActivity);
		// The cast throws unless the parent is a mainActivity. Its Container is where embedded
		// windows are placed.
		main = (mainActivity) getParent();
		manager = main.getLocalActivityManager();
		contain = (LinearLayout) main.findViewById(R.id.Container);
		catagorys = (GridView) views.findViewById(R.id.catagorys);

		type = getIntent().getIntExtra("type", type);
		spinner = (Spinner) views.findViewById(R.id.Spinner01);
		Mydebug.print("type:" + type);

		/* 根据type调用宝宝相应的阶段 */
		initRecommendGroupTitle(type);
		// The settings menu is built once here and shown from the setting button's touch handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String items[] = new String[] { "年龄设置", "宝宝信息设置", "软件设置" };
		builder.setTitle("设置").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent();
				switch (arg1) {
				// Age setting restarts the setup flow with set=1 and finishes this activity.
				case 0:
					intent.putExtra("set", 1);
					intent.setClass(mActivity, initBaby_step1.class);
					startActivity(intent);
					mActivity.finish();
					Log.v("debug", "00");
					break;
				// Baby info starts editBaby for a result with request code 0 and passes the
				// current type.
				case 1:
					intent.putExtra("type", type);
					intent.setClass(mActivity, editBaby.class);
					startActivityForResult(intent, 0);
					Log.v("debug", "01");
					break;
				// Software settings are embedded rather than started on their own. The container
				// is emptied and replaced by the window of Setting, started under the id setting
				// with lastactivity "more".
				case 2:
					intent.putExtra("lastactivity", "more");

					LinearLayout container = (LinearLayout) main
							.findViewById(R.id.Container);
					intent.setClass(mActivity, Setting.class)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					container.removeAllViews();
					Window w2 = manager.startActivity("setting", intent);
					container.addView(w2.getDecorView());

					break;
				default:
					break;
				}

			}

		});
		final AlertDialog ad1 = builder.create();
		ImageButton setting = (ImageButton) mActivity.findViewById(R.id.setting);
		setting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Down shows the pressed image; up restores it and opens the menu; cancel only
				// restores it.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.setBackgroundResource(R.drawable.setting1);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.setBackgroundResource(R.drawable.setting0);
					ad1.show();
				} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
					// a cancelled press only restores the released image
					arg0.setBackgroundResource(R.drawable.setting0);
				}

				// Returning false leaves the event unconsumed, so other handlers still see it.
				return false;
			}

		});

	}

	/**
	 * The spinner always gets the six mselect labels. Selecting position type lets the selection
	 * listener call binddata, which is what first fills the grid. The adapter uses
	 * mainActivity.mActivity as its context.
	 */
	private void initRecommendGroupTitle(int RecommendAge) {

		spinner_adapter = new ArrayAdapter<String>(mainActivity.mActivity,
				android.R.layout.simple_spinner_item, mselect);
		spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinner_adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
		spinner.setSelection(type);

	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Mydebug.print("arg2:" + arg2 + ",arg3:" + arg3);
			// arg2 is the spinner position and is passed straight to binddata as the stage.
			binddata(arg2);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Each branch sets all three arrays with matching lengths of 7, 12, 10, 12, 12 and 12. Any
	 * value other than 0 to 4, including 5 for 3-6岁, takes the final branch. The last
	 * groupTitleCat slot is never assigned in any branch, so it stays 0 and the 好书推荐 cell opens
	 * Books. For example, stage 2 has ten cells and groupTitleCat[9] is 0.
	 */
	private void binddata(int RecommendAge) {
		/* 根据type调用宝宝相应的阶段 */
		if (RecommendAge == 0) {

			String grouptitle[] = { "孕前准备", "营养饮食", "怀孕禁忌", "家庭食谱", "实用问答",
					"专题", "好书推荐" };
			this.grouptitle = grouptitle;
			int groupTitleCat[] = new int[7];
			groupTitleCat[0] = 39; // "孕前准备"
			groupTitleCat[1] = 40; // "营养饮食"
			groupTitleCat[2] = 41; // "怀孕禁忌"
			groupTitleCat[3] = 25;// "家庭食谱"
			groupTitleCat[4] = 75; // "实用问答"
			groupTitleCat[5] = 115; // "专题"
			// 好书推荐
			this.groupTitleCat = groupTitleCat;
			// *图片*//
			int icon[] = { R.drawable.yqzb, R.drawable.yyys, R.drawable.hyjj,
					R.drawable.sp, R.drawable.sywd, R.drawable.project,
					R.drawable.hstj };
			this.icon = icon;

		} else if (RecommendAge == 1) {
			String grouptitle[] = { "孕期检查", "孕期健康", "营养饮食", "常见疾病", "胎儿发育",
					"孕期食谱", "准爸爸", "临产分娩", "实用问答", "福利政策", "专题", "好书推荐", };
			this.grouptitle = grouptitle;
			int groupTitleCat[] = new int[12];
			groupTitleCat[0] = 43; // "孕期检查"
			groupTitleCat[1] = 44; // "孕期健康"
			groupTitleCat[2] = 45; // "营养饮食"
			groupTitleCat[3] = 46; // "常见疾病"
			groupTitleCat[4] = 47;// "胎儿发育"
			groupTitleCat[5] = 76; // "孕期食谱"
			groupTitleCat[6] = 77; // "准爸爸"
			groupTitleCat[7] = 78; // "临产分娩"
			groupTitleCat[8] = 79; // "实用问答"
			groupTitleCat[9] = 80; // "福利政策"
			// Slot 10 holds the 专题 id; slot 11 is left at 0.
			groupTitleCat[10] = 116;
			this.groupTitleCat = groupTitleCat;
			// *图片*//
			int icon[] = { R.drawable.yqjc, R.drawable.jkhl, R.drawable.yyys,
					R.drawable.cjjb, R.drawable.tefy, R.drawable.sp,
					R.drawable.zbb, R.drawable.lcfm, R.drawable.sywd,
					R.drawable.flzc, R.drawable.project, R.drawable.hstj };
			this.icon = icon;

		} else if (RecommendAge == 2) {
			String grouptitle[] = { "新生儿喂养", "新生儿护理", "新生儿常见疾病", "产后恢复", "产妇常见疾病",
					"月子食谱", "家庭食谱", "实用问答", "专题", "好书推荐" };
			this.grouptitle = grouptitle;
			int groupTitleCat[] = new int[10];
			groupTitleCat[0] = 53; // "新生儿喂养"
			groupTitleCat[1] = 54; // "新生儿护理"
			groupTitleCat[2] = 55; // "新生儿常见疾病"
			groupTitleCat[3] = 81; // "产后恢复"
			groupTitleCat[4] = 82; // "产妇常见疾病"
			groupTitleCat[5] = 91; // "月子食谱"
			groupTitleCat[6] = 25;// "家庭食谱"
			groupTitleCat[7] = 84; // "实用问答"
			// Slot 8 holds the 专题 id; slot 9 stays 0.
			groupTitleCat[8] = 117;

			this.groupTitleCat = groupTitleCat;
			// *图片*//
			int icon[] = { R.drawable.xserwy, R.drawable.xserhl,
					R.drawable.xserjb, R.drawable.chhf, R.drawable.cjjb,
					R.drawable.sp, R.drawable.sp, R.drawable.sywd,
					R.drawable.project, R.drawable.hstj };
			this.icon = icon;
		} else if (RecommendAge == 3) {
			String grouptitle[] = { "营养饮食", "健康护理", "常见疾病", "早教与行为培养", "游戏",
					"故事", "童谣", "宝宝食谱", "家庭食谱", "实用问答", "专题", "好书推荐" };
			this.grouptitle = grouptitle;
			int groupTitleCat[] = new int[12];
			groupTitleCat[0] = 70; // "营养饮食"
			groupTitleCat[1] = 71; // "健康护理"
			groupTitleCat[2] = 73; // "常见疾病"
			groupTitleCat[3] = 74; // "早教与行为培养"
			groupTitleCat[4] = 28; // "游戏"
			groupTitleCat[5] = 19; // "故事"
			groupTitleCat[6] = 20; // "童谣"
			groupTitleCat[7] = 23;// "宝宝食谱"
			groupTitleCat[8] = 25; // "家庭食谱"
			groupTitleCat[9] = 86; // "实用问答"
			groupTitleCat[10] = 118;
			this.groupTitleCat = groupTitleCat;
			// *图片*//
			int icon[] = { R.drawable.yyys, R.drawable.jkhl, R.drawable.cjjb,
					R.drawable.zjxwypy, R.drawable.yx, R.drawable.gshi,
					R.drawable.ty, R.drawable.bbsp, R.drawable.sp,
					R.drawable.sywd, R.drawable.project, R.drawable.hstj };
			this.icon = icon;
		} else if (RecommendAge == 4) {
			String grouptitle[] = { "营养饮食", "健康护理", "常见疾病", "早教与行为培养", "游戏",
					"故事", "童谣", "宝宝食谱", "家庭食谱", "实用问答", "专题", "好书推荐" };
			this.grouptitle = grouptitle;
			int groupTitleCat[] = new int[12];
			groupTitleCat[0] = 57; // "营养饮食"
			groupTitleCat[1] = 58; // "健康护理"
			groupTitleCat[2] = 59; // "常见疾病"
			groupTitleCat[3] = 60; // "早教与行为培养"
			groupTitleCat[4] = 29; // "游戏"
			groupTitleCat[5] = 19; // "故事"
			groupTitleCat[6] = 20; // "童谣"
			groupTitleCat[7] = 24;// "宝宝食谱"
			groupTitleCat[8] = 25; // "家庭食谱"
			groupTitleCat[9] = 88; // "实用问答"
			groupTitleCat[10] = 118;
			this.groupTitleCat = groupTitleCat;
			// *图片*//
			int icon[] = { R.drawable.yyys, R.drawable.jkhl, R.drawable.cjjb,
					R.drawable.zjxwypy, R.drawable.yx, R.drawable.gshi,
					R.drawable.ty, R.drawable.bbsp, R.drawable.sp,
					R.drawable.sywd, R.drawable.project, R.drawable.hstj };
			this.icon = icon;
		} else {
			String grouptitle[] = { "营养饮食", "健康护理", "常见疾病", "早教与行为培养", "幼儿园", "游戏",
					"故事", "童谣", "家庭食谱", "实用问答", "专题", "好书推荐" };
			this.grouptitle = grouptitle;
			int groupTitleCat[] = new int[12];
			groupTitleCat[0] = 62; // "营养饮食"
			groupTitleCat[1] = 63; // "健康护理"
			groupTitleCat[2] = 64; // "常见疾病"
			groupTitleCat[3] = 65; // "早教与行为培养"
			groupTitleCat[4] = 66; // "幼儿园"
			groupTitleCat[5] = 30; // "游戏"
			groupTitleCat[6] = 19; // "故事"
			groupTitleCat[7] = 20; // "童谣"
			groupTitleCat[8] = 25; // "家庭食谱"
			groupTitleCat[9] = 90; // "实用问答"
			groupTitleCat[10] = 120;
			this.groupTitleCat = groupTitleCat;
			// *图片*//
			int icon[] = { R.drawable.yyys, R.drawable.jkhl, R.drawable.cjjb,
					R.drawable.zjxwypy, R.drawable.yery, R.drawable.yx,
					R.drawable.gshi, R.drawable.ty, R.drawable.sp,
					R.drawable.sywd, R.drawable.project, R.drawable.hstj };
			this.icon = icon;

		}

		// The loop length comes from grouptitle, so icon must be at least as long; each branch
		// keeps the two equal.
		int i;

		lstImageItem.clear(); // 先清空再添加本地图标
		// 获取图标列表，动态加载
		for (i = 0; i < grouptitle.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", icon[i]);
			map.put("ItemText", grouptitle[i]);
			lstImageItem.add(map);
		}

		/* 构建一个simpleadapter,接着再为GridView挂接上SimpleAdapter视图适配器. */
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.catagorys_item,// catagorys_item的XML实现

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },

				// ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] { R.id.ItemImage, R.id.ItemText });
		/* 添加并且显示 */
		catagorys.setAdapter(saImageItems);
		/* 添加消息处理 */
		catagorys.setOnItemClickListener(new ItemClickListener());

	}

	/**
	 * Uses arg3, the row id. SimpleAdapter's id equals the position, so it indexes the parallel
	 * arrays directly. For example, in stage 1 cell 2 holds 45 and 营养饮食 and opens KnowledgeNew,
	 * while cell 11 holds 0 and opens Books.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			/* 抛出书籍或图片的二级目录Activity，作为参数，可以替换当前界面 */

			Intent intent = new Intent();

			String s;
			try {
				Mydebug.print("groupTitleCat[" + arg3 + "]:"
						+ groupTitleCat[(int) arg3]);

				// Views are removed before the new activity starts, so if anything below throws,
				// the container stays empty and the catch only prints the error.
				contain.removeAllViews();
				// A value of 0 selects the book list under the id books. Any other value is a
				// category id handed to KnowledgeNew under the id knowledge.
				if (groupTitleCat[(int) arg3] == 0) {
					s = "books";
					intent.setClass(mActivity, Books.class).addFlags(
							Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.putExtra("lastactivity", "project_column");
				} else {
					s = "knowledge";
					intent.putExtra("Cat_ID", groupTitleCat[(int) arg3]);
					Mydebug.print("index cid:" + groupTitleCat[(int) arg3]);
					intent.putExtra("Cat_Name", grouptitle[(int) arg3] + "");

					intent.putExtra("lastactivity", "project_column");
					intent.putExtra("type", type);
					// The whole title and id arrays are passed, along with the chosen id, the
					// title and the stage.
					intent.putExtra("grouptitle", grouptitle);
					intent.putExtra("groupTitleCat", groupTitleCat);
					// KnowledgeNew is started with CLEAR_TOP, unlike the SINGLE_TOP used for
					// Books.
					intent.setClass(mActivity, KnowledgeNew.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				LocalActivityManager m = main.getLocalActivityManager();
				Window w = m.startActivity(s, intent);
				main.setFocuce(1);
				contain.addView(w.getDecorView());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}


	// 按返回键时弹出退出确认框，确认后结束进程
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Only the back key is handled here; other keys get the default handling.
		if (key != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(key, event);
		}
		// The confirmation dialog is built on the parent activity. Yes calls System.exit(0), which
		// ends the whole process, and No only cancels the dialog. The key is still passed to super
		// afterwards.
		new AlertDialog.Builder(this.mActivity.getParent())
				.setTitle(getResources().getText(R.string.app_name))
				.setMessage(getResources().getText(R.string.app_exit))
				.setPositiveButton(getResources().getText(R.string.app_yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								System.exit(0);
							}
						})
				.setNegativeButton(getResources().getText(R.string.app_no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
		return super.onKeyDown(key, event);
	}

	/**
	 * Reports resume and pause to MobclickAgent, alongside the onError registration in onCreate.
	 */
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
