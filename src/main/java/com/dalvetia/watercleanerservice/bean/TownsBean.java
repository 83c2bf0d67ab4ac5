/*
 * Mutable holder of one district; tid is its own field, its cid field name matches CitysBean, and
 * _id has no accessor here.
 */
package com.dalvetia.watercleanerservice.bean;

/** District from common; FinalDb table of the same name. */
public class TownsBean {
    private int _id;
    private String tid;
    private String title;
    private String cid;

    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
}
