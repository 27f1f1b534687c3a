/*
 * Shows a three-way start screen that decides how the baby profile gets set up. When a stored
 * "babybirth" value exists and the screen was not opened with extra "set" equal to 1, it forwards
 * at once to initBaby with inittype -1 and closes. Otherwise the hy and born buttons open initBaby
 * with inittype 0 or 1, and pass "set" on when in settings mode. The prehy button stores
 * "babybirth" as "0" and opens mainActivity with type 0. Each path finishes this activity so Back
 * does not return here.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.telvovio.common.ConfigAbout;
import com.mobclick.android.MobclickAgent;

public class initBaby_step1 extends Activity{
	private ImageButton hy,prehy,born;
	public  int isSetting;
	private Activity mActivity;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initbaby_step1);
		mActivity = this;
		
		String babybirth = ConfigAbout.Readconfig(this, "babybirth");
		
		if(babybirth !=null ){			
			//不是设置继续执行
			isSetting = getIntent().getIntExtra("set", -1);
			if (isSetting != 1) {
				Intent intent = new Intent();
				intent.putExtra("inittype", -1);
				intent.setClass(mActivity, initBaby.class);
				startActivity(intent);
				// finish() only schedules the close, so onCreate carries on and still binds the
				// buttons below.
				mActivity.finish();

			}
			
			
		}
		
		
		
		
		
		hy = (ImageButton)findViewById(R.id.hy);
		prehy = (ImageButton)findViewById(R.id.prehy);
		born = (ImageButton)findViewById(R.id.born);
		
		hy.setOnClickListener(new View.OnClickListener() {
			

			

			public void onClick(View v) {
				Intent intent = new Intent();
				
				if (isSetting == 1) {
					intent.putExtra("set", 1);
				}
				
				intent.putExtra("inittype", 0);
				intent.setClass(mActivity, initBaby.class);
				startActivity(intent);
				mActivity.finish();

			}
		});
		
		prehy.setOnClickListener(new View.OnClickListener() {
			
			

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				intent.setClass(mActivity,mainActivity.class);
				startActivity(intent);
				
				// Writing "0" makes babybirth non-null, so the next time this screen opens it
				// jumps straight to initBaby unless "set" is 1.
				ConfigAbout.WriteConfig(mActivity,"babybirth","0");
				mActivity.finish();

			}
		});
		
		born.setOnClickListener(new View.OnClickListener() {
			
			

			public void onClick(View v) {
				Intent intent = new Intent();
				Log.v("debug", "aaaddd"+isSetting);
				if (isSetting == 1) {
					intent.putExtra("set", 1);
				}
				intent.putExtra("inittype", 1);
				intent.setClass(mActivity, initBaby.class);
				startActivity(intent);
				
				mActivity.finish();

			}
		});
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
