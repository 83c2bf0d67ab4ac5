/*
 * Shows the paged list of unfinished tasks and sends a tapped task to the screen for its type.
 * onCreateView and onRefresh set pageindex to 1 and call getData, while onLoadMore advances it.
 * getData asks JApi.sublist for that page, then replaces or extends allUnTaskBeans, which
 * UnFinishAdapter reads directly, and switches between the list and the unfinish_textview
 * placeholder. Other code can drop a task through onResultRefresh via the static
 * mUnFinishedTaskFragment, which is set on view creation and cleared in onDestroyView. A tap
 * writes the task's fields to Preferences and opens FaultActivity, ScanningHostActivity or
 * FilterValidationActivity by typeId.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.adpter.UnFinishAdapter;
import com.dalvetia.watercleanerservice.bean.TaskBean;
import com.dalvetia.watercleanerservice.fragment.Fragment1;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.utiles.TimeUtil;
import com.dalvetia.watercleanerservice.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 未完成任务
 * 
 */
@SuppressLint("ShowToast")
public class UnFinishedTaskFragment extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/* 布局View */
	private View mView = null;
	/* 确定显示页数 */
	private int pageindex = 0;
	/* 初始化未完成任务的XList列表 */
	private XListView unFinashiListView;
	/* 初始化Adapter */
	private UnFinishAdapter mAdapter;
	/* json解析返回的未完成任务的实体类 */
	private List<TaskBean> unTaskBeans = new ArrayList<TaskBean>();
	/* 上面那个实体类的增删改查集合类 */
	private List<TaskBean> allUnTaskBeans = new ArrayList<TaskBean>();
	private TextView unfinish_textview;
	/**
	 * Static handle to the live fragment so other screens can call onResultRefresh; it is set only
	 * when null and reset in onDestroyView, so it is null while no view exists.
	 */
	public static UnFinishedTaskFragment mUnFinishedTaskFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity(getActivity());
		// The layout is inflated and wired only when mView is null; onDestroyView clears mView, so
		// each recreated view is inflated again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.unfinish_fragment,
					container, false);
			unFinashiListView = (XListView) mView
					.findViewById(R.id.unfinish_listview);
			unfinish_textview = (TextView) mView
					.findViewById(R.id.unfinish_textview);
			unFinashiListView.setPullLoadEnable(true);
			unFinashiListView.setXListViewListener(this);
			unFinashiListView.setOnItemClickListener(this);
		}
		// Every view creation restarts from page 1, which makes getData replace allUnTaskBeans
		// rather than append to it.
		pageindex = 1;
		getData();
		if (mUnFinishedTaskFragment == null) {
			mUnFinishedTaskFragment = this;
		}
		return mView;
	}

	// 寻求网络数据
	private void getData() {
		// The page number is sent as a string, for example "1"; the response arrives later in the
		// callback, and pageindex is read there, not captured here.
		JApi.sublist(Fragment1.type, "0", pageindex + "",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response != null
									&& !"".equals(response)) {
								if (unfinish_textview != null) {
									unfinish_textview.setVisibility(View.GONE);
								}
								if (unFinashiListView != null) {
									unFinashiListView.setVisibility(View.VISIBLE);
								}
								// Page 1 starts a fresh list and any later page appends: if page 1
								// returns 10 tasks and page 2 returns 10 more, allUnTaskBeans
								// holds 20.
								if (pageindex == 1 && allUnTaskBeans != null
										&& !allUnTaskBeans.isEmpty()) {
									allUnTaskBeans.clear();
								}
								if (unTaskBeans != null
										&& !unTaskBeans.isEmpty()) {
									unTaskBeans.clear();
								}
								// Parses the "data" field as a JSON array of TaskBean; a missing
								// field or bad JSON throws, and the catch below prints it, leaving
								// the views as set above.
								unTaskBeans = JSONArray.parseArray(
										response.getString("data").trim(),
										TaskBean.class);
								for (int i = 0; i < unTaskBeans
										.size(); i++) {
									allUnTaskBeans
											.add(unTaskBeans.get(i));
								}
								// The adapter is created once and holds allUnTaskBeans itself, so
								// adding to that list and calling notifyDataSetChanged is enough
								// to redraw.
								if (mAdapter == null) {
									mAdapter = new UnFinishAdapter(
											getActivity(), allUnTaskBeans);
								}
								if (unFinashiListView.getAdapter() == null) unFinashiListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								// An empty page 1 shows the placeholder instead of the list, while
								// an empty later page leaves the earlier items on screen.
								if (allUnTaskBeans == null
										|| allUnTaskBeans.isEmpty()) {
									if (unfinish_textview != null) {
										unfinish_textview
												.setVisibility(View.VISIBLE);
									}
									if (unFinashiListView != null) {
										unFinashiListView
												.setVisibility(View.GONE);
									}
								} else {
									if (unfinish_textview != null) {
										unfinish_textview
												.setVisibility(View.GONE);
									}
									if (unFinashiListView != null) {
										unFinashiListView
												.setVisibility(View.VISIBLE);
									}
								}
							} else {
								if (unfinish_textview != null) {
									unfinish_textview
											.setVisibility(View.VISIBLE);
								}
								if (unFinashiListView != null) {
									unFinashiListView.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any request error shows the placeholder and hides the list, even when
						// earlier pages are loaded.
						if (unfinish_textview != null) {
							unfinish_textview.setVisibility(View.VISIBLE);
						}
						if (unFinashiListView != null) {
							unFinashiListView.setVisibility(View.GONE);
						}
					}
				});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references and gives allUnTaskBeans a fresh empty list; with mAdapter
		// nulled, the next getData builds a new adapter around that new list.
		if (mView != null) {
			mView = null;
		}
		if (unFinashiListView != null) {
			unFinashiListView = null;
		}
		if (unTaskBeans != null) {
			if (!unTaskBeans.isEmpty()) {
				unTaskBeans.clear();
			}
			unTaskBeans = null;
		}
		if (allUnTaskBeans != null) {
			if (!allUnTaskBeans.isEmpty()) {
				allUnTaskBeans.clear();
			}
			allUnTaskBeans = new ArrayList<TaskBean>();
		}
		mAdapter = null;
		mUnFinishedTaskFragment = null;
	}

	@Override
	public void onRefresh() {
		// onLoad runs as soon as the request is queued, not when the response arrives.
		pageindex = 1;
		getData();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		pageindex++;
		getData();
		onLoad();
	}

	/**
	 * Closes both the refresh header and the load-more footer and stamps the current time;
	 * unFinashiListView is used directly, so this needs the view to exist.
	 */
	public void onLoad() {
		unFinashiListView.stopRefresh();
		unFinashiListView.stopLoadMore();
		unFinashiListView.setRefreshTime(TimeUtil.getTime());
	}
	
	public void onResultRefresh(String userId) {
		// Removes the first task whose userId matches, then shows the list or the placeholder; the
		// break right after removal stops the loop before the shifted indexes matter, and with no
		// match nothing changes.
		for (int i = 0; i < allUnTaskBeans.size(); i++) {
			if (allUnTaskBeans.get(i).getUserId().equals(userId)) {
				allUnTaskBeans.remove(i);
				if (allUnTaskBeans.size() > 0) {
					if(unfinish_textview != null){
						unfinish_textview.setVisibility(View.GONE);
					}
					if(unFinashiListView != null){
						unFinashiListView.setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					if(unfinish_textview != null){
						unfinish_textview.setVisibility(View.VISIBLE);
					}
					if(unFinashiListView != null){
						unFinashiListView.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// Item positions run one ahead of the data, so arg2 - 1 indexes allUnTaskBeans:
			// tapping position 1 opens task 0, and any exception here is caught and printed below.
			Log.i("HJSD", "RepairId:" + allUnTaskBeans.get(arg2 - 1).getRepairId());
			if (allUnTaskBeans != null && !allUnTaskBeans.isEmpty()) {
				// Types "2" and "4" store the userId and open FaultActivity with the type and
				// repairId as extras.
				if (allUnTaskBeans.get(arg2 - 1).getTypeId().equals("2") || allUnTaskBeans.get(arg2 - 1).getTypeId().equals("4")) {
					Preferences.removeIsuserId(getActivity());
					Preferences.setIsuserId(getActivity(), allUnTaskBeans.get(arg2 - 1).getUserId());
					Intent mIntent = new Intent(getActivity(), FaultActivity.class);
					mIntent.putExtra("type", allUnTaskBeans.get(arg2 - 1).getTypeId());
					mIntent.putExtra("repairId", allUnTaskBeans.get(arg2 - 1).getRepairId());
					startActivity(mIntent);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (allUnTaskBeans.get(arg2 - 1).getTypeId().equals("1")) {
					// Type "1" stores repairId, title and userId, then opens ScanningHostActivity
					// with type fixed to "4".
					Preferences.removeIsrepairId(getActivity());
					Preferences.setIsrepairId(getActivity(), allUnTaskBeans.get(arg2 - 1).getRepairId());
					Preferences.removeIstitle(getActivity());
					Preferences.setIstitle(getActivity(), allUnTaskBeans.get(arg2 - 1).getTitle());
					Preferences.removeIsuserId(getActivity());
					Preferences.setIsuserId(getActivity(), allUnTaskBeans.get(arg2 - 1).getUserId());
					Preferences.setIsuserId(getActivity(), allUnTaskBeans.get(arg2 - 1).getUserId());
					Intent mIntent = new Intent(getActivity(), ScanningHostActivity.class);
					mIntent.putExtra("type", "4");
					startActivity(mIntent);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (allUnTaskBeans.get(arg2 - 1).getTypeId().equals("3")) {
					// Type "3" goes on only with a deviceTypeId that is non-null, non-empty and
					// not "0"; it then stores auth "2", the device type, repairId, title, userId
					// and filter type ids before opening FilterValidationActivity. Other typeIds
					// do nothing.
					if(allUnTaskBeans.get(arg2 - 1).getDeviceTypeId() != null && !"".equals(allUnTaskBeans.get(arg2 - 1).getDeviceTypeId()) && !"0".equals(allUnTaskBeans.get(arg2 - 1).getDeviceTypeId())){
						Preferences.removeIsAuth(getActivity());
						Preferences.setIsAuth(getActivity(), "2");
						Preferences.removeIsdeviceTypeId(getActivity());
						Preferences.setIsdeviceTypeId(getActivity(), allUnTaskBeans.get(arg2 - 1).getDeviceTypeId());
						Preferences.removeIsrepairId(getActivity());
						Preferences.setIsrepairId(getActivity(), allUnTaskBeans.get(arg2 - 1).getRepairId());
						Preferences.removeIstitle(getActivity());
						Preferences.setIstitle(getActivity(), allUnTaskBeans.get(arg2 - 1).getTitle());
						Preferences.removeIsuserId(getActivity());
						Preferences.setIsuserId(getActivity(), allUnTaskBeans.get(arg2 - 1).getUserId());
						Preferences.removeIsfilterTypeIds(getActivity());
						Preferences.setIsfilterTypeIds(getActivity(), allUnTaskBeans.get(arg2 - 1).getFilterTypeIds());
						Preferences.setIsuserId(getActivity(), allUnTaskBeans.get(arg2 - 1).getUserId());
						Intent mIntent = new Intent(getActivity(), FilterValidationActivity.class);
						startActivity(mIntent);
						getActivity().overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else{
						// A type "3" task without a usable deviceTypeId shows a toast instead of
						// navigating.
						Toast.makeText(getActivity(), "工单错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
		e.printStackTrace();
		}
	}

}
