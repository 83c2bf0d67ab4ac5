package com.dalvetia.watercleanerservice.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvetia.watercleanerservice.adpter.WheelAdapter;
import com.dalvetia.watercleanerservice.model.OnWheelChangedListener;
import com.dalvetia.watercleanerservice.model.OnWheelScrollListener;

import java.util.ArrayList;

/**
 * Wheel over a list of strings. selecting reports each item passing the middle; endSelect reports
 * the item the wheel settles on after a touch. The text is "" when the list is empty.
 */
public class ScrollerNumberPicker extends WheelView implements WheelAdapter {

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	private ArrayList<String> mData = new ArrayList<String>();

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The list is read, not copied, so later changes show once setData is called again. */
	public void setData(ArrayList<String> data) {
		mData = data;
		setAdapter(this);
	}

	public void setDefault(int index) {
		setCurrentItem(index);
	}

	public void setOnSelectListener(final OnSelectListener listener) {
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				listener.selecting(newValue, getItem(newValue));
			}
		});
		addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				listener.endSelect(getCurrentItem(), getItem(getCurrentItem()));
			}
		});
	}

	@Override
	public int getItemsCount() {
		return mData.size();
	}

	@Override
	public String getItem(int index) {
		return index < mData.size() ? mData.get(index) : "";
	}

	@Override
	public int getMaximumLength() {
		int length = 0;
		for (String s : mData) {
			length = Math.max(length, s.length());
		}
		return length;
	}
}
