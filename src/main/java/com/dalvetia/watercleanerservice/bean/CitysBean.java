/*
 * Mutable holder of one city; its pid field name matches ProvincesBean and its cid field name
 * matches TownsBean, and _id has no accessor here.
 */
package com.dalvetia.watercleanerservice.bean;

/** City from common; FinalDb table of the same name. */
public class CitysBean {
    private int _id;
    private String cid;
    private String title;
    private String pid;

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
}
