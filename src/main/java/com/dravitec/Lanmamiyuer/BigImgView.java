/*
 * Full-screen viewer for one image URL passed in the imgSrc extra, which AsyncImageLoader fills
 * in; tapping the image closes the activity. The static returnBitMap downloads and decodes a
 * bitmap synchronously.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telvovio.common.Mydebug;
import com.dravitec.module.AsyncImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BigImgView extends Activity{
	private ImageView iv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置标题栏不显示
		setContentView(R.layout.bigimg);
		iv = (ImageView)this.findViewById(R.id.ivbig);
		findview();
	}
	private void findview(){
		Intent intent = this.getIntent();
		// The launching intent must carry an imgSrc extra; an empty one skips loading, and only
		// the tap-to-close listener is set.
		String imgSrc = intent.getExtras().getString("imgSrc");
		Mydebug.print("imgsrc:"+imgSrc);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		if (imgSrc.length() != 0) {
			Drawable cachedImage = asyncImageLoader.loadDrawable(imgSrc,
			new AsyncImageLoader.ImageCallback() {
				// 请参见实现：如果第一次加载url时下面方法会执行
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					if (imageDrawable != null) { // 加载图像代码

						iv.setImageDrawable(imageDrawable);

					}
				}
			});
			// Without a drawable returned here, the view is cleared and stays empty until the
			// callback delivers a non-null one.
			if (cachedImage == null) {

				iv.setImageResource(0);
			} else {
				iv.setImageDrawable(cachedImage);
			}
		}
		iv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				BigImgView.this.finish();
				
			}
			
		});

	}
    
    /**
     * Blocking network read on the calling thread, so it must not run on the main thread; it
     * returns null when connecting or reading throws IOException or when BitmapFactory cannot
     * decode the stream.
     */
    public static Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


}
