package com.dalvetia.watercleanerservice.bean;

/** One entry of a work order's service history. */
public class DetailsServiceStateBean {
    private String state;
    private String time;

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
