// Stands in for taptwo's ViewFlow: an AdapterView that shows one adapter page at a time and swipes between pages.
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Keeps child views only for pages within sideBuffer of the current page and lays each one a full
 * width apart, so page p sits at p times the width and scrollX selects it. Dragging past the touch
 * slop scrolls directly, clamped to the first and last page. On release, a fling faster than 600
 * pixels per second moves one page; otherwise the nearest page wins, and snapTo animates there and
 * reloads the window. Adapter changes reload every kept page and keep the indicator in step.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private static final int FLING_VELOCITY = 600;
	private final Scroller scroller;
	private final int touchSlop;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(current, true);
		}
	};
	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int sideBuffer = 2;
	private int current;
	private int first;
	private VelocityTracker velocity;
	private float downX, lastX;
	private boolean dragging;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Pages kept loaded on each side of the current one. */
	public void setmSideBuffer(int buffer) {
		sideBuffer = buffer;
		load(false);
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setPages(count(), current);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter a) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = a;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		setSelection(current, true);
	}

	@Override
	public View getSelectedView() {
		return current - first < getChildCount() ? getChildAt(current - first) : null;
	}

	@Override
	public void setSelection(int position) {
		setSelection(position, false);
	}

	private void setSelection(int position, boolean reload) {
		current = Math.max(0, Math.min(position, count() - 1));
		scroller.forceFinished(true);
		load(reload);
		scrollTo(current * getWidth(), 0);
	}

	/** Keeps child views for the pages within the side buffer; reload asks the adapter again for every page. */
	private void load(boolean reload) {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		int oldFirst = first;
		removeAllViewsInLayout();
		first = Math.max(0, current - sideBuffer);
		int last = Math.min(count() - 1, current + sideBuffer);
		for (int p = first; p <= last; p++) {
			View v = p >= oldFirst && p < oldFirst + old.length ? old[p - oldFirst] : null;
			if (v == null || reload) {
				v = adapter.getView(p, v, this);
			}
			LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		if (indicator != null) {
			indicator.setPages(count(), current);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (first + i) * width;
			child.layout(left, 0, left + width, child.getMeasuredHeight());
		}
		if (!dragging && scroller.isFinished()) {
			scrollTo(current * width, 0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setSelection(current);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}

	private boolean track(MotionEvent ev) {
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			dragging |= Math.abs(x - downX) > touchSlop;
			if (dragging) {
				int max = Math.max(0, count() - 1) * getWidth();
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x))), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			float v = dragging ? velocity.getXVelocity() : 0;
			int w = Math.max(1, getWidth());
			snapTo(v > FLING_VELOCITY ? current - 1 : v < -FLING_VELOCITY ? current + 1 : (getScrollX() + w / 2) / w);
			velocity.recycle();
			velocity = null;
			boolean was = dragging;
			dragging = false;
			return was;
		}
		return dragging;
	}

	private void snapTo(int page) {
		page = Math.max(0, Math.min(page, count() - 1));
		int dx = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
		if (page != current) {
			current = page;
			load(false);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
