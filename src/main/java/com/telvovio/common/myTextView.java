/*
 * A single-line black keyword label placed at absolute coordinates. A click opens Search_list with
 * the keyword in the caller's intent and then records the keyword in the search history if it is
 * not there yet.
 */
package com.telvovio.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.dravitec.Lanmamiyuer.Search;
import com.dravitec.Lanmamiyuer.Search_list;

public class myTextView  extends TextView{
public int pos_x;
public int pos_y;

	int width;
	int height;
	Activity activity;
	Intent intent;
	/**
	 * The given intent is changed in place on each click, because its extra and target class are
	 * overwritten before it starts.
	 */
	public myTextView(final Search context,final  String keyWord, final Intent intent) {
		super(context);
		this.activity=context;
		this.intent=intent;
		setTextSize(16);
		setTextColor(Color.BLACK);
		setText(keyWord);
		setSingleLine(true);
		
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setBackgroundColor(Color.GRAY);
				intent.putExtra("Keyword", keyWord);
				intent.setClass(activity, Search_list.class);
				activity.startActivity(intent);
				
				// The history is written after the new activity is started, and a keyword is
				// stored only when check_History reports it absent.
				if(! History.check_History(keyWord,activity)){
				  History.AddHistory(keyWord, activity);
				}
			}
		});
		
	}
	
	/**
	 * addView must come first, because the parent supplies the layout params that are then cast to
	 * AbsoluteLayout params and moved to x and y.
	 */
	public void setButtonPos(AbsoluteLayout al, int x, int y) {
		// 设置按钮位置
		al.addView(this);
		pos_x = x;
		pos_y = y;
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
		lp.x = x;
		lp.y = y;
		setLayoutParams(lp);
		
	}
	
	/**
	 * Lays the view out at x and y while keeping its current measured size. pos_x and pos_y are
	 * not updated here, so they keep the position last set by setButtonPos.
	 */
	public void  changeLocation(int x,int y)
	{		
		//绘制位置
		int leftX = x;
		int topY = y;
		int rightX = leftX + this.getWidth();
		int bottomY = topY + this.getHeight();
		layout(leftX, topY, rightX, bottomY);
		// 刷新 
		invalidate();	
	}
	
}
