package com.dravitec.module;

import android.app.Dialog;
import android.content.Context;

import com.dravitec.Lanmamiyuer.R;

/**
 * The loading dialog shown while an article is fetched.
 */
public class Knowledge_a_Dialog extends Dialog {
	public Knowledge_a_Dialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.knowledge_a_dialog);
	}
}
