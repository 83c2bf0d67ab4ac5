package com.dalvetia.watercleanerservice.bean;

/** News item from newslist; FinalDb table of the same name. */
public class NewsBean {
    private int _id;
    private String time;
    private String content;

    public int get_id() { return _id; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
