/*
 * Holds a program response: an int result code, a list of InformationBean entries, a description
 * and a consume type string, each exposed through a getter and setter.
 */
package com.solvitor.msmedia.bean;

import com.welmemex.msmedia.bean.InformationBean;

import java.util.List;

public class ProgramBean {

	private int ret;
	
	/**
	 * The list reference is stored and returned as given, and it is null until setCon is called.
	 */
	private List<InformationBean> con;
	
	private String des;
	
	private String consumeType;
	
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public List<InformationBean> getCon() {
		return con;
	}
	public void setCon(List<InformationBean> con) {
		this.con = con;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getConsumeType() {
		return consumeType;
	}
	public void setConsumeType(String consumeType) {
		this.consumeType = consumeType;
	}
	
	
}
