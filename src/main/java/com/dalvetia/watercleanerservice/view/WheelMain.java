package com.dalvetia.watercleanerservice.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.dalvetia.watercleanerservice.adpter.WheelAdapter;
import com.dalvetia.watercleanerservice.model.OnWheelChangedListener;
import com.dalvetia.watercleanerservice.utiles.DateUtil;

import java.util.GregorianCalendar;

/**
 * Year, month and day wheels, side by side in one row added to the given TableLayout. The day
 * wheel always holds the days of the chosen month, leap years included.
 */
public class WheelMain {

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private TableLayout timePicker;
	private String initDateStr;
	private WheelView wv_year, wv_month, wv_day;

	public WheelMain(TableLayout timePicker, String initDateStr) {
		this.timePicker = timePicker;
		this.initDateStr = initDateStr;
	}

	/** initDateStr must be "yyyy-MM-dd" with a year from 1900 to 2100. */
	public void initDateTimePicker(Context context) {
		String[] date = initDateStr.split("-");
		LinearLayout row = new LinearLayout(context);
		wv_year = addWheel(context, row, START_YEAR, END_YEAR, Integer.parseInt(date[0]));
		wv_month = addWheel(context, row, 1, 12, Integer.parseInt(date[1]));
		wv_day = addWheel(context, row, 1, 31, Integer.parseInt(date[2]));
		updateDays();
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
		timePicker.addView(row);
	}

	private static WheelView addWheel(Context context, LinearLayout row, int min, int max, int value) {
		WheelView wheel = new WheelView(context, null);
		wheel.setAdapter(numbers(min, max));
		wheel.setCurrentItem(value - min);
		row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private static WheelAdapter numbers(final int min, final int max) {
		return new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return max - min + 1;
			}

			@Override
			public String getItem(int index) {
				return String.valueOf(min + index);
			}

			@Override
			public int getMaximumLength() {
				return String.valueOf(max).length();
			}
		};
	}

	/** The day wheel keeps its day, or takes the month's last day when the month is shorter. */
	private void updateDays() {
		wv_day.setAdapter(numbers(1, date().getActualMaximum(GregorianCalendar.DAY_OF_MONTH)));
	}

	private GregorianCalendar date() {
		return new GregorianCalendar(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
	}

	public String getTime() {
		GregorianCalendar date = date();
		date.set(GregorianCalendar.DAY_OF_MONTH, wv_day.getCurrentItem() + 1);
		return DateUtil.getDateString(date.getTimeInMillis(), "yyyy-MM-dd");
	}
}
