/*
 * Shows the details of one service task, combining values passed in the launching intent with
 * values fetched from the server. onCreate reads the intent extras, binds the views, then calls
 * getData, which requests the task detail by repairId through JApi.detail. The success listener
 * stores the state list and the device, filter, installer and store fields in the activity, then
 * posts message 0 to mHandler, whose handler calls upView to fill the list and the labels from
 * those shared fields. The views must be bound before the request is sent, because the response
 * path ends by writing to them.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.adpter.DetailsServiceStateAdapter;
import com.dalvetia.watercleanerservice.bean.DetailsServiceStateBean;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailsActivity extends BaseActivity {
	private ListView details_listview;
	private TextView details_service_type_tv, details_filtercartridge_type_tv, details_servicedevice_type_tv,
			details_name_tv, details_phonenumber_tv, details_address_tv, details_orderstart_time_tv,
			details_orderend_time_tv,details_installers_tv, details_store_tv;

	/**
	 * Filled from intent extras in onCreate and shown by upView unchanged; end is the appointment
	 * end time.
	 */
	private String repairId, typeId, orderTime, end;
	private DetailsServiceStateAdapter mServiceStateAdapter;
	/**
	 * Starts empty and is replaced as a whole by the parsed list when a response arrives, so the
	 * adapter is built only after parsing.
	 */
	private List<DetailsServiceStateBean> stateBeans = new ArrayList<DetailsServiceStateBean>();
	private String deviceTypeId;
	private String filterTypeIds;
	private String repairUser;
	private String store;
	private String contact;
	private String mobile;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskdetails_layout);
		MyActivityManager.getInstance().addActivity(this);
		setTitleMiddleText("任务单详情");
		setTitleLeftEnable(true);
		setTitleRightEnable(false);
		repairId = getIntent().getStringExtra("repairId");
		typeId = getIntent().getStringExtra("typeId");
		orderTime = getIntent().getStringExtra("orderTime");
		end = getIntent().getStringExtra("end");
		contact= getIntent().getStringExtra("contact");
		mobile = getIntent().getStringExtra("mobile");
		address = getIntent().getStringExtra("address");
		// Binding comes before getData so that every label exists by the time upView runs on a
		// response.
		inIntView();
		getData();
	}

	private void inIntView() {
		details_listview = (ListView) findViewById(R.id.details_listview);
		details_service_type_tv = (TextView) findViewById(R.id.details_service_type_tv);
		details_filtercartridge_type_tv = (TextView) findViewById(R.id.details_filtercartridge_type_tv);
		details_servicedevice_type_tv = (TextView) findViewById(R.id.details_servicedevice_type_tv);
		details_name_tv = (TextView) findViewById(R.id.details_name_tv);
		details_phonenumber_tv = (TextView) findViewById(R.id.details_phonenumber_tv);
		details_address_tv = (TextView) findViewById(R.id.details_address_tv);
		details_orderstart_time_tv = (TextView) findViewById(R.id.details_orderstart_time_tv);
		details_orderend_time_tv = (TextView) findViewById(R.id.details_orderend_time_tv);
		details_installers_tv = (TextView) findViewById(R.id.details_installers_tv);
		details_store_tv = (TextView) findViewById(R.id.details_store_tv);
	}

	@SuppressLint("ShowToast")
	private void getData() {
		JApi.detail(repairId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if (null != jsonObject && !"".equals(jsonObject)) {
						// The data field holds a JSON string, so it is parsed a second time into
						// jb; a missing key makes getString throw a JSONException, which is logged
						// below, and then no message is sent and the labels stay unfilled.
						if (null != jsonObject.getString("data") && !"".equals(jsonObject.getString("data"))) {
							JSONObject jb = new JSONObject(jsonObject.getString("data").trim());
							// The states array is turned into DetailsServiceStateBean objects with
							// fastjson, while the other fields are read through org.json.
							stateBeans = JSONArray.parseArray(jb.getString("states").trim(),
									DetailsServiceStateBean.class);
							deviceTypeId = jb.getString("deviceTypeId");
							filterTypeIds = jb.getString("filterTypeIds");
							repairUser = jb.getString("repairUser");
							store = jb.getString("store");
							// Message 0 is the only case mHandler handles, and it leads to upView.
							Message message = new Message();
							message.what = 0;
							mHandler.sendMessage(message);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network or server failures only show a short toast, and the screen stays
				// unfilled.
				Toast.makeText(TaskDetailsActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Failures inside upView are caught so that one malformed field does not crash the
				// screen.
				try {
					upView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void upView() {
		// A new adapter wraps the current stateBeans each time, so it reflects the latest parsed
		// states.
		mServiceStateAdapter = new DetailsServiceStateAdapter(this, stateBeans);
		details_listview.setAdapter(mServiceStateAdapter);
		mServiceStateAdapter.notifyDataSetChanged();
		// Must follow setAdapter, because the height is computed from the adapter set on the list
		// view.
		setListViewHeightBasedOnChildren();
		if (null != typeId && !"".equals(typeId)) {
			// typeId 1 to 4 map to fixed labels; any other value shows the same label as 4.
			switch (typeId) {
			case "1":
				details_service_type_tv.setText("服务类型:安装主机");
				break;
			case "2":
				details_service_type_tv.setText("服务类型:故障报修");
				break;
			case "3":
				details_service_type_tv.setText("服务类型:更换滤芯");
				break;
			case "4":
				details_service_type_tv.setText("服务类型:其它");
				break;
			default:
				details_service_type_tv.setText("服务类型:其它");
				break;
			}
		}
		// String concatenation writes a null field as the text null, for example when the response
		// omitted it.
		details_filtercartridge_type_tv.setText("滤芯型号:"+filterTypeIds);
		details_servicedevice_type_tv.setText("服务设备型号:"+deviceTypeId);
		details_name_tv.setText("联系人:" + contact);
		details_phonenumber_tv.setText("联系电话:" + mobile);
		details_address_tv.setText("联系地址:" + address);
		// Both times come from the intent extras, not from the server response.
		details_orderstart_time_tv.setText("预约开始时间:" +orderTime);
		details_orderend_time_tv.setText("预约结束时间:" +end);
		details_installers_tv.setText("安装人员:"+repairUser);
		details_store_tv.setText("店铺:"+store);
	}

	/** 动态设置ListView的高度 */
	private void setListViewHeightBasedOnChildren() {
		// Sizes the list to show every row at once by adding up the measured height of each row
		// plus the dividers between rows.
		if (details_listview == null)
			return;
		ListAdapter listAdapter = details_listview.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, details_listview);
			// measure(0, 0) passes UNSPECIFIED specs, so each freshly created row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = details_listview.getLayoutParams();
		// For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + (details_listview.getDividerHeight() * (listAdapter.getCount() - 1));
		details_listview.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references to the task fields, the state list and the adapter once the
		// activity is destroyed.
		repairId =null;
		deviceTypeId =null;
		filterTypeIds=null;
		repairUser=null;
		store=null;
		orderTime=null;
		typeId=null;
		contact=null;
		mobile=null;
		address=null;
		if (null !=stateBeans) {
			if (!stateBeans.isEmpty()) {
				stateBeans.clear();
			}
			stateBeans =null;
		}
		if (null !=mServiceStateAdapter) {
			mServiceStateAdapter =null;
		}
	}
}
