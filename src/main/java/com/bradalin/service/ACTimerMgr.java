/*
 * Declares timer-task operations on one device, keyed by deviceId and, once a task exists, by
 * taskId; every method returns void and reports its outcome only through the callback it is given.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

public interface ACTimerMgr {
    /**
     * VoidCallback carries no id back, so a new task's taskId has to be looked up through
     * listTasks.
     */
    void addTask(long deviceId, String name, String timePoint, String timeCycle, String description, ACDeviceMsg msg, VoidCallback callback);

    void modifyTask(long deviceId, long taskId, String name, String timePoint, String timeCycle, String description, ACDeviceMsg msg, VoidCallback callback);

    void openTask(long deviceId, long taskId, VoidCallback callback);

    void closeTask(long deviceId, long taskId, VoidCallback callback);

    void deleteTask(long deviceId, long taskId, VoidCallback callback);

    void listTasks(long deviceId, PayloadCallback<List<ACTimerTask>> callback);
}
