/*
 * Counts down on a TextView: each tick disables clicks and shows the remaining seconds, and the
 * finish restores a fixed label and re-enables clicks.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {
	private TextView mTextView;
	
	public TimeCount(long millisInFuture, long countDownInterval,TextView textview) {
		super(millisInFuture, countDownInterval);
		mTextView = textview;
	}

	@Override
	public void onFinish() {
		if(null!= mTextView){
			mTextView.setText("重新获取");
			mTextView.setClickable(true);
		}

	}

	@Override
	public void onTick(long millisUntilFinished) {
		if(null!= mTextView){
			mTextView.setClickable(false);
			// Integer division drops the remainder, so 4999 ms left shows 4.
			mTextView.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
