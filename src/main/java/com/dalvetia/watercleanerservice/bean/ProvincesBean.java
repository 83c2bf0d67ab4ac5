package com.dalvetia.watercleanerservice.bean;

/** Province from common; FinalDb table of the same name. */
public class ProvincesBean {
    private int _id;
    private String pid;
    private String title;

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }

    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
