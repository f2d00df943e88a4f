/*
 * Plain mutable holder of two strings with an explicit empty constructor. Both fields stay null
 * until set.
 */
package com.welmemex.msmedia.bean;

/**
 * 实时路况条目：类型/道路名称与路况内容。
 */
public class RoadConcitionBean {
    private String name;
    private String roadInfo;

    public RoadConcitionBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoadInfo() {
        return roadInfo;
    }

    public void setRoadInfo(String roadInfo) {
        this.roadInfo = roadInfo;
    }
}
