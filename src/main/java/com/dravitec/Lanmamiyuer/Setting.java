/*
 * Shows the settings screen inside a host mainActivity that embeds child activities through its
 * LocalActivityManager. It offers an update check and a cache clear, which deletes cached files
 * and empties three database tables. Its back button swaps the host's container back to the
 * activity named by the lastactivity extra.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvovio.common.Mydebug;
import com.dravitec.module.AutoUpdate;
import com.dravitec.module.DataBase;
import com.dravitec.module.FileUtils;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;

public class Setting extends Activity{

	private Activity mActivity;
	String lastactivity;
	LinearLayout container;
	mainActivity main;
	LocalActivityManager manager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        mActivity = this;
        MobclickAgent.onError(mActivity);
        
    	// The cast requires this activity to be hosted by a mainActivity.
    	main = (mainActivity)getParent();
    	manager = main.getLocalActivityManager();
    	
		container = (LinearLayout)main.findViewById(R.id.Container);
		// Id of the embedded activity to return to; the back button restarts it under this id.
		lastactivity = this.getIntent().getStringExtra("lastactivity");
		final Button clear_cache = (Button)mActivity.findViewById(R.id.clear_cache);
	    final Button checkversion = (Button)mActivity.findViewById(R.id.checkversion);
	    final ImageView back = (ImageView)mActivity.findViewById(R.id.setting_back);
        
        checkversion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AutoUpdate is given the host activity, not this embedded one.
				AutoUpdate AutoUpdate1 = new AutoUpdate(mActivity.getParent());
				AutoUpdate1.check();
			}
		});
        clear_cache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   	Toast.makeText(mActivity, "开始清理缓存文件，请稍后……", Toast.LENGTH_SHORT).show();
				// The Handler is created on the main thread, so the cleanup below also runs there,
				// one second after the toast.
				Handler handler = new Handler();
	    		handler.postDelayed(new Runnable(){
	    			public void run(){
	    				String SDPATH;
	    				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    					//得到当前外部存储设备的目录 
	    					SDPATH = Environment.getExternalStorageDirectory() + "/";
	    				}else{
	    					// Relative app data path used when no external storage is mounted.
	    					SDPATH = "data/data/com.dravitec.Lanmamiyuer/";
	    				}
	    				FileUtils file = new FileUtils();
	    				file.delAllFile(SDPATH+"Lanmamiyuer/small");
	    				Mydebug.print("delete Lanmamiyuer");
	    				
	    				DataBase myDbHelper = new DataBase(mActivity);

	    				try {
	    					// createDataBase runs before the database is opened; its IOException
	    					// becomes an Error that ends the cleanup.
	    					myDbHelper.createDataBase(); 
	    					Mydebug.print("create database");
	    		 		}catch (IOException ioe) {
	    		 			throw new Error("Unable to create database");
	    		 		}

	    		 		SQLiteDatabase dicData;
	    		 		try {
	    		 			dicData = myDbHelper.openDataBase();
	    		 		}catch(SQLException sqle){
	    		 			throw sqle;
	    		 		}
	    		 		// Rows are deleted from Books, Section and Knonledge in that order, then
	    		 		// vacuum reclaims the freed file space.
	    		 		String sql = "delete from Books";
	    		 		dicData.execSQL(sql);
	    		 		Mydebug.print(sql);
	    		 		sql = "delete from Section";
	    		 		dicData.execSQL(sql);
	    		 		Mydebug.print(sql);
	    		 		sql = "delete from Knonledge";
	    		 		dicData.execSQL(sql);
			 			sql = "vacuum";
	    		 		Mydebug.print(sql);
	    		 		// The success toast is shown before vacuum has run.
	    		 		Toast.makeText(mActivity, "清除缓存成功", Toast.LENGTH_SHORT).show();
	    		 		dicData.execSQL(sql);
	    		 		dicData.close();
	    		 		
	    			}
	    		},1000);
			}
		});
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				container.removeAllViews();
				Intent intent = new Intent();
	        	Mydebug.print("lastactivity:"+lastactivity);
	        	
	        	// mainActivity fills intent with the target activity for lastactivity.
	        	main.getLastIntent(lastactivity, intent, mActivity);
				Mydebug.print("class name:"+intent.getClass().getName());
			   	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        
			   	LocalActivityManager manager = main.getLocalActivityManager();
			   	
			   	// Starting under the same id with FLAG_ACTIVITY_SINGLE_TOP lets the manager reuse
			   	// a running activity; its window's decor view then fills the container emptied
			   	// above.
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
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
    }
}
