/*
 * A data holder for one banner entry. Only pic_upload_url, from_type and url have getters; id,
 * name, sound_upload_url and type can be set but never read back through this class, so all fields
 * stay null until set.
 */
package com.welmemex.msmedia.bean;

/**
 * An advertisement of the banner; from_type "1" opens url as a page, "0" a programme.
 */
public class AdvBean {
    private String id;
    private String name;
    private String pic_upload_url;
    private String sound_upload_url;
    private String type;
    private String from_type;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic_upload_url() {
        return pic_upload_url;
    }

    public void setPic_upload_url(String pic_upload_url) {
        this.pic_upload_url = pic_upload_url;
    }

    public void setSound_upload_url(String sound_upload_url) {
        this.sound_upload_url = sound_upload_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom_type() {
        return from_type;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
