/*
 * Runs the app's main screen, a four-page ViewPager whose pages are switched only by taps on a
 * bottom bar that also restyles the bar and the title bar. At creation, and again on each "notify"
 * broadcast, it asks the server for the repairs waiting for confirmation. When the reply holds
 * any, it posts a message to its handler, which shows a dialog that pages through them. Other
 * screens reach the live instance through the static mMainActivity and call refreshAdapter to drop
 * a refused task, which closes the dialog once none remain. Leaving the app needs two back presses
 * within two seconds.
 */
package com.dalvetia.watercleanerservice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.adpter.AdapterViewPager;
import com.dalvetia.watercleanerservice.adpter.ViewFlowAdapter;
import com.dalvetia.watercleanerservice.bean.TaskBean;
import com.dalvetia.watercleanerservice.fragment.Fragment1;
import com.dalvetia.watercleanerservice.fragment.Fragment2;
import com.dalvetia.watercleanerservice.fragment.Fragment3;
import com.dalvetia.watercleanerservice.fragment.Fragment4;
import com.dalvetia.watercleanerservice.fragment.FragmentBase;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.IndexViewPager;
import com.dalvetia.watercleanerservice.utiles.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * @Description: 主页面
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * The four pages in a fixed order; position i here is the same tab i that boardBtnSelect uses
     * for the icon arrays, img_boards and tv_boards.
     */
    private ArrayList<FragmentBase> fragmentBases;

    @Bind(R.id.vPager)
    public IndexViewPager viewPager;

    //底边器的未选中状态图片
    private static final int[] btn_board_u = new int[]{R.drawable.workbench_up_icon,
            R.drawable.message_up_icon, R.drawable.tool_up_icon, R.drawable.center_up_icon};
    //底边器的选中状态图片
    private static final int[] btn_board_d = new int[]{R.drawable.workbench_down_icon,
            R.drawable.message_down_icon, R.drawable.tool_down_icon, R.drawable.center_down_icon};

    /**
     * Filled in onCreate from the children of linearlayout_board, in order; boardBtnSelect indexes
     * the two icon arrays and tv_boards by this position, so the bar is expected to hold exactly
     * four items.
     */
    private ArrayList<LinearLayout> linearlayout_boards = new ArrayList<LinearLayout>();
    private ArrayList<ImageView> img_boards = new ArrayList<ImageView>();
    private ArrayList<TextView> tv_boards = new ArrayList<TextView>();

    private AdapterViewPager adapterViewPager;
    private View dialogView;                        //待处理忠告对话框
    private ViewFlow mViewFlow;
    private ViewFlowAdapter mViewFlowAdapter;
    private CircleFlowIndicator mCircleFlowIndicator;
    /**
     * Replaced as a whole by each parse result in waitconfirmlist and set to null by closeDialog,
     * so code reading it checks for null first.
     */
    private List<TaskBean> mTaskBeans = new ArrayList<TaskBean>();
    /**
     * Holds the first created instance until onDestroy; RefuseTaskActivity calls refreshAdapter
     * through it.
     */
    public static MainActivity mMainActivity;
    private Dialog processDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered here and unregistered in onDestroy; any broadcast with the action "notify"
        // makes the screen fetch the waiting tasks again.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("notify");
        registerReceiver(mMessageReciver, intentfilter);
        MyActivityManager.getInstance().addActivity(this);
        setTitleMiddleText("明川服务");
        requestTitleRightType(TITLE_TYPE_IMAGE);
        setTitleLeftEnable(false);
        setTitleRightEnable(true);
        setTitleRightImage(R.drawable.icon_add);

        // The page-change callbacks below are empty, so titles and bar icons change only through
        // boardBtnSelect.
        viewPager.setOnPageChangeListener(this);
        fragmentBases = new ArrayList<FragmentBase>();

        fragmentBases.add(new Fragment1());
        fragmentBases.add(new Fragment2());
        fragmentBases.add(new Fragment3());
        fragmentBases.add(new Fragment4());

        adapterViewPager = new AdapterViewPager(getSupportFragmentManager(), fragmentBases);
        viewPager.setAdapter(adapterViewPager);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_board);
        // Each bar item must be a LinearLayout whose first child is an ImageView, or these casts
        // throw.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            LinearLayout linearlayout_item = (LinearLayout) linearLayout.getChildAt(i);
            linearlayout_boards.add(linearlayout_item);
            ImageView img_iten = (ImageView) linearlayout_item.getChildAt(0);
            img_boards.add(img_iten);
        }
        tv_boards.add((TextView) findViewById(R.id.tv_main1));
        tv_boards.add((TextView) findViewById(R.id.tv_main2));
        tv_boards.add((TextView) findViewById(R.id.tv_main3));
        tv_boards.add((TextView) findViewById(R.id.tv_main4));
        //给底边器添加监听
        for (int i = 0; i < linearlayout_boards.size(); i++) {
            // The click listener needs a final copy of the loop index, so tapping item j selects
            // page j.
            final int j = i;
            linearlayout_boards.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    boardBtnSelect(j);
                }
            });
        }
        // Only the first instance is kept; a later one leaves the existing reference in place.
        if (mMainActivity == null) {
            mMainActivity = MainActivity.this;
        }
        waitconfirmlist();
    }

    /**
     * GONE hides the message badge without keeping its space in the layout.
     */
    public void setRedImg(boolean flag) {
        if (flag) {
            findViewById(R.id.news_new_news).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.news_new_news).setVisibility(View.GONE);
        }
    }

    @SuppressLint({"Recycle", "ResourceAsColor"})
    public void boardBtnSelect(int id) {
        // Passing false switches pages without the scroll animation.
        viewPager.setCurrentItem(id, false);
        // Example: id 2 gives item 2 its down icon and blue text, while items 0, 1 and 3 get their
        // up icons and the news_time color.
        for (int i = 0; i < img_boards.size(); i++) {
            if (id == i) {
                //设置被选中底边按钮的图片为选中状态
                img_boards.get(i).setImageResource(btn_board_d[i]);
                tv_boards.get(i).setTextColor(Color.parseColor("#54B9E2"));
                fragmentBases.get(i).getFragmentManager().beginTransaction();
                switch (i) {
                    case 0:
                        // Tabs 0 and 3 set the right button's type before filling it with an image
                        // or text; tabs 1 and 2 turn the button off, so its type is left as it
                        // was.
                        requestTitleRightType(TITLE_TYPE_IMAGE);
                        setTitleMiddleText("明川服务");
                        setTitleLeftEnable(false);
                        setTitleRightEnable(true);
                        setTitleRightImage(R.drawable.icon_add);
                        break;
                    case 1:
                        setTitleMiddleText("消息");
                        // Opening the message tab hides its new-message badge.
                        setRedImg(false);
                        setTitleLeftEnable(false);
                        setTitleRightEnable(false);
                        break;
                    case 2:
                        setTitleMiddleText("工具");
                        setTitleLeftEnable(false);
                        setTitleRightEnable(false);
                        break;
                    case 3:
                        requestTitleRightType(TITLE_TYPE_TEXT);
                        setTitleMiddleText("我");
                        setTitleLeftEnable(false);
                        setTitleRightEnable(true);
                        setTitleRightText("设置");
                        break;
                    default:
                        break;
                }
            } else {
                //设置未被选中底边按钮的图片为未选中状态
                img_boards.get(i).setImageResource(btn_board_u[i]);
                tv_boards.get(i).setTextColor(this.getResources().getColor(R.color.news_time));
            }
        }
    }


    @Override
    protected void onTitleRightPressed(View v) {
        super.onTitleRightPressed(v);
        // The text button, shown on tab 3, opens settings; the image button, shown on tab 0,
        // resets the auth flag to "1" and opens host scanning with type "1".
        if (v == titleRightTextView) {
            Intent intent = new Intent(context, SetActivity.class);
            startActivity(intent);
        }
        if (v == titleRightImageView) {
            Preferences.removeIsAuth(this);
            Preferences.setIsAuth(this,"1");
                Intent intent = new Intent(context, ScanningHostActivity.class);
            intent.putExtra("type","1");
                startActivity(intent);
        }
    }



    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }


    /**
     * 获取用户需要维修的消息
     */
    private void waitconfirmlist() {
        // Sends "1" and fills mTaskBeans from the reply's "data" string; only a non-empty parsed
        // list leads to the dialog, and an error reply does nothing.
        JApi.waitconfirmlist("1", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // Clearing first means a reply whose data is empty or "null" leaves no stale
                // tasks; after closeDialog the list is null and this step is skipped.
                if (null != mTaskBeans && !mTaskBeans.isEmpty()) {
                    mTaskBeans.clear();
                }
                if (null != result && !"".equals(result)) {
                    try {
                        // getString throws JSONException when "data" is absent, which the catch
                        // below prints.
                        if (null != result.getString("data") && !"".equals(result.getString("data")) && !"null".equals(result.getString("data"))) {
                            // The parsed list replaces the old object, so a null list left by
                            // closeDialog is usable again from here.
                            mTaskBeans = JSONArray.parseArray(result.getString("data").trim(), TaskBean.class);
                            if (!mTaskBeans.isEmpty() && mTaskBeans.size() > 0) {
                                // Showing the dialog goes through mHandler, which runs it on the
                                // thread that created the activity.
                                Message msg = new Message();
                                msg.what = 0;
                                mHandler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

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
                    // A reply that arrives after the screen was closed shows nothing.
                    if (!isFinishing()) showDialogs();
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // 对话框未显示时没有 ViewFlow
        if (mViewFlow != null) {
            mViewFlow.onConfigurationChanged(config);
        }
    }


    /**
     * 创建等待处理忠告对话框
     */
    @SuppressLint("InflateParams")
    private void showDialogs() {
        // Every call builds a new view and a new dialog, in place of one that still shows.
        if (processDialog != null) processDialog.dismiss();
        // A fresh view on every call means the ViewFlow and indicator fields always refer to the
        // dialog being shown.
        dialogView = LayoutInflater.from(this).inflate(R.layout.main_dialog_layout, null);
        mViewFlow = (ViewFlow) dialogView.findViewById(R.id.viewflow);
        mCircleFlowIndicator = (CircleFlowIndicator) dialogView.findViewById(R.id.viewflowindic);
        mViewFlow.setFlowIndicator(mCircleFlowIndicator);
        // The adapter is set only when tasks exist, so an empty list gives a dialog with an empty
        // flow.
        if (!mTaskBeans.isEmpty()) {
            mViewFlowAdapter = new ViewFlowAdapter(MainActivity.this, mTaskBeans);
            // Example: three tasks give a side buffer of 3, with the flow opening on task 0.
            mViewFlow.setmSideBuffer(mTaskBeans.size()); // 实际图片张数
            mViewFlow.setSelection(0); // 初始化位置
            mViewFlow.setAdapter(mViewFlowAdapter);
            mViewFlowAdapter.notifyDataSetChanged();
        }
        // Cancelable, so the back key closes the dialog without clearing mTaskBeans.
        processDialog = new Dialog(this, R.style.mystyles);
        processDialog.setCancelable(true);
        // Android accepts window features only before content is set, so this call has to come
        // before setContentView.
        processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processDialog.setContentView(dialogView);
        processDialog.getWindow().setGravity(Gravity.CENTER);
        processDialog.show();
    }

    /**
     * 拒绝后刷新
     */
    public void refreshAdapter(String id) {
        // Drops the tasks whose repairId equals id, then either restarts the flow at the first
        // task that remains or closes the dialog; any exception, such as from a null repairId, is
        // printed and ignored. Example: tasks A and B with A refused leave B alone, side buffer 1,
        // selection 0.
        try {
            if (null != mTaskBeans && !mTaskBeans.isEmpty()) {
                for (int i = 0; i < mTaskBeans.size(); i++) {
                    if (mTaskBeans.get(i).getRepairId().equals(id)) {
                        mTaskBeans.remove(i);
                    }
                }
                // Reached only when tasks remain, so mViewFlow and mViewFlowAdapter were set by
                // showDialogs.
                if (mTaskBeans.size() >= 1 && !mTaskBeans.isEmpty()) {
                    mViewFlow.setmSideBuffer(mTaskBeans.size()); // 实际图片张数
                    mViewFlow.setSelection(0); // 初始化位置
                    mViewFlowAdapter.notifyDataSetChanged();
                } else {
                    closeDialog();
                }
            } else {
                closeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭对话框
     */
    private void closeDialog() {
        // Clears and drops the task list, the dialog's views and the dialog itself; called from
        // refreshAdapter when no tasks remain and from onDestroy.
        if (null != mTaskBeans) {
            if (!mTaskBeans.isEmpty()) {
                mTaskBeans.clear();
            }
            mTaskBeans = null;
        }
        dialogView = null;
        mViewFlow = null;
        mCircleFlowIndicator = null;
        if (processDialog != null) {
            if (processDialog.isShowing()) {
                processDialog.dismiss();
            }
            processDialog = null;
        }
    }

    /**
     * Runs on the main thread for each "notify" broadcast while the activity is registered.
     */
    private BroadcastReceiver mMessageReciver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("notify")){
                waitconfirmlist();
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops other screens from calling into a destroyed
        // activity; the dialog is closed so it does not outlive its window.
        mMainActivity=null;
        closeDialog();
        if(null != mMessageReciver){
            unregisterReceiver(mMessageReciver);
        }
    }

    /**
     * Written by both the main thread and the Timer thread; true marks the two-second window after
     * a first back press.
     */
    private boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 keeps a held-down back key from counting as the second press.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exitBy2Click();   //调用双击退出函数
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press sets isExit, shows a toast and schedules a reset after 2000 ms; a press
     * while isExit is true asks MyActivityManager to exit. Example: presses at 0 ms and 1500 ms
     * exit, while presses at 0 ms and 2500 ms only show the toast again.
     */
    private void exitBy2Click() {
        try {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                Timer tExit = new Timer();
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                MyActivityManager.getInstance().exit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
