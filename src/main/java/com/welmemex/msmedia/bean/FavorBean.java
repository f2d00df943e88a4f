/*
 * Holds one favorited song's record: identifiers, text and URL fields, counts kept as strings, a
 * purchasable flag and two int counters. The instance initializer sets 21 string fields to empty
 * strings and priceAble to true. createTime and s_html stay null until their setters run, and
 * playtimes and downloadtimes start at 0. Every accessor simply reads or writes its field with no
 * parsing or checks, so number-like values such as price, sizes and counts stay strings that
 * callers must convert themselves.
 */
package com.welmemex.msmedia.bean;

public class FavorBean {

    private String segmentID;// 歌曲ID

    private String channelID;// 节目ID

    private String s_name;// 歌曲名称

    private String s_intro;// 简介

    private String s_type;// 分类

    private String s_addr;// 音乐地址

    private String s_h_addr;// 高品音乐地址

    /**
     * File size kept as text; nothing here parses or checks its unit.
     */
    private String s_high_size; // 高品质音乐大小

    private String s_low_size; // 低品质音乐大小

    private String s_pic;// 封面

    /**
     * Stored as a string, not a boolean, so callers must compare its text to decide quality.
     */
    private String s_high; // 歌曲是否为高品质

    private String s_share; // 分享次数

    private String fenji; // 分集

    /**
     * Price kept as text, with no parsing in this class, so formatting or conversion is up to the
     * caller.
     */
    private String s_price;// 歌曲价格

    private String s_lrc; // 歌词

    private String s_comment; // 评论总数

    private String s_favor; // 收藏总数

    private String s_recommend; // 推荐总数

    private String s_vote; // 点赞总数

    private String s_buy; // 购买总数

    /**
     * Duration as a string, read and written through getS_Time and setS_Time.
     */
    private String s_time; // 歌曲时长

    /**
     * Not set by the initializer, so getCreateTime returns null until setCreateTime is called.
     */
    private String createTime;// 创建时间

    /**
     * Also absent from the initializer; getS_html returns null until set.
     */
    private String s_html;// 网页地址

    /**
     * The initializer sets this to true, unlike a plain boolean field's default of false, so a new
     * bean counts as purchasable until told otherwise.
     */
    private boolean priceAble;// 是否可以购买

    /**
     * An int counter starting at 0, unlike the string-typed counts above, which start empty.
     */
    private int playtimes;// 播放次数

    private int downloadtimes;// 下载次数

    {

        // Empty strings mean getters on these fields never return null on a fresh bean, so string
        // calls on them need no null check.
        segmentID = "";
        channelID = "";
        s_name = "";
        s_intro = "";
        s_type = "";
        s_addr = "";
        s_h_addr = "";
        s_high_size = "";
        s_low_size = "";
        s_pic = "";
        s_high = "";
        s_share = "";
        fenji = "";
        s_price = "";
        s_lrc = "";
        s_comment = "";
        s_favor = "";
        s_recommend = "";
        s_vote = "";
        s_buy = "";
        s_time = "";
        priceAble = true;

    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getS_html() {
        return s_html;
    }

    public void setS_html(String s_html) {
        this.s_html = s_html;
    }

    public boolean isPriceAble() {
        return priceAble;
    }

    public void setPriceAble(boolean priceAble) {
        this.priceAble = priceAble;
    }

    public String getSegmentID() {
        return segmentID;
    }

    public void setSegmentID(String segmentID) {
        this.segmentID = segmentID;
    }

    public String getS_type() {
        return s_type;
    }

    public void setS_type(String s_type) {
        this.s_type = s_type;
    }

    public String getS_addr() {
        return s_addr;
    }

    public void setS_addr(String s_addr) {
        this.s_addr = s_addr;
    }

    public String getS_pic() {
        return s_pic;
    }

    public void setS_pic(String s_pic) {
        this.s_pic = s_pic;
    }

    public String getS_share() {
        return s_share;
    }

    public void setS_share(String s_share) {
        this.s_share = s_share;
    }

    public String getFenji() {
        return fenji;
    }

    public void setFenji(String fenji) {
        this.fenji = fenji;
    }

    public String getS_price() {
        return s_price;
    }

    public void setS_price(String s_price) {
        this.s_price = s_price;
    }

    public int getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public int getDownloadtimes() {
        return downloadtimes;
    }

    public void setDownloadtimes(int downloadtimes) {
        this.downloadtimes = downloadtimes;
    }

    public String getS_intro() {
        return s_intro;
    }

    public void setS_intro(String s_intro) {
        this.s_intro = s_intro;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getS_lrc() {
        return s_lrc;
    }

    public void setS_lrc(String s_lrc) {
        this.s_lrc = s_lrc;
    }

    public String getS_comment() {
        return s_comment;
    }

    public void setS_comment(String s_comment) {
        this.s_comment = s_comment;
    }

    public String getS_favor() {
        return s_favor;
    }

    public void setS_favor(String s_favor) {
        this.s_favor = s_favor;
    }

    public String getS_h_addr() {
        return s_h_addr;
    }

    public void setS_h_addr(String s_h_addr) {
        this.s_h_addr = s_h_addr;
    }

    public String getS_high_size() {
        return s_high_size;
    }

    public void setS_high_size(String s_high_size) {
        this.s_high_size = s_high_size;
    }

    public String getS_low_size() {
        return s_low_size;
    }

    public void setS_low_size(String s_low_size) {
        this.s_low_size = s_low_size;
    }

    public String getS_high() {
        return s_high;
    }

    public void setS_high(String s_high) {
        this.s_high = s_high;
    }

    public String getS_recommend() {
        return s_recommend;
    }

    public void setS_recommend(String s_recommend) {
        this.s_recommend = s_recommend;
    }

    public String getS_vote() {
        return s_vote;
    }

    public void setS_vote(String s_vote) {
        this.s_vote = s_vote;
    }

    public String getS_buy() {
        return s_buy;
    }

    public void setS_buy(String s_buy) {
        this.s_buy = s_buy;
    }

    /**
     * The accessors for s_time use the capitalized name S_Time, unlike the other s_ accessors.
     */
    public String getS_Time() {
        return s_time;
    }

    public void setS_Time(String s_time) {
        this.s_time = s_time;
    }

}
