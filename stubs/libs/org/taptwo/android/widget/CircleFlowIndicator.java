// Stands in for taptwo's CircleFlowIndicator: one dot per ViewFlow page, the current one filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one 4dp dot per page, centred, filled for the current page and outlined otherwise;
 * ViewFlow supplies the page count and position through setPages.
 */
public class CircleFlowIndicator extends View {
	private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int count;
	private int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
		active.setColor(0xFF666666);
		inactive.setColor(0xFF666666);
		inactive.setStyle(Paint.Style.STROKE);
		inactive.setStrokeWidth(radius / 3);
	}

	void setPages(int count, int current) {
		if (count != this.count) {
			requestLayout();
		}
		this.count = count;
		this.current = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (count * 4 * radius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * radius + inactive.getStrokeWidth()) + 1 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * 4 * radius) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + (4 * i + 2) * radius, cy, radius, i == current ? active : inactive);
		}
	}
}
