/*
 * Shows the expert screen inside the parent mainActivity's container and offers a back button that
 * restores the previous screen. The back handler empties the shared container and has mainActivity
 * fill an intent for the lastactivity id. It then starts that activity through the parent's
 * LocalActivityManager under that id and adds the returned window's view. Analytics hooks run in
 * onCreate, onResume and onPause.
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

public class Expert extends Activity {

    private Activity mActivity;
    LinearLayout container;
    mainActivity main;
    LocalActivityManager manager;
    String lastactivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mActivity.setContentView(R.layout.expert);
        
        MobclickAgent.onError(mActivity);
        
        // The activity must be hosted inside a mainActivity; if it is started on its own,
        // getParent gives null and this line fails.
        main = (mainActivity) getParent();
        manager = main.getLocalActivityManager();
        container = (LinearLayout) main.findViewById(R.id.Container);
        lastactivity = getIntent().getStringExtra("lastactivity");
        
        ImageButton back = (ImageButton)mActivity.findViewById(R.id.expert_back);
        back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
                container.removeAllViews();
                Intent intent = new Intent();
                Mydebug.print("lastactivity:"+lastactivity);
                main.getLastIntent(lastactivity, intent, mActivity);
                Mydebug.print("class name:"+intent.getClass().getName());
                // SINGLE_TOP lets an activity already running under lastactivity receive the
                // intent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                LocalActivityManager manager = main.getLocalActivityManager();
                Window w = manager.startActivity(lastactivity, intent);
                if (w != null) {
                	Mydebug.print("window is null");
                    container.addView(w.getDecorView());
                }
			}
        	
        });
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(mActivity);
    }
}
