/*
 * Holds one program schedule entry: an ID, start and end times as strings, a program name, an
 * intro URL and an icon.
 */
package com.welmemex.msmedia.bean;

public class ProgramScheduleBean {

    private String programid; // ID

    /**
     * Times are kept as unparsed text, so ordering or comparing entries is left to callers.
     */
    private String startTime; // 开始时间

    private String endTime; // 结束时间

    private String pragramName; // 节目名称

    private String introUrl; // 节目介绍

    /**
     * Left out of the initializer, so getIcon returns null until setIcon runs, while the other
     * five fields start empty.
     */
    private String icon; // 节目图标

    {

        programid = "";

        startTime = "";

        endTime = "";

        pragramName = "";

        introUrl = "";
    }

    public String getProgramid() {
        return programid;
    }

    public void setProgramid(String programid) {
        this.programid = programid;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPragramName() {
        return pragramName;
    }

    /**
     * The accessors keep the field's spelling pragramName, so callers must use these exact names.
     */
    public void setPragramName(String pragramName) {
        this.pragramName = pragramName;
    }

    public String getIntroUrl() {
        return introUrl;
    }

    public void setIntroUrl(String introUrl) {
        this.introUrl = introUrl;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
