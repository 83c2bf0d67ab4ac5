/*
 * Shows a date wheel in a popup anchored to the bottom of the screen and passes the chosen date
 * string to a callback when the confirm button is tapped. The constructor inflates the layout and
 * wires both buttons to onClick. It then hands the table layout and the initial date to WheelMain,
 * which builds the wheels. show() displays the popup, and confirm reads WheelMain.getTime() before
 * dismissing.
 */
package com.dalvetia.watercleanerservice.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.utiles.DateUtil;
import com.dalvetia.watercleanerservice.utiles.StringUtil;
import com.dalvetia.watercleanerservice.view.WheelMain;

import java.util.Date;

@SuppressLint("ViewConstructor")
public class CustomDatePicker extends PopupWindow implements View.OnClickListener {
	
	public interface OnSureBtnClickLisener {
		
		void onSure(String startDate);
		
	}
	private RelativeLayout view;
	private TextView btn_cancel, btn_sure;
	private TableLayout timePicker;
	private WheelMain wheelMain;
	private OnSureBtnClickLisener onSureBtnClickLisener = null;
	
	@SuppressLint("InflateParams")
	public CustomDatePicker(Context context, String initDateStr, OnSureBtnClickLisener onSureBtnClickLisener) {
		super(context);
		this.onSureBtnClickLisener = onSureBtnClickLisener;
		// An empty initial date falls back to today's date in yyyy-MM-dd form, so the wheels
		// always start on a concrete day.
		if (StringUtil.isEmpty(initDateStr)) {
			initDateStr = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd");
		}
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (RelativeLayout) mInflater.inflate(R.layout.birthday_view, null);
		btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_sure = (TextView) view.findViewById(R.id.btn_sure);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		timePicker = (TableLayout) view.findViewById(R.id.timePicker);
		// WheelMain gets the picker table and the start date first, and initDateTimePicker then
		// fills the wheels using the context.
		wheelMain = new WheelMain(timePicker, initDateStr);
		wheelMain.initDateTimePicker(context);
		// A non-null background together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.popuStyle);
	}
	
	public void show() {
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
		update();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_sure:
			// The callback runs before dismiss, so it needs a non-null listener from the
			// constructor.
			onSureBtnClickLisener.onSure(wheelMain.getTime());
			dismiss();
			break;
		}
	}
}
