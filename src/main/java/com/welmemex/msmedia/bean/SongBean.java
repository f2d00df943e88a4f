/*
 * Plain mutable holder for one local song. Singer and album have setters but no getters, so this
 * class lets nothing read them back once set. Time is a long, unlike the int millisecond times in
 * LyricContentBean.
 */
package com.welmemex.msmedia.bean;

/**
 * 一首本地歌曲（已下载的音频文件）：名称、标题、路径、歌手、专辑和时长（毫秒）。
 */
public class SongBean {
    private String name;
    private String title;
    private String url;
    private String singer;
    private String album;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
