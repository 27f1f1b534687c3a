/*
 * Builds list rows for article entries. Each row's layout depends on the category id given at
 * construction. Picture categories get a thumbnail that AsyncImageLoader fills, either at once
 * from its returned drawable or later through its callback. Every row shows the article title and
 * keywords.
 */
package com.telvovio.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.Lanmamiyuer.R;
import com.dravitec.XMLContentHandler.Article_list;
import com.dravitec.module.AsyncImageLoader;

import java.util.List;

public class ContentAdapter extends ArrayAdapter<Article_list> {

	private LayoutInflater mInflater;
	private Activity mActivity;
	private View listView;
	/**
	 * Fixed for the adapter's lifetime, so every row it produces uses the same layout choice.
	 */
	private int cat_id;

	public ContentAdapter(Activity activity, List<Article_list> items,
			ListView listView,int catid) {
		super(activity, 0, items);
		this.mActivity = activity;
		this.listView = listView;
		this.cat_id=catid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ImageView knowledge_image;
		View view;
		
		// convertView is never reused, so every call inflates a new row view.
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		final Article_list items = getItem(position);
		
		// Only these seven category ids get the picture layout. Any other id, for example 30,
		// falls through to the layout without an image.
		if (cat_id == 19 || cat_id == 20 || cat_id == 23 || cat_id == 24
				|| cat_id == 25 || cat_id == 76 || cat_id ==91) {
			view = inflater.inflate(R.layout.knowledge_items, null);
			knowledge_image = (ImageView) view.findViewById(R.id.knowledge_smallimage);
			// A new loader is built for each row, so nothing is shared between rows through this
			// field.
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			String url = items.get_BigImage();
			// An empty URL skips loading and leaves the image view as the layout defines it.
			if (url.length() != 0) {
				// The callback can fire after this method returns, so it writes straight into this
				// row's image view, which is captured as final.
				Drawable cachedImage = asyncImageLoader.loadDrawable(url,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							knowledge_image.setImageDrawable(imageDrawable);
						}
					}
				});
				// A null return means the image is still on its way, so a placeholder shows until
				// imageLoaded replaces it.
				if (cachedImage == null) {
					knowledge_image.setImageResource(R.drawable.loading_small);
				} else {
					knowledge_image.setImageDrawable(cachedImage);
				}
			}
		} else {
			view = inflater.inflate(R.layout.knowledge_nopic_items, null);
		}

		// Both layouts must contain these two text views, because the lookup is the same for
		// either branch.
		TextView knowledge_title = (TextView) view.findViewById(R.id.knowledge_title);
		TextView knowledge_keywords = (TextView) view.findViewById(R.id.knowledge_keywords);

		knowledge_title.setText(items.get_Title());
		knowledge_keywords.setText(items.get_Keywords());

		return view;
	}
}
