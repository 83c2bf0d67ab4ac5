/*
 * Builds the tools screen. initView registers the host activity with MyActivityManager and wires
 * the query and verification panels. Each panel opens ScanningHostActivity with a "type" extra:
 * "2" for query and "3" for verification. Each also applies the same slide-left transition.
 */
package com.dalvetia.watercleanerservice.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.ScanningHostActivity;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;

/**
 * 工具界面
 */

public class Fragment3 extends FragmentBase {
    private LinearLayout query_tools_layout;
    private LinearLayout verification_layout;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.fragment3);
        MyActivityManager.getInstance().addActivity(getActivity());
        query_tools_layout = (LinearLayout) contentView.findViewById(R.id.query_tools_layout);
        verification_layout = (LinearLayout) contentView.findViewById(R.id.verification_layout);
        query_tools_layout.setOnClickListener(this);
        verification_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_tools_layout:
                Intent queryIntent = new Intent(getActivity(), ScanningHostActivity.class);
                // Unlike Fragment1, the mode is passed on the Intent rather than through a static
                // field, so it does not outlive this launch.
                queryIntent.putExtra("type", "2");
                startActivity(queryIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.verification_layout:
                Intent verificationIntent = new Intent(getActivity(), ScanningHostActivity.class);
                verificationIntent.putExtra("type", "3");
                startActivity(verificationIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Does nothing beyond the base class; this fragment keeps no state that needs clearing.
        super.onDestroy();
    }
}
