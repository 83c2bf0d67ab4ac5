/*
 * Binds each NewsBean's time and content to a reused row view for the message list.
 */
package com.dalvetia.watercleanerservice.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.bean.NewsBean;

import java.util.List;

/**
 * 消息列表的Adapter. The list is held by reference; the caller changes it and calls
 * notifyDataSetChanged.
 */
public class NewsAdapter extends BaseAdapter {
    private Context mContext;
    private List<NewsBean> news;

    public NewsAdapter(Context mContext, List<NewsBean> news) {
        this.mContext = mContext;
        this.news = news;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching, since the list view adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.news_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.news_item_content);
            // The holder rides on the view's tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsBean bean = news.get(position);
        // Both fields are set on every call because a recycled row still shows its previous item's
        // text.
        holder.time.setText(bean.getTime());
        holder.content.setText(bean.getContent());
        return convertView;
    }

    /**
     * Caches the two text views of one row.
     */
    class ViewHolder {
        TextView time, content;
    }
}
