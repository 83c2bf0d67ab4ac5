package com.bradalin.service;

/** A timer task as the cloud lists it; status 1 = running, 0 = stopped. */
public class ACTimerTask {
    private final long taskId;
    private final String taskType;
    private final long userId;
    private final String nickName;
    private final String name;
    private final String description;
    private final String timeZone;
    private final String timePoint;
    private final String timeCycle;
    private final String createTime;
    private final String modifyTime;
    private final int status;

    public ACTimerTask(long taskId, String taskType, long userId, String nickName, String name, String description,
                       String timeZone, String timePoint, String timeCycle, String createTime, String modifyTime, int status) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.userId = userId;
        this.nickName = nickName;
        this.name = name;
        this.description = description;
        this.timeZone = timeZone;
        this.timePoint = timePoint;
        this.timeCycle = timeCycle;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.status = status;
    }

    public long getTaskId() { return taskId; }
    public String getTaskType() { return taskType; }
    public long getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getTimeZone() { return timeZone; }
    public String getTimePoint() { return timePoint; }
    public String getTimeCycle() { return timeCycle; }
    public String getCreateTime() { return createTime; }
    public String getModifyTime() { return modifyTime; }
    public int getStatus() { return status; }
}
