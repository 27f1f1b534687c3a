/*
 * Draws a vertical picker of adapter items and turns finger drags into index changes.
 * setCurrentItem is the one path that changes currentItem. Touch handling clamps the dragged index
 * and passes it in, and setCurrentItem then notifies every listener and redraws. onDraw reads the
 * adapter and currentItem again on each frame, so setAdapter only has to invalidate.
 */
package com.dravitec.Lanmamiyuer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvovio.common.OnWheelChangedListener;
import com.telvovio.common.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A picker wheel: the current item is drawn in the middle between its neighbours, and a vertical
 * drag moves one item for each item height dragged.
 */
public class WheelView extends View {
	/**
	 * Pixels per row. It sets the drag distance for one step and the row spacing in onDraw, and
	 * with VISIBLE_ITEMS it gives the default height of 120.
	 */
	private static final int ITEM_HEIGHT = 40;
	private static final int VISIBLE_ITEMS = 3;

	private WheelAdapter adapter;
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastTouchY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		// A null adapter or an unchanged index also returns early, so listeners only hear of real
		// changes.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Listeners get the old and the new index before the redraw is requested.
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(120, widthMeasureSpec), resolveSize(ITEM_HEIGHT * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(ITEM_HEIGHT * 0.6f);
		for (int i = -1; i <= 1; i++) {
			String item = adapter.getItem(currentItem + i);
			if (item != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				// drawText places the text baseline, so rows sit 40 px apart around the centre and
				// 0.2 of a row height is added to lower the 24 px text toward the middle of its
				// row.
				canvas.drawText(item, getWidth() / 2f, getHeight() / 2f + i * ITEM_HEIGHT + ITEM_HEIGHT * 0.2f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging up gives positive steps. The cast truncates toward zero, so a finger moving
			// from 600 to 520 gives 2 steps and one moving 50 px down gives -1.
			int steps = (int) ((lastTouchY - event.getY()) / ITEM_HEIGHT);
			if (steps != 0 && adapter != null) {
				// Only whole steps are taken off, so the rest carries into the next move: after 50
				// px down from 600, lastTouchY becomes 640, still 10 px from the finger.
				lastTouchY -= steps * ITEM_HEIGHT;
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps)));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
