/*
 * Holds one play-history record: user ID, song ID, song name, picture and a long play time. All
 * five are set through the constructor and exposed both as public fields and through matching
 * accessors.
 */
package com.welmemex.msmedia.bean;

public class PlayListBean {

    public String uid;

    public String s_id;

    public String s_name;

    public String s_pic;

    /**
     * A long value whose unit this class neither sets nor checks.
     */
    public long play_time;

    {
        // The constructor body runs after this initializer, so its arguments overwrite these empty
        // strings and a null argument still leaves the field null.
        uid = "";
        s_id = "";
        s_name = "";
        s_pic = "";
    }

    public PlayListBean(String uid, String s_id, String s_name, String s_pic, long play_time) {
        this.uid = uid;
        this.s_id = s_id;
        this.s_name = s_name;
        this.s_pic = s_pic;
        this.play_time = play_time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_pic(String s_pic) {
        this.s_pic = s_pic;
    }

    public String getS_pic() {
        return s_pic;
    }

    public void setPlay_time(long play_time) {
        this.play_time = play_time;
    }

    public long getPlay_time() {
        return play_time;
    }


}
