/*
 * GridView that measures to the full height of its content and consumes drag moves, so it shows
 * every row and never scrolls itself.
 */
package com.lanterel.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyWrapGridView extends GridView {
	public MyWrapGridView(Context context) {
		super(context);
	}

	public MyWrapGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置不滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
		// holds; with AT_MOST, rows take all the height they need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
