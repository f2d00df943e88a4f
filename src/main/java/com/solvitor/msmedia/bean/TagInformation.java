/*
 * Plain holder for one column tag: channel id, name, icon, type strings and flag-like strings,
 * plus an int position. Every field is read and written through its own getter and setter, with no
 * checks or conversions.
 */
package com.solvitor.msmedia.bean;

/**
 * 
 * @title： TagInformation.java 
 * @description：栏目列表的标签属性
 */
public class TagInformation {

	private String channelID;
	private String c_name;
	private String c_icon;
	/**
	 * Starts at -1 rather than 0, so getPosition returns -1 until a position is set, which keeps
	 * an unset position apart from index 0.
	 */
	private int position = -1;
	private String type;
	private String lm_type;
	/**
	 * Like supports and move, this is kept as a string; this class does not turn it into a
	 * boolean.
	 */
	private String delete;//是否需要删除
	private String pdtype;
	private String supports;//是否支持
	private String move;
	public String getChannelID() {
		return channelID;
	}
	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}
	public String getC_name() {
		return c_name;
	}
	public void setC_name(String c_name) {
		this.c_name = c_name;
	}
	public String getC_icon() {
		return c_icon;
	}
	public void setC_icon(String c_icon) {
		this.c_icon = c_icon;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLm_type() {
		return lm_type;
	}
	public void setLm_type(String lm_type) {
		this.lm_type = lm_type;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getDelete() {
		return delete;
	}
	public void setDelete(String delete) {
		this.delete = delete;
	}
	public String getPdtype() {
		return pdtype;
	}
	public void setPdtype(String pdtype) {
		this.pdtype = pdtype;
	}
	public String getSupports() {
		return supports;
	}
	public void setSupports(String supports) {
		this.supports = supports;
	}
	public String getMove() {
		return move;
	}
	public void setMove(String move) {
		this.move = move;
	}
	
}
