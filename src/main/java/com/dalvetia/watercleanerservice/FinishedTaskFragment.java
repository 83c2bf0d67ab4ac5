/*
 * Shows finished tasks as a paged pull list. Each load calls JApi.sublist with Fragment1.type, the
 * fixed argument "1" and the current page, then appends the parsed TaskBean rows to a running list
 * and shows either that list or an empty-state text. Paging state is kept in pageindex: view
 * creation and pull-down set it to 1, and pull-up increments it. The callback reads pageindex when
 * the reply arrives. Tapping a row opens TaskDetailsActivity with that task's fields as extras.
 */
package com.dalvetia.watercleanerservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.adpter.UnFinishAdapter;
import com.dalvetia.watercleanerservice.bean.TaskBean;
import com.dalvetia.watercleanerservice.fragment.Fragment1;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.TimeUtil;
import com.dalvetia.watercleanerservice.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 已完成任务界面
 */
public class FinishedTaskFragment extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the inflated layout so that a repeat onCreateView reuses it and its listeners until
	 * onDestroyView clears it.
	 */
	private View mView = null;

	private XListView finashiListView;
	private UnFinishAdapter mAdapter;

	/**
	 * Starts at 0, but onCreateView sets it to 1 before the first request, so the first page
	 * requested is 1.
	 */
	private int pageindex = 0;

	private List<TaskBean> finishTaskBeans = new ArrayList<TaskBean>();

	private List<TaskBean> allFinishTaskBeans = new ArrayList<TaskBean>();

	private TextView finish_textview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity(getActivity());

		if (mView == null) {
			mView = inflater.inflate(R.layout.finish_fragment, container, false);
			finashiListView = (XListView) mView
					.findViewById(R.id.finish_listview);
			finish_textview = (TextView) mView
					.findViewById(R.id.finish_textview);
			finashiListView.setPullLoadEnable(true);
			finashiListView.setXListViewListener(this);
			finashiListView.setOnItemClickListener(this);
		}
		// Every onCreateView loads page 1 again, which empties the running list once the reply
		// arrives.
		pageindex = 1;
		getData();
		return mView;
	}

	private void getData() {
		JApi.sublist(Fragment1.type, "1", pageindex + "",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response != null && !"".equals(response)) {
								if (finish_textview != null) {
									// The empty text is hidden before parsing. If the parse below
									// throws, the catch only logs, and the list stays visible with
									// its previous rows.
									finish_textview.setVisibility(View.GONE);
								}
								if (finashiListView != null) {
									finashiListView.setVisibility(View.VISIBLE);
								}
								// Only page 1 clears allFinishTaskBeans. Later pages are appended, so
								// pulling up accumulates rows.
								if (pageindex == 1) {
									if (allFinishTaskBeans != null
											&& !allFinishTaskBeans.isEmpty())
										allFinishTaskBeans.clear();
								}
								if (finishTaskBeans != null
										&& !finishTaskBeans.isEmpty())
									finishTaskBeans.clear();
								// finishTaskBeans holds just the latest page and is replaced by
								// each parse. allFinishTaskBeans is the running total.
								finishTaskBeans = JSONArray
										.parseArray(
												response.getString("data")
														.trim(),
												TaskBean.class);
								// Each row of the new page is appended. For example, two pages of
								// 10 rows give 20 entries.
								for (int i = 0; i < finishTaskBeans.size(); i++) {
									allFinishTaskBeans.add(finishTaskBeans.get(i));
								}
								// The adapter is created once around the allFinishTaskBeans instance.
								// It is later mutated in place, so notifyDataSetChanged shows
								// appended pages.
								if (mAdapter == null) {
									mAdapter = new UnFinishAdapter(
											getActivity(), allFinishTaskBeans);
								}
								// The adapter is attached only once, and later loads just notify
								// it.
								if (finashiListView.getAdapter() == null) finashiListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();

								// Visibility follows the running total, not the latest page. A
								// pull-up that returns zero rows keeps the list shown when earlier
								// pages exist.
								if (allFinishTaskBeans == null
										|| allFinishTaskBeans.isEmpty()) {
									if (finish_textview != null) {
										finish_textview
												.setVisibility(View.VISIBLE);
									}
									if (finashiListView != null) {
										finashiListView.setVisibility(View.GONE);
									}
								} else {
									if (finish_textview != null) {
										finish_textview.setVisibility(View.GONE);
									}
									if (finashiListView != null) {
										finashiListView
												.setVisibility(View.VISIBLE);
									}
								}
							} else {
								if (finish_textview != null) {
									finish_textview.setVisibility(View.VISIBLE);
								}
								if (finashiListView != null) {
									finashiListView.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error shows the empty text and hides the list, even when rows
						// from earlier pages were showing.
						if (finish_textview != null) {
							finish_textview.setVisibility(View.VISIBLE);
						}
						if (finashiListView != null) {
							finashiListView.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mView != null) {
			mView = null;
		}
		if (finashiListView != null) {
			finashiListView = null;
		}
		if (finishTaskBeans != null) {
			if (!finishTaskBeans.isEmpty())
				finishTaskBeans.clear();
			// Setting finishTaskBeans to null is allowed because the next reply first checks it
			// for null and then replaces it with the parse result.
			finishTaskBeans = null;
		}
		if (allFinishTaskBeans != null) {
			if (!allFinishTaskBeans.isEmpty())
				allFinishTaskBeans.clear();
			// allFinishTaskBeans gets a fresh empty list instead of null because the next getData
			// appends to it. The next reply then wraps this list in a new adapter, since mAdapter
			// is cleared below.
			allFinishTaskBeans = new ArrayList<TaskBean>();
		}
		if (mAdapter != null) {
			mAdapter = null;
		}
	}

	@Override
	public void onRefresh() {
		pageindex = 1;
		getData();
		// onLoad runs right after the request is queued, so the refresh header stops before the
		// reply arrives.
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		// There is no upper bound here, and a page that returns no rows still advances the
		// counter.
		pageindex++;
		getData();
		onLoad();
	}
	
	public void onLoad() {
		finashiListView.stopRefresh();
		finashiListView.stopLoadMore();
		// Stamps the header with TimeUtil.getTime() as the last refresh time.
		finashiListView.setRefreshTime(TimeUtil.getTime());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent(getActivity(),
				TaskDetailsActivity.class);
		// Row positions are one above list indexes, so position 1 maps to allFinishTaskBeans index 0.
		mIntent.putExtra("repairId", allFinishTaskBeans.get(position - 1)
				.getRepairId());
		mIntent.putExtra("typeId", allFinishTaskBeans.get(position - 1).getTypeId());
		mIntent.putExtra("orderTime", allFinishTaskBeans.get(position - 1)
				.getOrderTime());
		mIntent.putExtra("end", allFinishTaskBeans.get(position - 1).getEnd());
		mIntent.putExtra("contact", allFinishTaskBeans.get(position - 1)
				.getContact());
		mIntent.putExtra("mobile", allFinishTaskBeans.get(position - 1).getMobile());
		mIntent.putExtra("address",
				allFinishTaskBeans.get(position - 1).getAddress());
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
