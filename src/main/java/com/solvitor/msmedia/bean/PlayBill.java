/*
 * A plain holder for one schedule entry, with a getter and setter per field. Every field,
 * starttime and endtime included, is kept as the string received; nothing here parses, checks or
 * orders the times, so callers that sort or compare programmes must parse them themselves.
 */
package com.solvitor.msmedia.bean;

/**
 * One programme of a channel's schedule (con.c_seglist[] of the channel info).
 */
public class PlayBill {
	private String segid;
	private String starttime;
	private String endtime;
	private String segname;
	private String intro;
	private String icon;

	public String getSegid() {
		return segid;
	}

	public void setSegid(String segid) {
		this.segid = segid;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getSegname() {
		return segname;
	}

	public void setSegname(String segname) {
		this.segname = segname;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
