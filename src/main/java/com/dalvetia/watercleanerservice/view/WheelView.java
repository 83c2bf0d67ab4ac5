package com.dalvetia.watercleanerservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dalvetia.watercleanerservice.adpter.WheelAdapter;
import com.dalvetia.watercleanerservice.model.OnWheelChangedListener;
import com.dalvetia.watercleanerservice.model.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items showing the current item between two lines and two neighbours on
 * each side. Dragging moves the items with the finger and a fling keeps them going; the wheel
 * then settles on the item nearest the middle. Every change of the current item reaches the
 * changing listeners; the scrolling listeners hear when a touch starts and when it settles.
 */
public class WheelView extends View implements Runnable {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrent;
	/** Pixels the items are moved down from their rest place, less than one item height. */
	private int mOffset;
	private int mLastY;
	private boolean mScrolling;
	private int mItemHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller mScroller;
	private GestureDetector mDetector;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = (int) (40 * density);
		mPaint.setTextSize(18 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mScroller = new Scroller(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				removeCallbacks(WheelView.this);
				mScroller.forceFinished(true);
				if (!mScrolling) {
					mScrolling = true;
					for (OnWheelScrollListener l : mScrollingListeners) {
						l.onScrollingStarted(WheelView.this);
					}
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				doScroll(Math.round(-dy));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				mLastY = 0;
				mScroller.fling(0, 0, 0, (int) vy, 0, 0, -100000, 100000);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mCurrent = Math.max(0, Math.min(mCurrent, adapter.getItemsCount() - 1));
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void setCurrentItem(int index) {
		if (mAdapter != null && index >= 0 && index < mAdapter.getItemsCount()) {
			mOffset = 0;
			setCurrent(index);
			invalidate();
		}
	}

	private void setCurrent(int index) {
		int old = mCurrent;
		mCurrent = index;
		if (old != index) {
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener l) {
		mChangingListeners.add(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		mScrollingListeners.add(l);
	}

	/** Moves the items down by delta pixels (up when negative), stopping at the first and last. */
	private void doScroll(int delta) {
		mOffset += delta;
		int pos = mCurrent - mOffset / mItemHeight;
		mOffset %= mItemHeight;
		int last = mAdapter.getItemsCount() - 1;
		if (pos < 0 || pos > last || pos == 0 && mOffset > 0 || pos == last && mOffset < 0) {
			pos = Math.max(0, Math.min(pos, last));
			mOffset = 0;
			mScroller.forceFinished(true);
		}
		setCurrent(pos);
		invalidate();
	}

	/** One animation step: fling, then settle on the nearest item, then tell the listeners. */
	@Override
	public void run() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastY);
			mLastY = y;
			postDelayed(this, 16);
		} else if (mOffset != 0) {
			int half = mItemHeight / 2;
			mLastY = 0;
			mScroller.startScroll(0, 0, 0, mOffset > half ? mItemHeight - mOffset
					: mOffset < -half ? -mItemHeight - mOffset : -mOffset, 200);
			postDelayed(this, 16);
		} else if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener l : mScrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		mDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			post(this);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		setMeasuredDimension(resolveSize((int) (mPaint.getTextSize() * (length + 2)), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), center = getHeight() / 2, half = mItemHeight / 2;
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, center - half, w, center - half, mPaint);
		canvas.drawLine(0, center + half, w, center + half, mPaint);
		if (mAdapter == null) {
			return;
		}
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int pos = mCurrent + i;
			if (pos >= 0 && pos < mAdapter.getItemsCount()) {
				int y = center + i * mItemHeight + mOffset;
				// Items fade out with their distance from the middle.
				int alpha = 255 - 255 * Math.min(Math.abs(y - center), 3 * mItemHeight) / (3 * mItemHeight);
				mPaint.setColor(Math.abs(y - center) < half ? 0x333333 : 0x999999);
				mPaint.setAlpha(alpha);
				canvas.drawText(mAdapter.getItem(pos), w / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
			}
		}
	}
}
