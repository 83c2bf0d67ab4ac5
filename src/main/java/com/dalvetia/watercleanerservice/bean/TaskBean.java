/*
 * Mutable holder of one work order; every field, ids and times included, is a String with a plain
 * getter and setter, so absent values stay null and any parsing is left to callers.
 */
package com.dalvetia.watercleanerservice.bean;

/** Work order from the repair lists. */
public class TaskBean {
    /**
     * Same name as the repairId parameter that JApi's detail, confirm, refuse, finish, replace and
     * changefilter2 calls send.
     */
    private String repairId;
    private String userId;
    /**
     * typeId and deviceTypeId are separate fields; DeviceTypes and FilterTypesBean each have a
     * field called typeId too.
     */
    private String typeId;
    private String title;
    private String deviceTypeId;
    /**
     * A single String even if it holds several ids; any splitting is left to the caller.
     */
    private String filterTypeIds;
    private String orderTime;
    private String contact;
    private String mobile;
    private String address;
    private String start;
    private String end;

    public String getRepairId() { return repairId; }
    public void setRepairId(String repairId) { this.repairId = repairId; }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDeviceTypeId() { return deviceTypeId; }
    public void setDeviceTypeId(String deviceTypeId) { this.deviceTypeId = deviceTypeId; }

    public String getFilterTypeIds() { return filterTypeIds; }
    public void setFilterTypeIds(String filterTypeIds) { this.filterTypeIds = filterTypeIds; }

    public String getOrderTime() { return orderTime; }
    public void setOrderTime(String orderTime) { this.orderTime = orderTime; }

    public String getContact() { return contact; }
    public void setContact(String contact) { this.contact = contact; }

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }

    public String getEnd() { return end; }
    public void setEnd(String end) { this.end = end; }
}
