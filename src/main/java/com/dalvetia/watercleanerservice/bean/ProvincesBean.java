package com.dalvetia.watercleanerservice.bean;

/** Province from common; FinalDb table of the same name. */
public class ProvincesBean {
    private int _id;
    private String pid;
    private String title;

    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
