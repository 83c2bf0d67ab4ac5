/*
 * Mutable holder of an end customer's details, all Strings. Its field names match the customer
 * parameters JApi.adddevice sends (username, usercard, pid, cid, tid, town, address,
 * serviceMobile, serviceContact), and pid, cid and tid share names with the province, city and
 * district beans.
 */
package com.dalvetia.watercleanerservice.bean;

/** End customer from mobileExists. */
public class UserInfoBean {
    private String username;
    private String usercard;
    private String pid;
    private String cid;
    private String tid;
    private String town;
    private String address;
    /**
     * The service contact pair is kept apart from the customer's own username and address.
     */
    private String serviceContact;
    private String serviceMobile;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getUsercard() { return usercard; }
    public void setUsercard(String usercard) { this.usercard = usercard; }

    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }

    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }

    public String getTown() { return town; }
    public void setTown(String town) { this.town = town; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getServiceContact() { return serviceContact; }
    public void setServiceContact(String serviceContact) { this.serviceContact = serviceContact; }

    public String getServiceMobile() { return serviceMobile; }
    public void setServiceMobile(String serviceMobile) { this.serviceMobile = serviceMobile; }
}
