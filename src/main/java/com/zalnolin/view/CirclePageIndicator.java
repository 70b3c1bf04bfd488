/*
 * Draws one small circle per page of a ViewPager, filling the current page's circle and outlining
 * the rest. setViewPager makes the indicator the pager's page change listener, and onPageSelected
 * then records the page and redraws. Because the indicator takes the pager's listener slot, other
 * code registers with setOnPageChangeListener, and every pager event is passed on to that
 * listener.
 */
package com.zalnolin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle a page of its ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		// The stroke width sets the outline of the circles for pages that are not current.
		paint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is attached.
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		int count = viewPager.getAdapter().getCount();
		// The radius is a quarter of the view's height, and circle centres are three radii apart.
		float radius = getHeight() / 4f;
		// The row is centred horizontally. With a width of 200, a height of 40 and 3 pages, the
		// radius is 10, the row spans (9 - 1) x 10 = 80, and the centres fall at 70, 100 and 130.
		float left = (getWidth() - (count * 3 - 1) * radius) / 2f + radius;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(left + i * 3 * radius, getHeight() / 2f, radius, paint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This replaces any listener already set on the pager.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * This needs setViewPager to have been called first, since it drives the pager directly.
	 */
	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// The page is recorded before the event is passed on, so a redraw from the outer listener
		// already shows the new page.
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
