/*
 * A plain getter/setter holder with no checks: an unset type or imgId stays 0, and an unset desc
 * stays null.
 */
package com.solvitor.msmedia.bean;

/**
 * One entry of the side menu: its type (what it opens), icon and label.
 */
public class MenuBean {
	private int type;
	private int imgId;
	private String desc;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
