/*
 * Shows the books_info layout as a bare activity, with no data loading, listeners or analytics
 * calls.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.os.Bundle;

public class Books_section extends Activity {

    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        mActivity.setContentView(R.layout.books_info);
        super.onCreate(savedInstanceState);

    }

}
