/*
 * Plain holder that LrcReadBean fills, one per time tag, so a line with two tags yields two beans
 * with the same text.
 */
package com.welmemex.msmedia.bean;

/**
 * 一行歌词及其开始时间（毫秒）。
 */
public class LyricContentBean {
    private String lyric;
    private int lyricTime;

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public int getLyricTime() {
        return lyricTime;
    }

    public void setLyricTime(int lyricTime) {
        this.lyricTime = lyricTime;
    }
}
