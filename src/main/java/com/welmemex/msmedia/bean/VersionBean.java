/*
 * Holds version-check data, all as strings: a version, a file size, a download address, intro text
 * and an isDownload marker.
 */
package com.welmemex.msmedia.bean;

public class VersionBean {

    private String version; // 版本号

    /**
     * The size is kept as text, with no unit or parsing in this class.
     */
    private String filesize; // 文件大小

    private String addr; // APK下载地址

    private String newintro; // 新版本简介

    /**
     * Left out of the initializer, so getIsDownload returns null until set, while the other four
     * fields start empty.
     */
    private String isDownload; // 是否最新版本

    {
        version = "";
        newintro = "";
        addr = "";
        filesize = "";
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getNewintro() {
        return newintro;
    }

    public void setNewintro(String newintro) {
        this.newintro = newintro;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(String isDownload) {
        this.isDownload = isDownload;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
