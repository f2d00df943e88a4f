/*
 * Holds one program subscription entry: ID, title, department, update time, image URL, two type
 * strings, three boolean flags, an int image value, a support count and an intro URL. The
 * initializer empties seven string fields. pdType and introUrl stay null until set, the booleans
 * start false and the ints start at 0.
 */
package com.welmemex.msmedia.bean;

public class TopicSubscriptionsBean {

    private String id; // 节目ID

    private String title; // 节目名称

    private String departmentname;

    private String timetxt; // 更新时间

    private String imageUrl; // 节目图片URL

    private String type; // 直播 OR 点播

    private String lm_Type;

    /**
     * An int image value, 0 until setTsImage is called.
     */
    private int tsImage;

    private boolean subscribeFlag; //是否订阅过

    /**
     * The field is named isDeleteAble, and its accessors are isDeleteAble and setDeleteAble; it
     * starts false.
     */
    private boolean isDeleteAble; // 是否可以删除

    /**
     * Read through getIschioce rather than an is-prefixed getter; starts false.
     */
    private boolean ischioce;

    /**
     * Not in the initializer, so getPdType returns null until set.
     */
    private String pdType; // 判断是否为点播直播

    /**
     * Kept as an int, whereas InformationBean stores its supports count as a string.
     */
    private int supportCount; //点赞数

    /**
     * Also outside the initializer; getIntroUrl returns null until setIntroUrl runs.
     */
    private String introUrl;//简介

    {
        id = "";
        title = "";
        departmentname = "";
        timetxt = "";
        imageUrl = "";
        type = "";
        lm_Type = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLm_Type() {
        return lm_Type;
    }

    public void setLm_Type(String lm_Type) {
        this.lm_Type = lm_Type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public String getTimetxt() {
        return timetxt;
    }

    public void setTimetxt(String timetxt) {
        this.timetxt = timetxt;
    }

    public int getTsImage() {
        return this.tsImage;
    }

    public void setTsImage(int tsImage) {
        this.tsImage = tsImage;
    }

    public boolean getIschioce() {
        return ischioce;
    }

    public void setIschioce(boolean ischioce) {
        this.ischioce = ischioce;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSubscribeFlag() {
        return subscribeFlag;
    }

    public void setSubscribeFlag(boolean subscribeFlag) {
        this.subscribeFlag = subscribeFlag;
    }

    public boolean isDeleteAble() {
        return isDeleteAble;
    }

    public void setDeleteAble(boolean isDeleteAble) {
        this.isDeleteAble = isDeleteAble;
    }

    public String getPdType() {
        return pdType;
    }

    public void setPdType(String pdType) {
        this.pdType = pdType;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public String getIntroUrl() {
        return introUrl;
    }

    public void setIntroUrl(String introUrl) {
        this.introUrl = introUrl;
    }

}
