/*
 * Plain data holder for a process id, a long live time and two string time fields. The fields are
 * public and can also be read and written through getter and setter pairs, which pass the values
 * through unchanged.
 */
package com.android.manager.track.bean;

public class PidBean {

    public int pid;

    public long liveTime;

    public String startTime;

    public String dayTime;

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public long getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
