/*
 * Renders each TaskBean as a row with start and end time, title, contact, mobile number and
 * address. It keeps the caller's list itself, so UnFinishedTaskFragment can add or remove tasks
 * and call notifyDataSetChanged to redraw without building a new adapter.
 */
package com.dalvetia.watercleanerservice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.bean.TaskBean;

import java.util.List;

/**
 * 未完成的Adapter
 * 
 */
public class UnFinishAdapter extends BaseAdapter {
	/* 声明allTaskBeans */
	private List<TaskBean> allTaskBeans;
	/* 声明mContext */
	private Context mCtext;

	/**
	 * Keeps the caller's list, so later changes to it show on the next getCount and getView.
	 */
	public UnFinishAdapter(Context mCtext, List<TaskBean> allUnTaskBeans) {
		super();
		this.mCtext = mCtext;
		allTaskBeans = allUnTaskBeans;
	}

	@Override
	public int getCount() {
		return allTaskBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position, not the TaskBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated and its six TextViews cached in a ViewHolder tag; a recycled row
		// reads them back from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mCtext).inflate(
					R.layout.unfinish_item, null);
			mHolder.unfinish_start_time_tv = (TextView) convertView
					.findViewById(R.id.unfinish_start_time_tv);
			mHolder.unfinish_content_tv = (TextView) convertView
					.findViewById(R.id.unfinish_content_tv);
			mHolder.unfinish_end_time_tv = (TextView) convertView
					.findViewById(R.id.unfinish_end_time_tv);
			mHolder.unfinish_name_tv = (TextView) convertView
					.findViewById(R.id.unfinish_name_tv);
			mHolder.unfinish_number_tv = (TextView) convertView
					.findViewById(R.id.unfinish_number_tv);
			mHolder.unfinish_address_tv = (TextView) convertView
					.findViewById(R.id.unfinish_address_tv);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Text is set only for a non-empty list, and any exception while binding is printed; the
		// row is then returned with whatever text it already held.
		try {
			if (allTaskBeans != null && !allTaskBeans.isEmpty()) {
				mHolder.unfinish_start_time_tv.setText(allTaskBeans.get(position).getStart());
				mHolder.unfinish_content_tv.setText(allTaskBeans.get(position).getTitle());
				mHolder.unfinish_end_time_tv.setText(allTaskBeans.get(position).getEnd());
				mHolder.unfinish_name_tv.setText(allTaskBeans.get(position).getContact());
				mHolder.unfinish_number_tv.setText(allTaskBeans.get(position).getMobile());
				mHolder.unfinish_address_tv.setText(allTaskBeans.get(position).getAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		private TextView unfinish_address_tv, unfinish_number_tv,
				unfinish_name_tv, unfinish_end_time_tv, unfinish_content_tv,
				unfinish_start_time_tv;

	}
}
