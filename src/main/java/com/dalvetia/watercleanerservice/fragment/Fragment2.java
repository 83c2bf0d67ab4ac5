/*
 * Shows the news list and keeps a local copy of it in the database. onCreateView opens a DB_Inst,
 * sets the page to 1 and calls initData. initData looks at the stored rows: if any exist, it sends
 * the first row's time to JApi.ifnewslist, sets MainActivity's red marker from the result, and
 * then fetches the list. With no stored rows, or when that check fails, it fetches directly.
 * getData merges each page into listBean, rewrites the NewsBean table from listBean, and refreshes
 * the adapter. The shared pageindex and isRefresh fields decide whether a reply replaces the list
 * or is appended to it.
 */
package com.dalvetia.watercleanerservice.fragment;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetia.watercleanerservice.MainActivity;
import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.adpter.NewsAdapter;
import com.dalvetia.watercleanerservice.bean.NewsBean;
import com.dalvetia.watercleanerservice.db.DB_Base;
import com.dalvetia.watercleanerservice.db.DB_Inst;
import com.dalvetia.watercleanerservice.net.JApi;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.utiles.TimeUtil;
import com.dalvetia.watercleanerservice.utiles.WinToast;
import com.dalvetia.watercleanerservice.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */

public class Fragment2 extends FragmentBase implements XListView.IXListViewListener, AdapterView.OnItemClickListener,
        FinalDb.DbUpdateListener {
    private View mView = null;
    private XListView xListView;
    /**
     * Always set to 1 in onCreateView before the first request, so the 0 here is never sent.
     */
    private int pageindex = 0;//请求数据的页数
    /**
     * true means page 1 replaces the list; false means a later page is appended and the scroll
     * position is kept.
     */
    private boolean isRefresh = true;//是否刷新
    private NewsAdapter adapter;
    private List<NewsBean> beans = new ArrayList<NewsBean>();
    /**
     * The adapter's backing list, which gathers every page loaded so far; beans holds only the
     * most recent page.
     */
    private List<NewsBean> listBean = new ArrayList<NewsBean>();
    protected DB_Base dbBase;
    private TextView nMessage;
    private TextView nText;
    private TextView nTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onDestroyView sets mView to null, so a view that is created again after that is inflated
        // fresh, with fresh listeners.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment2, container, false);
            xListView = (XListView) mView.findViewById(R.id.news_listview);
            nMessage = (TextView) mView.findViewById(R.id.fragment_empty_tv);
            nText = (TextView) mView.findViewById(R.id.news_text);
            nTime = (TextView) mView.findViewById(R.id.news_time);

            xListView.setDivider(null);
            xListView.setPullLoadEnable(true);
            xListView.setXListViewListener(this);
            xListView.setOnItemClickListener(this);
        }
        MyActivityManager.getInstance().addActivity(getActivity());
        // A new DB_Inst is created each time the view is created, always using the default
        // database name.
        dbBase = DB_Inst.create(getActivity());
        pageindex = 1;
        initData();
        return mView;
    }

    private void getData() {
        JApi.newslist(pageindex + "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && !"".equals(response) && xListView != null) {
                    // 避免重复刷新数据
                    if (pageindex == 1 && listBean != null && !listBean.isEmpty()) {
                        listBean.clear();
                    }
                    if (!beans.isEmpty()) {
                        beans.clear();
                    }
                    try {
                        // 实例化NewsBean对象的list集合。
                        beans = JSONArray.parseArray(
                                response.getString("data").trim(),
                                NewsBean.class);
                        // On a pull refresh, page 1 replaces everything; for a page 1 reply,
                        // listBean was already cleared above.
                        if (pageindex == 1 && isRefresh) {
                            listBean.clear();
                        }
                        listBean.addAll(beans);

                        // Created only once per view, with a reference to listBean itself, so
                        // later clear/addAll calls show up after notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new NewsAdapter(getActivity(), listBean);
                        }
                        // 判断数据是否为空。
                        if (listBean == null || listBean.isEmpty()) {
                            nMessage.setVisibility(View.VISIBLE);
                        } else {
                            nMessage.setVisibility(View.GONE);
                        }

                        //开始创建数据库
                        // Drops and recreates the NewsBean table before saving. After each
                        // response the database holds only the current listBean; rows stored
                        // earlier are discarded.
                        Fragment2.this.onUpgrade(dbBase.dbGet(), 0, 0);
                        //数据库表创建结束，开始存储数据
                        dbBase.dbSaveAll(listBean);

                        xListView.setAdapter(adapter);
                        //防止多次刷新弹回首位。
                        if (listBean.size() > 0 && !isRefresh) {
                            // The offset assumes 20 rows per page. For example, when load more
                            // reaches page 3, the list jumps to row (3-1)*20 = 40, the first row
                            // of the new page.
                            xListView.setSelection((pageindex - 1) * 20);
                        }
                        adapter.notifyDataSetChanged();
                        onLoad();

                        Preferences.removeIsacuid(getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (xListView != null) WinToast.toast(getActivity(), "请求数据失败");
            }
        });
    }

    private void initData() {
        if (!dbBase.dbFindAll(NewsBean.class).isEmpty()) {
            // dbFindAll runs twice here; the time of whichever row it returns first is converted
            // to milliseconds and sent as the reference point.
            long new_time = string2Date(dbBase.dbFindAll(NewsBean.class).get(0).getTime());
            JApi.ifnewslist(new_time, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (xListView == null) {
                        return;
                    }
                    JSONObject js;
                    try {
                        js = new JSONObject(response.getString("data"));
                        int Result = js.getInt("Result");
                        // Both known results show the hint and fetch the list, differing only in
                        // the red marker. Any other Result value fetches nothing.
                        if (Result == 0) {
                            nMessage.setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).setRedImg(false);
                            getData();
                        } else if (Result == 1) {
                            nMessage.setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).setRedImg(true);
                            getData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When the check fails, the list is still fetched, and the red marker is left
                    // as it was.
                    getData();
                }
            });
        } else {
            // With nothing stored, there is no time to compare, so the list is fetched right away.
            nMessage.setVisibility(View.VISIBLE);
            getData();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private long string2Date(String str) {
        // The text is read in the device's default time zone. A string that does not match the
        // pattern leaves date null, so the return throws NullPointerException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped and the lists start empty again for a later view; a reply
        // that arrives without a view is dropped.
        if (mView != null) {
            mView = null;
        }
        if (xListView != null) {
            xListView = null;
        }
        if (beans != null) {
            if (!beans.isEmpty()) {
                beans.clear();
            }
            beans = new ArrayList<NewsBean>();
        }
        if (listBean != null) {
            if (!listBean.isEmpty()) {
                listBean.clear();
            }
            listBean = new ArrayList<NewsBean>();
        }
        adapter = null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onRefresh() {
        // page 1 is requested after a 500 ms delay, while the hint and isRefresh are changed at
        // once, so a reply to a request already in flight sees isRefresh true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageindex = 1;
                getData();
            }
        }, 500);
        //下拉刷新后隐藏提示。
        nMessage.setVisibility(View.GONE);
        isRefresh = true;
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(TimeUtil.getTime());
    }

    @Override
    public void onLoadMore() {
        // Sets append mode and moves to the next page. onLoad stops the header and footer
        // indicators right away, before the reply arrives, and the reply calls it again.
        isRefresh = false;
        pageindex++;
        getData();
        onLoad();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table that dbSaveAll writes NewsBean rows into, using the three
        // columns _id, time and content. The version arguments are not used, so getData passes 0,
        // 0.
        String sqlStr = "com_dalvetia_watercleanerservice_bean_NewsBean";
        String drop = "DROP TABLE IF EXISTS " + sqlStr; //删除表的语句字符串
        String create = "CREATE TABLE IF NOT EXISTS " + sqlStr + "(_id INTEGER PRIMARY KEY,time TEXT,content TEXT)"; //创建表的语句字符串
        db.execSQL(drop); //执行删除表的SQL语句
        db.execSQL(create); //执行创建表的SQL语句
    }
}
