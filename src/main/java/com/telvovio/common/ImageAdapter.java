package com.telvovio.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravitec.Lanmamiyuer.R;

/**
 * The cells of the top bar: one image each, the focused one drawn on index_select.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private ImageView[] imgItems;
	private int focusPos = -1;

	public ImageAdapter(Context c, int[] images, int width, int height) {
		mContext = c;
		imgItems = new ImageView[images.length];
		for (int i = 0; i < images.length; i++) {
			imgItems[i] = new ImageView(mContext);
			imgItems[i].setLayoutParams(new GridView.LayoutParams(width, height));
			imgItems[i].setAdjustViewBounds(false);
			imgItems[i].setPadding(2, 2, 2, 2);
			imgItems[i].setImageResource(images[i]);
		}
	}

	public int getCount() {
		return imgItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Marks the cell at index as the shown tab and clears the mark of the one before.
	 */
	public void SetFocus(int index) {
		for (int i = 0; i < imgItems.length; i++) {
			imgItems[i].setBackgroundResource(i == index ? R.drawable.index_select : 0);
		}
		focusPos = index;
	}

	public int getFocusPos() {
		return focusPos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return imgItems[position];
	}
}
