/*
 * Holds one comment's data as strings plus an int style code, filled through setters and read back
 * through getters. The instance initializer sets all twelve string fields to empty strings, so a
 * fresh bean returns null from a getter only after a setter has stored null.
 */
package com.welmemex.msmedia.bean;

import android.util.Log;

public class CommentBean {

    private static final String TAG = "CommentBean";

    /**
     * Style code as an int; it stays 0 until setCommentstyle is called.
     */
    private int Commentstyle;

    private String r_id; // 评论ID

    private String r_uid; // 用户UID

    private String r_con; // 评论内容

    private String pic_url; // 图片URL

    private String music_url; // 语音URL

    private String segmentID; // 歌曲ID

    private String itemID;

    private String r_name; // 评论人昵称

    private String r_headpic; // 评论人头像地址

    private String r_time; // 评论时间

    /**
     * Kept separately from pic_url; both fields start empty and neither setter touches the other.
     */
    private String picPath;

    /**
     * Read and written through getMusicTime and setMusicTime rather than accessors named after the
     * field.
     */
    private String music_time;

    {
        r_id = "";
        r_uid = "";
        r_con = "";
        pic_url = "";
        music_url = "";
        segmentID = "";
        itemID = "";
        r_name = "";
        r_headpic = "";
        r_time = "";
        picPath = "";
        music_time = "";
    }

    public int getCommentstyle() {
        return Commentstyle;
    }

    public void setCommentstyle(int commentstyle) {
        Commentstyle = commentstyle;
    }

    public String getR_id() {
        return r_id;
    }

    public void setR_id(String r_id) {
        this.r_id = r_id;
    }

    public String getR_uid() {
        return r_uid;
    }

    public void setR_uid(String r_uid) {
        this.r_uid = r_uid;
    }

    public String getR_con() {
        return r_con;
    }

    public void setR_con(String r_con) {
        this.r_con = r_con;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getMusic_url() {
        return music_url;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }

    public String getSegmentID() {
        return segmentID;
    }

    public void setSegmentID(String segmentID) {
        this.segmentID = segmentID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getR_name() {
        return r_name;
    }

    public void setR_name(String r_name) {
        this.r_name = r_name;
    }

    public String getR_headpic() {
        return r_headpic;
    }

    public void setR_headpic(String r_headpic) {
        this.r_headpic = r_headpic;
    }

    public String getR_time() {
        return r_time;
    }

    /**
     * The incoming string's length is logged before it is stored, so a null argument throws
     * NullPointerException at the log call, outside the try, and the field keeps its previous
     * value.
     */
    public void setR_time(String r_time) {
        Log.i(TAG, "r_time.length:" + r_time.length());
        try {
            this.r_time = r_time;
        } catch (Exception e) {
            Log.e(TAG, "parse time error" + e);
        }
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setMusicTime(String time) {
        this.music_time = time;
    }

    public String getMusicTime() {
        return this.music_time;
    }
}
