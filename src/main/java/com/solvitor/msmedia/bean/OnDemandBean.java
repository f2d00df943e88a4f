/*
 * Holds one on-demand response: an int result code, a single FavorBean payload and a description
 * string, exposed through plain getters and setters.
 */
package com.solvitor.msmedia.bean;

import com.welmemex.msmedia.bean.FavorBean;

/**
 * @fileName：OnDemandBean.java
 * @description：点播功能的bean类
 */
public class OnDemandBean {

	/**
	 * Stays 0 until setRet is called.
	 */
	private int ret;

	private FavorBean con;

	private String des;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public FavorBean getCon() {
		return con;
	}

	public void setCon(FavorBean con) {
		this.con = con;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

}
