/*
 * Shows the about page inside the parent mainActivity, and its back button returns to the page
 * named by the lastactivity extra. onCreate gets the parent's LocalActivityManager and Container
 * layout. The back listener empties that container, gets an intent from main.getLastIntent, starts
 * that page under the same id and puts its window's decor view in the container.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telvovio.common.Mydebug;
import com.mobclick.android.MobclickAgent;

public class About extends Activity
{
	private Activity mActivity;
	mainActivity main;
	LocalActivityManager manager ;
	LinearLayout container;
	String lastactivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        MobclickAgent.onError(mActivity);
        mActivity.setContentView(R.layout.about);
        // The cast requires this activity to be embedded in a mainActivity; launched on its own,
        // getParent gives no mainActivity and this line or the calls after it fail.
        main = (mainActivity)this.getParent();
        manager = main.getLocalActivityManager();
        container = (LinearLayout)main.findViewById(R.id.Container);
        ImageButton back = (ImageButton)mActivity.findViewById(R.id.about_back);
        
        // 获得从前一个Activity中传递的 键 为lastactivity的值
        lastactivity = this.getIntent().getStringExtra("lastactivity");
        
        back.setOnClickListener(new View.OnClickListener(){//设定后退监听事件

			@Override
			public void onClick(View v)
			{
				
				container.removeAllViews();
				Intent intent = new Intent();
				Mydebug.print("lastactivity:" + lastactivity);
		    	main.getLastIntent(lastactivity, intent,mActivity);
		    	Mydebug.print("class name:" + intent.getClass().getName());
		    	// With SINGLE_TOP, a page already running under this id is handed the new intent
		    	// instead of being torn down and recreated.
		    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 
	        	LocalActivityManager manager1 = main.getLocalActivityManager();
	        	
	        	Window w=manager1.startActivity(lastactivity, intent);
		    	if(w!=null){
		    		Mydebug.print("window is null");
		    		container.addView(w.getDecorView());	
		    	}	
			}
		});
        
    }
    @Override
    public void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(mActivity); 	
    }
    
    @Override
    public void onPause(){
    	super.onPause();
       	MobclickAgent.onPause(mActivity);
    }


}
