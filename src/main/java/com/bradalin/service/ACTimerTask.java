/*
 * Read-only snapshot of one listed timer task, exposing its id, its cycle string and its status.
 */
package com.bradalin.service;

/** A timer task as the cloud lists it; status 1 = running, 0 = stopped. */
public class ACTimerTask {
    private final long taskId;
    private final String timeCycle;
    private final int status;

    /**
     * Of the twelve arguments only taskId, timeCycle and status are stored; the rest are accepted
     * and dropped, so no getter can return them.
     */
    public ACTimerTask(long taskId, String taskType, long userId, String nickName, String name, String description,
                       String timeZone, String timePoint, String timeCycle, String createTime, String modifyTime, int status) {
        this.taskId = taskId;
        this.timeCycle = timeCycle;
        this.status = status;
    }

    public long getTaskId() { return taskId; }
    public String getTimeCycle() { return timeCycle; }
    public int getStatus() { return status; }
}
