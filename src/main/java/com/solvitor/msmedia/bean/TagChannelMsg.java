/*
 * Stores one schedule entry's begin time and segment name as strings, plus a flag marking it as
 * the current entry.
 */
package com.solvitor.msmedia.bean;

/**
 * 
 * @title： TagChannelMsg.java 
 * @description：直播标签的节目单信息及是否是执行节目单实体类
 */
public class TagChannelMsg {

	private String beginTime;
	private String segName;
	private boolean isCurFlag;
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getSegName() {
		return segName;
	}
	public void setSegName(String segName) {
		this.segName = segName;
	}
	public boolean isCurFlag() {
		return isCurFlag;
	}
	/**
	 * The setter drops the "is" prefix while the getter keeps it, the usual JavaBean pairing for a
	 * boolean.
	 */
	public void setCurFlag(boolean isCurFlag) {
		this.isCurFlag = isCurFlag;
	}
	
	
}
