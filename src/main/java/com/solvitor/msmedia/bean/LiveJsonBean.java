/*
 * gson fills the private fields by name, so ret, con and des must keep the answer's key names,
 * with con read as a ChannelInfo.
 */
package com.solvitor.msmedia.bean;

/**
 * The channel-info answer, read by gson.
 */
public class LiveJsonBean {
	private int ret;
	private ChannelInfo con;
	private String des;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public ChannelInfo getCon() {
		return con;
	}

	public void setCon(ChannelInfo con) {
		this.con = con;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
