package com.dalvetia.watercleanerservice.bean;

/** Filter type from config; FinalDb table of the same name. */
public class FilterTypesBean {
    private int _id;
    private String typeId;
    private String title;
    private String descr;

    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setDescr(String descr) { this.descr = descr; }
}
