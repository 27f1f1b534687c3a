/*
 * Shows the birth-date error layout as a dialog with no title, placed at the bottom centre of the
 * screen; its ok button dismisses it.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class errorDialog extends Dialog {

	public errorDialog(Context context) {
		super(context);
		// Requested in the constructor because it must come before setContentView, which runs
		// later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); 
	}
	int width,height;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        this.setContentView(R.layout.birtherror);
        ImageButton ok=(ImageButton) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
        
        
    }   
	 private void closeDialog()  
	    {  
	        this.dismiss();  
	    }  
}
