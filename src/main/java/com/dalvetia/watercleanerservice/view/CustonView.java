package com.dalvetia.watercleanerservice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetia.watercleanerservice.R;

/**
 * Slide switch drawn from two bitmaps. The knob offset mChildleft stays between 0 and the
 * background width minus the knob width.
 */
public class CustonView extends View implements View.OnClickListener{

	private Bitmap mBackgroundbmp;
	private Bitmap mChildbtn;
	private Paint mPaint;
	private boolean mcheck = true;
	private int mChildleft;
	private int first;
	private int last;

	public CustonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackgroundbmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.switch_background);
		mChildbtn = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.slide_button);
		this.setOnClickListener(this);
		onClickBoolean();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size always equals the background bitmap, whatever the parent allows.
		this.setMeasuredDimension(mBackgroundbmp.getWidth(),
				mBackgroundbmp.getHeight());
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		mPaint = new Paint();
		canvas.drawBitmap(mBackgroundbmp, 0, 0, mPaint);
		canvas.drawBitmap(mChildbtn, mChildleft, 0, mPaint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	public void onClick(View v) {
			onClickBoolean();
		flush();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			first = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			last = (int) event.getRawX();
			// The knob follows the finger's offset from the touch-down x, starting from the end
			// mcheck names. flush() then clamps it to the track.
			mChildleft = last - first + (mcheck ? mBackgroundbmp.getWidth() - mChildbtn.getWidth() : 0);
			break;
		case MotionEvent.ACTION_UP:
			// On release the knob snaps to the nearer end. Example: background 100, knob 40 gives
			// a range of 0..60. Below 30 it goes to 0, otherwise to 60. The state follows the knob.
			flushUp();
			mcheck = mChildleft > 0;
			// a short horizontal movement either way counts as a tap and toggles the switch
			if(Math.abs(event.getRawX() - first) < 5){
				mcheck = !mcheck;
				onClickBoolean();
			}
			break;
		default:
			break;
		}
		flush();
		// Every touch event is consumed here.
		return true;
	}

	private void flush() {
		if (mChildleft <= 0) {
			mChildleft =  0;
		} else if (mChildleft > (mBackgroundbmp.getWidth() - mChildbtn
				.getWidth())) {
			mChildleft = mBackgroundbmp.getWidth() - mChildbtn
					.getWidth();
		}
		invalidate();
	}

	/**
	 * mcheck true puts the knob at the right end, false at the left.
	 */
	private void onClickBoolean() {
		if (mcheck) {
			mChildleft = mBackgroundbmp.getWidth() - mChildbtn
					.getWidth();
		} else {
			mChildleft = 0;
		}
	}

	private void flushUp() {
		if (mChildleft < (mBackgroundbmp.getWidth() - mChildbtn.getWidth()) / 2) {
			mChildleft = 0;
		} else {
			mChildleft = mBackgroundbmp.getWidth() - mChildbtn.getWidth();
		}
	}
}
