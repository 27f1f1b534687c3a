package com.dravitec.module;

import android.app.Dialog;
import android.content.Context;

import com.dravitec.Lanmamiyuer.R;

/**
 * The loading dialog shown while a book or section is fetched.
 */
public class Knowledge_Dialog extends Dialog {
	public Knowledge_Dialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.knowledge_dialog);
	}
}
