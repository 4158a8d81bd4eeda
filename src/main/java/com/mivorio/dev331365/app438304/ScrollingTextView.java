/*
 * Always reports itself as focused, so TextView's marquee scrolling keeps running without real
 * focus. Focus-loss callbacks are dropped so nothing halts the scroll.
 */
package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// Only gaining focus reaches TextView, so losing focus never stops the marquee.
		if (gainFocus) super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) super.onWindowFocusChanged(hasWindowFocus);
	}
	
}
