/*
 * Holds the state of one download entry: a numeric ID, two display names, a status text, an int
 * progress, the source URL, an edit-mode flag and an int state code. The initializer empties the
 * strings and clears the flag and state code, while ID and progres start at Java's default of 0.
 */
package com.welmemex.msmedia.bean;

public class DownloadBean {

    private int ID;// 下载ID

    private String pName;// 歌曲名称

    private String sName;// 节目名称

    private String dInfo;// 下载状态

    private int progres;// 下载进度

    private String strURL;// mp3URL

    /**
     * Accessed through isEditstate and setEditstate; starts false.
     */
    private boolean editState;// 是否处于编辑状态

    /**
     * Int state code, 0 until setDownState is called; the bean stores any value without checking
     * it.
     */
    private int downState;

    {
        pName = "";
        sName = "";
        dInfo = "";
        strURL = "";
        editState = false;
        downState = 0;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public String getStrURL() {
        return strURL;
    }

    public void setStrURL(String strURL) {
        this.strURL = strURL;
    }

    public boolean isEditstate() {
        return editState;
    }

    public void setEditstate(boolean editstate) {
        this.editState = editstate;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public void setdInfo(String dInfo) {
        this.dInfo = dInfo;
    }

    public void setprogres(int progres) {
        this.progres = progres;
    }

    public String getpName() {
        return pName;
    }

    public String getsName() {
        return sName;
    }

    public String getdInfo() {
        return dInfo;
    }

    public int getprogres() {
        return progres;
    }

}
