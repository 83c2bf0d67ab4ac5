/*
 * Mutable holder of one device type record.
 */
package com.dalvetia.watercleanerservice.bean;

/** Device type from config; FinalDb table of the same name. */
public class DeviceTypes {
    private int _id;
    private String typeId;
    private String title;
    /**
     * Kept as one String; any structure inside it is left to the caller.
     */
    private String filters;
    private String pic1;
    private String pic2;
    private String model;

    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getFilters() { return filters; }
    public void setFilters(String filters) { this.filters = filters; }

    /**
     * pic1, pic2 and model can be set but have no getters, so nothing reads them through this
     * class.
     */
    public void setPic1(String pic1) { this.pic1 = pic1; }
    public void setPic2(String pic2) { this.pic2 = pic2; }
    public void setModel(String model) { this.model = model; }
}
