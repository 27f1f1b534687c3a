/*
 * A titleless dialog anchored to the bottom centre of the screen that shows the birtherror layout
 * and closes when its ok button is tapped.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class backDialog extends Dialog {
	int width;
	int height;

	public backDialog(Context context) {
		super(context);
		// 应用窗体样式
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window dialogWindow = getWindow();
		// 声明窗体属性
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}
	   @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        setContentView(R.layout.birtherror);  
	        ImageButton birthok = (ImageButton)findViewById(R.id.ok);
	        birthok.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		closeDialog();
	        	};
	        });  
	    }
	    private void closeDialog(){
	    	this.dismiss();
	    }  

}
