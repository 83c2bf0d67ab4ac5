/*
 * Binds each DetailsServiceStateBean to a row showing its state text and its time. A view holder
 * kept in the row's tag lets recycled rows skip findViewById.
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
import com.dalvetia.watercleanerservice.bean.DetailsServiceStateBean;

import java.util.List;

/**
 * 服务状态的Adapter
 */
public class DetailsServiceStateAdapter extends BaseAdapter {
	private Context mContext;
	private List<DetailsServiceStateBean> stateBeans;

	public DetailsServiceStateAdapter(Context mContext,
			List<DetailsServiceStateBean> stateBeans) {
		super();
		this.mContext = mContext;
		this.stateBeans = stateBeans;
	}

	@Override
	public int getCount() {
		// The count follows the list passed to the constructor, which must not be null.
		return stateBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers needing data must index the list
		// they supplied.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated and its two TextViews cached; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.details_servicestate_item, null);
			mViewHolder.details_state_tv = (TextView) convertView
					.findViewById(R.id.details_state_tv);
			mViewHolder.details_statetime_tv = (TextView) convertView
					.findViewById(R.id.details_statetime_tv);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.details_state_tv.setText(stateBeans.get(position).getState());
		mViewHolder.details_statetime_tv.setText(stateBeans.get(position).getTime());
		return convertView;
	}

	class ViewHolder {
		TextView details_state_tv, details_statetime_tv;
	}

}
