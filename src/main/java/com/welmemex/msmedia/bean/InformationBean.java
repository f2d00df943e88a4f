/*
 * Holds one channel or column entry: string fields for its ID, name, icon, type markers, deletable
 * and movable markers and support count, plus an int position. There is no initializer, so every
 * string getter returns null until its setter runs, while position starts at -1.
 */
package com.welmemex.msmedia.bean;

public class InformationBean {

    private String channelID;// 频道ID

    private String c_name;// 栏目名称（节目名称）

    private String c_icon;// 栏目图标

    private String type;// 是否为节目

    private String lm_type; // 栏目类型

    /**
     * Starts at -1 rather than 0, so an unset bean never reports the first position.
     */
    private int position = -1;

    /**
     * A deletable marker stored as a string; the bean does not interpret it, so callers compare
     * its text.
     */
    private String delete;// 是否可以删除

    private String pdtype;// 判断是否为点播直播

    /**
     * A count kept as a string here, whereas TopicSubscriptionsBean keeps its supportCount as an
     * int, so copying between them needs conversion.
     */
    private String supports;// 点赞数

    /**
     * A movable marker as a string, null until setMove is called.
     */
    private String move;// 是否允许移动

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public String getC_icon() {
        return c_icon;
    }

    public void setC_icon(String c_icon) {
        this.c_icon = c_icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLm_type() {
        return lm_type;
    }

    public void setLm_type(String lm_type) {
        this.lm_type = lm_type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getPdtype() {
        return pdtype;
    }

    public void setPdtype(String pdtype) {
        this.pdtype = pdtype;
    }

    public String getSupports() {
        return supports;
    }

    public void setSupports(String supports) {
        this.supports = supports;
    }

    public String getMove() {
        return move;
    }

    public void setMove(String move) {
        this.move = move;
    }

}
