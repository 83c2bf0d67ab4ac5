package com.dalvetia.watercleanerservice.bean;

/** Filter type from config; FinalDb table of the same name. */
public class FilterTypesBean {
    private int _id;
    private String typeId;
    private String title;
    private String descr;

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }

    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescr() { return descr; }
    public void setDescr(String descr) { this.descr = descr; }
}
