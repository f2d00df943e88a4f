/*
 * Plain data holder for one channel: id, remote and address strings, icon, intro, a type string, a
 * system time string and a list of PlayBill entries, each read and written through a getter and
 * setter with no checks.
 */
package com.solvitor.msmedia.bean;

import java.util.List;

public class ChannelInfo {
	private String channelID;
	private String remoteURL;
	private String intro;
	private String c_icon;
	private String pdtype;
	private String c_addr;
	private String c_addr_b;
	/**
	 * Kept as the raw string it was given; nothing here parses it as a time.
	 */
	private String systemtime;
	/**
	 * The same list reference is stored and returned, so changes made through it by any holder are
	 * seen by all; it stays null until set.
	 */
	private List<PlayBill> playbills;

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getRemoteURL() {
		return remoteURL;
	}

	public void setRemoteURL(String remoteURL) {
		this.remoteURL = remoteURL;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getC_icon() {
		return c_icon;
	}

	public void setC_icon(String c_icon) {
		this.c_icon = c_icon;
	}

	public String getPdtype() {
		return pdtype;
	}

	public void setPdtype(String pdtype) {
		this.pdtype = pdtype;
	}

	public String getC_addr() {
		return c_addr;
	}

	public void setC_addr(String c_addr) {
		this.c_addr = c_addr;
	}

	public List<PlayBill> getPlaybills() {
		return playbills;
	}

	public void setPlaybills(List<PlayBill> playbills) {
		this.playbills = playbills;
	}

	public String getC_addr_b() {
		return c_addr_b;
	}

	public void setC_addr_b(String c_addr_b) {
		this.c_addr_b = c_addr_b;
	}

	public String getSystemtime() {
		return systemtime;
	}

	public void setSystemtime(String systemtime) {
		this.systemtime = systemtime;
	}

}
