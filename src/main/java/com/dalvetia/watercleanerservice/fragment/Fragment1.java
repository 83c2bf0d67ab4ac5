package com.dalvetia.watercleanerservice.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.TodayTaskActivity;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务界面
 */

public class Fragment1 extends FragmentBase {
    private RelativeLayout today_task_layout;
    private RelativeLayout tomorrow_task_layout;
    private RelativeLayout all_task_layout;
    private TextView today_task_tv;
    private TextView tomorrow_task_tv;
    private TextView all_task_tv;
    /**
     * Static and public, so the value outlives this fragment instance and can be read without
     * holding a reference to it.
     */
    public static String type;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.fragment1);
        MyActivityManager.getInstance().addActivity(getActivity());
        today_task_layout = (RelativeLayout) contentView.findViewById(R.id.today_task_layout);
        tomorrow_task_layout = (RelativeLayout) contentView.findViewById(R.id.tomorrow_task_layout);
        all_task_layout = (RelativeLayout) contentView.findViewById(R.id.all_task_layout);

        today_task_tv = (TextView) contentView.findViewById(R.id.today_task_tv);
        tomorrow_task_tv = (TextView) contentView.findViewById(R.id.tomorrow_task_tv);
        all_task_tv = (TextView) contentView.findViewById(R.id.all_task_tv);

        today_task_layout.setOnClickListener(this);
        tomorrow_task_layout.setOnClickListener(this);
        all_task_layout.setOnClickListener(this);

        // Runs after the TextViews are bound, because the response callback writes into them.
        getData();
    }

    private void getData() {
        JApi.todolist(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray js;
                try {
                    if (response != null && !"".equals(response)) {
                        // Array order carries the meaning: index 0 is today, 1 is tomorrow and 2
                        // is all. With only two entries, getJSONObject(2) throws, which is caught
                        // here, so the first two labels are updated and the third keeps its old
                        // text.
                        js = new JSONArray(response.getString("data"));
                        today_task_tv.setText(js.getJSONObject(0).getString("num"));
                        tomorrow_task_tv.setText(js.getJSONObject(1).getString("num"));
                        all_task_tv.setText(js.getJSONObject(2).getString("num"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Request errors are ignored, and the labels keep whatever text they already had.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // type is set before startActivity, so it already holds the new value when the
            // activity is launched.
            case R.id.today_task_layout:
                type = "";
                type = "1";
                startActivity(TodayTaskActivity.class);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tomorrow_task_layout:
                type = "";
                type = "2";
                startActivity(TodayTaskActivity.class);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.all_task_layout:
                type = "";
                type = "3";
                startActivity(TodayTaskActivity.class);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared selection when the fragment is destroyed.
        type = null;
    }
}
