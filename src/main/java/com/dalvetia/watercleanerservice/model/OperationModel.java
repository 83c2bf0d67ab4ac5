package com.dalvetia.watercleanerservice.model;

/** Reply of the avatar upload; result 1 = saved. */
public class OperationModel {
    private int result;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
}
