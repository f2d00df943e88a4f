/*
 * Holds three strings and an int image value for one search entry; the strings start empty and
 * sImg starts at 0.
 */
package com.welmemex.msmedia.bean;

public class SearchBean {

    private String sName;

    private String ssName;

    private String rName;

    /**
     * An int set by callers and returned unchanged; it is 0 until set.
     */
    private int sImg;
    {
        sName = "";
        ssName = "";
        rName = "";
    }

    public String getrName() {
        return rName;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getSsName() {
        return ssName;
    }

    public void setSsName(String ssName) {
        this.ssName = ssName;
    }

    public int getsImg() {
        return sImg;
    }

    public void setsImg(int sImg) {
        this.sImg = sImg;
    }
}
