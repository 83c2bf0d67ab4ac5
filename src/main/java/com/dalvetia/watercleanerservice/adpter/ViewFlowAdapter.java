/*
 * Builds one card per TaskBean showing start time with title, contact with mobile, and address,
 * plus two buttons for that task's repairId. Cancel opens RefuseTaskActivity with the repairId.
 * Confirm shows a progress dialog and sends JApi.confirm; on success it closes the dialog and
 * calls MainActivity.mMainActivity.refreshAdapter with the repairId. The context must be an
 * Activity, because the cancel path casts it to set the transition animation.
 */
package com.dalvetia.watercleanerservice.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.MainActivity;
import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.RefuseTaskActivity;
import com.dalvetia.watercleanerservice.bean.TaskBean;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.view.ProgDialogTool;

import java.util.List;

import org.json.JSONObject;

/**
 * 工单任务
 * 
 * 
 */
public class ViewFlowAdapter extends BaseAdapter {
	class ViewHold {
		TextView main_dialog_title, main_dialog_content,
				main_dialog_address, main_cancelbtn, main_surebtn;
	}

	/* 声明mContext */
	private Context mContext;
	/* 引入布局 */
	private LayoutInflater mInflater;
	/* 初始化repairId */
	private String mRepairId;
	/* 声明实体类 */
	private List<TaskBean> mTaskBeans;

	public ViewFlowAdapter(Context mContext, List<TaskBean> mTaskBeans) {
		super();
		this.mContext = mContext;
		this.mTaskBeans = mTaskBeans;
		// The inflater is fetched once from the context and reused for every card.
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mTaskBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold mHold;
		if (convertView == null) {
			mHold = new ViewHold();
			convertView = mInflater.inflate(R.layout.main_dialog_item, null);
			mHold.main_dialog_title = (TextView) convertView
					.findViewById(R.id.main_dialog_title);
			mHold.main_dialog_content = (TextView) convertView
					.findViewById(R.id.main_dialog_content);
			mHold.main_dialog_address = (TextView) convertView
					.findViewById(R.id.main_dialog_address);
			mHold.main_cancelbtn = (TextView) convertView
					.findViewById(R.id.main_cancelbtn);
			mHold.main_surebtn = (TextView) convertView
					.findViewById(R.id.main_surebtn);
			convertView.setTag(mHold);
		} else {
			mHold = (ViewHold) convertView.getTag();
		}
		// Title and contact lines join two fields with three spaces: start "09:00" and title
		// "Filter change" give "09:00   Filter change".
		mHold.main_dialog_title.setText(mTaskBeans.get(position).getStart() + "   " + mTaskBeans.get(position).getTitle());
		mHold.main_dialog_content.setText(mTaskBeans.get(position).getContact() + "   " + mTaskBeans.get(position).getMobile());
		mHold.main_dialog_address.setText(mTaskBeans.get(position).getAddress());
		// mRepairId is overwritten on every bind, so the listeners capture a final local copy.
		// They are set again on each bind, so a recycled card acts on the task it now shows.
		mRepairId = mTaskBeans.get(position).getRepairId();
		// 每个条目的按钮使用自己条目的repairId
		final String repairId = mRepairId;
		mHold.main_cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, RefuseTaskActivity.class);
				mIntent.putExtra("repairId", repairId);
				mContext.startActivity(mIntent);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		mHold.main_surebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens before the request, and both callbacks of confirmTast close it,
				// on success and on error alike.
				ProgDialogTool.showDialog(mContext);
				confirmTast(repairId);
			}
		});
		return convertView;
	}
	
	/**
	 * The success body is not read; MainActivity.mMainActivity must be non-null then, as
	 * refreshAdapter is called on it directly. On error only the dialog closes.
	 */
	private void confirmTast(final String repairId) {
		JApi.confirm(repairId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				ProgDialogTool.dismissDialog();
				MainActivity.mMainActivity.refreshAdapter(repairId);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgDialogTool.dismissDialog();
			}
		});
	}

}
